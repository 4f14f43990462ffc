/*
 * An adapter for the participant row shown during a screen share, built on
 * AbsConMikePayloadsAdapter with the meeting_item_share_linked layout. After the base class's
 * convert runs, it sets the person's name on each item. Avatars load with a rectangular default
 * drawable. It also supplies the ids of the video container, avatar, calling indicator and volume
 * view that the base class binds against.
 */
package com.zennoria.meeting.call.ui.share.common;

import android.content.Context;
import android.widget.ImageView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.adapter.AbsConMikePayloadsAdapter;

import java.util.List;

public class ShareLinkedAdapter extends AbsConMikePayloadsAdapter {

    private static final String TAG = ShareLinkedAdapter.class.getSimpleName();

    public ShareLinkedAdapter(Context context, List<MeetingUserStatusModel> datas) {
        // The datas list is handed to the base adapter, which binds each of its entries to one
        // item.
        super(context, MeetingResources.layout.meeting_item_share_linked, datas);
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel model, int position) {
        // The base binding runs first, and only the name text is added here.
        super.convert(holder, model, position);
        Logger.d(TAG, "convert: " + position);
        holder.setText(MeetingResources.id.meeting_item_share_linked_name, model.getPersonName());
    }

    @Override
    protected void loadAvatar(ImageView imageView, String photoUrl) {
        // Passes the rectangular avatar drawable as the default image for photoUrl.
        ImageLoaderUtils.displayImageWithDefault(mContext, photoUrl, imageView, MeetingResources.drawable.meeting_rect_avatar);
    }

    @Override
    protected int getVideoContainerId() {
        return MeetingResources.id.meeting_item_share_linked_vvc;
    }

    @Override
    protected int getAvatarViewId() {
        // The avatar ImageView doubles as the camera view. The stats id below is 0, which is
        // never a valid resource id, so this layout has no stats view.
        return MeetingResources.id.meeting_item_share_linked_avatar;
    }

    @Override
    protected int getStatViewId() {
        return 0;
    }

    @Override
    protected int getCallingViewId() {
        // The calling indicator view in the share item layout.
        return MeetingResources.id.meeting_item_share_linked_calling;
    }

    @Override
    protected int getVolumeViewId() {
        // The volume view in the share item layout.
        return MeetingResources.id.meeting_item_share_linked_mvv;
    }

}
