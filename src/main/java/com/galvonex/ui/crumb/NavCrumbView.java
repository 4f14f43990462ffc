/*
 * Horizontal RecyclerView that shows breadcrumbs through a NavCrumbAdapter given to setDataSource,
 * which must be called first; before that, setCrumbs and scrollToLast do nothing. setDataSource
 * also installs the adapter's tap listener. That listener maps the tapped position back to its
 * item and passes both to the listener set with setOnCrumbItemClickListener.
 */
package com.galvonex.ui.crumb;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvenix.android.util.ResourceUtils;

import java.util.List;

public class NavCrumbView<T extends CrumbItem> extends RecyclerView {

    private NavCrumbAdapter<T> adapter;
    private OnCrumbItemClickListener<T> itemClickListener;

    public NavCrumbView(Context context) {
        super(context);
    }

    public NavCrumbView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavCrumbView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void scrollToLast() {
        if (adapter != null) {
            // The scroll is posted, so it runs after the current message rather than immediately;
            // with five crumbs it targets position 4.
            int position = adapter.getItemCount() - 1;
            final int lastPosition = position;
            this.post(new Runnable() {
                @Override
                public void run() {
                    scrollToPosition(lastPosition);
                }
            });

        }
    }

    public void setCrumbs(List<T> data) {
        if (adapter == null) {
            return;
        }
        adapter.replaceData(data);
    }

    public void setDataSource(NavCrumbAdapter<T> adapter) {
        this.adapter = adapter;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        setLayoutManager(layoutManager);
        setAdapter(adapter);

        // Any crumb listener already set on this adapter is replaced by this one.
        adapter.setOnCrumbClickListener(new NavCrumbAdapter.OnCrumbClickListener() {
            @Override
            public void onItemClick(int position, com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder viewHolder) {
                List<T> da = NavCrumbView.this.adapter.getDatas();
                // A tap that arrives with an empty list, or with a null item at that position, is
                // dropped without notifying the item listener.
                if (ResourceUtils.isEmpty(da)) {
                    return;
                }
                T t = da.get(position);
                if (t == null) {
                    return;
                }
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(t, position);
                }
            }
        });
    }

    public void setOnCrumbItemClickListener(OnCrumbItemClickListener<T> listener) {
        this.itemClickListener = listener;
    }

    public interface OnCrumbItemClickListener<T> {

        void onItemClick(T t, int position);

    }

}
