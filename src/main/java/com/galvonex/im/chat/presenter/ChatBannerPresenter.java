/*
 * Keeps a group's chat banners in line with the server. refreshBanners checks the cached update
 * time on a new thread, and only when needsRefresh reports the server value as newer does it call
 * fetchBanners. fetchBanners requests the group dynamics using the locally stored time. A
 * non-empty result is written to ChatTopCacheItem by saveBanners. After the write, each NOTICE or
 * WORKFLOW banner is pushed to the view on the main thread, and deleted ones are passed as null.
 */
package com.galvonex.im.chat.presenter;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.ChatTopCacheItem;
import com.melvenix.android.ui.callback.ChatMenuView;
import com.galvonex.domain.ChatBannerBean;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetGroupDynamicsRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatBannerPresenter {

    private ChatMenuView view;

    public ChatBannerPresenter(ChatMenuView view) {
        this.view = view;
    }


    /**
     * Writes the banners together with updateTime on a new thread, then walks them in order on the
     * main thread. NOTICE goes to showBannerWithState with false, WORKFLOW goes to showBanner, and
     * other types are skipped.
     */
    private void saveBanners(final String groupId, final String updateTime, final List<ChatBannerBean> banners) {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                ChatTopCacheItem.bulkInsertDB(banners, updateTime, groupId);
                emitter.onNext(new Object());
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (banners == null) {
                            return;
                        }
                        for (int i = 0; i < banners.size(); i++) {
                            if (TextUtils.equals(banners.get(i).getDynamicType(), "NOTICE")) {
                                view.showBannerWithState(
                                        banners.get(i).isDeleted() ? null : banners.get(i),
                                        false);
                            } else if (TextUtils.equals(banners.get(i).getDynamicType(), "WORKFLOW")) {
                                view.showBanner(
                                        banners.get(i).isDeleted() ? null : banners.get(i)
                                );
                            }
                        }
                    }
                });
    }

    /**
     * The request carries the cached local time, not the updateTime argument. The argument is only
     * stored with the banners that get saved.
     */
    private void fetchBanners(final String groupId,
                              final String updateTime) {
        GetGroupDynamicsRequest request = new GetGroupDynamicsRequest(null);
        request.setParam(groupId, getLocalUpdateTime(groupId));
        NetworkManager.getInstance()
                .observe(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<GetGroupDynamicsRequest.Result>>() {
                    @Override
                    public void accept(Response<GetGroupDynamicsRequest.Result> response) throws Exception {
                        if (response != null
                                && response.isSuccess()
                                && response.getResult() != null
                                && response.getResult().dynamics != null) {
                            final List<ChatBannerBean> newList = new ArrayList<ChatBannerBean>();
                            for (int k = 0; k < response.getResult().dynamics.size(); k++) {
                                ChatBannerBean banner = response.getResult().dynamics.get(k);
                                newList.add(banner);
                                // Deleted banners are reported to onNoticeUpdated right away,
                                // before the save. They are still kept in the list so the save
                                // sees them.
                                if (banner.isDeleted()) {
                                    view.onNoticeUpdated(banner.getDynamicType());
                                }
                            }
                            // An empty result saves nothing and pushes nothing to the view.
                            if (newList.size() > 0) {
                                saveBanners(groupId, updateTime, newList);
                            }
                        }
                    }
                });
    }

    /**
     * True only when the server time is set and not "0", and either no local time exists or the
     * server time is greater as a number. Example: local "0" and server "1700" give true.
     */
    private boolean needsRefresh(String groupId, String updateTime) {
        String localUpdateTime = ChatTopCacheItem.queryUpdateTime(groupId);
        if (!TextUtils.isEmpty(updateTime)
                && !TextUtils.equals(updateTime, "0")) {
            if (!TextUtils.isEmpty(localUpdateTime)
                    && !TextUtils.equals(localUpdateTime, "0")) {
                // Compares the decimal strings as numbers without parsing them: the longer string
                // is greater, and equal lengths compare by characters. Example: server "1000" and
                // local "999" give true through the length test.
                if (updateTime.length() != localUpdateTime.length()
                        ? updateTime.length() > localUpdateTime.length()
                        : updateTime.compareTo(localUpdateTime) > 0) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Supplies the numeric time sent with the request.
     */
    private long getLocalUpdateTime(String groupId) {
        String updateTime = ChatTopCacheItem.queryUpdateTime(groupId);
        // A missing or empty value counts as 0. A non-numeric string makes parseLong throw.
        return TextUtils.isEmpty(updateTime) ? 0 : Long.parseLong(updateTime);
    }

    public void refreshBanners(final String groupId, final String updateTime) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // The cache query runs on the new thread, and only the boolean result crosses to
                // the main thread.
                emitter.onNext(needsRefresh(groupId, updateTime));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean needRefresh) throws Exception {
                        if (needRefresh) {
                            fetchBanners(groupId, updateTime);
                        }
                    }
                });
    }


}
