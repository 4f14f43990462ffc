/*
 * Displays video messages. onCreateContentHolder inflates a left or right video layout by view
 * type and builds a VideoMsgHolder with the activity and video listener. onBindContent passes the
 * entity with the position the caller supplied.
 */
package com.galvonex.im.chat.adapter.provider.msgtype;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.VideoActionListener;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.VideoMsgHolder;
import com.galvonex.im.chat.entity.VideoMsgEntity;

public class VideoMsgProvider extends MsgProvider<VideoMsgEntity, VideoMsgHolder> {

    /**
     * Given to every VideoMsgHolder created here.
     */
    private VideoActionListener videoListener;

    public VideoMsgProvider(Activity activity, VideoActionListener videoListener) {
        super(activity);
        this.videoListener = videoListener;
    }

    @Override
    protected void onBindContent(VideoMsgHolder holder, VideoMsgEntity item, MsgViewContext msgViewContext, int position) {
        // Unlike most providers here, the position parameter is forwarded; the view context is
        // not.
        holder.bind(item, position);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // negative view types are received messages, shown on the left
        View view = inflater.inflate(viewType <= -1 ? R.layout.message_left_video_item : R.layout.message_right_video_item, parent, false);
        return new VideoMsgHolder(activity, view, videoListener);
    }
}
