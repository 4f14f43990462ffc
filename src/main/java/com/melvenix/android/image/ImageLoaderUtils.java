/*
 * Static helpers that build Glide requests and deliver the results to an ImageView, a size
 * callback or a progress callback. The source can be a URL, URI, file, resource id, in-memory
 * bitmap or data URI. Each display method picks placeholder and error drawables, a disk-cache
 * strategy, an optional fade, and a chain of bitmap transformations such as crops, rounded
 * corners, circles, borders, masks and marks. Most loaders first pass their context through
 * checkContext, which drops the load for a finishing or destroyed activity and substitutes the
 * application context for null. Many public names only forward to a smaller set of these builders
 * with fixed arguments, and the only shared state is the corner radius resolved once when the
 * class loads.
 */
package com.melvenix.android.image;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.attosoft.imagechoose.compat.DefaultImageChooserCompat;
import com.attosoft.imagechoose.compat.ImageChooserCompat;
import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.melvenix.android.integration.ImageCacheHelper;
import com.melvenix.android.integration.ProgressTarget;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.TextUtil;
import com.melvenix.android.util.BitmapUtil2;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.image.res.AppResources;
import com.galvonex.log.Logger;

import java.io.File;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;

import transformations.AppMarkTransformation;
import transformations.BorderTransformation;
import transformations.CenterCropTransformation;
import transformations.CircleBorderTransformation;
import transformations.CropCircleTransformation;
import transformations.FitCenterTransformation;
import transformations.MaskTransformation;
import transformations.RoundedCornersTransformation;
import transformations.WatermarkTransformation;

/**
 * 图片加载工具类
 */
public class ImageLoaderUtils {

    /**
     * Resolved once during class initialization: getDimension yields pixels as a float and the
     * cast truncates, so 10.5 px becomes 10. Because this runs on the first use of the class,
     * ResourceUtils.getContext() must already return a context by then. displayCornerImage,
     * displayRoundedDefault, displayRoundedResourceImage and displayDataOrUrl take their corner
     * size from here.
     */
    public static final int cornerRadiusPx = (int) ResourceUtils.getContext().getResources()
            .getDimension(AppResources.DimenRes.yzj_image_corners_radius);

    /**
     * Same truncated pixel value as cornerRadiusPx under a second name, fixed at the same moment.
     */
    public static final int cornerRadius = cornerRadiusPx;

    /**
     * Adds the spec query parameter with the right separator: appendSpecParam("a.png", 200) gives
     * "a.png?spec=200", while "a.png?w=1" gives "a.png?w=1&spec=200". A url that TextUtil.isEmpty
     * rejects comes back unchanged. A url that already carries spec gets a second one appended
     * rather than replaced.
     */
    public static String appendSpecParam(String url, int spec) {
        if (TextUtil.isEmpty(url)) {
            return url;
        }

        // A question mark anywhere in the string counts as an existing query, since the test is a
        // plain contains and not a URL parse.
        if (url.contains("?")) {
            url = url + "&spec=" + spec;
        } else {
            url = url + "?spec=" + spec;
        }
        return url;
    }

    /**
     * Drops only Glide's in-memory caches for the application, and the disk cache stays. Glide
     * requires this call on the main thread.
     */
    public static void clearMemoryCache() {
        Glide.get(AppContextHolder.getAppContext()).clearMemory();
    }

    /**
     * A new DefaultImageChooserCompat is built on each call, and no instance is kept here.
     */
    public static ImageChooserCompat createImageChooser() {
        return new DefaultImageChooserCompat();
    }

    /**
     * Although the return type is Bitmap, the only value returned is null; the decoded bitmap or
     * an error reaches the caller only through callback once BackgroundTask runs the task. A null
     * callback is accepted and simply discards the outcome.
     */
    public static Bitmap loadBitmapSync(final String path, final LoadCallback callback) {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Written by run and read later in onSuccess; it stays null when the Glide load fails,
            // which is how onSuccess tells success from failure.
            Bitmap bitmap = null;

            @Override
            public void onSuccess(Object o) {
                // A non-null bitmap together with a non-null callback is the only case reported as
                // loaded.
                if (bitmap != null && callback != null) {
                    callback.onBitmapLoaded(bitmap);
                } else if (callback != null) {
                    // Reached when run returned normally but produced no bitmap. run catches
                    // InterruptedException and ExecutionException itself, so a failed Glide load
                    // ends here rather than in onFail, with an empty message.
                    callback.onError("");
                }

            }

            @Override
            public void onFail(Object o, AbsException e) {
                // Called when BackgroundTask reports the task itself as failed; the callback again
                // receives an empty message, so it cannot tell this path from the one in
                // onSuccess.
                if (callback != null) {
                    callback.onError("");
                }

            }

            @Override
            public void run(Object obj) throws AbsException {
                // Integer.MIN_VALUE for both sides is Glide's original-size marker, so the bitmap
                // is decoded at the source's full dimensions. The application context ties the
                // request to no activity lifecycle. DiskCacheStrategy.ALL keeps both the
                // downloaded data and the decoded result on disk.
                FutureTarget<Bitmap> futureTarget = Glide.with(AppContextHolder.getAppContext()).load(path).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(Integer.MIN_VALUE, Integer.MIN_VALUE);
                try {
                    // get blocks until Glide delivers the bitmap or the load fails; a failure
                    // surfaces as ExecutionException and leaves bitmap null.
                    bitmap = futureTarget.get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        });

        // Callers must read the result from LoadCallback, since this value is always null.
        return null;
    }

    /**
     * Loads url through displayCenterCropCircle with common_img_people as both placeholder and
     * error drawable and no fade; the Activity passes the same checkContext test as any context.
     */
    public static void displayPeopleImage(Activity activity, String url, ImageView imageView) {
        displayCenterCropCircle(activity, url, imageView, AppResources.DrawableRes.common_img_people, false);
    }

    /**
     * Same circle crop as displayPeopleImage, but the caller chooses the one drawable used for
     * both placeholder and error.
     */
    public static void displayImageForActivity(Activity activity, String url, ImageView imageView, int error) {
        displayCenterCropCircle(activity, url, imageView, error, false);
    }

    /**
     * Loads a drawable resource with Glide's defaults. Unlike most loaders here, the context goes
     * to Glide.with as given, without the checkContext step, so no finishing-activity test is
     * made.
     */
    public static void displayResourceImage(final Context context, int resourceId,
                                            final ImageView imageView) {

        Glide.with(context).load(resourceId).into(imageView);
    }

