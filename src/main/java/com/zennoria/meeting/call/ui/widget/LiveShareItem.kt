/*
 * A padded row view built only from XML that fills its title, tip and icon from the lsi_title,
 * lsi_tip and lsi_icon attributes.
 */
package com.zennoria.meeting.call.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.zennoria.meeting.call.MeetingResources

class LiveShareItem(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    init {
        View.inflate(context, MeetingResources.LayoutRes.meeting_ly_live_share, this)

        // The same dimension is used for start and end padding, so the row is symmetric in both
        // left-to-right and right-to-left layouts.
        setPaddingRelative(context.resources.getDimension(MeetingResources.DimenRes.v10_spacing_dz4).toInt(), 0,
                context.resources.getDimension(MeetingResources.DimenRes.v10_spacing_dz4).toInt(), 0)

        val typeArray = context.obtainStyledAttributes(attrs, MeetingResources.StyleableRes.LiveShareItem)
        // If an attribute is not set, getString gives null and the TextView shows empty text.
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_live_share_item_title)!!.text = typeArray.getString(MeetingResources.StyleableRes.LiveShareItem_lsi_title)
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_live_share_item_tip)!!.text = typeArray.getString(MeetingResources.StyleableRes.LiveShareItem_lsi_tip)
        findViewById<ImageView>(MeetingResources.IdRes.meeting_ly_live_share_item_icon)!!.setImageDrawable(typeArray.getDrawable(MeetingResources.StyleableRes.LiveShareItem_lsi_icon))
        // Must come after every read, because a recycled TypedArray can no longer be used.
        typeArray.recycle()
    }
}
