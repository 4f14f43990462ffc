/*
 * Inflates app-center list rows and wraps each in a GroupAppViewHolder. The RecyclerView callbacks
 * only cast and delegate to the public create and bind methods.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.adapter.viewholder.GroupAppViewHolder;

public class GroupAppAdapter extends RecyclerView.Adapter {
    private Context mContext;

    public GroupAppAdapter(Context context) {
        mContext = context;
    }

    public void bindAppViewHolder(final GroupAppViewHolder holder, final int position) {

    }

    public GroupAppViewHolder createAppViewHolder(final ViewGroup parent, int viewType) {
        // Inflated with the parent's context and attachToRoot false so RecyclerView can attach the
        // row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.app_center_normal_list_item,
                parent, false);
        return new GroupAppViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns holders built by
        // createAppViewHolder.
        bindAppViewHolder((GroupAppViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }
}
