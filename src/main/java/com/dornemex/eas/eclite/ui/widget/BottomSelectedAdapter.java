/*
 * Binds each selected PersonDetail to an item_bottom_selected row that shows only the avatar,
 * loaded through appendSpecParam with 180 and the default person image. BottomSelectedLayout
 * supplies the list and issues the notify calls after each change.
 */
package com.dornemex.eas.eclite.ui.widget;

import android.content.Context;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.ui.adapter.recyclerview.CommonAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.List;

public class BottomSelectedAdapter extends CommonAdapter<PersonDetail> {
    public BottomSelectedAdapter(Context context, List<PersonDetail> selectedList) {
        super(context, R.layout.item_bottom_selected, selectedList);
    }

    @Override
    protected void convert(ViewHolder holder, PersonDetail item, int position) {
        ImageView avatar = holder.getView(R.id.item_bottom_selected_avatar);
        String oUrl = ImageLoaderUtils.appendSpecParam(item.photoUrl, 180);
        ImageLoaderUtils.displayDefaultPeopleImage(mContext, oUrl, avatar);
    }
}
