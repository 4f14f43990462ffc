/*
 * Base type for the per-class providers that ChatAdapter uses to create holders for a given
 * direction and to bind messages, either fully or by payload.
 */
package com.galvonex.im.chat.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.chat.adapter.data.MsgViewContext;

public abstract class ItemProvider<T, V extends RecyclerView.ViewHolder> {
    /**
     * Overwritten by ChatAdapter.getProvider on every lookup: -1 for left, 0 for centred, 1 for
     * right.
     */
    public int direction = -1;
    ChatAdapter adapter;

    protected final ChatAdapter getAdapter() {
        return this.adapter;
    }

    protected final int positionOf(RecyclerView.ViewHolder holder) {
        // May return RecyclerView.NO_POSITION while the holder is not bound to an adapter
        // position.
        return holder.getAdapterPosition();
    }

    protected abstract V createViewHolder(LayoutInflater inflater, ViewGroup parent, int direction);

    protected abstract void bindViewHolder(V holder, T o, MsgViewContext dataSource);

    protected abstract void bindPayload(V holder, T o, int position, Object payload);
}
