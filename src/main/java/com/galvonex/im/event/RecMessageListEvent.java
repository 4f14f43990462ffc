/*
 * Wraps a list of received message items in one event, keeping the given list reference.
 */
package com.galvonex.im.event;

import com.dornemex.eas.eclite.model.RecMessageItem;

import java.util.List;

/**
 * RecMessageItem 列表事件
 */
public class RecMessageListEvent {

    public List<RecMessageItem> recMessages;

    public RecMessageListEvent(List<RecMessageItem> msgs) {
        recMessages = msgs;
    }
}
