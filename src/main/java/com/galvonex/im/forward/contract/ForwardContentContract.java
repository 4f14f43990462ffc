package com.galvonex.im.forward.contract;

import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.List;

/**
 * Content area for forwarded messages. bindMessages reads what setGroupInfo stored, so call
 * setGroupInfo before binding.
 */
public interface ForwardContentContract extends BaseForwardView {
    /**
     * 设置点击事件
     * @param callback 回掉函数
     */
    void setClickListener(ForwardClickListener callback);

    /**
     * 绑定多个消息
     * @param items 消息列表
     */
    void bindMessages(List<SendMessageItem> items);

    /**
     * 设置页面展示的是否是聊天记录
     * @param isGroupForward 是否是聊天记录展示
     * @param groupId 群组ID
     */
    void setGroupInfo(boolean isGroupForward, String groupId);
}
