package com.galvonex.im.forward.contract;

import com.dornemex.eas.eclite.model.SendMessageItem;

import java.util.List;

/**
 * Detail view for forwarded text; back presses go to the listener from setClickListener.
 */
public interface ForwardTextContract extends BaseForwardView {
    /**
     * 设置点击回掉方法
     * @param callback 回掉函数
     */
    void setClickListener(ForwardClickListener callback);

    /**
     * 绑定消息
     * @param items 消息列表
     */
    void bindMessages(List<SendMessageItem> items);
}
