/*
 * Binds each PersonDetail row of the link-group list by setting the person's name and loading
 * their photo into the avatar view.
 */
package com.zennoria.meeting.call.ui.main.live

import android.content.Context
import android.widget.ImageView
import com.melvenix.android.image.ImageLoaderUtils
import com.dornemex.eas.eclite.model.PersonDetail
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder
import com.zennoria.meeting.call.R

class LinkGroupAdapter(context: Context, datas: List<PersonDetail>?) :
    CommonAdapter<PersonDetail>(context, R.layout.meeting_item_link_group, datas) {
    override fun convert(holder: ViewHolder, personDetail: PersonDetail, position: Int) {
        holder.setText(R.id.meeting_item_link_group_name, personDetail.name)
        // The photo URL is first passed through appendSpecParam with 180, and a default people
        // image is used for the load.
        ImageLoaderUtils.displayDefaultPeopleImage(
            mContext,
            ImageLoaderUtils.appendSpecParam(personDetail.photoUrl, 180),
            holder.getView<ImageView>(R.id.meeting_item_link_group_avatar)
        )
    }
}
