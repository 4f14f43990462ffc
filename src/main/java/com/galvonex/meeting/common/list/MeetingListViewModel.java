/*
 * Loads meeting items for the list screen off the main thread and publishes them through a
 * LiveData that outlives configuration changes. start() runs one load: it collects every banner
 * tip, flattens their items into one list and sets it on the main thread. onCleared disposes the
 * subscription.
 */
package com.galvonex.meeting.common.list;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModelProviders;

import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.meeting.common.init.MeetingBannerTip;
import com.galvonex.meeting.common.init.MeetingBannerTipManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MeetingListViewModel extends AndroidViewModel {
    private ThreadMutableLiveData<List<AbsMeetingItem>> items = new ThreadMutableLiveData<>();
    private Disposable disposable;

    public MeetingListViewModel(@NonNull Application application) {
        super(application);
    }

    public static MeetingListViewModel obtain(FragmentActivity owner) {
        // Scoped to the activity, so repeated calls from the same activity return the same
        // instance.
        return ViewModelProviders.of(owner).get(MeetingListViewModel.class);
    }

    public ThreadMutableLiveData<List<AbsMeetingItem>> getMeetingItems() {
        return items;
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing stops a load still in flight from setting a value after the ViewModel is
        // cleared.
        if (disposable != null) disposable.dispose();
    }

    public void start() {
        disposable = Observable.create(new ObservableOnSubscribe<List<AbsMeetingItem>>() {
            @Override
            public void subscribe(ObservableEmitter<List<AbsMeetingItem>> emitter) throws Exception {
                List<AbsMeetingItem> meetings = new ArrayList<>();

                // getBannerTips(false) runs on the io scheduler, and error tips add nothing
                // because their list is empty. For example, tips holding 2 and 3 items give one
                // list of 5, in tip order.
                List<? extends MeetingBannerTip> tips = MeetingBannerTipManager.INSTANCE.getBannerTips(false);
                for (MeetingBannerTip tip : tips) {
                    meetings.addAll(tip.getItems());
                }
                emitter.onNext(meetings);
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<AbsMeetingItem>>() {
                    @Override
                    public void accept(List<AbsMeetingItem> items) throws Exception {
                        // Runs on the main thread because of the observeOn above.
                        MeetingListViewModel.this.items.setValue(items);
                    }
                });
    }
}
