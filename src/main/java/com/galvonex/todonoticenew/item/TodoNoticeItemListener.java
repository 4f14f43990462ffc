/*
 * Callback for one row's chosen action: position, button, app id.
 */
package com.galvonex.todonoticenew.item;

/**
 * 针对某个条目的某个按钮进行操作的回调
 */
public interface TodoNoticeItemListener {
    public void onActionSelected( int position, int buttonIndex, String appId);
}
