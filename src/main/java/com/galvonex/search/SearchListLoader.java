/*
 * Drives a multi-category search screen. start turns the mode flags of a SearchParam into
 * per-category flags and builds one SearchRequester for each enabled category, all sharing one
 * callback. searchKeyword or showFileParams then resets the view, calls bindView on existing tasks
 * and sends the keyword to each enabled task; when suggestions are on, contact suggestions are
 * fetched first and the task searches start from that callback. Every task reports through
 * searchListener, which drops results for a stale keyword, trims lists, records pages in
 * EsPageIndexHolder for global-screen searches and pushes results and footer state to the view.
 * start must run before any search, because each search helper returns early while its task is
 * null.
 */
package com.galvonex.search;

import android.text.TextUtils;

import com.melvenix.android.ui.view.LoadingFooter;
import com.galvonex.log.Logger;
import com.galvonex.search.base.SearchContract;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.data.SearchDispatcher;
import com.galvonex.search.data.SearchPresenter;
import com.galvonex.search.data.SearchRequester;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.util.SearchResultUtils;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索列表加载
 */
public class SearchListLoader implements SearchContract.SearchPresenter {
    /**
     * The screen that receives results, suggestions and footer states; the constructor registers
     * this loader as its presenter.
     */
    private SearchContract.SearchView view;
    /**
     * Current search settings. showFileResult writes the keyword into it, and onResult compares
     * that keyword with each callback's keyword to discard results of an earlier query; start
     * expands its mode flags into per-category flags.
     */
    private SearchParam searchConfig;

    /**
     * 通讯录任务
     */
    private SearchPresenter contactTask;
    /**
     * 个人任务
     */
    private SearchPresenter personTask;
    /**
     * 组织任务
     */
    private SearchPresenter orgTask;
    /**
     * 最近联系人任务
     */
    private SearchPresenter recentTask;
    /**
     * 消息任务
     */
    private SearchPresenter msgTask;
    /**
     * 群消息任务
     */
    private SearchPresenter groupMsgTask;
    /**
     * 文件任务
     */
    private SearchPresenter fileTask;
    /**
     * 文档任务
     */
    private SearchPresenter docTask;
    /**
     * ES任务
     */
    private SearchPresenter esTask;
    /**
     * 应用任务
     */
    private SearchPresenter appTask;
    /**
     * Link任务
     */
    private SearchPresenter linkTask;
    /**
     * 公众号任务
     */
    private SearchPresenter publicTask;
    /**
     * 标签任务
     */
    private SearchPresenter tagTask;
    /**
     * 圈子任务
     */
    private SearchPresenter circleTask;

    /**
     * Guards onResult so results arriving from different tasks are applied to the view one at a
     * time.
     */
    private final Object mLock = new Object();

