package com.dornemex.eas.eclite.commons.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose rows are all inflated from one layout. Subclasses fill a row in bindItem,
 * bindView or bindItemView (the three names its subclasses use; each hands on to the next).
 */
public abstract class CommonListAdapter<T> extends BaseAdapter {

    protected final Object mLock = new Object();
    protected Context context;
    protected List<T> dataList = new ArrayList<T>();
    private final int layoutId;

    public CommonListAdapter(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Replaces the rows with the given list (kept by reference) and refreshes; null empties it.
     */
    public void setDataList(List<T> list) {
        synchronized (mLock) {
            dataList = list != null ? list : new ArrayList<T>();
        }
        notifyDataSetChanged();
    }

    public void setData(List<T> list) {
        setDataList(list);
    }

    public void addData(List<T> list) {
        if (list != null) {
            synchronized (mLock) {
                dataList.addAll(list);
            }
            notifyDataSetChanged();
        }
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void clear() {
        synchronized (mLock) {
            dataList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public T getItem(int position) {
        return position >= 0 && position < getCount() ? dataList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        bindItem(getItem(position), convertView, position);
        return convertView;
    }

    protected void bindItem(T item, View view, int position) {
        bindView(item, view, position);
    }

    protected void bindView(T item, View view, int position) {
        bindItemView(item, view, position);
    }

    protected void bindItemView(T item, View view, int position) {
    }
}
