/*
 * Base RecyclerView cell holder for the picker grid: bind forwards to the subclass's bindItem,
 * while the check-state, sizing and extras hooks do nothing unless a subclass overrides them.
 */
package com.galvonex.mediapicker.ui.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

public abstract class BaseMpVHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    BaseMpVHolder(View itemView) {
        super(itemView);
    }

    public void bind(T item) {
        bindItem(item);
    }

    abstract void bindItem(T item);

    public void updateCheckState(boolean selectImage, boolean checked, int checkNum) {
    }

    public void applyItemSize(int[] size) {
    }

    public void setExtras(HashMap<String, String> extras) {
    }
}
