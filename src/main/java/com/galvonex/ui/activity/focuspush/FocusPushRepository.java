/*
 * Sends the focus push (do not disturb) requests through the shared NetworkManager queue and turns
 * each reply into one FocusPushCallback call with a success flag. State requests read and switch
 * the mode; attribute requests get or set one named setting. exitFocusPush and loadInitialSettings
 * also write the results into FocusPushUtils' local store; switchState and setAttr only report
 * back, so their callers decide what to save.
 */
package com.galvonex.ui.activity.focuspush;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ToastUtils2;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.ui.activity.focuspush.request.GetPushFocusAttrRequest;
import com.galvonex.ui.activity.focuspush.request.GetPushFocusStateRequest;
import com.galvonex.ui.activity.focuspush.request.SetPushFocusAttrRequest;
import com.galvonex.ui.activity.focuspush.request.SwitchPushFocusStateRequest;

/**
 * 专注推送（免打扰）的服务端读写：状态的获取与切换，属性（会议时长、工作日、时区）的获取与设置。
 */
public class FocusPushRepository {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final FocusPushRepository INSTANCE = new FocusPushRepository();

    public interface FocusPushCallback {
        void onResult(boolean success, BaseFocusPushInfo data, NetworkException exception);
    }

    public static FocusPushRepository getInstance() {
        return INSTANCE;
    }

    public boolean isFocusPushActive() {
        // Reads only the locally stored state, so it reflects the last state saved, not the
        // server's current one.
        return FocusPushUtils.isMeetingMode() || FocusPushUtils.isOffWorkMode();
    }

    public void fetchState(FocusPushCallback callback) {
        NetworkManager.getInstance().enqueue(new GetPushFocusStateRequest(wrap(callback)));
    }

    /**
     * Ends the focus mode. Success requires the server to echo state "none": only then is the
     * local state cleared, false broadcast and onExited run (when given). Another state shows a
     * generic toast. A failure without an error object is silent.
     */
    public void exitFocusPush(final Runnable onExited) {
        switchState("none", new FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo response, NetworkException error) {
                if (success && response != null) {
                    if (TextUtils.equals("none", response.getState())) {
                        // Writes state "none" and time 0, so afterwards getStoredFocusTime returns
                        // "" and both mode checks return false.
                        FocusPushUtils.resetFocusState();
                        FocusPushUtils.broadcastFocusState(false);
                        if (onExited != null) {
                            onExited.run();
                        }
                    } else {
                        ToastUtils2.showToastRes(MelvenixApplication.getContext(), R.string.ext_270);
                    }
                } else if (error != null) {
                    ToastUtils2.showToastText(MelvenixApplication.getContext(), error.getErrorMessage());
                }
            }
        });
    }

    public void switchState(String state, FocusPushCallback callback) {
        // The callback is wrapped before the request is built; a null callback is allowed and the
        // reply is then dropped.
        SwitchPushFocusStateRequest request = new SwitchPushFocusStateRequest(wrap(callback));
        request.setState(state);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Only loadInitialSettings calls this; name is the attribute type sent to the server.
     */
    private void getAttr(String name, FocusPushCallback callback) {
        GetPushFocusAttrRequest request = new GetPushFocusAttrRequest(wrap(callback));
        request.setType(name);
        NetworkManager.getInstance().enqueue(request);
    }

    public void setAttr(String name, String value, FocusPushCallback callback) {
        SetPushFocusAttrRequest request = new SetPushFocusAttrRequest(wrap(callback));
        request.setTypeAndValue(name, value);
        NetworkManager.getInstance().enqueue(request);
    }

    /** 从服务端取会议时长、工作日与时区，存到本地。 */
    public void loadInitialSettings() {
        // One callback serves all three requests and picks where to store each reply by its type
        // field, so the replies may arrive in any order. A failure, a missing body or an empty
        // value leaves the stored setting unchanged.
        FocusPushCallback store = new FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo data, NetworkException exception) {
                if (!success || data == null || TextUtils.isEmpty(data.getValue())) {
                    return;
                }
                if (TextUtils.equals(data.getType(), "meeting_duration")) {
                    FocusPushUtils.saveMeetingDuration(data.getValue());
                } else if (TextUtils.equals(data.getType(), "working_day")) {
                    FocusPushUtils.saveWorkDays(data.getValue());
                } else if (TextUtils.equals(data.getType(), "timezone")) {
                    FocusPushUtils.saveTimezone(data.getValue());
                }
            }
        };
        getAttr("meeting_duration", store);
        getAttr("working_day", store);
        getAttr("timezone", store);
    }

    /**
     * Maps onSuccess to (true, result, null) and onFail to (false, null, error); a null callback
     * turns both into no-ops.
     */
    private static Response.ResponseCallback<BaseFocusPushInfo> wrap(final FocusPushCallback callback) {
        return new Response.ResponseCallback<BaseFocusPushInfo>() {
            @Override
            protected void onSuccess(BaseFocusPushInfo result) {
                if (callback != null) {
                    callback.onResult(true, result, null);
                }
            }

            @Override
            protected void onFail(NetworkException error) {
                if (callback != null) {
                    callback.onResult(false, null, error);
                }
            }
        };
    }
}