    /**
     * Single callback shared by every task built in start; the searchType argument tells which
     * category a result or error belongs to.
     */
    private SearchDispatcher.SearchCallback searchListener = new SearchDispatcher.SearchCallback() {
        @Override
        public void onResult(String keyWord, int searchType, List<SearchInfo> result, boolean isHasNext, boolean isFromLocal) {
            synchronized (mLock) {
                if (result != null) {
                    Logger.d("asos", "webSearchListener count = " + result.size() + " hasMore = " + isHasNext + " isFromLocal = " + isFromLocal);

                    // Drops results that answer an older query: if the user typed "ab" and then
                    // "abc", a late reply for "ab" is ignored here before it reaches the view or
                    // the page holder.
                    if (!TextUtils.equals(searchConfig.getKeyWord(), keyWord)) {
                        return;
                    }

                    // Recording happens before trimming, so the page holder sees the full list the
                    // task returned.
                    reportResult(searchType, result, isHasNext);
                    // Local results are shown flagged as local and the footer goes to the end
                    // state whatever isHasNext says, then the method stops.
                    if (isFromLocal) {
                        view.onSearchResult(searchType, result, keyWord, true);
                        view.onFooterStateChanged(LoadingFooter.State.TheEnd);
                        return;
                    }

                    int limit = searchConfig.getMaxCount();
                    // Trims when the list exceeds a positive maxCount, or when any listed mode is
                    // on and more pages exist. Example: maxCount 3 with 5 results goes through
                    // limitList; in file mode with isHasNext true the list goes through limitList
                    // even if it is within maxCount.
                    boolean needLimit = ((limit > 0) && (result.size() > limit)
                            || (searchConfig.isContactMode()
                            || searchConfig.isExtraMode()
                            || searchConfig.isMessageMode()
                            || searchConfig.isFileMode()
                            || searchConfig.isCategoryMode()
                            || searchConfig.isMoreMode()) && isHasNext);
                    if (needLimit) {
                        result = SearchResultUtils.limitList(result, limit);
                    }
                }

                // A null result skips the keyword check and trimming and reaches the view as an
                // empty list, with the footer following isHasNext.
                view.onSearchResult(searchType, result == null ? new ArrayList<>() : result, keyWord, isFromLocal);
                view.onFooterStateChanged(isHasNext ? LoadingFooter.State.Idle
                        : LoadingFooter.State.TheEnd);
            }
        }

        @Override
        public void onError(int searchType, String keyword) {
            // Turns off load-more on the task that owns the failed type; a type matched by no case
            // only gets the view updates below.
            switch (searchType) {
                case SearchInfo.SEARCHTYPE_CONTACT:
                    contactTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                    orgTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_EXT_PERSON:
                    personTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_FILE:
                    fileTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                    docTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                    esTask.setLoadMore(false);
                    break;
                // The chat type maps to appTask, matching start, where appTask is created with
                // SEARCHTYPE_CHAT.
                case SearchInfo.SEARCHTYPE_CHAT:
                    appTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                    msgTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT:
                    groupMsgTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCH_TYPE_WEB_APP:
                    linkTask.setLoadMore(false);
                    break;
                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                    tagTask.setLoadMore(false);
                    break;
            }
            // For the failed type the view gets a null list and an empty keyword, and the footer
            // shows the end state.
            view.onFooterStateChanged(LoadingFooter.State.TheEnd);
            view.onSearchResult(searchType, null, "", false);
        }
    };


    /**
     * Only stores references and registers with the view; no tasks exist until start runs.
     */
    public SearchListLoader(SearchContract.SearchView view, SearchParam searchConfig) {
        this.view = view;
        this.searchConfig = searchConfig;
        view.setPresenter(this);
    }


    /**
     * Calls bindView on each given task, skipping nulls for categories start did not create.
     */
    private void stopAll(SearchPresenter... presenters) {
        for (SearchPresenter p : presenters) {
            if (p != null) p.bindView();
        }
    }

    /**
     * Null entries are skipped, so categories that were never enabled are ignored.
     */
    private void destroyAll(SearchPresenter... presenters) {
        for (SearchPresenter p : presenters) {
            if (p != null) p.destroy();
        }
    }

    /**
     * Suggestion path: asks the data source for contact suggestions and starts the per-category
     * searches inside the callback, so here the task searches begin only after suggestions return.
     */
    private void searchGlobal() {
        Consumer<List<SearchInfo>> resultCallback = new Consumer<List<SearchInfo>>() {
            @Override
            public void accept(List<SearchInfo> result) throws Exception {
                if (!result.isEmpty()) {
                    // Only the first item's type decides whether the whole list is recorded as a
                    // public-account result.
                    if (result.get(0).searchType == SearchInfo.SEARCHTYPE_PUBLICACCOUNT) {
                        reportResult(SearchInfo.SEARCHTYPE_PUBLICACCOUNT, result, false);
                    }
                    // From the global screen, suggestions are cut to maxCount before display.
                    if (searchConfig.isFromGlobal()) {
                        result = SearchResultUtils.limitList(result, searchConfig.getMaxCount());
                    }
                }
                view.onSuggestResults(result, searchConfig.getKeyWord());
                // All mode launches every category, using one FileItem shared by the file, doc and
                // ES searches; extra mode launches only link, tag and circle.
                if (searchConfig.isAllMode()) {
                    FileItem fileItem = new FileItem();
                    fileItem.keyWord = searchConfig.getKeyWord();
                    //全能搜索
                    searchContactsAndRecent();
                    searchPerson();
                    searchOrg();
                    searchFile(fileItem);
                    searchDoc(fileItem);
                    searchEs(fileItem);
                    searchMessage();
                    searchGroupMessage();
                    searchLink();
                    searchApp();
                    searchTag();
                    searchCircle();
                } else if (searchConfig.isExtraMode()) {
                    searchLink();
                    searchTag();
                    searchCircle();
                }
            }
        };
        SearchManager.getService().getSearchDataSource().searchContacts(searchConfig.getKeyWord(), 0, resultCallback);
    }

