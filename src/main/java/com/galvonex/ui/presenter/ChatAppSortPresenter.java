/*
 * Drives a screen that lists a group's panel apps and sends a DelFromPanelRequest or a
 * SortPanelRequest for a given key. Each server response becomes a Boolean or a list that is
 * delivered on the main thread. setIntent stores the group id, type and range from the launching
 * Intent, and every request sends them, so it must run before start. start calls loadAppList,
 * which fetches the app config, parses its JSON app list and reads the matching AppItems from
 * AppListCacheItem. A successful request makes the view load a page again, and a failure ends with
 * cancelSearch and a toast.
 */
package com.galvonex.ui.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.AppListCacheItem;
import com.galvonex.domain.AppItem;
import com.galvonex.domain.AppListResult;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DelFromPanelRequest;
import com.galvonex.request.QueryAppConfigByGroupIdV2;
import com.galvonex.request.SortPanelRequest;
import com.galvonex.ui.activity.ChatAppSortActivity;
import com.galvonex.ui.contract.ContactSearchContract;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatAppSortPresenter implements ContactSearchContract.ContactSearchView {

    /**
     * All UI updates go through this object: status text through onTagSelected, lists through
     * showList, messages through showToast, and reloads through loadNextPage or loadFirstPage.
     */
    private ContactSearchContract.ContactSearchPresenter view;

    /**
     * These three fields are set only by setIntent and are sent unchanged with every request. They
     * stay null if setIntent never ran or received a null Intent.
     */
    private String groupId;
    private String groupType;
    private String groupRange;

    public ChatAppSortPresenter(ContactSearchContract.ContactSearchPresenter view) {
        this.view = view;
    }

    /**
     * Returns the groupAppFIDs in apps that are absent from appListByIDs or have a later
     * updateTimeStamp, or null when appListByIDs is null. Example with a three-item cache: an app
     * whose id matches the second entry with an equal stamp resets the counter to 0 and is
     * skipped. An app with no match leaves the counter at 3 and is added, and a matching app with
     * a later stamp is forced to 3 and added. An empty cache gives 0 == size, so every app is
     * added.
     */
    private List<String> diffAppLists(List<AppItem> apps, List<AppItem> appListByIDs) {

        if (appListByIDs == null) {
            return null;
        }
        List<String> needUpdate = new ArrayList<>();

        for (int i = 0; i < apps.size(); i++) {
            // equals the cache size when the item is missing from the cache or is newer
            int visited = 0;
            for (int j = 0; j < appListByIDs.size(); j++) {
                visited++;
                if (TextUtils.equals(appListByIDs.get(j).getGroupAppFID(), apps.get(i).getGroupAppFID())) {
                    visited = 0;
                    // Stamps are compared as strings, so "later" means lexicographically greater;
                    // if either stamp is empty, a match counts as up to date.
                    if (!TextUtils.isEmpty(appListByIDs.get(j).getUpdateTimeStamp()) &&
                            !TextUtils.isEmpty(apps.get(i).getUpdateTimeStamp()) &&
                            apps.get(i).getUpdateTimeStamp().compareTo(appListByIDs.get(j).getUpdateTimeStamp()) > 0) {
                        visited = appListByIDs.size();
                    }
                    break;
                }
            }
            if (visited == appListByIDs.size()) {
                needUpdate.add(apps.get(i).getGroupAppFID());
            }
        }
        return needUpdate;
    }

    public void loadAppList() {

        // Sets a resource string through onTagSelected before the request starts; both the success
        // consumer and the error consumer end with cancelSearch.
        view.onTagSelected(ResourceUtils.getString2(R.string.ext_221));

        QueryAppConfigByGroupIdV2 queryAppConfigByGroupId = new QueryAppConfigByGroupIdV2(null);
        queryAppConfigByGroupId.setParam(groupId, groupType, groupRange);

        NetworkManager.getInstance().toObservable(queryAppConfigByGroupId)
                .flatMap(new Function<Response<QueryAppConfigByGroupIdV2.AppConfigResult>, ObservableSource<AppListResult>>() {
                    @Override
                    public ObservableSource<AppListResult> apply(Response<QueryAppConfigByGroupIdV2.AppConfigResult> response) throws Exception {
                        // A missing response, result or appConfig becomes an error, which skips
                        // the next step and reaches the toast consumer below.
                        if (response != null && response.getResult() != null && response.getResult().appConfig != null) {
                            // fromArray with a single argument emits that one AppListResult.
                            return Observable.fromArray(response.getResult().appConfig);
                        }
                        return Observable.error(new Throwable("error"));
                    }
                })
                .flatMap(new Function<AppListResult, ObservableSource<List<AppItem>>>() {
                    @Override
                    public ObservableSource<List<AppItem>> apply(AppListResult appListResult) throws Exception {
                        if (appListResult != null && appListResult.getAppList() != null) {
                            List<AppItem> firstLeved = new ArrayList<>();
                            List<AppItem> appListByIDs = new ArrayList<>();
                            List<String> ids = new ArrayList<>();
                            try {
                                // getAppList holds a JSON string. For each entry, its "appList"
                                // array supplies the groupAppFID and updateTimeStamp used both for
                                // the diff and as the ids for the cache lookup.
                                JSONObject object = new JSONObject(appListResult.getAppList());
                                JSONArray leveds = object.optJSONArray("appList");
                                for (int i = 0; i < leveds.length(); i++) {
                                    AppItem item = new AppItem();
                                    item.setGroupAppFID(leveds.optJSONObject(i).optString("groupAppFID"));
                                    item.setUpdateTimeStamp(leveds.optJSONObject(i).optString("updateTimeStamp"));
                                    firstLeved.add(item);
                                    ids.add(leveds.optJSONObject(i).optString("groupAppFID"));
                                }
                                // If a JSONException stops parsing, this lookup never runs and the
                                // list that is emitted stays the empty one created above.
                                appListByIDs = AppListCacheItem.getAppListByIDs(ids);

                            } catch (JSONException e) {

                            }
                            // The cache lookup may return null; substituting an empty list lets
                            // diffAppLists run and makes the view receive an empty list.
                            if (appListByIDs == null) {
                                appListByIDs = new ArrayList<>();
                            }

                            List<String> needUpdate = diffAppLists(firstLeved, appListByIDs);
                            if (needUpdate != null && needUpdate.size() > 0) {
                                appListByIDs = AppListCacheItem.getAppListByIDs(ids);
                                // fromArray with the list as its only argument emits the whole
                                // list as one item, so showList receives it in a single call.
                                return Observable.fromArray(appListByIDs);
                            } else {
                                return Observable.fromArray(appListByIDs);
                            }

                        }
                        return null;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppItem>>() {
                    @Override
                    public void accept(List<AppItem> appItems) throws Exception {
                        // The observeOn above puts this consumer and the error consumer on the
                        // Android main thread, so both may touch the view.
                        view.cancelSearch();
                        view.showList(appItems);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.cancelSearch();
                        view.showToast(ResourceUtils.getString2(R.string.ext_222));
                    }
                });
    }

    @Override
    public boolean validateKeyword(String key) {

        // An empty key returns true without a request. Otherwise the method sends a
        // DelFromPanelRequest for key and returns false at once, before any response; the outcome
        // arrives later through the consumers below.
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        view.onTagSelected(ResourceUtils.getString2(R.string.ext_219));

        DelFromPanelRequest request = new DelFromPanelRequest(null);
        request.setParam(groupId, groupType, groupRange, key);

        NetworkManager.getInstance()
                .toObservable(request)
                .flatMap(new Function<Response<DelFromPanelRequest.DelFromPanelResult>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Response<DelFromPanelRequest.DelFromPanelResult> delFromPanelResultResponse) throws Exception {
                        // A null or unsuccessful response maps to false rather than to an error,
                        // so it and a transport error end in the same toast.
                        if (delFromPanelResultResponse != null && delFromPanelResultResponse.isSuccess()) {
                            return Observable.fromArray(true);
                        }
                        return Observable.fromArray(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            // On success only loadNextPage is called; cancelSearch and the toast
                            // run on the failure paths.
                            view.loadNextPage();
                        } else {
                            view.cancelSearch();
                            view.showToast(ResourceUtils.getString2(R.string.ext_220));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.cancelSearch();
                        view.showToast(ResourceUtils.getString2(R.string.ext_220));
                    }
                });
        // false is returned for every non-empty key, whatever the request's outcome.
        return false;
    }

    @Override
    public void showResults(String key, List<AppItem> keys) {
        // An empty key only cancels the search. Otherwise key is sent as the SortPanelRequest
        // parameter, and keys is not read.
        if (TextUtils.isEmpty(key)) {
            view.cancelSearch();
            return;
        }

        SortPanelRequest request = new SortPanelRequest(null);
        request.setParam(groupId, groupType, groupRange, key);

        NetworkManager.getInstance()
                .toObservable(request)
                .flatMap(new Function<Response<SortPanelRequest.SortPanelResult>, ObservableSource<Boolean>>() {
                    @Override
                    public ObservableSource<Boolean> apply(Response<SortPanelRequest.SortPanelResult> sortPanelResultResponse) throws Exception {
                        if (sortPanelResultResponse != null && sortPanelResultResponse.isSuccess()) {
                            return Observable.fromArray(true);
                        }
                        return Observable.fromArray(false);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // cancelSearch runs first on both outcomes; after success, the view shows
                        // a toast, clears its results and reloads from the first page.
                        view.cancelSearch();
                        if (aBoolean) {
                            view.showToast(com.melvenix.android.util.ResourceUtils.getString2(R.string.ext_223));
                            view.clearResults();
                            view.loadFirstPage();
                        } else {
                            view.showToast(ResourceUtils.getString2(R.string.ext_224));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        view.cancelSearch();
                        view.showToast(ResourceUtils.getString2(R.string.ext_224));
                    }
                });
    }

    @Override
    public void setIntent(Intent intent) {
        // A null Intent leaves the three group fields as they were.
        if (intent == null) {
            return;
        }
        groupId = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_ID);
        groupType = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_TYPE);
        groupRange = intent.getStringExtra(ChatAppSortActivity.EXTRA_GROUP_RANGE);
    }

    @Override
    public void start() {
        // Needs setIntent to have filled the group fields first, because loadAppList sends them.
        loadAppList();
    }

}
