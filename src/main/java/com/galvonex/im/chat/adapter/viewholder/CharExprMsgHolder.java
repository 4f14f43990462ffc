/*
 * Wraps the row view in a ContentHolder without adding fields or binding.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.view.View;

import com.galvonex.im.chat.adapter.data.ContentHolder;

public class CharExprMsgHolder extends ContentHolder {
    public CharExprMsgHolder(View view) {
        super(view);
    }
}