    /**
     * Recent contacts always use a fixed page size of 6, independent of the configured page size.
     */
    private void searchRecent() {
        if (recentTask == null) return;
        recentTask.setLoadMore(true);
        SearchRequest recentRequest = new SearchRequest();
        recentRequest.keyword = searchConfig.getKeyWord();
        recentRequest.pageSize = 6;
        recentRequest.putParam("searchType", "recentContacts");
        recentTask.search(recentRequest);
    }

    private void searchContacts() {
        if (contactTask == null) return;
        contactTask.setLoadMore(true);
        SearchRequest contactRequest = new SearchRequest();
        contactRequest.keyword = searchConfig.getKeyWord();
        contactRequest.pageSize = searchConfig.getPageSize();
        // Adds the department limit parameter only when the config asks for it.
        if (searchConfig.isLimitDepartment()) {
            contactRequest.putParam("limitType", "department");
        }
        contactTask.search(contactRequest);
    }

    /**
     * Builds the recent and contact requests and hands both to contactTask in one call; recentTask
     * is only marked as loading and does not search itself. If either task is missing, neither
     * category is searched.
     */
    private void searchContactsAndRecent() {
        if (contactTask == null || recentTask == null) return;
        recentTask.setLoadMore(true);
        SearchRequest recentRequest = new SearchRequest();
        recentRequest.keyword = searchConfig.getKeyWord();
        recentRequest.pageSize = 6;
        recentRequest.putParam("searchType", "recentContacts");

        contactTask.setLoadMore(true);
        SearchRequest contactRequest = new SearchRequest();
        contactRequest.keyword = searchConfig.getKeyWord();
        contactRequest.pageSize = searchConfig.getPageSize();
        if (searchConfig.isLimitDepartment()) {
            contactRequest.putParam("limitType", "department");
        }

        contactTask.searchContactsWithCache(recentRequest, contactRequest);
    }

