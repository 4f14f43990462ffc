package com.galvonex.common.ui.adapter.cursor;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView adapter over the rows of a Cursor, in the manner of CursorAdapter: rows bind
 * from the cursor moved to their position, swapCursor replaces the data, and with
 * FLAG_REGISTER_CONTENT_OBSERVER a change of the cursor's content calls onContentChanged.
 * A tap on a row hands the cursor, moved to that row, to the OnItemClickListener.
 */
public abstract class SampleRecyclerCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int FLAG_REGISTER_CONTENT_OBSERVER = 2;

    public interface OnItemClickListener {
        void onItemClick(Cursor cursor);
    }

    protected Context mContext;
    protected Cursor mCursor;
    private final boolean observeContent;
    private final ContentObserver contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            onContentChanged();
        }
    };
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            notifyDataSetChanged();
        }
    };
    private OnItemClickListener onItemClickListener;

    public SampleRecyclerCursorAdapter(Context context, Cursor cursor, int flags) {
        mContext = context;
        observeContent = (flags & FLAG_REGISTER_CONTENT_OBSERVER) != 0;
        swapCursor(cursor);
    }

    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, Cursor cursor);

    /** The content behind the cursor changed (only with FLAG_REGISTER_CONTENT_OBSERVER). */
    protected abstract void onContentChanged();

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public Cursor getCursor() {
        return mCursor;
    }

    /** Puts in the new cursor and returns the old one, which is not closed. */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == mCursor) {
            return null;
        }
        Cursor old = mCursor;
        if (old != null) {
            if (observeContent) {
                old.unregisterContentObserver(contentObserver);
            }
            old.unregisterDataSetObserver(dataSetObserver);
        }
        mCursor = newCursor;
        if (newCursor != null) {
            if (observeContent) {
                newCursor.registerContentObserver(contentObserver);
            }
            newCursor.registerDataSetObserver(dataSetObserver);
        }
        notifyDataSetChanged();
        return old;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return;
        }
        onBindItemViewHolder(holder, mCursor);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound position is this adapter's own, also when a wrapper adds headers.
                if (onItemClickListener != null && mCursor != null && mCursor.moveToPosition(position)) {
                    onItemClickListener.onItemClick(mCursor);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }
}
