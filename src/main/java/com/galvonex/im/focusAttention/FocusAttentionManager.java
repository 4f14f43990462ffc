/*
 * Static helpers that send do-not-disturb and focus-attention requests and report the outcome by
 * posting events on the main-thread bus instead of returning values. Do-not-disturb results go out
 * as NoDisturbDetailEvent and focus-attention results as FocusEvent, with type 0 for reads and 1
 * for writes. fetchFocusAttentionIfStale uses the time stored under the focus_attention TeamPrefs
 * key to skip reads. fetchFocusAttention records that time only after a successful read, so a
 * failed read is retried on the next call.
 */
package com.galvonex.im.focusAttention;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.message.DoNotDisturbRequest;
import com.dornemex.eas.eclite.message.DoNotDisturbResponse;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.common.util.DateUtils;
import com.galvonex.domain.NoDisturbDetail;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetDoNotDisturbRequest;
import com.galvonex.request.GetFocusAttentionRequest;
import com.galvonex.request.ToggleFocusAttentionRequest;

import io.reactivex.functions.Consumer;

public class FocusAttentionManager {
    //更新免打扰
    public static void updateDoNotDisturb(final boolean enable, final String from, final String to, final boolean isExtError) {
        // from and to are passed through as given, so the success event carries the same strings
        // the caller sent.
        DoNotDisturbRequest doNotDisturbRequest = new DoNotDisturbRequest();
        doNotDisturbRequest.setEnable(enable);
        doNotDisturbRequest.setFrom(from);
        doNotDisturbRequest.setTo(to);
        // The timezone is read once, so the request and the posted NoDisturbDetail carry the same
        // value.
        final String timezone = DateUtils.getTimezone();
        doNotDisturbRequest.setTimezone(timezone);
        NetClient.send(doNotDisturbRequest, new DoNotDisturbResponse(), new NetCallback() {
            public void handleResponse(NetResponse response) {
                if (response.isSuccess()) {
                    Logger.d("UpdateDoNotDisturbRequest invoke:" + enable);
                    // enable is stored as 1 or 0, matching the int enable field of
                    // NoDisturbDetailEvent.
                    int enableInt = enable ? 1 : 0;
                    NoDisturbDetail doNotDisturbDetail = new NoDisturbDetail(enableInt, from, to, timezone);
                    BusProvider.getBus().postOnMain(new NoDisturbDetailEvent(1, doNotDisturbDetail));
                } else {
                    String info;
                    // isExtError overrides the message: the ext_128 string is used instead of the
                    // open or quit failure text that enable would choose.
                    if (isExtError) {
                        info = ResourceUtils.getString(R.string.ext_128);
                    } else {
                        info = enable ? ResourceUtils.getString(R.string.open_focus_fail) : ResourceUtils.getString(R.string.quit_focus_fail);
                    }
                    BusProvider.getBus().postOnMain(new NoDisturbDetailEvent(1, false, info));
                }
            }

            @Override
            public void onResult(Object o) {
                handleResponse((NetResponse) o);
            }
        });
    }

