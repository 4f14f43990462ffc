/*
 * A RecyclerView view holder for a chat row that carries a MsgProvider.FrameHolder; getFrameHolder
 * returns null until setFrameHolder has been called.
 */
package com.galvonex.im.chat.adapter.data;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.chat.adapter.provider.MsgProvider;

public class ContentHolder extends RecyclerView.ViewHolder {

    private MsgProvider.FrameHolder frameHolder;

    public ContentHolder(View itemView) {
        super(itemView);
    }

    public void setFrameHolder(MsgProvider.FrameHolder frameHolder) {
        this.frameHolder = frameHolder;
    }

    public MsgProvider.FrameHolder getFrameHolder() {
        return frameHolder;
    }
}
