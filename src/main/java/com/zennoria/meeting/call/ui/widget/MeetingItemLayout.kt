/*
 * A settings-row view that inflates the item layout, applies padding and a background, and reads
 * its title and a row type from XML attributes. The type, one of the Type values, decides once at
 * construction which optional part is shown: the arrow, the switch, or a tip colour on the title.
 * Callers then drive the row at runtime through setSwitchCheck, setTip and setSelectCheck, each of
 * which looks up its child view by id on every call.
 */
package com.zennoria.meeting.call.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zennoria.meeting.call.MeetingResources

class MeetingItemLayout(context: Context, attrs: AttributeSet) : RelativeLayout(context, attrs) {

    init {
        View.inflate(context, MeetingResources.LayoutRes.meeting_ly_item, this)

        setPaddingRelative(context.resources.getDimension(MeetingResources.DimenRes.v10_spacing_dz4).toInt(), 0,
                context.resources.getDimension(MeetingResources.DimenRes.v10_spacing_dz4).toInt(), 0)

        setBackgroundResource(MeetingResources.ColorRes.meeting_dialog_content_bg)

        val typeArray = context.obtainStyledAttributes(attrs, MeetingResources.StyleableRes.MeetingItemLayout)
        val title = typeArray.getString(MeetingResources.StyleableRes.MeetingItemLayout_mil_title)
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_item_title)!!.text = title

        // If mil_type is missing, this falls back to NONE (0). NONE, SELECT and any unknown number
        // match no branch, so the inflated defaults are left unchanged.
        val type = typeArray.getInt(MeetingResources.StyleableRes.MeetingItemLayout_mil_type, Type.NONE.value)
        when (type) {
            Type.ARROW.value -> findViewById<ImageView>(MeetingResources.IdRes.meeting_ly_item_arrow)!!.visibility = View.VISIBLE
            Type.SWITCH.value -> {
                findViewById<Switch>(MeetingResources.IdRes.meeting_ly_item_switch)!!.visibility = View.VISIBLE
            }
            Type.TIP.value -> {
                findViewById<TextView>(MeetingResources.IdRes.meeting_ly_item_title)!!.setTextColor(ContextCompat.getColor(context, MeetingResources.ColorRes.fcu5))
            }
        }
        typeArray.recycle()
    }

    fun setSwitchCheck(check: Boolean) {
        findViewById<Switch>(MeetingResources.IdRes.meeting_ly_item_switch)!!.isChecked = check
    }

    fun setTip(tip: String) {
        findViewById<TextView>(MeetingResources.IdRes.meeting_ly_item_tip)!!.text = tip
    }

    fun setSelectCheck(check: Boolean) {
        // Uses GONE rather than INVISIBLE, so the indicator takes no space when unselected.
        findViewById<ImageView>(MeetingResources.IdRes.meeting_ly_item_selected)!!.visibility = if (check) View.VISIBLE else View.GONE
    }


    /**
     * Each value must equal the integer the mil_type attribute yields, because init compares that
     * integer against value.
     */
    enum class Type(var value: Int) {
        NONE(0),
        ARROW(1),
        SELECT(2),
        SWITCH(3),
        TIP(4)
    }
}
