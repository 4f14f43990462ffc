package com.melvenix.android.ui.viewholder.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class AppExperienceViewHolder extends RecyclerView.ViewHolder {
    protected AppExperienceViewHolder(View itemView) {
        // Only subclasses can construct this holder, passing the item view it holds.
        super(itemView);
    }
}
