package com.galvonex.im.chat.adapter.action;

import android.widget.ImageView;

import com.galvonex.common.ui.widget.CircleProgressView;
import com.galvonex.im.chat.entity.VideoMsgEntity;

/**
 * 点击视频事件
 */
public interface VideoActionListener {
    /**
     * @param videoMsg  视频消息
     * @param progress  进度控件
     * @param icon      icon
     * @param sourceTag 传给视频预览页的tag
     * @param position  点击事件在聊天列表中的位置，异步操作完成后用以检查position是否仍可用
     */
    void onVideoClick(VideoMsgEntity videoMsg, CircleProgressView progress, ImageView icon, String sourceTag, int position);
}
