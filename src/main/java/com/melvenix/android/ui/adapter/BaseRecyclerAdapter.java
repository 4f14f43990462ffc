/*
 * Abstract RecyclerView adapter base that gives subclasses a typed, initially empty item list and
 * a holder type.
 */
package com.melvenix.android.ui.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> items = new ArrayList<>();

    /**
     * Inner, non-static class, so each Holder belongs to an enclosing adapter instance.
     */
    public class Holder extends RecyclerView.ViewHolder {

        protected Holder(View itemView) {
            super(itemView);
        }
    }
}
