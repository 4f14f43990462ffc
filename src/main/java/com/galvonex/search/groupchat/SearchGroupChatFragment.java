package com.galvonex.search.groupchat;

import com.galvonex.log.Logger;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.all.data.EsPageIndexHolder;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.util.SearchResultUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description: 搜索群聊
 */
public class SearchGroupChatFragment extends SearchBaseFragment {

    /**
     * Factory instead of a constructor argument so the fragment keeps the no-arg constructor the
     * framework needs when recreating it.
     */
    public static SearchGroupChatFragment newInstance(int position) {
        SearchGroupChatFragment fragment = new SearchGroupChatFragment();
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    protected void setupSearch() {
        // Group chat tab setup: groups, messages and files are shown, persons are not, capped at
        // ten per page and ten results.
        searchType = 2;
        searchParam = new SearchParam();
        searchParam.setPageSize(10);
        searchParam.setMaxResults(10);
        searchParam.setShowGroups(true);
        searchParam.setShowPersons(false);
        searchParam.setShowMessages(true);
        searchParam.setShowFiles(true);
        searchParam.setGroupId(this.groupId);
        searchParam.setPersonName(this.personName);
        // The loader reads searchParam as built here, so every setting above must be in place
        // before start().
        searchLoader = new SearchListLoader(this, searchParam);
        searchLoader.start();
    }

    @Override
    protected void reloadSearch() {
        // Old items are cleared and the config reapplied before reload, so the new query runs with
        // current flags on an empty list.
        clearView();
        applySearchConfig();
        searchLoader.reload();
    }

    @Override
    public boolean loadPrefetchedData() {
        List<SearchInfo> list = new ArrayList<>();

        List<SearchInfo> userList = EsPageIndexHolder.getInstance().getCache().getPrefetched(210);
        List<SearchInfo> groupList = EsPageIndexHolder.getInstance().getCache().getPrefetched(220);
        List<SearchInfo> messageList = EsPageIndexHolder.getInstance().getCache().getPrefetched(230);

        int positionWillSelected = 0;

        // Each cached bucket is cleared right after it is used, so the same prefetched data is not
        // shown twice.
        if (userList != null && userList.size() > 0) {
            if (EsPageIndexHolder.getInstance().isLimited(210)) {
                userList = SearchResultUtils.limitList(userList, 10);
            }
            list.addAll(userList);
            EsPageIndexHolder.getInstance().getCache().clearPrefetched(210);// 使用后需要清空
            // Group rows follow the person rows plus one header row; for example 3 persons put the
            // group header at position 4.
            positionWillSelected += userList.size() + 1;// 有人物时，群聊区域的头部prosition 偏移一位
        }
        if (groupList != null && groupList.size() > 0) {
            if (EsPageIndexHolder.getInstance().isLimited(220)) {
                groupList = SearchResultUtils.limitList(groupList, 10);
            }
            list.addAll(groupList);
            EsPageIndexHolder.getInstance().getCache().clearPrefetched(220);// 使用后需要清空
        }
        if (messageList != null && messageList.size() > 0) {
            if (EsPageIndexHolder.getInstance().isLimited(230)) {
                messageList = SearchResultUtils.limitList(messageList, 10);
            }
            list.addAll(messageList);
            EsPageIndexHolder.getInstance().getCache().clearPrefetched(230);// 使用后需要清空
        }

        if (list.size() > 0) {

            Logger.d("asos", "载入群聊页前置数据 ：" + list.size() + "条");
            // 数据排序
            Collections.sort(list);

            adapter.reset();
            adapter.addItems(list, true);
            selectPosition(0);// 设置当前高亮的位置未0

            // 当前类型为群聊时，把列表移动到群聊区域
            if (EsPageIndexHolder.getInstance().getCurrentType() == 220) {
                // Uses the offset computed before sorting, so it holds only while sorting keeps
                // persons ahead of groups.
                mListView.setSelection(positionWillSelected);// 设置当前的位置
                // Reset so a later load does not jump to the group area again.
                EsPageIndexHolder.getInstance().setCurrentType(-1);// 使用完成后重置类型
            }

            // Paging is synced after the prefetched items are added so the next page continues
            // after them.
            searchLoader.refreshPaging();
            return true;
        }
        return false;
    }

    @Override
    protected void applySearchConfig() {
        super.applySearchConfig();
        if (searchParam != null) {
            // Applied after the base config so these flags override whatever it set.
            searchParam.setSortByTime(true);
            searchParam.setHighlight(true);
            searchParam.setShowRecent(true);

            // Apply setting to presenter and adapter
            if (presenter != null) {
                presenter.setSearchParam(searchParam);
                if (null != adapter) {
                    adapter.setSearchParam(searchParam);
                }
            }
        }
    }
}
