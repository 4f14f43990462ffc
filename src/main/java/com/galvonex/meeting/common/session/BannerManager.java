/*
 * Singleton that rebuilds the meeting banner on request and posts it to the event bus. refresh
 * feeds an emitter created in the constructor, and bursts of refresh calls are debounced into one
 * loadBanner. loadBanner collects items from every non-empty banner tip on an I/O thread and picks
 * an empty, single or multi banner by item count. The result is posted on the main thread.
 */
package com.galvonex.meeting.common.session;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.BusProvider;
import com.galvonex.meeting.common.banner.EmptyMeetingBanner;
import com.galvonex.meeting.common.banner.MeetingBanner;
import com.galvonex.meeting.common.banner.MultiMeetingBanner;
import com.galvonex.meeting.common.banner.SingleMeetingBanner;
import com.galvonex.meeting.common.init.MeetingBannerTip;
import com.galvonex.meeting.common.init.MeetingBannerTipManager;

import io.reactivex.Emitter;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.galvonex.meeting.common.list.AbsMeetingItem;

public class BannerManager {

    private static final String TAG = "a";
    private static BannerManager instance;
    private final Map<Integer, MeetingBannerTip> cache = new HashMap<>();
    /**
     * itemCount and roomId are written by loadBanner on the I/O thread and hold the values from
     * the last load.
     */
    private int itemCount = 0;
    private String roomId;
    /**
     * Set when refresh arrives before the emitter exists; the emitter replays one refresh when it
     * is attached.
     */
    private boolean pendingRefresh = false;
    private Emitter<Boolean> refreshSubscriber;

    private BannerManager() {
        // subscribeOn the main thread means refreshSubscriber is assigned on a later main-thread
        // pass, not inside the constructor, which is why refresh may still see it as null.
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                refreshSubscriber = emitter;
                if (pendingRefresh) {
                    refreshSubscriber.onNext(true);
                }
            }
        })
        .subscribeOn(AndroidSchedulers.mainThread())
        .observeOn(AndroidSchedulers.mainThread())
        .debounce(1000, TimeUnit.MILLISECONDS)
        .subscribe(new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // Reached only after 1000 ms without a new refresh: calls at 0, 300 and 800 ms
                // lead to one loadBanner about 1000 ms after the 800 ms call.
                loadBanner();
            }
        });
    }

    public static BannerManager getInstance() {
        if (instance == null) {
            instance = new BannerManager();
        }
        return instance;
    }

    private void loadBanner() {
        Observable.create(new ObservableOnSubscribe<MeetingBanner>() {
            @Override
            public void subscribe(ObservableEmitter<MeetingBanner> emitter) throws Exception {
                List<MeetingBannerTip> bannerTips = MeetingBannerTipManager.INSTANCE.getBannerTips(true);
                List<AbsMeetingItem> bannerItems = new ArrayList<>();
                SingleMeetingBanner singleBanner = null;
                for (MeetingBannerTip tip : bannerTips) {
                    if (!tip.isEmpty()) {
                        bannerItems.addAll(tip.getItems());
                        // Only the first non-empty tip supplies the single banner and the roomId.
                        if (singleBanner == null) {
                            singleBanner = tip.getBanner();
                            roomId = tip.getBanner().getRoomId();
                        }
                    }
                }
                itemCount = bannerItems.size();
                // Example: two non-empty tips with 1 and 2 items give 3 items and a
                // MultiMeetingBanner; one tip with 1 item gives that tip's own banner.
                if (itemCount == 0) {
                    emitter.onNext(new EmptyMeetingBanner());
                } else if (itemCount == 1) {
                    if (singleBanner != null) {
                        emitter.onNext(singleBanner);
                    } else {
                        emitter.onNext(new EmptyMeetingBanner());
                    }
                } else {
                    emitter.onNext(new MultiMeetingBanner(bannerItems));
                }
                emitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<MeetingBanner>() {
            @Override
            public void accept(MeetingBanner meetingBanner) throws Exception {
                BusProvider.getBus().postOnMain(meetingBanner);
            }
        });
    }

    public void clear() {
        cache.clear();
    }

    public void refresh() {
        // Without token credentials the call does nothing, not even setting pendingRefresh.
        if (!AppConfig2.hasTokenCredentials()) {
            return;
        }
        if (refreshSubscriber != null) {
            refreshSubscriber.onNext(true);
        } else {
            pendingRefresh = true;
        }
    }
}
