/*
 * A content holder with no view and a protected constructor.
 */
package com.galvonex.im.chat.adapter.viewholder;

import com.galvonex.im.chat.adapter.data.ContentHolder;

public class EventMsgHolder extends ContentHolder{
    protected EventMsgHolder() {
        super(null);
    }
}
