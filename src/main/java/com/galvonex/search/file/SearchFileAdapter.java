/*
 * Supplies rows for the file search results list, each inflated from one file item layout and
 * filled by a SearchFileItemHolder that also gets the following result and the current keyword.
 * Rows are read straight from the base adapter's dataList, and each row view's tag caches its
 * holder so recycled views skip inflation.
 */
package com.galvonex.search.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galvonex.module.search.R;
import com.galvonex.search.SearchParam;
import com.galvonex.search.base.SearchBaseAdapter;
import com.galvonex.search.entity.SearchInfo;

public class SearchFileAdapter extends SearchBaseAdapter {

    public SearchFileAdapter(Context mContext, SearchParam params) {
        super(mContext, params);
    }

    @Override
    public Object getItem(int position) {
        return getSearchInfo(position);
    }

    @Override
    public int getItemViewType(int position) {
        //文件
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) != 0) {
            return convertView;
        }

        SearchFileItemHolder holder;
        // A recycled view is reused only when its tag is a SearchFileItemHolder; a null view, an
        // untagged view or one tagged by another holder type gets a fresh inflation.
        if (convertView == null || convertView.getTag() == null || !(convertView.getTag() instanceof SearchFileItemHolder)) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.v8_fag_file_item_withavatar, parent, false);
            holder = new SearchFileItemHolder(view, mContext);
            convertView = view;
            view.setTag(holder);
        } else {
            holder = (SearchFileItemHolder) convertView.getTag();
        }
        // The holder also receives the next row's data, or null for the last row: with 3 results,
        // position 1 gets item 2 and position 2 gets null.
        holder.bindData(getSearchInfo(position), position < getCount() - 1 ? getSearchInfo(position + 1) : null, this.searchCondition.getKeyWord(), keywordEmpty);
        return convertView;
    }

    @Override
    public SearchInfo getSearchInfo(int position) {
        // The position must lie within dataList, which is read directly with no bounds check.
        return dataList.get(position);
    }
}