    public static void displayRoundedResourceImage(Context context, int resourceId,
                                                   final ImageView imageView, int radius) {
        // Forwards cornerRadiusPx in the sizeResId slot, while radius keeps its own slot.
        displayRoundedResourceImageSized(context, resourceId, imageView, radius, cornerRadiusPx);
    }

    /**
     * Renders a drawable resource with rounded corners. Tracing the call from
     * displayRoundedResourceImage: cornerRadiusPx arrives as sizeResId and becomes the second
     * RoundedCornersTransformation argument, while the value passed as radius goes to placeholder.
     */
    public static void displayRoundedResourceImageSized(final Context context, int resourceId,
                                                        final ImageView imageView, int radius, int sizeResId) {
        // checkContext returns null only for an Activity that is finishing or destroyed. A null
        // context comes back as the application context, so the load still runs.
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(resourceId)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .bitmapTransform(new RoundedCornersTransformation(context, sizeResId, 0))
                .placeholder(radius)
                .into(imageView);
    }

    /**
     * Shows a resource cropped to fill and then cut to a circle. The two branches differ only in
     * crossFade(300), a 300 ms fade from placeholder to image, and the value named radius is
     * passed to both placeholder and error.
     */
    public static void displayCircleResourceImage(final Context context, int resourceId,
                                                  final ImageView imageView, int radius, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        if (fade) {
            Glide.with(ctx)
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(radius)
                    .error(radius)
                    .crossFade(300)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        } else {
            Glide.with(ctx)
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(radius)
                    .error(radius)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        }

    }

