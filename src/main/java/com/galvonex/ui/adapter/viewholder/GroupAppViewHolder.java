/*
 * A RecyclerView holder with no cached views, so any binding must look views up itself.
 */
package com.galvonex.ui.adapter.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class GroupAppViewHolder extends RecyclerView.ViewHolder {

    public GroupAppViewHolder(View itemView) {
        super(itemView);
    }
}
