/*
 * Fills each option cell with the entity's string resource text and drawable icon. The cell width
 * is recomputed on every bind from the screen width, which getScreenWidth reads through the
 * Activity's window manager.
 */
package com.galvonex.web.miniapp.widget

import android.app.Activity
import android.content.Context
import android.util.DisplayMetrics
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jgxxjs.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder

class MiniAppBottomOptionAdapter(context: Context, datas: List<OptionEntity>) :
    CommonAdapter<OptionEntity>(context, R.layout.item_miniapp_bottom_option, datas) {

    override fun convert(holder: ViewHolder, entity: OptionEntity, position: Int) {
        val itemView = holder.getView(R.id.ll_item_view) as LinearLayout
        val gap = q.rorbin.badgeview.DisplayUtil.dp2px(mContext, 48f)
        // Example: a 1080px screen at density 3 gives a 144px gap, so each cell is (1080 - 144) /
        // 4 = 234px.
        val width = (getScreenWidth(mContext) - gap)/4
        itemView.layoutParams.width = width

        val optionText = holder.getView(R.id.tv_option_text) as TextView
        val optionIcon = holder.getView(R.id.iv_option_icon) as ImageView

        optionText.setText(entity.optionText)
        optionIcon.setImageResource(entity.optionIcon)
    }

    /**
     * 获取屏幕宽度
     */
    fun getScreenWidth(context: Context): Int {
        val metrics = DisplayMetrics()
        (context as Activity).windowManager.defaultDisplay.getMetrics(metrics)
        return metrics.widthPixels
    }
}
