/*
 * Builds the group-chat tab of search. initView configures a message-mode SearchParam and starts a
 * SearchListLoader on it straight away. isLocalOnly fills the list from pages cached in the
 * EsPageIndexHolder singleton for three result types: chat, group message and group message hit.
 * It caps each page at 10 when the holder reports a result for that type, consumes each page once,
 * sorts the merged rows and scrolls to the group section when that type is selected. Clearing the
 * input resets the view and keyword, and clearKeyword turns local, remote and cache sources back
 * on and pushes the condition to the presenter and adapter.
 */
package com.galvonex.search.groupchat;

import android.view.View;

import com.galvonex.log.Logger;
import com.galvonex.search.SearchListLoader;
import com.galvonex.search.SearchParam;
import com.galvonex.search.all.cache.EsPageIndexHolder;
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
     * Factory that stores the tab position in mPosition before the fragment is attached, so the
     * position is set without needing a constructor argument.
     */
    public static SearchGroupChatFragment newInstance(int position) {
        SearchGroupChatFragment fragment = new SearchGroupChatFragment();
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    protected void initView() {
        completeCount = 2;
        searchCondition = new SearchParam();
        // Both the page size and the max count are 10.
        searchCondition.setPageSize(10);
        searchCondition.setMaxCount(10);
        searchCondition.setMessageMode(true);
        searchCondition.setSearchPerson(false);
        searchCondition.setSearchMessage(true);
        searchCondition.setSearchGroupMessage(true);
        searchCondition.setFromMessageSearch(loadMoreEnabled);
        searchCondition.setFromCollectSearch(refreshEnabled);
        // The loader reads searchCondition as built here, so every setting above must be in place
        // before start().
        searchHelper = new SearchListLoader(this, searchCondition);
        searchHelper.start();
    }

    @Override
    protected void onInputCleared() {
        // Order matters: clearKeyword re-enables every source on searchCondition before reload
        // runs, so the reload uses the reset condition.
        clearView();
        clearKeyword();
        searchHelper.reload();
    }

    @Override
    public boolean isLocalOnly() {
        List<SearchInfo> list = new ArrayList<>();

        // Each lookup may return null or an empty list; only non-empty lists are merged.
        List<SearchInfo> userList = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_CHAT);
        List<SearchInfo> groupList = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG);
        List<SearchInfo> messageList = EsPageIndexHolder.getInstance().getHelper().getCachedList(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT);

        int positionWillSelected = 0;

        if (userList != null && userList.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_CHAT)) {
                // The cap of 10 applies only when the holder reports a result for this type;
                // otherwise the whole cached page is shown.
                userList = SearchResultUtils.limitList(userList, 10);
            }
            list.addAll(userList);
            // Because the page is removed here, cached data is shown once; a second call finds
            // nothing for this type.
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_CHAT);// 使用后需要清空
            // Example: 3 person rows give an offset of 4, where the extra one is the header in
            // front of the group section.
            positionWillSelected += userList.size() + 1;// 有人物时，群聊区域的头部prosition 偏移一位
        }
        if (groupList != null && groupList.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG)) {
                groupList = SearchResultUtils.limitList(groupList, 10);
            }
            list.addAll(groupList);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG);// 使用后需要清空
        }
        if (messageList != null && messageList.size() > 0) {
            if (EsPageIndexHolder.getInstance().hasResult(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT)) {
                messageList = SearchResultUtils.limitList(messageList, 10);
            }
            list.addAll(messageList);
            EsPageIndexHolder.getInstance().getHelper().removePage(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT);// 使用后需要清空
        }

        if (list.size() > 0) {

            Logger.d("asos", "载入群聊页前置数据 ：" + list.size() + "条");
            // 数据排序
            Collections.sort(list);

            // The adapter is reset before appending, so the cached rows replace whatever was shown
            // rather than extending it.
            adapter.reset();
            adapter.appendData(list, true);
            setResultVisibility(View.VISIBLE);// 设置当前高亮的位置未0

            // 当前类型为群聊时，把列表移动到群聊区域
            if (EsPageIndexHolder.getInstance().getSelectedIndex() == SearchInfo.SEARCHTYPE_WEB_GROUP_MSG) {
                mListView.setSelection(positionWillSelected);// 设置当前的位置
                EsPageIndexHolder.getInstance().setSelectedIndex(-1);// 使用完成后重置类型
            }

            // Returning true means cached data was found and shown; false leaves the adapter
            // untouched.
            searchHelper.showAllLoading();
            return true;
        }
        return false;
    }

    @Override
    protected void clearKeyword() {
        super.clearKeyword();
        // searchCondition is only created in initView; before that, only the base behaviour runs.
        if (searchCondition != null) {
            searchCondition.setIncludeLocal(true);
            searchCondition.setIncludeRemote(true);
            searchCondition.setIncludeCache(true);

            // Apply setting to presenter and adapter
            if (presenter != null) {
                // The adapter only receives the condition when a presenter exists.
                presenter.setCondition(searchCondition);
                if (null != adapter) {
                    adapter.setSearchCondition(searchCondition);
                }
            }
        }
    }
}
