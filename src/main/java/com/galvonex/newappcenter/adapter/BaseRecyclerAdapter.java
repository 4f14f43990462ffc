/*
 * Generic RecyclerView adapter for a list of T with an optional single header view at position 0.
 * View type 0 marks the header and type 1 marks every data row. Subclasses create row holders in
 * createItemViewHolder and fill them in bindItem, while this class shifts positions by one when a
 * header is present. It also stretches the header across the full width under GridLayoutManager
 * and StaggeredGridLayoutManager, and sets a click handler on each bound row when an
 * OnItemClickListener is present.
 */
package com.galvonex.newappcenter.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stored by reference. setData replaces this list rather than filling it.
     */
    protected List<T> data = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    private View mHeaderView;//HeadView

    public List<T> getData() {
        return data;
    }

    public void setData(List<T> newData) {
        this.data = newData;
        notifyDataSetChanged();
    }

    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    public int getItemCount() {
        // One extra slot is counted for the header, e.g. 5 items plus a header give 6.
        return mHeaderView == null ? data.size() : data.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a data row. With one, only position 0 is the header.
        if (mHeaderView == null) return 1; //判断有无headview
        if (position == 0) { //headview的位置
            return 0;
        }
        return 1;
    }

    public class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

    public int getAdapterDataPosition(RecyclerView.ViewHolder holder) {
        // Maps a layout position to an index into data, e.g. layout position 3 with a header gives
        // data index 2.
        int position = holder.getLayoutPosition();
        return mHeaderView != null ? position - 1 : position;
    }

    public abstract void bindItem(RecyclerView.ViewHolder holder, int position, T item);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
// 设置gridview 头部（header）
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            // Only takes effect if the grid layout manager is already set when the adapter is
            // attached, since it is read once here.
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The header row takes every span (3 in a 3-column grid), and each data row
                    // takes one.
                    return getItemViewType(position) == 0 ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header holder has nothing to bind.
        if (getItemViewType(position) == 0) return;
        int pos = getAdapterDataPosition(holder);
        final T item = data.get(pos);
        bindItem(holder, pos, item);

        if (itemClickListener != null) {
            // Index and item are captured at bind time, so a click reports the values from the
            // last bind of this holder.
            final int index = pos;
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(index, item);
                }
            });
        }
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header holder wraps the same mHeaderView instance that setHeaderView stored.
        if (mHeaderView != null && viewType == 0) {
            return new Holder(mHeaderView);
        }
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
//解决view为StaggeredGridLayoutManager时，View不独占一行
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Any holder at layout position 0 is made full span, which is the header's slot when one
        // is set.
        if (lp != null
                && lp instanceof StaggeredGridLayoutManager.LayoutParams

                && holder.getLayoutPosition() == 0) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            p.setFullSpan(true);
        }
    }

    public void setHeaderView(View headerView) {//设置headview
        // A null argument leaves the current header in place. notifyItemInserted(0) shifts every
        // existing row down by one.
        if (headerView != null) {
            mHeaderView = headerView;
            notifyItemInserted(0);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(int pos, T item);
    }
}