    private void searchOrg() {
        if (orgTask == null) return;
        orgTask.setLoadMore(true);
        orgTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchPerson() {
        if (personTask == null) return;
        personTask.setLoadMore(true);
        personTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchTag() {
        if (tagTask == null) return;
        tagTask.setLoadMore(true);
        tagTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    /**
     * msgTask is shared with searchMessageAlt, so the search type is set on every call before
     * searching; this path uses the group-message type.
     */
    private void searchMessage() {
        if (msgTask == null) return;
        msgTask.setSearchType(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG);
        msgTask.setLoadMore(true);
        msgTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchGroupMessage() {
        if (groupMsgTask == null) return;
        // 关键词只有一个时不搜索群消息
        String[] keywords = searchConfig.getKeyWord().split(" ");
        if (keywords.length <= 1) return;
        groupMsgTask.setSearchType(SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT);
        groupMsgTask.setLoadMore(true);
        groupMsgTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    /**
     * Same task as searchMessage but with the web message type; showFileResult chooses it when the
     * item is an exact match.
     */
    private void searchMessageAlt() {
        if (msgTask == null) return;
        msgTask.setSearchType(SearchInfo.SEARCHTYPE_WEB_MSG);
        msgTask.setLoadMore(true);
        msgTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchApp() {
        if (appTask == null) return;
        appTask.setLoadMore(true);
        appTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchLink() {
        if (linkTask == null) return;
        linkTask.setLoadMore(true);
        linkTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchPublic() {
        if (publicTask == null) return;
        publicTask.setLoadMore(true);
        publicTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    private void searchCircle() {
        if (circleTask == null) return;
        circleTask.setLoadMore(true);
        circleTask.search(searchConfig.getKeyWord(), searchConfig.getPageSize());
    }

    /**
     * Passes the whole FileItem; in the all-mode path this runs before searchDoc writes the item's
     * from field.
     */
    private void searchFile(FileItem o) {
        if (fileTask == null) return;
        fileTask.setLoadMore(true);
        fileTask.searchFileByType(o, searchConfig.getPageSize());
    }

    @Override
    public void setCondition(SearchParam condition) {
        this.searchConfig = condition;
    }

    @Override
    public void showFileParams(FileItem item) {
        // Same sequence as searchKeyword but keeps the caller's FileItem, so its fields reach the
        // file, doc and ES searches; no online group search is started here.
        view.resetSearch();
        reload();
        showFileResult(item);
    }

    @Override
    public void showFileResult(FileItem item) {
        // The keyword goes into the config first, because every helper and the stale-result check
        // in onResult read it from there.
        searchConfig.setKeyWord(item.keyWord);

        // With suggestions on, all category searches wait for the searchGlobal callback and the
        // per-flag branches below are skipped.
        if (searchConfig.isShowSuggest()) {
            searchGlobal();
        } else {
            // When both flags are set, one combined request is made, and it does nothing unless
            // both tasks exist.
            if (searchConfig.isSearchRecent() && searchConfig.isSearchPerson()) {
                //合并最近联系人与通讯录请求
                searchContactsAndRecent();
            } else {
                if (searchConfig.isSearchRecent()) searchRecent();
                if (searchConfig.isSearchPerson()) searchContacts();
            }
            if (searchConfig.isSearchExtPerson()) searchPerson();
            if (searchConfig.isSearchDept()) searchOrg();
            if (searchConfig.isSearchFile()) searchFile(item);
            if (searchConfig.isSearchDoc()) searchDoc(item);
            if (searchConfig.isSearchEs()) searchEs(item);
            if (searchConfig.isSearchMessage()) {
                // An exact match (the group-scoped search) picks the alternate message search type. Otherwise the message type
                // 220 is used.
                if (item.exactMatch) {
                    searchMessageAlt();
                } else {
                    searchMessage();
                }
            }
            if (searchConfig.isSearchGroupMessage()) searchGroupMessage();
            if (searchConfig.isSearchLink()) searchLink();
            if (searchConfig.isSearchPublic()) searchPublic();
            if (searchConfig.isSearchTag()) searchTag();
            if (searchConfig.isSearchCircle()) searchCircle();
            if (searchConfig.isSearchGroup()) searchApp();
        }
    }

    /**
     * Marks every existing task as loading; recentTask is not in the list, so its load state is
     * left alone.
     */
    public void showAllLoading() {
        setLoadingAll(contactTask, personTask, orgTask, msgTask,
                groupMsgTask, appTask, fileTask, docTask, esTask
                , tagTask, linkTask, publicTask, circleTask);
    }

    private void setLoadingAll(SearchPresenter... presenters) {
        for (SearchPresenter p : presenters) {
            if (p != null) p.setLoadMore(true);
        }
    }

    @Override
    public void setHistoryShown(boolean isShown) {
        // This destroys every task.
        destroyAll(recentTask, contactTask, personTask, orgTask, msgTask, groupMsgTask
                , appTask, fileTask, docTask, esTask, tagTask, linkTask, publicTask, circleTask);
    }

    /**
     * Used by searchKeyword and showFileParams after the view is reset and before new requests go
     * out.
     */
    public void reload() {
        stopAll(recentTask, contactTask, personTask, orgTask,
                msgTask, groupMsgTask, appTask, fileTask, docTask, esTask
                , tagTask, linkTask, publicTask, circleTask);
    }

    private void searchDoc(FileItem o) {
        if (docTask == null) return;
        docTask.setLoadMore(true);
        // Writes the origin into the shared FileItem: file mode or the global screen give
        // "FROM_GLOBAL", anything else "FROM_LIST"; the value stays on the item for later searches
        // that receive it.
        o.from = searchConfig.isFileMode() || searchConfig.isFromGlobal() ? "FROM_GLOBAL" : "FROM_LIST";
        docTask.searchFileByType(o, searchConfig.getPageSize());
    }

    private void searchEs(FileItem o) {
        if (esTask == null) return;
        // The ES page index comes from the shared holder that reportResult feeds, and is stored on
        // the item before the request.
        o.esPageIndex = EsPageIndexHolder.getInstance().getPageIndex();
        esTask.setLoadMore(true);
        esTask.searchFileByType(o, searchConfig.getPageSize());
    }

    /**
     * Only global-screen searches record pages; elsewhere results go to the view without touching
     * the holder.
     */
    private void reportResult(int searchType, List<SearchInfo> result, boolean isHasNext) {
        if (searchConfig.isFromGlobal()) {
            EsPageIndexHolder.getInstance().getHelper().addPage(searchType, result, isHasNext);
        }
    }

    @Override
    public void start() {
        // Without settings nothing is built, and every later search helper then returns early on
        // its null task.
        if (searchConfig == null) return;
        // Mode flags only switch category flags on, except tag, which all and extra modes switch
        // off. In those modes start builds no tag task, so searchTag returns unless a task exists
        // from an earlier call; modes can combine and their flags add up.
        if (searchConfig.isAllMode()) {
            searchConfig.setSearchRecent(true);
            searchConfig.setSearchPerson(true);
            searchConfig.setSearchExtPerson(true);
            searchConfig.setSearchDept(true);
            searchConfig.setSearchGroup(true);
            searchConfig.setSearchMessage(true);
            searchConfig.setSearchGroupMessage(true);
            searchConfig.setSearchFile(true);
            searchConfig.setSearchDoc(true);
            searchConfig.setSearchEs(true);
            searchConfig.setSearchPublic(true);
            searchConfig.setSearchTag(false);
            searchConfig.setSearchLink(true);
            searchConfig.setSearchCircle(true);
            searchConfig.setSearchExtra(true);
        }
        if (searchConfig.isExtraMode()) {
            searchConfig.setSearchPublic(true);
            searchConfig.setSearchTag(false);
            searchConfig.setSearchLink(true);
            searchConfig.setSearchCircle(true);
            searchConfig.setSearchExtra(true);
        }
        if (searchConfig.isContactMode()) {
            searchConfig.setSearchRecent(true);
            searchConfig.setSearchPerson(true);
            searchConfig.setSearchDept(true);
            searchConfig.setSearchExtPerson(true);
        }
        if (searchConfig.isMessageMode()) {
            searchConfig.setSearchGroup(true);
            searchConfig.setSearchMessage(true);
            searchConfig.setSearchGroupMessage(true);
        }
        if (searchConfig.isFileMode()) {
            searchConfig.setSearchFile(true);
            searchConfig.setSearchDoc(true);
            searchConfig.setSearchEs(true);
        }

        // Task fields are only assigned here, never cleared, so a second call keeps tasks from the
        // first call for categories that are now disabled.
        if (searchConfig.isSearchRecent()) {
            recentTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_RECENT_CONTACT, searchListener);
        }
        if (searchConfig.isSearchPerson()) {
            contactTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_CONTACT, searchListener);
        }
        if (searchConfig.isSearchExtPerson()) {
            personTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_EXT_PERSON, searchListener);
        }
        if (searchConfig.isSearchDept()) {
            orgTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_COOPERATION_PERSON, searchListener);
        }
        if (searchConfig.isSearchFile()) {
            fileTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_FILE, searchListener);
        }
        if (searchConfig.isSearchDoc()) {
            docTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_YUN_FILE, searchListener);
        }
        if (searchConfig.isSearchEs()) {
            esTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE, searchListener);
        }
        if (searchConfig.isSearchTag()) {
            tagTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC, searchListener);
        }
        if (searchConfig.isSearchCircle()) {
            circleTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_XT_ROBOT, searchListener);
        }
        if (searchConfig.isSearchMessage()) {
            msgTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_GROUP_MSG, searchListener);
        }
        if (searchConfig.isSearchGroupMessage()) {
            groupMsgTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT, searchListener);
        }
        if (searchConfig.isSearchLink()) {
            linkTask = new SearchRequester(searchConfig, SearchInfo.SEARCH_TYPE_WEB_APP, searchListener);
        }
        if (searchConfig.isSearchGroup()) {
            appTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_CHAT, searchListener);
        }
        if (searchConfig.isSearchPublic()) {
            publicTask = new SearchRequester(searchConfig, SearchInfo.SEARCHTYPE_PUBLICACCOUNT, searchListener);
        }
    }

    @Override
    public void searchKeyword(String keyword) {
        // Resets the view and tasks, wraps the keyword in a new FileItem and runs the configured
        // searches; the online group search is added only when the group flag is on.
        view.resetSearch();
        reload();
        FileItem item = new FileItem(keyword);
        showFileResult(item);
        if (searchConfig.isSearchGroup()) {
            searchOnline(keyword);
        }
    }

    private void searchOnline(final String keyword) {
        // Local-only configs skip the online call, and an empty online result is not shown at all.
        if (searchConfig.isLocalOnly()) return;
        Consumer<List<SearchInfo>> onlineCallback = new Consumer<List<SearchInfo>>() {
            @Override
            public void accept(List<SearchInfo> result) throws Exception {
                if (!result.isEmpty()) {
                    // Recorded with hasNext true and shown as non-local chat-type results for the
                    // keyword captured when the search began.
                    reportResult(SearchInfo.SEARCHTYPE_CHAT, result, true);
                    view.onSearchResult(SearchInfo.SEARCHTYPE_CHAT, result, keyword, false);
                }
            }
        };
        SearchManager.getService().getSearchDataSource().searchGroups(keyword, onlineCallback);
    }
}
