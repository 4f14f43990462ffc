/*
 * Builds one Glide image request per call chain and starts it into an ImageView. A factory picks
 * the Glide RequestManager and Context from a fragment's host activity, an activity or a plain
 * context. Each setter stores an option in a mutable field and returns the same instance. into
 * then reads those fields in a fixed order: source, size, disk cache, placeholder, shape
 * transformations, tint and blur, animation. So every option must be set before into is called.
 */
package com.galvonex.utils

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.jgxxjs.yzj.R
import com.galvonex.log.Logger
import transformations.BlurTransformation
import transformations.CircleBorderTransformation
import transformations.ColorFilterTransformation
import transformations.CropCircleTransformation
import transformations.FitCenterTransformation
import transformations.RoundedCornersTransformation

/**
 * Exactly one argument is expected to be non-null, as each companion factory passes only one. init
 * checks them in the order fragment, activity, context and throws NullPointerException if all
 * three are null.
 */
class ImageLoader private constructor(
    fragment: Fragment? = null,
    activity: Activity? = null,
    context: Context? = null
) {
    companion object {
        fun fromActivity(activity: Activity): ImageLoader {
            return ImageLoader(activity = activity)
        }

        fun fromContext(context: Context): ImageLoader {
            return ImageLoader(context = context)
        }

        fun fromFragment(fragment: Fragment): ImageLoader {
            return ImageLoader(fragment = fragment)
        }

        /** The screens name the two builders "with". */
        fun with(context: Context): ImageLoader = fromContext(context)

        fun with(fragment: Fragment): ImageLoader = fromFragment(fragment)
    }

    private data class BorderParams(val color: Int, val width: Int)

    private data class SizeParams(val width: Int, val height: Int)

    private data class PlaceholderParams(
        @DrawableRes val drawableRes: Int,
        val transformation: Boolean
    )

    private val tag = ImageLoader::class.java.simpleName
    private val requestManager: RequestManager
    private val context: Context

    private var url: String? = null
    private var sizeParams: SizeParams? = null
    private var borderParams: BorderParams? = null
    private var placeholder: PlaceholderParams? = null
    private var cornerRadius: Int? = null
    private var circle: Boolean = false
    private var tintColor: Int? = null
    private var blurRadius: Int? = null
    private var resourceId: Int? = null
    private var skipTransition = false

    init {
        requestManager = when {
            // A fragment's requests are bound to its host activity. requireActivity and context!!
            // both throw if the fragment is not attached.
            fragment != null -> Glide.with(fragment.requireActivity())
            activity != null -> Glide.with(activity)
            else -> Glide.with(context!!)
        }
        this.context = when {
            fragment != null -> fragment.context!!
            activity != null -> activity
            else -> context!!
        }
        // Nothing else in this class changes this flag, so into calls dontAnimate on every
        // request.
        skipTransition = true
    }

    // Loads the url with the size spec 180 appended
    fun withSpec(url: String?): ImageLoader {
        appendSpec(url, 180)
        return this
    }

    fun placeholder(
        @DrawableRes drawableRes: Int,
        transformation: Boolean = false
    ): ImageLoader {
        placeholder = PlaceholderParams(drawableRes, transformation)
        return this
    }

    /**
     * Setting circle makes getDefaultTransformations crop to a circle instead of rounding corners.
     * The default placeholder is the person image drawable.
     */
    fun circleWithPlaceholder(
        @DrawableRes drawableRes: Int = R.drawable.common_img_people,
        transformation: Boolean = false
    ): ImageLoader {
        this.circle = true
        placeholder(drawableRes, transformation)

        return this
    }

    /**
     * Height defaults to width, so override(100) asks Glide for a 100x100 load.
     */
    fun override(width: Int, height: Int = width): ImageLoader {
        sizeParams = SizeParams(width, height)
        return this
    }

    /**
     * Builds a new list on each call, always starting with fit-center. circle takes precedence
     * over cornerRadius, so the radius is ignored while circle is set. With borderParams present,
     * the circle gets a border of that width and color. into calls this twice, once for the
     * placeholder thumbnail and once for the main image, so both get the same shape. Because the
     * list is new each time, the tint and blur that into appends never reach the placeholder.
     */
    private fun getDefaultTransformations(): MutableList<Transformation<Bitmap>> {
        val transformations: MutableList<Transformation<Bitmap>> = mutableListOf()
        transformations.add(FitCenterTransformation(context))

        if (circle) {
            val borderParams = borderParams
            if (borderParams == null) {
                Logger.d(tag, "getDefaultTransformations : borderParams is null")
                transformations.add(CropCircleTransformation(context))
            } else {
                Logger.d(
                    tag,
                    "getDefaultTransformations : borderParams is exits. width = ${borderParams.width}"
                )
                transformations.add(
                    CircleBorderTransformation(
                        context,
                        borderParams.width,
                        borderParams.color
                    )
                )
            }
        } else {
            val cornerRadius = cornerRadius
            if (cornerRadius != null) {
                transformations.add(
                    RoundedCornersTransformation(
                        context,
                        cornerRadius,
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
            }
        }
        return transformations
    }

    fun into(imageView: ImageView) {
        // A drawable set with placeholderResource takes precedence over url when both are set.
        val thumbRequest = if (resourceId != null) {
            requestManager.load(resourceId!!)
        } else {
            requestManager.load(url)
        }

        sizeParams?.let {
            thumbRequest.override(it.width, it.height)
        }

        thumbRequest.diskCacheStrategy(DiskCacheStrategy.ALL)

        placeholder?.let {
            // A transformed placeholder is loaded as a thumbnail request with the same shape as
            // the main image, for example a circular default avatar. A plain placeholder is shown
            // unshaped.
            if (it.transformation) {
                val placeholderRequest = Glide.with(context)
                    .load(it.drawableRes)

                val transformations = getDefaultTransformations()
                thumbRequest.thumbnail(placeholderRequest.bitmapTransform(*transformations.toTypedArray()))
            } else {
                thumbRequest.placeholder(it.drawableRes)
            }
        }

        // Tint and blur are appended after fit-center and the shape transform, so they apply to
        // the already cropped bitmap.
        val transformations: MutableList<Transformation<Bitmap>> = getDefaultTransformations()

        tintColor?.let {
            transformations.add(
                ColorFilterTransformation(
                    context,
                    ContextCompat.getColor(
                        context,
                        it
                    )
                )
            )
        }

        blurRadius?.let {
            transformations.add(BlurTransformation(context, it))
        }

        if (transformations.size > 0) {
            thumbRequest.bitmapTransform(*transformations.toTypedArray())
        }

        if (skipTransition) {
            thumbRequest.dontAnimate()
        }

        thumbRequest.into(imageView)
    }

    /**
     * With spec 180, "a.jpg" becomes "a.jpg?spec=180" and "a.jpg?x=1" becomes
     * "a.jpg?x=1&spec=180". A null spec or a null url stores the url unchanged.
     */
    fun appendSpec(url: String?, spec: Int? = null): ImageLoader {
        this.url = if (spec != null && url != null) {
            url + (if (url.contains("?")) {
                "&"
            } else {
                "?"
            }) + "spec=$spec"
        } else {
            url
        }
        return this
    }

    /** Loads the url as given, with no size spec. */
    fun load(url: String?): ImageLoader = appendSpec(url)

    /** A person's avatar: a circle, with the default person image until it loads. */
    fun asAvatar(): ImageLoader = circleWithPlaceholder()

    fun blur(
        radius: Int = 65
    ): ImageLoader {
        // The radius, 65 by default, goes straight to BlurTransformation in into.
        blurRadius = radius
        return this
    }

    fun tint(@ColorRes colorRes: Int): ImageLoader {
        // This stores the color resource id, not a color. into resolves it with
        // ContextCompat.getColor.
        tintColor = colorRes
        return this
    }

    fun cornerRadius(@DimenRes dimenRes: Int): ImageLoader {
        // The dimension is converted to whole pixels right away, using the loader's context.
        cornerRadius = context.resources.getDimensionPixelOffset(dimenRes)
        return this
    }

    fun placeholderResource(@DrawableRes resourceId: Int): ImageLoader {
        // into loads this drawable as the main image in place of url.
        this.resourceId = resourceId
        return this
    }
}
