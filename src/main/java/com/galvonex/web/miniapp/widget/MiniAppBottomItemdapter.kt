/*
 * Binds each ItemEntity to item_miniapp_bottom_item by writing its text into tv_item_text. Click
 * handling is attached by the dialog through the base adapter's listener.
 */
package com.galvonex.web.miniapp.widget

import android.content.Context
import android.widget.TextView
import com.jgxxjs.yzj.R
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder

class MiniAppBottomItemdapter(context: Context, datas: List<ItemEntity>) :
    CommonAdapter<ItemEntity>(context, R.layout.item_miniapp_bottom_item, datas) {

    override fun convert(holder: ViewHolder, entity: ItemEntity, position: Int) {
        (holder.getView(R.id.tv_item_text) as TextView).text = entity.text
    }

}
