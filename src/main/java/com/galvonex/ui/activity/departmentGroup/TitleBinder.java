/*
 * Renders a TitleItem heading row through the small-title holder of the CommonListItem in
 * item_title_bean. The loader places exactly one of these rows at the top of each built list.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.ui.common.IndexItemHolder;
import com.galvonex.ui.common.CommonListItem;

import yzj.multitype.ItemViewProvider;

public class TitleBinder extends ItemViewProvider<TitleItem, TitleBinder.TitleHolder> {
    @Override
    protected TitleHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return inflateHolder(inflater, parent);
    }

    protected TitleHolder inflateHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_title_bean, parent, false);
        TitleBinder.TitleHolder holder = new TitleBinder.TitleHolder(view);
        return holder;
    }

    @Override
    protected void onBindViewHolder(TitleHolder holder, TitleItem item) {
        bindTitle(holder, item);
    }

    protected void bindTitle(TitleHolder holder, TitleItem item) {
        // Only the text changes per bind. The row has no click handling.
        holder.smallTitleHolder.setTitle(item.getTitle());
    }

    static class TitleHolder extends RecyclerView.ViewHolder {
        IndexItemHolder smallTitleHolder;

        TitleHolder(View view) {
            super(view);
            // The cast requires the layout to hold a CommonListItem with id title_item. The title
            // holder is fetched once when the ViewHolder is built.
            smallTitleHolder = ((CommonListItem) view.findViewById(R.id.title_item)).getSmallTitleHolder();
        }
    }
}
