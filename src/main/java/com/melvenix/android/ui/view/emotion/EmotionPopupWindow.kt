/*
 * Shows a preview popup for a single emoticon. The constructor's type picks the popup size and
 * layout, and bind fills the popup from one EmotionSet entry. Only type 1 popups are focusable and
 * touchable, so only they can take taps on their move and delete controls. bind picks backgrounds
 * by column, position % 4. For custom sets it wires the buttons to the OnEmotionOperationListener
 * given through setListener. Views missing from the chosen layout stay null, which is why every
 * view access uses ?.
 */
package com.melvenix.android.ui.view.emotion

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.GlideUrl
import com.jgxxjs.yzj.R
import com.melvenix.android.data.emoticon.item.EmotionSet
import com.melvenix.android.util.DensityUtils

class EmotionPopupWindow(private val context: Context, private val type: Int) : PopupWindow(context) {
    private var contentLayout: View? = null
    private var imageView: ImageView? = null
    private var infoText: TextView? = null
    private var controlLayout: LinearLayout? = null
    private var moveButton: TextView? = null
    private var deleteButton: TextView? = null
    private var submitButton: TextView? = null

    private var listener: OnEmotionOperationListener? = null

    init {
        isFocusable = false
        isTouchable = false
        isOutsideTouchable = true
        // A fully transparent background, so only the inflated layout's own backgrounds show.
        setBackgroundDrawable(ColorDrawable(0))
        val inflater = LayoutInflater.from(context)
        val layout: Int
        // Type 0 gives an 80x80dp popup, type 1 a 146x195dp interactive popup, and any other value
        // a 146x155dp popup.
        when (type) {
            0 -> {
                width = DensityUtils.dip2px(context, 80f)
                height = DensityUtils.dip2px(context, 80f)
                layout = R.layout.emoji_popup_layout_small
            }
            1 -> {
                width = DensityUtils.dip2px(context, 146f)
                height = DensityUtils.dip2px(context, 195f)
                isFocusable = true
                isTouchable = true
                layout = R.layout.emoji_popup_layout_custom
            }
            else -> {
                width = DensityUtils.dip2px(context, 146f)
                height = DensityUtils.dip2px(context, 155f)
                layout = R.layout.emoji_popup_layout
            }
        }
        // Inflated without a parent, so the popup's size comes from the width and height set
        // above.
        contentView = inflater.inflate(layout, null)
        contentLayout = contentView.findViewById(R.id.content_layout)
        imageView = contentView.findViewById(R.id.imageview)
        infoText = contentView.findViewById(R.id.epls_tv)
        controlLayout = contentView.findViewById(R.id.ll_control)
        moveButton = contentView.findViewById(R.id.custom_move)
        deleteButton = contentView.findViewById(R.id.custom_delete)
        submitButton = contentView.findViewById(R.id.custom_delete_submit)
    }

    fun setListener(listener: OnEmotionOperationListener) {
        this.listener = listener
    }

    /**
     * Returns false and leaves the views unchanged when position is out of range, the entry is
     * null or has type -1, or the set type is not 0, 1 or 2. An out-of-range index is caught,
     * printed and treated as no data.
     */
    fun bind(dataSet: EmotionSet, position: Int): Boolean {
        val data = try {
            dataSet.emotions[position]
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (data == null || data.type == -1) {
            return false
        }
        when (dataSet.type) {
            0 -> {
                imageView?.setImageResource(data.iconResource)
                if (infoText != null) {
                    val info = data.info
                    // Strips one character from each end, e.g. "[smile]" becomes "smile". info
                    // needs at least two characters.
                    val infoStr = info.substring(1, info.length - 1)
                    infoText?.text = infoStr
                }
            }
            2 -> {
                // Rows of four: positions 0, 4, 8 get the left background, 3, 7, 11 the right, and
                // the rest the middle. For example, position 6 gives 6 % 4 = 2, so it gets the
                // middle.
                when (position % 4) {
                    0 -> {
                        this.contentLayout?.setBackgroundResource(R.drawable.emoji_preview_assets_left_bg)
                    }
                    3 -> {
                        this.contentLayout?.setBackgroundResource(R.drawable.emoji_preview_assets_right_bg)
                    }
                    else -> {
                        this.contentLayout?.setBackgroundResource(R.drawable.emoji_preview_assets_middle_bg)
                    }
                }
                // Loaded with no disk cache, whereas custom emoticons below cache the source
                // image.
                Glide.with(context)
                        .load(dataSet.baseUri + data.path)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(imageView)
            }
            1 -> {
                when (position % 4) {
                    0 -> {
                        contentLayout?.setBackgroundResource(R.drawable.emoji_preview_custom_left_bg)
                        moveButton?.setBackgroundResource(R.drawable.selector_motion_custom_left_move)
                        deleteButton?.setBackgroundResource(R.drawable.selector_motion_custom_left_delete)
                        submitButton?.setBackgroundResource(R.drawable.selector_motion_custom_left_delete_submit)
                    }
                    3 -> {
                        contentLayout?.setBackgroundResource(R.drawable.emoji_preview_custom_right_bg)
                        moveButton?.setBackgroundResource(R.drawable.selector_motion_custom_right_move)
                        deleteButton?.setBackgroundResource(R.drawable.selector_motion_custom_right_delete)
                        submitButton?.setBackgroundResource(R.drawable.selector_motion_custom_right_delete_submit)
                    }
                    else -> {
                        contentLayout?.setBackgroundResource(R.drawable.emoji_preview_custom_middle_bg)
                        moveButton?.setBackgroundResource(R.drawable.selector_motion_custom_middle_move)
                        deleteButton?.setBackgroundResource(R.drawable.selector_motion_custom_middle_delete)
                        submitButton?.setBackgroundResource(R.drawable.selector_motion_custom_middle_delete_submit)
                    }
                }
                val imgUrl = dataSet.baseUri + data.path
                Glide.with(context)
                        .load(GlideUrl(imgUrl))
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imageView)
                val fileId = data.fileId
                // Each bind resets the two-step delete. The controls are shown and the confirm
                // button is hidden. Tapping delete only swaps in the confirm button, and onSubmit
                // fires from the confirm tap.
                controlLayout?.visibility = View.VISIBLE
                submitButton?.visibility = View.GONE
                // listener is read at tap time, so setListener may come after bind. With no
                // listener, taps do nothing.
                moveButton?.setOnClickListener {
                    listener?.onMove(fileId)
                }
                deleteButton?.setOnClickListener {
                    controlLayout?.visibility = View.GONE
                    submitButton?.visibility = View.VISIBLE
                }
                submitButton?.setOnClickListener {
                    listener?.onSubmit(fileId)
                }
            }
            else -> return false
        }
        return true
    }

    /**
     * Receives the fileId of the custom emoticon shown by bind: onMove comes from the move button
     * and onSubmit from the delete confirmation.
     */
    interface OnEmotionOperationListener {
        fun onSubmit(emotionId: String)
        fun onMove(emotionId: String)
    }
}
