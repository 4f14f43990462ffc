/*
 * Adapts a list of items to RecyclerView rows through registered delegates, each supplying a
 * layout id, a match test and the binding. getItemViewType returns the index of the first delegate
 * that accepts an item, and onCreateViewHolder inflates that delegate's layout and attaches the
 * click listeners. Binding then goes back to the delegate picked by the holder's view type. The
 * data list is held by reference, so callers change it and then notify the adapter.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView 适配器：每种条目由一个 {@link RecyclerItemDelegate} 决定布局与绑定，
 * 视图类型即 delegate 的注册序号。
 */
public class MultiItemTypeAdapter<T> extends RecyclerView.Adapter<ViewHolder> {
    protected Context mContext;
    protected List<T> mDatas;
    private final List<RecyclerItemDelegate<T>> mDelegates = new ArrayList<>();
    protected OnItemClickListener mOnItemClickListener;

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        mContext = context;
        mDatas = datas;
    }

    @SuppressWarnings("unchecked")
    public MultiItemTypeAdapter<T> addItemViewDelegate(RecyclerItemDelegate delegate) {
        mDelegates.add(delegate);
        return this;
    }

    public MultiItemTypeAdapter<T> addItemDelegate(RecyclerItemDelegate delegate) {
        return addItemViewDelegate(delegate);
    }

    @Override
    public int getItemViewType(int position) {
        if (mDelegates.isEmpty()) {
            return super.getItemViewType(position);
        }
        T item = mDatas.get(position);
        for (int i = 0; i < mDelegates.size(); i++) {
            // First match wins, e.g. with delegates [header test, accept-all], an item both accept
            // gets type 0.
            if (mDelegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        // Each item must be accepted by some delegate.
        throw new IllegalArgumentException("No item delegate matches position " + position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type is the delegate index from getItemViewType.
        int layoutId = mDelegates.get(viewType).getItemLayoutId();
        ViewHolder holder = ViewHolder.createViewHolder(mContext, parent, layoutId);
        // Runs before the click listeners are set, while the holder has no item yet.
        onViewHolderCreated(holder, holder.getConvertView());
        setListener(holder);
        return holder;
    }

    /**
     * Called once for each new holder, before any item is bound to it.
     */
    public void onViewHolderCreated(ViewHolder holder, View itemView) {
    }

    protected boolean isEnabled(int viewType) {
        return true;
    }

    protected void setListener(final ViewHolder holder) {
        holder.getConvertView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time rather than captured at creation, since
                // holders are reused across positions; NO_POSITION, as for a row being removed,
                // drops the click.
                if (mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                    mOnItemClickListener.onItemClick(v, holder, holder.getAdapterPosition());
                }
            }
        });
        holder.getConvertView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long click is consumed only when the listener returns true, which the
                // default never does.
                return mOnItemClickListener != null && holder.getAdapterPosition() != RecyclerView.NO_POSITION
                        && mOnItemClickListener.onItemLongClick(v, holder, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // This payload-less path binds in full; RecyclerView normally calls the overload with
        // payloads.
        convert(holder, mDatas.get(position), position, null);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Empty payloads, as from a plain notifyItemChanged, lead to a full bind in convert.
        convert(holder, mDatas.get(position), position, payloads);
    }

    private void convert(ViewHolder holder, T item, int position, List<Object> payloads) {
        // Uses the delegate chosen when the holder was created instead of testing the item again.
        RecyclerItemDelegate<T> delegate = mDelegates.get(holder.getItemViewType());
        if (payloads == null || payloads.isEmpty()) {
            delegate.convert(holder, item, position);
        } else {
            delegate.convert(holder, item, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        // A null data list counts as zero rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, RecyclerView.ViewHolder holder, int position);

        /** A listener that handles only clicks leaves long clicks unhandled. */
        default boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }

    /**
     * Click listener for callers that only handle plain clicks.
     */
    public static class SimpleOnItemClickListener implements OnItemClickListener {
        /**
         * Both callbacks do nothing; subclasses override the ones they need, and long clicks stay
         * unconsumed.
         */
        @Override
        public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
            return false;
        }
    }
}
