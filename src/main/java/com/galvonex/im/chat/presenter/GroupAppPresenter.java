/*
 * Loads the app list for a chat's menu, flags apps that have newer red timestamps, and pushes the
 * lists to the ChatMenuView. getAppList picks the source from the query. A public id gets nothing,
 * and a bot user or public group gets the public apps. Group types other than single or multi get
 * nothing. Any other chat gets the group's cached apps, refreshed through AppListManager when the
 * group's time is newer, with a lookup by type as fallback. updateGroupApp stores the new app
 * update time on the group, then follows the same cache path. Both show the list, then markNewApps
 * compares it with cached red timestamps on the io scheduler and shows it again with flags set.
 */
package com.galvonex.im.chat.presenter;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.GroupAppListCacheItem;
import com.dornemex.eas.eclite.cache.RedCircleAppListCacheItem;
import com.dornemex.eas.eclite.model.Group;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.galvonex.app.context.IdCheckUtils;
import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.update.GroupAppQuery;
import com.galvonex.im.chat.update.GroupUpdate;
import com.galvonex.utils.AppListManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupAppPresenter {

    private ChatMenuView view;

    public GroupAppPresenter(ChatMenuView view) {
        this.view = view;
    }

    /**
     * The copy holds the same AppItem objects as the input, so setIsNew also changes the items
     * already shown. An item is flagged when both timestamps are non-empty, the FIDs match and its
     * timestamp is greater as a string. Example: "105" against a cached "104" sets isNew to 1.
     */
    private void markNewApps(List<AppItem> appItems) {
        if (appItems == null) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<List<AppItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppItem>> emitter) throws Exception {
                List<AppItem> list = new ArrayList<>();
                list.addAll(appItems);
                List<AppItem> cachedAppList = RedCircleAppListCacheItem.getRedAppListByIDs(extractAppIds(appItems));
                // With no cached red entries, the stream completes and the list is not shown
                // again.
                if (cachedAppList == null) {
                    emitter.onComplete();
                    return;
                }
                for (int i = 0; i < cachedAppList.size(); i++) {
                    for (int j = 0; j < list.size(); j++) {
                        if (!TextUtils.isEmpty(cachedAppList.get(i).getRedTimeStamp())
                                && !TextUtils.isEmpty(list.get(j).getRedTimeStamp())
                                && TextUtils.equals(list.get(j).getGroupAppFID(), cachedAppList.get(i).getGroupAppFID())) {
                            if (list.get(j).getRedTimeStamp().compareTo(cachedAppList.get(i).getRedTimeStamp()) > 0) {
                                list.get(j).setIsNew(1);
                            }
                        }
                    }
                }
                emitter.onNext(list);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppItem>>() {
                    @Override
                    public void accept(List<AppItem> list) throws Exception {
                        view.showAtList(list);
                    }
                });
    }

    /**
     * Returns each item's FID in list order, or null for a null list.
     */
    private List<String> extractAppIds(List<AppItem> appItems) {
        if (appItems == null) {
            return null;
        }
        List<String> appIds = new ArrayList<>();
        for (int i = 0; i < appItems.size(); i++) {
            appIds.add(appItems.get(i).getGroupAppFID());
        }
        return appIds;
    }

    /**
     * Returns null when the app update time is empty or "0" or the group id is empty, which makes
     * getAppList use the lookup by type. When there is no local time, or the given time is greater
     * as a string, updateGroupApps runs before the list is read from the cache. Example: "9"
     * counts as newer than "10".
     */
    private List<AppItem> loadCachedApps(String groupId,
                                         String appUpdateTime,
                                         String groupType,
                                         String draftText) {
        List<AppItem> apps = null;
        if (TextUtils.isEmpty(appUpdateTime)
                || TextUtils.equals(appUpdateTime, "0")
                || TextUtils.isEmpty(groupId)) {
            return null;
        }
        String localTime = GroupAppListCacheItem.queryUpdateTime(groupId);
        if (localTime == null || appUpdateTime.compareTo(localTime) > 0) {
            AppListManager.updateGroupApps(groupId, appUpdateTime, groupType, draftText);
        }
        apps = AppListManager.loadAppsFromResult(GroupAppListCacheItem.getGroupAppBean(groupId));
        return apps;
    }

    /**
     * Stops at the first item whose isNew is 1. A null list gives false.
     */
    public boolean hasNewApp(List<AppItem> appItems) {
        if (appItems == null) {
            return false;
        }
        boolean hasNew = false;
        for (int i = 0; i < appItems.size(); i++) {
            if (appItems.get(i).getIsNew() == 1) {
                hasNew = true;
                break;
            }
        }
        return hasNew;
    }

    /**
     * Updates the item's cached red timestamp on the io scheduler, then re-enables view input on
     * the main thread.
     */
    public void markRedTimestamp(AppItem appItem) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                RedCircleAppListCacheItem.updateRedTimeStamp(appItem);
                emitter.onNext(new Object());
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        view.setInputEnabled(true);
                    }
                });
    }

    public void getAppList(final GroupAppQuery query) {
        final String publicId = query.getPublicId();
        final Group group = query.getGroup();
        final String userId = query.getUserId();
        Observable.create(new ObservableOnSubscribe<List<AppItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppItem>> emitter) throws Exception {
                // A public id completes the stream with no items, so the view is not called.
                if (!TextUtils.isEmpty(publicId)) {
                    emitter.onComplete();
                    return;
                }

                if (!TextUtils.isEmpty(userId) && IdCheckUtils.isBotId(userId)) {
                    List<AppItem> publicApps = AppListManager.getPublicApps();
                    emitter.onNext(publicApps);
                    return;
                }
                if (group != null && group.groupType == Group.PUBLIC_GROUP) {
                    List<AppItem> publicApps = AppListManager.getPublicApps();
                    emitter.onNext(publicApps);
                    return;
                }
                // Groups that are neither single nor multi get no list. A null group goes on with
                // group type "1" and no cache lookup.
                if (group != null
                        && group.groupType != Group.SINGLE_GROUP
                        && group.groupType != Group.MULTI_GROUP) {
                    emitter.onComplete();
                    return;
                }
                // The draft text is read from the view on the io thread and passed along to the
                // app lookups.
                String draftText = view.getDraftText();
                List<AppItem> cachedApps = null;
                String groupType = "1";
                if (group != null) {
                    groupType = String.valueOf(group.groupType);
                    cachedApps = loadCachedApps(group.groupId,
                            group.appUpdateTime,
                            groupType,
                            draftText);
                }
                if (cachedApps == null) {
                    cachedApps = AppListManager.getAppsByType(groupType, draftText);
                }
                if (cachedApps != null) {
                    emitter.onNext(cachedApps);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppItem>>() {
                    @Override
                    public void accept(List<AppItem> list) throws Exception {
                        // The plain list is shown first. markNewApps then shows it a second time
                        // once the flags are computed.
                        view.showAtList(list);
                        markNewApps(list);
                    }
                });
    }

    public void updateGroupApp(GroupUpdate groupUpdate) {
        final Group currentGroup = groupUpdate.getGroup();
        if (currentGroup == null) {
            return;
        }
        // The new time is written onto the shared Group before loading, so loadCachedApps compares
        // against it.
        currentGroup.appUpdateTime = groupUpdate.getAppUpdateTime();
        Observable.create(new ObservableOnSubscribe<List<AppItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AppItem>> emitter) throws Exception {
                String draftText = view.getDraftText();
                String groupType = String.valueOf(currentGroup.groupType);
                List<AppItem> apps = loadCachedApps(currentGroup.groupId,
                        currentGroup.appUpdateTime,
                        groupType,
                        draftText);
                // With no cached apps the stream completes, and the view is left unchanged.
                if (apps != null) {
                    emitter.onNext(apps);
                }
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AppItem>>() {
                    @Override
                    public void accept(List<AppItem> list) throws Exception {
                        view.showAtList(list);
                        markNewApps(list);
                    }
                });
    }

}
