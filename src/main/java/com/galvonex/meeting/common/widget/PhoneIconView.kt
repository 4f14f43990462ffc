/*
 * Compound view that shows a round icon above a caption, inflated from meeting_ly_phone_icon into
 * this vertical LinearLayout. The init block reads piv_background, piv_icon and piv_text from XML
 * attributes, falling back to the fcu3_70 colour and the common_img_people drawable. The setters
 * let code replace each part afterwards.
 */
package com.galvonex.meeting.common.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.galvonex.common.ui.widget.RoundImageView
import com.galvonex.meeting.common.R

class PhoneIconView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Looked up on every access rather than stored; the !! throws if the inflated layout lacks
     * this id.
     */
    val iconView: RoundImageView
        get() = findViewById(R.id.meeting_ly_phone_icon)!!

    init {
        inflate(context, R.layout.meeting_ly_phone_icon, this)
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        // The TypedArray must be recycled after the reads below, which is why a.recycle() ends
        // this block.
        val a = context.obtainStyledAttributes(attrs, R.styleable.PhoneIconView)
        iconView.delegate.setBackgroundColor(
            a.getColor(
                R.styleable.PhoneIconView_piv_background,
                ContextCompat.getColor(context, R.color.fcu3_70)
            )
        )
        iconView.setImageResource(
            a.getResourceId(
                R.styleable.PhoneIconView_piv_icon,
                R.drawable.common_img_people
            )
        )
        // Without a piv_text attribute, getString returns null and the caption stays empty.
        findViewById<TextView>(R.id.meeting_ly_phone_text)!!.text =
            a.getString(R.styleable.PhoneIconView_piv_text)
        a.recycle()
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it through this view's context.
     */
    fun setIconBackground(@ColorRes color: Int) {
        iconView.delegate.setBackgroundColor(ContextCompat.getColor(context, color))
    }

    fun setImageResource(@DrawableRes drawable: Int) {
        iconView.setImageResource(drawable)
    }

    fun setText(@StringRes text: Int) {
        findViewById<TextView>(R.id.meeting_ly_phone_text)!!.setText(text)
    }

}
