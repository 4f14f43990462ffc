/*
 * Turns the page's list of SearchInfo results into rows, every row using one layout and a
 * SearchResultViewHolder. For each position it looks at the neighbouring results to tell whether
 * the row opens or closes a run of the same search type. It hands the holder the keyword, message
 * count, selection state and display flags from the shared SearchParam. The selected persons and
 * ids are held by reference and given to every holder at each bind.
 */
package com.galvonex.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.module.search.R;
import com.galvonex.search.base.SearchBaseAdapter;
import com.galvonex.search.entity.SearchInfo;

import java.util.List;

/**
 * The result list of the search pages: each row is bound by a SearchResultViewHolder, which draws
 * the section header, the row of its search type and the "more" footer.
 */
public class SearchResultAdapter extends SearchBaseAdapter {

    /**
     * These are set by the caller and passed to each holder unchanged; both are null until set.
     */
    private List<PersonDetail> selectedPersons;
    private List<String> selectedIds;

    public SearchResultAdapter(Context context, SearchParam searchCondition) {
        super(context, searchCondition);
    }

    public void setSelectedPersons(List<PersonDetail> selectedPersons) {
        this.selectedPersons = selectedPersons;
    }

    public void setSelectedIds(List<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

    @Override
    public SearchInfo getSearchInfo(int position) {
        // Out-of-range positions, including -1 and the list size, return null, which is how the
        // first and last rows find no neighbour.
        return position >= 0 && position < dataList.size() ? dataList.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position uses the same row type.
        return TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SearchResultViewHolder holder;
        // A recycled view is reused only when it carries a holder of this type; otherwise a fresh
        // row is inflated and tagged.
        if (convertView == null || !(convertView.getTag() instanceof SearchResultViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.search_result_list_item, parent, false);
            holder = new SearchResultViewHolder(convertView, mContext);
            convertView.setTag(holder);
        } else {
            holder = (SearchResultViewHolder) convertView.getTag();
        }
        SearchInfo info = getSearchInfo(position);
        SearchInfo prev = getSearchInfo(position - 1);
        SearchInfo next = getSearchInfo(position + 1);
        // For the types [120, 120, 210], position 1 has a 120 before it, so first is false, and a
        // 210 after it, so last is true. Position 2 has no next row, so it is both first and last.
        boolean first = prev == null || info == null || prev.searchType != info.searchType;
        boolean last = next == null || info == null || next.searchType != info.searchType;
        holder.setCheckedPersons(selectedPersons);
        holder.setCheckedIds(selectedIds);
        holder.setShowCheckBox(searchCondition.isMultiSelect());
        // Sections show their "more" footer only where the page offers more (the aggregated tab).
        holder.bindItem(info, position, prev, next, searchCondition.getKeyWord(), false,
                searchCondition.getMessageCount(), first, last, !searchCondition.isShowMore(),
                searchCondition.isHistoryEnabled(), searchCondition);
        return convertView;
    }
}
