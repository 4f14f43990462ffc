/*
 * Sends each kind of search to the matching remote request, local data source or contact cache,
 * and reports what it finds through SearchCallback with the keyword, search type, result list,
 * hasMore flag and a last flag. Callback-style requests go through NetworkManager.sendAsync, and
 * the method returns the string that call gives back. Rx-based paths (chat-record hits, contacts,
 * external persons) return "-1" or nothing. Contact search with cache reads the cached recent
 * contacts first and then the network, and each of those results starts a second contact search
 * merged with it. EsPageIndexHolder holds the state kept between calls: the knowledge-document
 * page cursor and the recent-contact cache.
 */
package com.galvonex.search.data;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.contact.model.remote.SearchContactWebRequest;
import com.galvonex.search.contact.model.remote.SearchCooperationPersonRequest;
import com.galvonex.search.contact.model.remote.SearchExtPersonsWebRequest;
import com.galvonex.search.entity.AppSearchResult;
import com.galvonex.search.entity.GroupSearchResult;
import com.galvonex.search.entity.KnowledgeDocBean;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.entity.SearchInfoResult;
import com.galvonex.search.entity.SearchKnowledgeDocResult;
import com.galvonex.search.entity.SearchRequest;
import com.galvonex.search.file.FileItem;
import com.galvonex.search.file.filter.FileFilterOption;
import com.galvonex.search.file.model.remote.FileLastSenderRequest;
import com.galvonex.search.file.model.remote.SearchFileRequest;
import com.galvonex.search.file.model.remote.SearchKnowledgeFileRequest;
import com.galvonex.search.file.model.remote.SearchYunFileRequest;
import com.galvonex.search.groupchat.model.remote.SearchChatRecordHitRequest;
import com.galvonex.search.groupchat.model.remote.SearchChatRecordMoreRequest;
import com.galvonex.search.groupchat.model.remote.SearchChatRecordRequest;
import com.galvonex.search.groupchat.model.remote.SearchGroupRequest;
import com.galvonex.search.other.model.remote.SearchAppRequest;
import com.galvonex.search.other.model.remote.SearchKnowledgeDocRequest;
import com.galvonex.search.other.model.remote.SearchPublicAccountRequest;
import com.galvonex.search.other.model.remote.SearchRobotRequest;
import com.galvonex.search.util.SearchResultUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public final class SearchDispatcher {

    /**
     * Receives every outcome. The last onResult argument is true where the list comes from a local
     * data-source fallback, false for remote responses, and in the Rx paths it carries
     * result.hasLoaded. The error message can be empty when there is no network message to pass
     * on.
     */
    public interface SearchCallback {
        void onResult(String keyword, int searchType, List<SearchInfo> results, boolean hasMore, boolean isLocal);

        void onError(int searchType, String errorMsg);
    }

    /**
     * Searches cloud files using an offset and count instead of a page number, each built from
     * half of pageSize with integer division. With pageSize 20 and pageIndex 3, count is "10" and
     * begin is (3-1)*10 = "20". With pageSize 15, count is "7". Page 1 always starts at "0". A
     * null result from the server is dropped, so the callback hears nothing. The callback must not
     * be null here because it is used without a check.
     */
    private static String searchYunFile(final int searchType, final int pageSize, final int pageIndex, final FileItem fileItem,
                                        final SearchCallback callback) {
        SearchYunFileRequest request = new SearchYunFileRequest(new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onFail(NetworkException e) {
                callback.onError(searchType, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(SearchInfoResult result) {
                if (result != null) {
                    callback.onResult(fileItem.keyWord, searchType, result.infoList, result.hasMore, false);
                }
            }
        });
        request.keyword = fileItem.keyWord;
        request.count = String.valueOf(pageSize / 2);
        request.begin = String.valueOf((pageIndex - 1) * (pageSize / 2));
        request.fileExt = fileItem.fileType;
        request.timeLimit = fileItem.timeLimit;
        request.timeLimitType = fileItem.timeLimitType;
        request.sender = fileItem.senderId;
        request.from = fileItem.from;
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * Wraps each AppEntity in a SearchInfo of type SEARCH_TYPE_WEB_APP and copies the page's
     * hasMore into every item as well as into the callback. A null list is reported as an error
     * with an empty message. An empty list is still delivered as an empty result.
     */
    private static String searchApps(final String keyword, int pageSize, int pageIndex, final int searchType, final SearchCallback callback) {
        SearchAppRequest request = new SearchAppRequest(new Response.ResponseCallback<AppSearchResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onError(searchType, error.getErrorMessage());
                }
            }

            @Override
            protected void onSuccess(AppSearchResult result) {
                if (callback != null) {
                    List<SearchInfo> entitis = new ArrayList<>();
                    if (result.getList() == null) {
                        callback.onError(searchType, "");
                        return;
                    }
                    if (!result.list.isEmpty()) {
                        for (AppEntity entity : result.getList()) {
                            SearchInfo searchInfo = new SearchInfo();
                            searchInfo.searchType = SearchInfo.SEARCH_TYPE_WEB_APP;
                            searchInfo.setAppEntity(entity);
                            searchInfo.hasMore=result.isHasMore();
                            entitis.add(searchInfo);
                        }
                    }
                    callback.onResult(keyword,searchType,entitis,result.isHasMore(),false);
                }
            }
        });
        // The eid comes from the signed-in user held by Me.get(). pageSize and pageIndex are sent
        // unchanged as count and page.
        request.eid = Me.get().open_eid;
        request.count = pageSize;
        request.key = keyword;
        request.page = pageIndex;
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * Only the three file types below start a request. Any other searchType returns "-1" and never
     * calls the callback.
     */
    public static String searchFileByType(final String groupId, final FileItem fileItem, final int pageSize, final int pageIndex,
                                          final int searchType, final SearchCallback callback) {
        switch (searchType) {
            case SearchInfo.SEARCHTYPE_WEB_FILE:
                return searchFiles(groupId, fileItem, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                return searchYunFile(searchType, pageSize, pageIndex, fileItem, callback);
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE:
                return searchKnowledgeFiles(searchType, pageSize, pageIndex, fileItem, callback);
        }
        return "-1";
    }

    /**
     * The two chat-record cases run through doSearch, which returns nothing, so they return "-1"
     * even though a request was sent. groupId is used only by the SEARCHTYPE_WEB_MSG case. An
     * unknown type returns "-1" without sending anything or calling the callback.
     */
    public static String searchByType(String groupId, final String receiver, final String keyword, final int pageSize, final int pageIndex,
                                      final int searchType, final SearchCallback callback) {
        switch (searchType) {
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT:
                searchChatRecordHit(searchType, keyword, pageSize, pageIndex, callback);
                return "-1";
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                searchChatRecord(receiver, searchType, keyword, pageSize, pageIndex, callback);
                return "-1";
            case SearchInfo.SEARCHTYPE_WEB_MSG:
                return searchChatRecordMore(groupId, receiver, keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                return searchPublicAccounts(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_CHAT:
                return searchGroups(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                return searchCooperationPersons(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCH_TYPE_WEB_APP:
              return searchApps(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
               return searchKnowledgeDocs(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_XT_ROBOT:
                return searchRobots(keyword, pageSize, pageIndex, searchType, callback);
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                return searchExtPersons(keyword, pageSize, pageIndex, searchType, callback);
        }
        return "-1";
    }

    /**
     * For SEARCHTYPE_RECENT_CONTACT, one web request is sent and its list is reported with hasMore
     * forced to false. For SEARCHTYPE_CONTACT, the work goes to searchContactsLocal. Any other
     * type does nothing at all.
     */
    public static void searchContacts(final int type, final SearchRequest params, final SearchCallback callback) {
        switch (type) {
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
                SearchContactWebRequest requestWeb = new SearchContactWebRequest(type, new Response.ResponseCallback<SearchInfoResult>() {
                    @Override
                    protected void onFail(NetworkException error) {
                        callback.onError(type, error.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(SearchInfoResult wrapper) {
                        callback.onResult(params.keyword, type, wrapper.infoList, false, false);
                    }
                });
                // This write changes the caller's SearchRequest object, so its page stays 1 after
                // the call returns.
                params.page = 1;//只需请求第一页
                requestWeb.setParamWrapper(params);
                NetworkManager.getInstance().sendAsync(requestWeb);
                break;
            case SearchInfo.SEARCHTYPE_CONTACT:
                searchContactsLocal(type, params, callback);
                break;
        }
    }


    /**
     * Builds a chat-record hit request from the page values and hands it to doSearch, which
     * delivers the result on the main thread.
     */
    private static void searchChatRecordHit(int searchType, String keyword, int pageSize, int pageIndex, SearchCallback callback) {
        SearchChatRecordHitRequest request = new SearchChatRecordHitRequest();
        request.count = pageSize;
        request.page = pageIndex;
        request.word = keyword;
        doSearch(searchType, keyword, request, callback);
    }


    /**
     * 同时进行缓存的查找与网络的查找,再合并本地通讯录与网络的查找结果
     */
    public static void searchContactsWithCache(final SearchRequest firstParams, final SearchRequest secondParams, final SearchCallback callback) {
        // The request is built with a null response callback because its response is read through
        // rxRequest inside requestContacts.
        final SearchContactWebRequest requestWeb = new SearchContactWebRequest(SearchInfo.SEARCHTYPE_RECENT_CONTACT, null);
        firstParams.page = 1;//只需请求第一页
        requestWeb.setParamWrapper(firstParams);
        final Observable<SearchInfoResult> oneObservable = requestContacts(requestWeb);
        // concat subscribes to the cache source first, then to the network source, so accept can
        // run twice. It runs once with a cache hit and once with a successful network reply. It
        // runs once if only one of them yields a result, and never if neither does. In that last
        // case the callback hears nothing.
        Observable.concat(loadCachedContacts(firstParams.keyword), oneObservable)
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchInfoResult>() {
                    @Override
                    public void accept(SearchInfoResult result) throws Exception {
                        //刷新缓存,第一页
                        if (secondParams.page == 1) {
                            // Only the first page of the second search refreshes the cache and
                            // reports recent contacts. A result whose infoList is null is reported
                            // as a RECENT_CONTACT error with an empty message.
                            if (result != null && result.infoList != null) {
                                //更新缓存
                                EsPageIndexHolder.getInstance().getHelper().cacheInfo(firstParams.keyword, result);
                                if (callback != null) {
                                    callback.onResult(firstParams.keyword, SearchInfo.SEARCHTYPE_RECENT_CONTACT, result.infoList, result.hasMore, result.hasLoaded);
                                }
                            } else {
                                if (callback != null) {
                                    callback.onError(SearchInfo.SEARCHTYPE_RECENT_CONTACT, "");
                                }
                            }
                        }

                        // A second contact search runs for every emission of the first stage, even
                        // when secondParams.page is not 1. So a cache hit followed by a network
                        // reply starts this search twice. secondParams is sent as given, without
                        // forcing its page.
                        final SearchContactWebRequest requestWeb = new SearchContactWebRequest(null);
                        requestWeb.setParamWrapper(secondParams);
                        final Observable<SearchInfoResult> twoObservable = requestContacts(requestWeb);
                        final Observable<SearchInfoResult> threeObservable = SearchManager.getInstance().getSearchDataSource().searchPeople(false, secondParams.keyword);
                        // Both sources of the second search are merged with the recent-contact
                        // result from this emission and reported as SEARCHTYPE_CONTACT.
                        mergeAndDeliver(twoObservable, threeObservable, result, secondParams.keyword, SearchInfo.SEARCHTYPE_CONTACT, callback);
                    }
                });

    }

    /**
     * 合并两个操作的结果
     */
    private static void mergeAndDeliver(Observable<SearchInfoResult> first, Observable<SearchInfoResult> second,
                                        final SearchInfoResult result, final String keyword, final int searchTypeLoc,
                                        final SearchCallback callback) {
        // The web source is subscribed first and the local source second. Each of their emissions
        // is merged on its own with the fixed recent-contact result, so the callback can get up to
        // two CONTACT deliveries in that order. If both sources are empty, nothing is delivered.
        Observable.concat(first, second).cache().map(new Function<SearchInfoResult, SearchInfoResult>() {
            @Override
            public SearchInfoResult apply(SearchInfoResult localOrWebResult) throws Exception {
                return SearchResultUtils.mergeResults(localOrWebResult, result);
            }

        }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchInfoResult>() {
                    @Override
                    public void accept(SearchInfoResult searchInfoResult) throws Exception {
                        if (searchInfoResult != null && searchInfoResult.infoList != null) {
                            if (callback != null) {
                                callback.onResult(keyword, searchTypeLoc, searchInfoResult.infoList, searchInfoResult.hasMore, searchInfoResult.hasLoaded);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(searchTypeLoc, "");
                            }
                        }
                    }
                });
    }

    /**
     * Same ordering as mergeAndDeliver, but each emission is passed on unmerged. A result with a
     * null infoList becomes an error with an empty message. Empty sources produce no callback at
     * all.
     */
    private static void deliverResults(Observable<SearchInfoResult> first, Observable<SearchInfoResult> second,
                                       final String keyword, final int searchTypeLoc, final SearchCallback callback) {
        Observable.concat(first, second)
                .cache()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SearchInfoResult>() {
                    @Override
                    public void accept(SearchInfoResult result) throws Exception {
                        if (result != null && result.infoList != null) {
                            if (callback != null) {
                                callback.onResult(keyword, searchTypeLoc, result.infoList, result.hasMore, result.hasLoaded);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError(searchTypeLoc, "");
                            }
                        }
                    }
                });
    }

    /**
     * Same as searchChatRecordHit, with the receiver added as personId to narrow the records to
     * that person.
     */
    private static void searchChatRecord(String receiver, int searchType, String keyword, int pageSize, int pageIndex, SearchCallback callback) {
        SearchChatRecordRequest request = new SearchChatRecordRequest();
        request.count = pageSize;
        request.page = pageIndex;
        request.word = keyword;
        request.personId = receiver;
        doSearch(searchType, keyword, request, callback);
    }

    /**
     * Turns a network Response into zero or one result. A failed call, or one with a null result,
     * becomes an empty Observable. Because of this, concat moves on to the next source instead of
     * erroring, and callers never see the failure itself.
     */
    private static Observable<SearchInfoResult> requestContacts(PureJSONRequest<SearchInfoResult> request) {
        return NetworkManager.getInstance()
                .rxRequest(request)
                .flatMap(new Function<Response<SearchInfoResult>, ObservableSource<SearchInfoResult>>() {
                    @Override
                    public ObservableSource<SearchInfoResult> apply(Response<SearchInfoResult> response) throws Exception {
                        if (response.isSuccess() && response.getResult() != null) {
                            return Observable.just(response.getResult());
                        } else {
                            return Observable.empty();
                        }
                    }
                });
    }

    /**
     * Sends page number and row count, plus an esPageIndex that is 1 on the first page and
     * otherwise the value the caller stored on fileItem. For pageIndex 1 it sends 1. For pageIndex
     * 2 it sends fileItem.esPageIndex. A null result is dropped without calling back.
     */
    private static String searchKnowledgeFiles(int searchType, int pageSize, int pageIndex, final FileItem fileItem,
                                               final SearchCallback callback) {
        SearchKnowledgeFileRequest request = new SearchKnowledgeFileRequest(new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onFail(NetworkException error) {
                callback.onError(searchType, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(SearchInfoResult result) {
                if (result != null) {
                    callback.onResult(fileItem.keyWord, searchType, result.infoList, result.hasMore, false);
                }
            }
        });
        request.keyword = fileItem.keyWord;
        request.pageRows = pageSize;
        request.pageIndex = pageIndex;
        // Resetting to 1 on the first page means a stale fileItem.esPageIndex never affects a
        // fresh search.
        request.esPageIndex = pageIndex != 1 ? fileItem.esPageIndex : 1;
        request.fileType = fileItem.fileType;
        request.sendPersonId = fileItem.senderId;
        request.lt = fileItem.lt;
        request.gt = fileItem.gt;

        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * When the network fails on page 1, the local searchMessages results for the keyword are
     * reported instead, with hasMore false and the local flag true. Failures on later pages are
     * reported as errors with the network message.
     */
    private static String searchPublicAccounts(final String keyword, int pageRows, int pageIndex, final int searchType, final SearchCallback callback) {
        SearchPublicAccountRequest request = new SearchPublicAccountRequest(new Response.ResponseCallback<SearchPublicAccountRequest.PublicAccountResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (pageIndex == 1 && callback != null) {//get local first page cache
                    SearchManager.getInstance().getSearchDataSource().searchMessages(keyword, 0, new Consumer<List<SearchInfo>>() {
                        @Override
                        public void accept(List<SearchInfo> infos) throws Exception {
                            if (callback != null) {
                                callback.onResult(keyword, searchType, infos, false, true);
                            }
                        }
                    });
                } else if (callback != null) {
                    callback.onError(searchType, error.getErrorMessage());
                }

            }

            @Override
            protected void onSuccess(SearchPublicAccountRequest.PublicAccountResult result) {
                if (callback != null) {
                    callback.onResult(keyword, searchType, result.toSearchInfos(), result.hasMore, false);
                }
            }
        });
        // The current user's id from Me.get() is sent along with the keyword as name.
        request.currentUserId = Me.get().id;
        request.name = keyword;
        request.pageRows = pageRows;
        request.pageIndex = pageIndex;

        return NetworkManager.getInstance().sendAsync(request);
    }


    /**
     * Searches files inside groupId using the time, sender and extension filters on fileItem. A
     * null result is dropped without calling back.
     */
    private static String searchFiles(String groupId, final FileItem fileItem, int pageSize, int pageIndex,
                                      final int searchType, final SearchCallback callback) {
        SearchFileRequest fileRequest = new SearchFileRequest(new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onError(searchType, error.getErrorMessage());
                }
            }

            @Override
            protected void onSuccess(SearchInfoResult result) {
                if (result != null) {
                    if (callback != null) {
                        callback.onResult(fileItem.keyWord, searchType, result.infoList, result.hasMore, false);
                    }
                }
            }
        });
        fileRequest.word = fileItem.keyWord;
        fileRequest.page = pageIndex;
        fileRequest.groupId = groupId;
        fileRequest.time = fileItem.timeType;
        fileRequest.senderId = fileItem.senderId;
        fileRequest.fileExt = fileItem.fileType;
        fileRequest.count = pageSize;
        return NetworkManager.getInstance().sendAsync(fileRequest);
    }

    /**
     * Pages through chat records filtered by group and person. Both are passed straight through
     * and may be whatever the caller supplied.
     */
    private static String searchChatRecordMore(String groupId, String receiver, final String keyword, int pageSize, int pageIndex,
                                               final int searchType, final SearchCallback callback) {
        SearchChatRecordMoreRequest request = new SearchChatRecordMoreRequest(new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onError(searchType, error.getErrorMessage());
                }
            }

            @Override
            protected void onSuccess(SearchInfoResult result) {
                if (callback != null) {
                    callback.onResult(keyword, searchType, result.infoList, result.hasMore, false);
                }
            }
        });
        request.word = keyword;
        request.page = pageIndex;
        request.groupId = groupId;
        request.count = pageSize;
        request.personId = receiver;
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * Sends the request through rxRequest and handles it on the main thread. A successful response
     * passes its result's list and hasMore on with the local flag false. Otherwise the error
     * message from the response is reported. The callback is used without a null check, so it must
     * be non-null.
     */
    private static void doSearch(int searchType, String keyword, PureJSONRequest<SearchInfoResult> request, final SearchCallback callback) {
        NetworkManager.getInstance()
                .rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<SearchInfoResult>>() {
                    @Override
                    public void accept(Response<SearchInfoResult> response) throws Exception {
                        if (response.isSuccess()) {
                            SearchInfoResult result = response.getResult();
                            callback.onResult(keyword, searchType, result.infoList, result.hasMore, false);
                        } else {
                            callback.onError(searchType, response.getError().getErrorMessage());
                        }
                    }
                });
    }


    /**
     * Despite the local name, this runs the web contact request first and then the local
     * searchPeople source. deliverResults reports each of them on its own under the given type, so
     * the callback can be called twice.
     */
    private static void searchContactsLocal(int type, SearchRequest params, SearchCallback callback) {
        SearchContactWebRequest requestWeb = new SearchContactWebRequest(null);
        requestWeb.setParamWrapper(params);
        Observable<SearchInfoResult> oneObservable = requestContacts(requestWeb);
        Observable<SearchInfoResult> twoObservable = SearchManager.getInstance().getSearchDataSource().searchPeople(false, params.keyword);
        deliverResults(oneObservable, twoObservable, params.keyword, type, callback);
    }

    /**
     * The keyword is sent as the robot name, and pageRows and pageIndex go through as given.
     */
    private static String searchRobots(final String keyword, int pageRows, int pageIndex,
                                       final int searchType, final SearchCallback callback) {
        SearchRobotRequest request = new SearchRobotRequest(new Response.ResponseCallback<SearchRobotRequest.RobotResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onError(searchType, error.getErrorMessage());
                }
            }

            @Override
            protected void onSuccess(SearchRobotRequest.RobotResult result) {
                if (callback != null) {
                    callback.onResult(keyword, searchType, result.toSearchInfos(), result.hasMore, false);
                }
            }
        });
        request.robotName = keyword;
        request.pageRows = pageRows;
        request.pageIndex = pageIndex;

        return NetworkManager.getInstance().sendAsync(request);
    }


    /**
     * Hands the raw Response to resultConsumer on the main thread, so the consumer must check
     * success and the result itself.
     */
    public static void loadLastSenders(String groupId, int count, Consumer<Response<List<FileFilterOption>>> resultConsumer) {
        FileLastSenderRequest request = new FileLastSenderRequest();
        request.count = count;
        request.groupId = groupId;
        NetworkManager.getInstance()
                .rxRequest(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resultConsumer);
    }


    /**
     * The page index goes through setBegin as given, and the keyword goes through setWork.
     */
    private static String searchExtPersons(final String keyword, int pageSize, int pageIndex, int searchType, final SearchCallback callback) {

        SearchExtPersonsWebRequest oneRequest = new SearchExtPersonsWebRequest(null);
        oneRequest.setBegin(pageIndex);
        oneRequest.setCount(pageSize);
        oneRequest.setWork(keyword);
        Observable<SearchInfoResult> oneObservable = requestContacts(oneRequest);
        SearchManager.getInstance().getSearchDataSource().searchPeople(true, keyword);
        // 本地外部联系人结果不参与合并
        deliverResults(oneObservable, Observable.<SearchInfoResult>empty(), keyword, searchType, callback);
        return "-1";
    }


    /**
     * Never reports an error. A network failure or a null result falls back to the local
     * searchGroups data source, and those groups are reported with hasMore false and the local
     * flag true. A remote result is converted with toSearchInfoList.
     */
    private static String searchGroups(final String keyword, int pageSize, int pageIndex, final int searchType, final SearchCallback callback) {
        SearchGroupRequest request = new SearchGroupRequest(new Response.ResponseCallback<GroupSearchResult>() {
            @Override
            protected void onFail(NetworkException error) {
                SearchManager.getInstance().getSearchDataSource().searchGroups(keyword, new Consumer<List<SearchInfo>>() {
                    @Override
                    public void accept(List<SearchInfo> infos) throws Exception {
                        callback.onResult(keyword, searchType, infos, false, true);
                    }
                });
            }

            @Override
            protected void onSuccess(GroupSearchResult result) {
                if (result != null) {
                    callback.onResult(keyword, searchType, result.toSearchInfoList(), result.hasMore, false);
                } else {
                    SearchManager.getInstance().getSearchDataSource().searchGroups(keyword, new Consumer<List<SearchInfo>>() {
                        @Override
                        public void accept(List<SearchInfo> infos) throws Exception {
                            callback.onResult(keyword, searchType, infos, false, true);
                        }
                    });
                }
            }
        });

        // Unlike the field-based requests, this one sends its paging and keyword as named
        // parameters.
        request.put("pageIndex", pageIndex);
        request.put("pageRows", pageSize);
        request.put("criteria", keyword);
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * 协作人员搜索
     */
    private static String searchCooperationPersons(String keyword, int pageSize, int pageIndex, final int searchType, final SearchCallback callback) {
        // A failure and a null result are both reported as errors with an empty message, so the
        // network error text is not passed on.
        SearchCooperationPersonRequest request = new SearchCooperationPersonRequest(new Response.ResponseCallback<SearchInfoResult>() {
            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onError(searchType, "");
                }
            }

            @Override
            protected void onSuccess(SearchInfoResult searchInfoResult) {
                if (searchInfoResult != null) {
                    callback.onResult(keyword, searchType, searchInfoResult.infoList, searchInfoResult.hasMore, false);
                } else {
                    if (callback != null) {
                        callback.onError(searchType, "");
                    }
                }
            }
        });
        request.keyword = keyword;
        request.count = pageSize;
        request.page = pageIndex;
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * Each SearchKnowledgeDocBean is wrapped in a SearchInfo of type SEARCHTYPE_WEB_KNOWLEDGE_DOC.
     * A null list becomes an error with an empty message.
     */
    private static String searchKnowledgeDocs(final String keyword, int pageRows, int pageIndex,
                                              final int searchType, final SearchCallback callback) {
        SearchKnowledgeDocRequest request = new SearchKnowledgeDocRequest(new Response.ResponseCallback<SearchKnowledgeDocResult>() {
            @Override
            protected void onFail(NetworkException e) {
                callback.onError(searchType, e.getErrorMessage());
            }

            @Override
            protected void onSuccess(SearchKnowledgeDocResult result) {
                if (callback != null) {
                    List<SearchInfo> entitis = new ArrayList<>();
                    if (result.getList() == null) {
                        callback.onError(searchType, "");
                        return;
                    }
                    if (!result.list.isEmpty()) {
                        for (KnowledgeDocBean entity : result.getList()) {
                            SearchInfo searchInfo = new SearchInfo();
                            searchInfo.searchType = SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC;
                            searchInfo.setKnowledgeDocBean(entity);
                            entitis.add(searchInfo);
                        }
                        // After a non-empty page, the server's esPageIndex is saved in
                        // EsPageIndexHolder so the next page can send it. An empty page leaves the
                        // saved value unchanged.
                        EsPageIndexHolder.getInstance().setPageIndex(result.esPageIndex);
                    }
                    callback.onResult(keyword, searchType, entitis, result.isHasMore(), false);
                }
            }
        });
        request.keyword = keyword;
        request.pageRows = pageRows;
        request.pageIndex = pageIndex;
        // Page 1 always sends 1. Later pages send the value stored by the previous response. For
        // example, page 1 returns esPageIndex 5, so page 2 sends 5. Because the value lives in
        // EsPageIndexHolder.getInstance() and not on the request, searches that interleave read
        // each other's cursor.
        request.esPageIndex = pageIndex != 1 ? EsPageIndexHolder.getInstance().getPageIndex() : 1;
        return NetworkManager.getInstance().sendAsync(request);
    }

    /**
     * Reads the recent-contact cache on an io thread only at subscription time. It emits the
     * cached result on a hit and then completes. On a miss it completes without emitting, so the
     * concat in searchContactsWithCache goes straight on to the network.
     */
    private static Observable<SearchInfoResult> loadCachedContacts(final String keyword) {
        return Observable.create(new ObservableOnSubscribe<SearchInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<SearchInfoResult> emitter) {
                SearchInfoResult resultCache = EsPageIndexHolder.getInstance().getHelper().getCachedInfo(keyword);
                if (resultCache != null) {
                    Logger.d("search", "命中最近联系人缓存:" + keyword);
                    emitter.onNext(resultCache);
                }
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io());

    }
}