    /**
     * Reads the focus-attention setting without recording a fetch time, unlike
     * fetchFocusAttention.
     */
    public static void requestFocusAttention() {
        GetFocusAttentionRequest req = new GetFocusAttentionRequest(null);
        NetworkManager.getInstance()
                .toObservable(req)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<GetFocusAttentionRequest.Result>>() {
                    @Override
                    public void accept(Response<GetFocusAttentionRequest.Result> response) throws Exception {
                        if (response.isSuccess()) {
                            Logger.d("getFocusAttention2 invoke:" + response.getResult().value);
                            // hasKey yields true or false, and its string form is compared with
                            // the server value; when they match, for example both "true", nothing
                            // is posted.
                            String isShowView = String.valueOf(TeamPrefs.hasKey("is_focus_attention"));
                            if (TextUtils.equals(isShowView, response.getResult().value)) {
                                return;
                            }
                            // Only the exact string "true" gives a true flag; any other value,
                            // including null, gives false.
                            boolean flag = TextUtils.equals(response.getResult().value, String.valueOf(true));
                            BusProvider.getBus().postOnMain(new FocusEvent(0, true, flag, null));
                            return;
                        }
                        // A failed response posts a FocusEvent with type 0 and both booleans
                        // false.
                        BusProvider.getBus().postOnMain(new FocusEvent(0, false, false));
                    }
                });
    }

    public static void fetchNoDisturb() {
        GetDoNotDisturbRequest getNodisturbRequest = new GetDoNotDisturbRequest(new Response.ResponseCallback() {
            protected void handleDetail(NoDisturbDetail responseDoNotDisturb) {
                // A successful response without a detail is reported the same way as a network
                // error.
                if (responseDoNotDisturb != null) {
                    Logger.d("getRemoteDisallowDisturb invoke:" + responseDoNotDisturb.getEnable());
                    BusProvider.getBus().postOnMain(new NoDisturbDetailEvent(0, responseDoNotDisturb));
                } else {
                    BusProvider.getBus().postOnMain(new NoDisturbDetailEvent(0, false));
                }
            }

            @Override
            protected void onError(NetworkException e) {
                BusProvider.getBus().postOnMain(new NoDisturbDetailEvent(0, false));
            }

            @Override
            protected void onSuccess(Object o) {
                handleDetail((NoDisturbDetail) o);
            }
        });
        // Results reach callers only as events posted from the callback above.
        NetworkManager.getInstance().enqueue(getNodisturbRequest);
    }

    /**
     * Pads each part to two digits: hour 9 and minute 5 give "09:05", and hour 14 and minute 30
     * give "14:30".
     */
    public static String formatTime(int hour, int minute) {
        String hourTime = hour < 10 ? "0" + hour : String.valueOf(hour);
        String minuteTime = minute < 10 ? "0" + minute : String.valueOf(minute);
        return hourTime + ":" + minuteTime;
    }

    /**
     * The read runs when no positive time is stored or the stored time is older than
     * currentServiceTime. With 1000 stored, a call with 1000 does nothing and a call with 1001
     * fetches.
     */
    public static void fetchFocusAttentionIfStale(final long currentServiceTime) {
        long lastFetchTime = TeamPrefs.getLong("focus_attention");
        if (lastFetchTime <= 0 || currentServiceTime > lastFetchTime) {
            fetchFocusAttention(currentServiceTime);
        }
    }

    private static void fetchFocusAttention(final long currentServiceTime) {
        GetFocusAttentionRequest req = new GetFocusAttentionRequest(null);
        NetworkManager.getInstance()
                .toObservable(req)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<GetFocusAttentionRequest.Result>>() {
                    @Override
                    public void accept(Response<GetFocusAttentionRequest.Result> response) throws Exception {
                        if (response.isSuccess()) {
                            Logger.d("getFocusAttention1 invoke:" + response.getResult().value);
                            // The time is saved only on success and before the comparison, so even
                            // a response that posts nothing counts as the latest fetch.
                            TeamPrefs.putLong("focus_attention", currentServiceTime);
                            String isShowView = String.valueOf(TeamPrefs.hasKey("is_focus_attention"));
                            if (TextUtils.equals(isShowView, response.getResult().value)) {
                                return;
                            }
                            boolean flag = TextUtils.equals(response.getResult().value, String.valueOf(true));
                            BusProvider.getBus().postOnMain(new FocusEvent(0, true, flag, null));
                            return;
                        }
                        BusProvider.getBus().postOnMain(new FocusEvent(0, false, false));
                    }
                });
    }

    public static void switchFocusAttention(final boolean flag) {
        // The analytics event is traced before the request is sent, whether or not the toggle
        // later succeeds.
        AnalyticsUtils.traceEvent("focusmodel", flag ? "focusmodel_open" : "focusmodel_close");
        ToggleFocusAttentionRequest toggleFocusAttentionRequest = new ToggleFocusAttentionRequest(null);
        // The request parameter is the string "true" or "false".
        toggleFocusAttentionRequest.setParam(String.valueOf(flag));
        NetworkManager.getInstance()
                .toObservable(toggleFocusAttentionRequest)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response<ToggleFocusAttentionRequest.Result>>() {
                    @Override
                    public void accept(Response<ToggleFocusAttentionRequest.Result> response) throws Exception {
                        BusProvider.MainThreadBus bus;
                        FocusEvent reply;
                        if (response.isSuccess()) {
                            Logger.d("setFocusAttention invoke:" + response.getResult().value);
                            // On success the event reports the value the server returned, not the
                            // flag that was requested.
                            boolean value = TextUtils.equals(response.getResult().value, String.valueOf(true));
                            bus = BusProvider.getBus();
                            reply = new FocusEvent(1, true, value);
                        } else {
                            // On failure the message depends on the requested flag: the open
                            // failure text when enabling and the quit failure text when disabling.
                            String info = flag ? ResourceUtils.getString(R.string.open_focus_fail) : ResourceUtils.getString(R.string.quit_focus_fail);
                            bus = BusProvider.getBus();
                            reply = new FocusEvent(1, false, info);
                        }
                        bus.postOnMain(reply);
                    }
                });
    }
}
