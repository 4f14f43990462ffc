package com.melvenix.android.ui.viewholder.app;

import androidx.recyclerview.widget.RecyclerView;

public class AppExperienceViewHolder extends RecyclerView.ViewHolder {
    protected AppExperienceViewHolder() {
        // Only subclasses can construct this holder, and it passes no item view of its own.
        super(null);
    }
}