    /**
     * Draws a remote logo scaled to fit, then overlays a mark carrying markStr through
     * AppMarkTransformation. borderWidth and the literal 8, -2 and 25 each go through
     * DensityUtils.dip2px with the caller's context before use, and the two colors come from app
     * resources.
     */
    public static void displayAppLogo(Context context, int borderWidth, String url, final ImageView imageView, int radius, String markStr) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        // FitCenterTransformation runs before the mark, so the mark is drawn on the already scaled
        // bitmap rather than on the source.
        Glide.with(ctx)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(radius)
                .error(radius)
                .bitmapTransform(new FitCenterTransformation(ctx),
                        new AppMarkTransformation(ctx,
                                0,
                                DensityUtils.dip2px(context, borderWidth),
                                context.getResources().getColor(AppResources.ColorRes.app_center_logo_corner_mark),
                                context.getResources().getColor(AppResources.ColorRes.yzj_image_border_color_fc6),
                                DensityUtils.dip2px(context, 8f),
                                markStr,
                                0,
                                -DensityUtils.dip2px(context, 2f),
                                DensityUtils.dip2px(context, 25f)))
                .into(imageView);
    }

    /**
     * Shows an in-memory bitmap center-cropped with all corners rounded by radius. The bitmap is
     * first encoded to PNG bytes so Glide can take it as a byte-array model. The resourceId
     * drawable, rounded the same way, serves as a thumbnail until the main image is ready.
     */
    public static void displayBitmapRounded(Context context, Bitmap bitmap, final ImageView imageView,
                                            int resourceId, int radius) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        DrawableRequestBuilder<Integer> thumbRequest = Glide.with(ctx).load(resourceId).bitmapTransform(new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL));
        // toPngBytes runs on the calling thread before the request is queued, so each call pays
        // for a full PNG encode of the bitmap.
        Glide.with(ctx)
                .load(BitmapUtil2.toPngBytes(bitmap, false))
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(thumbRequest)
                .bitmapTransform(new CenterCropTransformation(context), new RoundedCornersTransformation(context, radius, 0, RoundedCornersTransformation.CornerType.ALL))
                .into(imageView);
    }

    /**
     * Same circle pipeline as displayCircleResourceImage, but the source is an in-memory bitmap
     * encoded to PNG bytes on the calling thread; fade again only adds a 300 ms cross fade.
     */
    public static void displayBitmapCircle(Context context, Bitmap bitmap, final ImageView imageView, int radius, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        if (fade) {
            Glide.with(ctx)
                    .load(BitmapUtil2.toPngBytes(bitmap, false))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(radius)
                    .error(radius)
                    .crossFade(300)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        } else {
            Glide.with(ctx)
                    .load(BitmapUtil2.toPngBytes(bitmap, false))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(radius)
                    .error(radius)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        }
    }

    /**
     * Loads a Uri as a still bitmap. RESULT caches only the transformed, resized output on disk,
     * and skipMemoryCache(false) keeps memory caching on.
     */
    public static void displayUriImage(Context context, Uri uri, final ImageView imageView,
                                       int defaultResId, int errResId) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx).load(uri).asBitmap()
                .placeholder(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .error(errResId)
                .into(imageView);
    }

    /**
     * 加载assets目录下图片
     */
    public static void loadAssetImage(Context context, ImageView imageView, String path) {
        if (path.startsWith("file:///android_asset/")) {
            path = path.substring(22);
        }
        AssetManager assetManager = context.getAssets();
        // Opening and decoding happen on the calling thread with no caching or downsampling.
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream is = assetManager.open(path)) {
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            // If decodeStream cannot decode the data it returns null and getWidth throws. That
            // exception, like a missing asset, is caught below, and the view keeps its previous
            // content.
            Logger.d("ImageLoaderUtils", "loadAssetImage, path：" + path + ", bitmap width：" + bitmap.getWidth() + ", bitmap height：" + bitmap.getHeight());
            imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
    }

    /**
     * 从文件加载图片
     */
    public static void displayFileImage(final Context context, File file,
                                        int placeResId, final ImageView imageView) {
        // Loads a local file with the fade_in animation, using placeResId both while loading and
        // on failure; the context is not passed through checkContext here.
        Glide.with(context).load(file)
                .animate(AppResources.AnimRes.fade_in)
                .placeholder(placeResId)
                .error(placeResId)
                .into(imageView);
    }

    /**
     * 直接加载原图
     */
    public static void displaySourceImage(Context context, String url, int placeResId, ImageView imageView) {
        // Goes through createRequestManager, which uses the application context instead of
        // skipping the load when the activity is finishing.
        ReqManager reqManager = ImageLoaderUtils.createRequestManager(context);
        reqManager.loadUrl(url)
                .placeholder(placeResId)
                .strategy(Strategy.SOURCE)
                .into(imageView);
    }

    /**
     * 载入进度回调图片
     */
    public static void loadBitmapWithProgress(Context context, String url,
                                              int placeResId, final BitmapProgressCallback callback) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        // The inner SimpleTarget receives the finished bitmap and forwards it, while the anonymous
        // ProgressTarget subclass around it forwards each progress stage to callback. A null
        // callback is accepted at every stage.
        ProgressTarget<String, Bitmap> target = new ProgressTarget<String, Bitmap>(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                if (callback != null) callback.onResourceReady(resource, glideAnimation);
            }
        }) {
            @Override
            public float getGranularityPercentage() {
                // Returned to ProgressTarget as its granularity percentage; downloadImageFile uses
                // the same 0.1f.
                return 0.1f;
            }

            @Override
            protected void onProgress(long bytesRead, long expectedLength) {
                // Formats progress for the log with one decimal: 512 of 2048 bytes gives "25.0%".
                // When expectedLength is 0, the float division yields Infinity or NaN instead of
                // throwing, so only the log text is affected.
                String progress = String.format("%.1f%%", bytesRead * 100.0F / expectedLength);
                Log.d("attosoft", "formatStr = " + progress);
                if (callback != null) callback.onProgress(bytesRead, expectedLength);
            }

            @Override
            protected void onConnecting() {
                if (callback != null) callback.onConnecting();
            }

            @Override
            protected void onDownloaded() {
                if (callback != null) callback.onDownloaded();
            }

            @Override
            protected void onDelivered() {
                if (callback != null) callback.onDelivered();
            }
        };
        // The model must match the URL passed to load below, or progress for this download is not
        // attributed to this target.
        target.setModel(url);

        // SOURCE keeps the downloaded original on disk, and dontTransform delivers the bitmap
        // without any crop or fit. callback therefore sees the image as decoded rather than shaped
        // for a view.
        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .dontTransform()
                .placeholder(placeResId)
                .into(target);
    }

    /**
     * Context version of displayPeopleImage: the same circle crop and the same placeholder and
     * error drawable, without fade.
     */
    public static void displayDefaultPeopleImage(Context context, String url,
                                                 ImageView imageView) {
        displayCenterCropCircle(context, url, imageView, AppResources.DrawableRes.common_img_people, false);
    }

    /**
     * Forwards with fade set to true, so the fade_in animation runs and defaultResId doubles as
     * the error drawable.
     */
    public static void displayImageWithDefault(Context context, String url,
                                               ImageView imageView, int defaultResId) {
        displayImageWithFadeDefault(context, url, imageView, defaultResId, true);
    }

    /**
     * Forwards with fade off: the image loads as a still bitmap with no animation, resizeResId is
     * shown while loading, and crossFadeResId is shown on error.
     */
    public static void displayImageSized(Context context, String url,
                                         ImageView imageView, int resizeResId,
                                         int crossFadeResId) {
        displayImageWithFade(context, url, imageView, resizeResId, crossFadeResId, false);
    }

    /**
     * Plain forwarder to displayImageWithCompatCallback with the same arguments.
     */
    public static void displayImageWithCompatCallbackDefault(Context context, String url,
                                                             ImageView imageView,
                                                             int placeHolderResId,
                                                             int errorResId,
                                                             ImageLoadListener listener) {
        displayImageWithCompatCallback(context, url, imageView, placeHolderResId, errorResId, listener);
    }

    /**
     * Loads url as a bitmap, center-cropped and then rounded by radius, and reports to listener.
     * onLoadingStarted fires before checkContext, so for a finishing activity the listener hears a
     * start but no completion or failure. listener must not be null.
     */
    public static void displayImageWithLoadListener(final Context context, final String url,
                                                    final ImageView imageView,
                                                    int defaultResId, int errorResId,
                                                    final ImageLoadListener listener, int radius) {
        listener.onLoadingStarted(url, imageView);
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .error(errorResId)
                .transform(new CenterCropTransformation(context), new RoundedCornersTransformation(context, radius, 0))
                .listener(new RequestListener<String, Bitmap>() {

                    // Both handlers return false, which lets Glide go on to set the bitmap or
                    // error drawable on imageView itself; the listener is only notified.
                    @Override
                    public boolean onResourceReady(Bitmap resource, String model,
                                     Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onLoadingComplete(url, imageView, resource);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<Bitmap> target, boolean isFirstResource) {
                        listener.onLoadingFailed(url, imageView);
                        return false;
                    }
                })
                .into(imageView);
    }

    /**
     * Loads url center-cropped, with the corners chosen by type rounded by radius. While the URL
     * loads, the defaultResId drawable, rounded the same way, is shown through a thumbnail request
     * instead of a plain placeholder, and no error drawable is set.
     */
    public static void displayRoundedImageTyped(final Context context, String url,
                                                final ImageView imageView,
                                                int defaultResId, int radius,
                                                RoundedCornersTransformation.CornerType type) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        DrawableRequestBuilder<Integer> thumbRequest = Glide.with(ctx).load(defaultResId).bitmapTransform(new RoundedCornersTransformation(context, radius, 0, type));

        Glide.with(ctx)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .thumbnail(thumbRequest)
                .bitmapTransform(new CenterCropTransformation(context), new RoundedCornersTransformation(context, radius, 0, type))
                .into(imageView);
    }

    /**
     * fade picks one of two pipelines. With it, a drawable request plays fade_in and can animate a
     * GIF; without it, asBitmap and dontAnimate show a still first frame with no transition. Both
     * pipelines cache the source and the result on disk.
     */
    public static void displayImageWithFade(final Context context, String url,
                                            final ImageView imageView,
                                            int defaultResId, int errorResId,
                                            boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        DrawableTypeRequest<String> builder = Glide.with(ctx).load(url);
        if (fade) {
            builder.animate(AppResources.AnimRes.fade_in).error(errorResId).placeholder(defaultResId).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView);
        } else {
            builder.asBitmap().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(defaultResId).error(errorResId).into(imageView);
        }
    }

    /**
     * The single placeHolderResId serves as placeholder and as error drawable.
     */
    public static void displayImageWithListener(final Context context, final String url,
                                                final ImageView imageView,
                                                int placeHolderResId,
                                                final ImageLoadListener listener) {
        displayImageWithCompatCallback(context, url, imageView, placeHolderResId, placeHolderResId, listener);
    }


    /**
     * The corner size is cornerRadiusPx whatever the caller passes, and type only selects which
     * corners get rounded. Both transformations use the application context.
     */
    public static void displayCornerImage(final Context context, String url,
                                          final ImageView imageView, int defaultResId,
                                          RoundedCornersTransformation.CornerType type) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .bitmapTransform(new CenterCropTransformation(AppContextHolder.getAppContext()), new RoundedCornersTransformation(AppContextHolder.getAppContext(), cornerRadiusPx, 0, type))
                .into(imageView);
    }


    /**
     * The rounded-corner transformation runs on the bitmap with no crop step before it, unlike
     * displayRoundedImageTyped. defaultResId covers placeholder and error, and fade adds a 300 ms
     * cross fade.
     */
    public static void displayRoundedImageWithRadius(final Context context, String url,
                                                     final ImageView imageView,
                                                     int defaultResId, boolean fade, int radius) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        RoundedCornersTransformation transformation = new RoundedCornersTransformation(AppContextHolder.getAppContext(), radius, 0);
        DrawableRequestBuilder<String> builder = Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL);
        Transformation[] arr = new Transformation[]{transformation};
        if (fade) {
            builder.bitmapTransform(arr).placeholder(defaultResId).error(defaultResId).crossFade(300).into(imageView);
        } else {
            builder.bitmapTransform(arr).placeholder(defaultResId).error(defaultResId).into(imageView);
        }
    }

    /**
     * Center-crops a remote image and overlays markStr through WatermarkTransformation.
     * markStrSize goes through DensityUtils.dip2px before use, while borderWidth and radius are
     * passed as given.
     */
    @Deprecated
    public static void displayAppCenterImage(final Context context, String url, final ImageView imageView,
                                             int defaultResId, boolean fade,
                                             String markStr, int markStrSize, int borderWidth, int radius) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        int markWidth = DensityUtils.dip2px(context, markStrSize);
        if (fade) {
            Glide.with(ctx)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        // Both listener methods return false, so Glide handles the result and the
                        // error exactly as it would without a listener.
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .crossFade(300)
                    .bitmapTransform(new CenterCropTransformation(ctx), new WatermarkTransformation(context, markStr, markWidth, borderWidth, radius))
                    .into(imageView);
        } else {
            Glide.with(ctx)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new CenterCropTransformation(ctx), new WatermarkTransformation(context, markStr, markWidth, borderWidth, radius))
                    .into(imageView);
        }
    }

    /**
     * Uses defaultResId for both placeholder and error and passes fade through to
     * displayImageWithFade.
     */
    public static void displayImageWithFadeDefault(Context context, String url,
                                                   ImageView imageView,
                                                   int defaultResId, boolean fade) {
        displayImageWithFade(context, url, imageView, defaultResId, defaultResId, fade);
    }


    /**
     * Shows defaultResId as the view's background rather than as a Glide placeholder, and clears
     * that background once the image is ready. On failure the background stays, so it acts as the
     * error picture. The context is not passed through checkContext.
     */
    public static void displayImageWithTransforms(Context context, String url,
                                                  ImageView imageView,
                                                  int defaultResId,
                                                  Transformation<Bitmap>[] arr) {
        final ImageView bgImageView = imageView;
        // The background is set before the request starts, so it is visible before Glide's first
        // callback.
        bgImageView.setBackgroundResource(defaultResId);

        // placeholder(0) sets no placeholder drawable, so the foreground stays empty and the
        // background shows through while loading.
        DrawableRequestBuilder<String> fBuilder = Glide.with(context)
                .load(url)
                .placeholder(0)
                .dontAnimate()
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Clearing the background keeps the default picture from showing behind a
                        // transparent or smaller image; returning false still lets Glide set the
                        // drawable.
                        bgImageView.setBackgroundResource(0);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }
                });
        // With a null or empty array no transformation is added, so Glide falls back to the crop
        // or fit that matches the view's scale type.
        if (arr != null && arr.length > 0) {
            fBuilder = fBuilder.bitmapTransform(arr);
        }
        fBuilder.into(bgImageView);
    }


    /**
     * Passes 0 for both limits, so displayImageWithHeadersAndSize sizes the view from its current
     * layout params according to adjustSize.
     */
    public static void displayImageWithSizeDefault(Context context, String url,
                                                   ImageView imageView,
                                                   boolean adjustSize,
                                                   SizeCallback sizeCallback) {
        displayImageWithSizeCallbackDefault(context, url, imageView, adjustSize, 0, 0, sizeCallback);
    }

    /**
     * Forwards with no headers, so url is loaded as a plain string model.
     */
    public static void displayImageWithSizeCallbackDefault(Context context, String url,
                                                           ImageView imageView,
                                                           boolean adjustSize,
                                                           int maxHeight,
                                                           int maxWidth,
                                                           SizeCallback sizeCallback) {
        displayImageWithHeadersAndSize(context, url, null, imageView,
                adjustSize, maxHeight, maxWidth, sizeCallback);
    }

    /**
     * Downloads url into Glide's disk cache and hands the resulting File to callback, with the
     * same stage reporting as loadBitmapWithProgress. Nothing is decoded or shown.
     */
    public static void downloadImageFile(Context context, String url,
                                         final FileProgressCallback callback) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        ProgressTarget<String, File> target = new ProgressTarget<String, File>(new SimpleTarget<File>() {
            @Override
            public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                if (callback != null) callback.onResourceReady(resource, glideAnimation);
            }
        }) {
            @Override
            public float getGranularityPercentage() {
                return 0.1f;
            }

            @Override
            protected void onProgress(long bytesRead, long expectedLength) {
                String.format("%.1f%%", bytesRead * 100.0F / expectedLength);
                if (callback != null) callback.onProgress(bytesRead, expectedLength);
            }

            @Override
            protected void onConnecting() {
                if (callback != null) callback.onConnecting();
            }

            @Override
            protected void onDownloaded() {
                if (callback != null) callback.onDownloaded();
            }

            @Override
            protected void onDelivered() {
                if (callback != null) callback.onDelivered();
            }
        };
        target.setModel(url);

        // downloadOnly fetches the source into the disk cache without decoding it and delivers the
        // cached File to target.
        Glide.with(ctx)
                .load(url)
                .downloadOnly(target);
    }

    /**
     * Reports an image's original pixel size without showing it: the drawable's intrinsic width
     * and height go to callback, with 0 for both target sizes. No failure handler is overridden,
     * so callback hears nothing when the load fails. The context is not passed through
     * checkContext.
     */
    public static void loadImageSize(Context context, String url, final SizeCallback callback) {
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource,
                                  GlideAnimation<? super GlideDrawable> glideAnimation) {
                        if (callback != null) {
                            int width = resource.getIntrinsicWidth();
                            int height = resource.getIntrinsicHeight();
                            callback.onSizeReady(width, height, 0, 0);
                        }
                    }
                });
    }

    /*
     * 本地文件存在时加载文件，否则加载 url
     */
    public static void displayFileOrUrlWithTransform(final Context context, String url,
                                                     String filePath,
                                                     final ImageView imageView,
                                                     int defaultResId, int errorResId,
                                                     Transformation t) {

        // file keeps the File only when filePath is non-empty and names an existing file; every
        // other case sets it to null, so the request falls back to url. For an existing
        // "/sdcard/x.jpg", the file wins and url is ignored.
        File file;
        if (!TextUtils.isEmpty(filePath)
                && ((file = new File(filePath)) != null && file.exists())) {
        } else {
            file = null;
        }

        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        // The caller's transformation t runs after the center crop, on the already cropped bitmap.
        Glide.with(ctx)
                .load(file != null ? file : url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .error(errorResId)
                .transform(new CenterCropTransformation(context), t)
                .into(imageView);

    }

    /**
     * Loads a local file when one exists and url otherwise, fading in with defaultResId as both
     * placeholder and error.
     */
    public static void displayFileOrUrlWithHeaders(final Context context, String url, String filePath, final ImageView imageView,
                                                   int defaultResId, Map<String, String> headers, Transformation<Bitmap>[] arr) {

        File file;
        if (!TextUtils.isEmpty(filePath)
                && ((file = new File(filePath)) != null && file.exists())) {
        } else {
            file = null;
        }

        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        GlideUrl glideUrl = null;
        // Headers are attached only when no local file was found, a header map is present, and url
        // starts with "http", which also matches "https". Each map entry becomes a LazyHeaders
        // header on a GlideUrl; otherwise the plain url string is the model.
        if (file == null && headers != null && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            LazyHeaders.Builder hb = new LazyHeaders.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                hb.addHeader(key, headers.get(key));
            }
            LazyHeaders h = hb.build();
            glideUrl = new GlideUrl(url, h);
        }

        DrawableRequestBuilder builder = null;
        // Transformations are applied only for a non-empty array; otherwise Glide chooses its
        // default crop or fit from the view's scale type.
        if (arr != null && arr.length > 0) {
            builder = Glide.with(ctx)
                    .load(file != null ? file : (glideUrl != null ? glideUrl : url))
                    .animate(AppResources.AnimRes.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(arr);
        } else {
            builder = Glide.with(ctx)
                    .load(file != null ? file : (glideUrl != null ? glideUrl : url))
                    .animate(AppResources.AnimRes.fade_in)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId);
        }
        builder.into(imageView);

    }

    /**
     * Loads url at original size and, instead of showing it, uses its aspect ratio to set the
     * view's layout width and height. It then reports both the original and the chosen sizes to
     * callback. The drawable itself is not placed in imageView, and the context is not passed
     * through checkContext.
     */
    public static void displayImageWithHeadersAndSize(Context context, String url, Map<String, String> headers,
                                                      final ImageView imageView, final boolean layoutInsideExisting,
                                                      final int maxLayoutHeight, final int maxLayoutWidth, final SizeCallback callback) {

        GlideUrl glideUrl = null;
        // Headers follow the same rule as in displayFileOrUrlWithHeaders, without the local-file
        // test.
        if (headers != null && !TextUtils.isEmpty(url) && url.startsWith("http")) {
            LazyHeaders.Builder hb = new LazyHeaders.Builder();
            Set<String> set = headers.keySet();
            for (String key : set) {
                hb.addHeader(key, headers.get(key));
            }
            LazyHeaders h = hb.build();
            glideUrl = new GlideUrl(url, h);
        }


        // The original-size override makes the intrinsic width and height below equal the source
        // pixels, which the ratio math relies on.
        Glide.with(context)
                .load(glideUrl != null ? glideUrl : url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        int width = resource.getIntrinsicWidth();
                        int height = resource.getIntrinsicHeight();
                        int targetWidth;
                        int targetHeight;
                        ViewGroup.LayoutParams params = imageView.getLayoutParams();
                        // With a positive maxLayoutWidth, the width is fixed and the height
                        // follows the ratio unless that exceeds maxLayoutHeight. A 400x300 image
                        // with limits of 200 wide and 300 high gives 200x150. A 100x400 image
                        // scales to a height of 800, over the limit, so it becomes 200x300 and the
                        // ratio is not kept.
                        if (maxLayoutWidth > 0) {
                            targetWidth = maxLayoutWidth;
                            targetHeight = maxLayoutHeight;
                            if ((int) (maxLayoutWidth * height * 1.0f / width) <= maxLayoutHeight) {
                                targetHeight = (int) (maxLayoutWidth * height * 1.0f / width);
                            }
                        } else {
                            // With only a height limit, the height is fixed and the width follows
                            // the ratio, so a 400x300 image with maxLayoutHeight 150 gets 200x150.
                            if (maxLayoutHeight > 0) {
                                targetHeight = maxLayoutHeight;
                                targetWidth = (int) (maxLayoutHeight * width * 1.0f / height);
                            } else {
                                // With no limits, layoutInsideExisting keeps the view's current
                                // height and scales the width; otherwise the current width is kept
                                // and the height is scaled. The kept value must already be a pixel
                                // size, not a negative layout constant such as MATCH_PARENT.
                                if (layoutInsideExisting) {
                                    targetHeight = params.height;
                                    targetWidth = (int) (params.height * width * 1.0f / height);
                                } else {
                                    targetWidth = params.width;
                                    targetHeight = (int) (params.width * height * 1.0f / width);
                                }
                            }
                        }
                        // The new size is written back through setLayoutParams, which requests a
                        // fresh layout pass.
                        params.width = targetWidth;
                        params.height = targetHeight;
                        imageView.setLayoutParams(params);
                        imageView.layout(0, 0, 0, 0);
                        // callback receives the source size first and the chosen view size second.
                        if (callback != null) {
                            callback.onSizeReady(width, height, targetWidth, targetHeight);
                        }
                    }
                });
    }

    /**
     * Forwards with fade off.
     */
    public static void displayCircleResourceDefault(Context context, int resourceId,
                                                    ImageView imageView, int borderRadius) {
        displayCircleResourceImage(context, resourceId, imageView, borderRadius, false);
    }

    /**
     * Center-crops a resource and adds a border through BorderTransformation with a second
     * argument of 0; fade only adds a 300 ms cross fade.
     */
    public static void displayBorderedResourceImage(final Context context, int resourceId,
                                                    final ImageView imageView, int borderRadius, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        if (fade) {
            Glide.with(ctx)
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(borderRadius)
                    .error(borderRadius)
                    .crossFade(300)
                    .bitmapTransform(new CenterCropTransformation(ctx), new BorderTransformation(ctx, 0))
                    .into(imageView);
        } else {
            Glide.with(ctx)
                    .load(resourceId)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(borderRadius)
                    .error(borderRadius)
                    .bitmapTransform(new CenterCropTransformation(ctx), new BorderTransformation(ctx, 0))
                    .into(imageView);
        }
    }


    /**
     * Loads a Uri as a still bitmap with Glide's default caching, showing sizeRedId while loading
     * and crossFadeResId on failure.
     */
    public static void displayUriImageSized(Context context, Uri uri, final ImageView imageView,
                                            int sizeRedId, int crossFadeResId) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx).load(uri).asBitmap()
                .placeholder(sizeRedId)
                .error(crossFadeResId)
                .into(imageView);
    }

    /**
     * Circle image with common_img_people as placeholder and error. It goes through
     * displayCircleImage, which fits rather than crops before the circle cut, unlike
     * displayDefaultPeopleImage.
     */
    public static void displayCircleImageDefault(Context context, String url, ImageView imageView) {
        displayCircleImage(context, url, imageView, AppResources.DrawableRes.common_img_people, false);
    }

    /**
     * No transformation is set, so Glide applies its default crop or fit from the view's scale
     * type. The image is kept out of the memory cache but cached on disk, so a repeat call decodes
     * again from disk.
     */
    public static void displayImageNoCrop(Context context, String url, ImageView imageView, int loadingDrawable) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        Glide
                .with(ctx)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .skipMemoryCache(true)
                .placeholder(loadingDrawable)
                .into(imageView);
    }

    /**
     * Circle-crops a local file. path must not be null, because new File throws
     * NullPointerException for null, and a missing file leads to the defaultResId error drawable.
     */
    public static void displayCircleFileImage(Context context, String path,
                                              ImageView imageView, int defaultResId, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        if (fade) {
            Glide
                    .with(ctx)
                    .load(new File(path))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .crossFade(300)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        } else {
            Glide
                    .with(ctx)
                    .load(new File(path))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        }
    }

    /**
     * Loads url as a still bitmap with no transition; RESULT caches only the resized output on
     * disk.
     */
    public static void displayImageWithoutFade(Context context, String url,
                                               ImageView imageView,
                                               int defaultResId, int errorResId) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .placeholder(defaultResId)
                .error(errorResId)
                .into(imageView);
    }

    /**
     * Loads url with both disk and memory caching off, so each call fetches and decodes again, and
     * reports completion or failure to listener. onLoadingComplete receives null for the bitmap
     * because this request yields a GlideDrawable rather than a Bitmap.
     */
    public static void displayImageWithCallbacks(final Context context, final String url,
                                                 final ImageView imageView,
                                                 int defaultResId, int errorResId,
                                                 final ImageLoadListener listener) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .error(defaultResId)
                .crossFade(errorResId)
                .placeholder(defaultResId)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model,
                                     Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onLoadingComplete(url, imageView, null);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        listener.onLoadingFailed(url, imageView);
                        return false;
                    }
                })
                .into(imageView);

    }

    /**
     * 显示带 icon_v8_app_mask_white 遮罩的图片
     */
    public static void displayMaskedImage(final Context context, String url,
                                          final ImageView imageView, int defaultResId,
                                          int errorResId, boolean fade) {
        // The image is scaled to fit before MaskTransformation applies the mask, so the mask
        // covers the scaled bitmap; fade only adds a 300 ms cross fade.
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed
        if (fade) {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(errorResId)
                    .crossFade(300)
                    .bitmapTransform(new FitCenterTransformation(ctx), new MaskTransformation(context, AppResources.DrawableRes.icon_v8_app_mask_white))
                    .into(imageView);
        } else {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(errorResId)
                    .bitmapTransform(new FitCenterTransformation(ctx), new MaskTransformation(context, AppResources.DrawableRes.icon_v8_app_mask_white))
                    .into(imageView);
        }
    }

    /**
     * Decides whether a load may start and with which context. A null context is logged and
     * replaced by the application context. An Activity, including a FragmentActivity, yields null
     * when it is finishing or destroyed, and any other context passes through unchanged.
     */
    private static Context checkContext(Context context) {
        if (context == null) {
            Log.e("ImageLoaderUtils", "checkContext::context == null");
            return AppContextHolder.getAppContext();
        } else if (context instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) context;
            // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so on older devices only
            // isFinishing is tested.
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return null;
            }
        } else if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed())) {
                return null;
            }
        }

        return context;
    }

    /**
     * Unlike the display methods, a finishing or destroyed activity cancels nothing here: the
     * application context is used instead, so a manager is created in every case.
     */
    public static ReqManager createRequestManager(Context context) {
        Context ctx = checkContext(context);
        if (ctx == null) {
            ctx = AppContextHolder.getAppContext();
        }
        return new ReqManager(ctx);
    }

    /**
     * asGif makes the resource decode as an animated GIF, so a resource that is not a GIF fails to
     * load. DiskCacheStrategy.NONE keeps it out of the disk cache, and the context is not passed
     * through checkContext.
     */
    public static void displayResourceNoCache(Context context, int resourceId,
                                              final ImageView imageView, int defaultResId) {
        Glide.with(context)
                .load(resourceId)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(defaultResId)
                .into(imageView);
    }

    /**
     * Loads url without transformation and sets the drawable on the view from a SimpleTarget.
     * Since only onResourceReady is overridden, the placeholder given to the request reaches no
     * view method here.
     */
    public static void displayDrawableImage(final Context context, String url,
                                            final ImageView imageView, int defaultResId) {
        Context ctx = checkContext(context);
        if (ctx == null) return;
        Glide.with(ctx)
                .load(url)
                .dontTransform()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .into(new SimpleTarget<GlideDrawable>() {

                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        imageView.setImageDrawable(resource);
                    }
                });
    }

    /**
     * Outcome of loadBitmapSync; in this class onError always receives an empty string, whatever
     * the cause.
     */
    public interface LoadCallback {
        void onError(String msg);

        void onBitmapLoaded(Bitmap bmp);
    }

    /**
     * Rounds all four corners by corner pixels through displayRoundedImageTyped.
     */
    public static void displayRoundedImageCorner(Context context, String url,
                                                 final ImageView imageView,
                                                 int defaultResId, int corner) {
        displayRoundedImageTyped(context, url, imageView, defaultResId, corner, RoundedCornersTransformation.CornerType.ALL);
    }


    /**
     * Same flow as displayImageWithLoadListener but without any transformation. onLoadingStarted
     * runs before checkContext, and both handlers return false so Glide still sets the bitmap or
     * the error drawable on the view.
     */
    public static void displayImageWithCompatCallback(final Context context, final String url,
                                                      final ImageView imageView,
                                                      int defaultResId, int errorResId,
                                                      final ImageLoadListener listener) {
        listener.onLoadingStarted(url, imageView);
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .error(errorResId)
                .listener(new RequestListener<String, Bitmap>() {

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model,
                                     Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        listener.onLoadingComplete(url, imageView, resource);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        listener.onLoadingFailed(url, imageView);
                        return false;
                    }
                })
                .into(imageView);

    }


    /**
     * centerInsideNotCrop set to true scales the image to fit inside the target before the border
     * is added; false center-crops it to fill. defaultResId covers placeholder and error.
     */
    public static void displayTransformedImage(final Context context, String url,
                                               ImageView imageView,
                                               int defaultResId, boolean centerInsideNotCrop) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Transformation[] bts = null;
        if (centerInsideNotCrop) {
            bts = new Transformation[]{new FitCenterTransformation(context), new BorderTransformation(context, 0)};
        } else {
            bts = new Transformation[]{new CenterCropTransformation(context), new BorderTransformation(context, 0)};
        }
        Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(defaultResId)
                .error(defaultResId)
                .bitmapTransform(bts)
                .into(imageView);

    }

    /**
     * Loads a still bitmap with RESULT caching; errorResId is the only drawable set and is shown
     * while loading.
     */
    public static void displayImageResult(Context context, String url,
                                          ImageView imageView,
                                          int errorResId) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        Glide.with(ctx)
                .load(url)
                .asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.RESULT)
                .skipMemoryCache(false)
                .placeholder(errorResId)
                .into(imageView);
    }

    /**
     * Scales to fit before cutting the circle, whereas displayCenterCropCircle crops to fill
     * first. defaultResId covers placeholder and error, and fade adds a 300 ms cross fade.
     */
    public static void displayCircleImage(final Context context, String url,
                                          final ImageView imageView,
                                          int defaultResId, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        if (fade) {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .crossFade(300)
                    .bitmapTransform(new FitCenterTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        } else {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new FitCenterTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        }

    }

    /**
     * Center-crop plus border through displayTransformedImage.
     */
    public static void displayImageDefault(Context context, String url,
                                           ImageView imageView, int defaultResId) {
        displayTransformedImage(context, url, imageView, defaultResId, false);
    }


    /**
     * Center-crops to fill the target and then cuts a circle, with defaultResId as placeholder and
     * error and an optional 300 ms cross fade. displayPeopleImage, displayImageForActivity,
     * displayDefaultPeopleImage and displayDefaultCircle all forward here.
     */
    public static void displayCenterCropCircle(final Context context, String url,
                                               final ImageView imageView, int defaultResId,
                                               boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        if (fade) {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .crossFade(300)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        } else {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new CenterCropTransformation(ctx), new CropCircleTransformation(ctx))
                    .into(imageView);
        }

    }

    /**
     * Rounds all corners by cornerRadiusPx, with defaultResId shown as the rounded thumbnail.
     */
    public static void displayRoundedDefault(Context context, String url,
                                             ImageView imageView, int defaultResId) {
        displayRoundedImageCorner(context, url, imageView, defaultResId, cornerRadiusPx);
    }


    /**
     * Fits the image, then draws a circular border through CircleBorderTransformation with a width
     * argument of 1 and the yzj_image_border_color_fc6 color.
     */
    public static void displayBorderedCircle(final Context context, String url,
                                             final ImageView imageView,
                                             int defaultResId, boolean fade) {
        Context ctx = checkContext(context);
        if (ctx == null) return; // Then the Activity is going to be destroyed

        if (fade) {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .crossFade(300)
                    .bitmapTransform(new FitCenterTransformation(ctx),
                            new CircleBorderTransformation(ctx,
                                    1,
                                    ctx.getResources().getColor(AppResources.ColorRes.yzj_image_border_color_fc6)))
                    .into(imageView);
        } else {
            Glide.with(ctx).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(defaultResId)
                    .error(defaultResId)
                    .bitmapTransform(new FitCenterTransformation(ctx),
                            new CircleBorderTransformation(ctx,
                                    1,
                                    ctx.getResources().getColor(AppResources.ColorRes.yzj_image_border_color_fc6)))
                    .into(imageView);
        }

    }

    /**
     * Center-crop circle without fade.
     */
    public static void displayDefaultCircle(Context context, String url,
                                            ImageView imageView, int defaultResId) {
        displayCenterCropCircle(context, url, imageView, defaultResId, false);
    }

    /**
     * A data URI is decoded locally; anything else, including null, is loaded as a URL. Both paths
     * center-crop and round corners by cornerRadiusPx without animation. The context is not passed
     * through checkContext.
     */
    public static void displayDataOrUrl(Context context, String imageUrl,
                                        ImageView imageView, int defaultId) {
        if (imageUrl != null && imageUrl.startsWith("data:")) {
            // The payload starts after the first comma, so "data:image/png;base64,<payload>"
            // decodes only <payload>. With no comma, indexOf returns -1, nothing is loaded, and
            // the view keeps its content.
            int index = imageUrl.indexOf(",");
            if (index > 0) {
                // Base64.decode with DEFAULT throws IllegalArgumentException on malformed input.
                byte[] bytes = Base64.decode(imageUrl.substring(index + 1), Base64.DEFAULT);
                // placeholder(0) shows nothing while the bytes decode, unlike the URL branch,
                // which shows defaultId.
                Glide.with(context).load(bytes).asBitmap()
                        .placeholder(0)
                        .dontAnimate()
                        .transform(new CenterCropTransformation(context), new RoundedCornersTransformation(context, cornerRadiusPx, 0))
                        .into(imageView);
            }
        } else {
            Glide.with(context).load(imageUrl)
                    .placeholder(defaultId)
                    .dontAnimate()
                    .bitmapTransform(new CenterCropTransformation(context), new RoundedCornersTransformation(context, cornerRadiusPx, 0))
                    .into(imageView);
        }
    }

    /**
     * oriWidth and oriHeight are the source's intrinsic pixel size. targetWidth and targetHeight
     * are the view size chosen by displayImageWithHeadersAndSize, or 0 from loadImageSize.
     */
    public interface SizeCallback {
        void onSizeReady(int oriWidth, int oriHeight, int targetWidth, int targetHeight);
    }

    /**
     * Stages of downloadImageFile: the first four are forwarded from the ProgressTarget overrides,
     * and onResourceReady delivers the cached file.
     */
    public interface FileProgressCallback {
        void onProgress(long bytesRead, long expectedLength);

        void onConnecting();

        void onDownloaded();

        void onDelivered();

        void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation);
    }

    /**
     * Same stages as FileProgressCallback, used by loadBitmapWithProgress and ending with the
     * decoded bitmap.
     */
    public interface BitmapProgressCallback {
        void onProgress(long bytesRead, long expectedLength);

        void onConnecting();

        void onDownloaded();

        void onDelivered();

        void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation);
    }

    /**
     * Implements every method as a no-op, so a caller can subclass it and override only the stages
     * it needs.
     */
    public static class EmptyBitmapProgressCallback implements BitmapProgressCallback {

        @Override
        public void onProgress(long bytesRead, long expectedLength) {
        }

        @Override
        public void onConnecting() {
        }

        @Override
        public void onDownloaded() {
        }

        @Override
        public void onDelivered() {
        }

        @Override
        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
        }
    }

    /**
     * Asks ImageCacheHelper with the application context, so no Activity is needed to call it.
     */
    public static boolean isCached(String url) {
        return ImageCacheHelper.isCached(AppContextHolder.getAppContext(), url);
    }

    /**
     * Same lookup as isCached, returning the cached file as ImageCacheHelper provides it.
     */
    public static File getCachedFile(String url) {
        return ImageCacheHelper.getCachedFile(AppContextHolder.getAppContext(), url);
    }

    // The names below are the ones other screens call; each hands on to the loader above that
    // does the same.

    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId) {
        // Center-crop with border, with defaultResId as placeholder and error.
        displayImageDefault(context, url, imageView, defaultResId);
    }

    public static void displayImage(Context context, String url, ImageView imageView, int defaultResId,
                                    Transformation<Bitmap>[] arr) {
        // Background-placeholder loader: defaultResId is set as the view background and cleared
        // when the image arrives.
        displayImageWithTransforms(context, url, imageView, defaultResId, arr);
    }

    public static void displayImageWithTransformations(Context context, String url, ImageView imageView,
                                                       int defaultResId, Transformation<Bitmap>[] arr) {
        displayImageWithTransforms(context, url, imageView, defaultResId, arr);
    }

    public static void displayImageOptional(Context context, String url, ImageView imageView, int defaultResId,
                                            boolean centerInsideNotCrop) {
        // centerInsideNotCrop chooses fit or center-crop before the border.
        displayTransformedImage(context, url, imageView, defaultResId, centerInsideNotCrop);
    }

    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId) {
        displayImageDefault(context, url, imageView, defaultResId);
    }

    /** A picture with a placeholder while loading and another picture when it fails. */
    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId, int errorResId) {
        // Loaded as a still bitmap with no transition.
        displayImageWithFade(context, url, imageView, defaultResId, errorResId, false);
    }

    public static void loadImage(Context context, android.net.Uri uri, ImageView imageView, int defaultResId, int errorResId) {
        // A null uri becomes a null url string rather than an exception; any other Uri is loaded
        // by its string form.
        displayImageWithFade(context, uri == null ? null : uri.toString(), imageView, defaultResId, errorResId, false);
    }

    /** A person's photo, as a circle. */
    public static void loadAvatar(Context context, String url, ImageView imageView, int defaultResId) {
        // Fits before cutting the circle, with no fade.
        displayCircleImage(context, url, imageView, defaultResId, false);
    }

    /** A relative photo path of the server made absolute (absolute URLs stay as they are). */
    public static String resolveUrl(String url) {
        return com.melvenix.android.util.UrlUtils.completeUrl(url);
    }

    /** The URL of a smaller copy of the picture (size in px). */
    public static String getThumbnailUrl(String url, int size) {
        return appendSpecParam(url, size);
    }

    /**
     * A GIF that plays when {@code asBitmap} is false (shown still, as its first frame, when it is
     * true).
     */
    public static void loadGifImage(Context context, boolean asBitmap, String url, ImageView imageView, int defaultResId) {
        // Both branches keep only the downloaded source on disk, with defaultResId as placeholder
        // and error.
        Context ctx = checkContext(context);
        if (ctx == null) return;
        if (asBitmap) {
            Glide.with(ctx).load(url).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defaultResId).error(defaultResId).into(imageView);
        } else {
            Glide.with(ctx).load(url).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .placeholder(defaultResId).error(defaultResId).into(imageView);
        }
    }

    public static void loadImage(Context context, String url, ImageView imageView, int defaultResId, boolean fade) {
        // Same as displayImageWithFadeDefault: defaultResId for placeholder and error, and fade as
        // given.
        displayImageWithFadeDefault(context, url, imageView, defaultResId, fade);
    }

    public static void loadImage(Context context, String url, String filePath, ImageView imageView, int defaultResId,
                                 Map<String, String> headers, Transformation<Bitmap>[] arr) {
        // File-or-URL loader with optional headers and transformations, as in
        // displayFileOrUrlWithHeaders.
        displayFileOrUrlWithHeaders(context, url, filePath, imageView, defaultResId, headers, arr);
    }

    public static void displayImageWithHeaders(Context context, String url, String filePath, ImageView imageView,
                                               int defaultResId, Map<String, String> headers, Transformation<Bitmap>[] arr) {
        displayFileOrUrlWithHeaders(context, url, filePath, imageView, defaultResId, headers, arr);
    }

    public static void loadImageWithHeaders(Context context, String url, String filePath, ImageView imageView,
                                            int defaultResId, Map<String, String> headers, Transformation<Bitmap>[] arr) {
        displayFileOrUrlWithHeaders(context, url, filePath, imageView, defaultResId, headers, arr);
    }

    public static void displayImageWithHeadersAndSize(Context context, String url, String filePath, ImageView imageView,
                                                      int defaultResId, Map<String, String> headers,
                                                      Transformation<Bitmap>[] arr) {
        // Shares its name with the size-adjusting loader but only forwards to
        // displayFileOrUrlWithHeaders, so no view resizing or size callback happens.
        displayFileOrUrlWithHeaders(context, url, filePath, imageView, defaultResId, headers, arr);
    }

    public static void displayImageWithLoadListener(Context context, String url, ImageView imageView,
                                                    int defaultResId, int errorResId, ImageLoadListener listener) {
        // Forwards with 0 as the radius argument to the rounded-corner step.
        displayImageWithLoadListener(context, url, imageView, defaultResId, errorResId, listener, 0);
    }

    public static void displayResource(Context context, int resourceId, ImageView imageView, int defaultResId) {
        // Forwards to displayResourceNoCache, so the resource is loaded as a GIF and kept out of
        // the disk cache.
        displayResourceNoCache(context, resourceId, imageView, defaultResId);
    }
}
