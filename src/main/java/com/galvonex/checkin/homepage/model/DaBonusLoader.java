/*
 * Fetches the server's bonus activity and reports success or failure to a listener, racing the
 * network response against a 300 ms timeout posted on a main-looper handler. startLoadBonus resets
 * the shared state, sends the request and schedules message 1; whichever of onFail, handleResponse
 * or the timeout handler runs first sets requestDone, and the others then return early, so the
 * listener hears once per load. requestId holds the in-flight request id so the timeout can cancel
 * it, with "-1" meaning none. The parsed result stays in bonusBean for getBonusBean.
 */
package com.galvonex.checkin.homepage.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melvenix.android.util.ActivityUtils;
import com.galvonex.checkin.data.DABonusNetBean;
import com.galvonex.checkin.request.DAttendAdsRequest;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import org.json.JSONObject;

/**
 * 签到活动的简单Loader，得到服务器的签到活动后，在回调中传出
 */
public class DaBonusLoader {
    private Context mContext;
    /**
     * Reset to "-1" when a load starts and when a response or failure is handled.
     */
    private String requestId = "-1";
    private DABonusNetBean bonusBean;
    /**
     * Shared guard between the network callbacks and the timeout handler; whichever sets it first
     * is the only one that notifies the listener.
     */
    private boolean requestDone = false;

    DaBonusLoader(Context context) {
        mContext = context;
    }

    private void requestBonusActivity() {
        Logger.f("checkin", "签到活动 开始拉取活动");
        Response.ResponseCallback<JSONObject> callback = new Response.ResponseCallback<JSONObject>() {
            @Override
            protected boolean isCanceled() {
                // Each cancellation check drops the pending timeout, so after this runs only
                // onFail or handleResponse can finish the load.
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                // A finishing context reports the request as cancelled and clears requestId, but
                // does not notify the listener.
                boolean isDestory = ActivityUtils.isContextFinishing(mContext);
                if (isDestory) {
                    requestId = "-1";
                }
                return isDestory;
            }

            @Override
            protected void onFail(NetworkException exception) {
                if (requestDone) {
                    return;
                }
                // Set before notifying, so a timeout or a late success arriving afterwards returns
                // at its guard.
                requestDone = true;
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                requestId = "-1";
                Logger.f("checkin", "签到活动 拉取活动 失败");
                if (null != listener) {
                    listener.onResult(false);
                }
            }

            @Override
            protected void onSuccess(JSONObject data) {
                handleResponse(data);
            }

            protected void handleResponse(JSONObject data) {
                if (requestDone) {
                    return;
                }
                requestDone = true;
                if (mHandler.hasMessages(1)) {
                    mHandler.removeMessages(1);
                }
                requestId = "-1";
                Logger.f("checkin", "签到活动 拉取活动 成功");
                Gson gson = new Gson();
                boolean success = true;
                try {
                    // On a JsonSyntaxException bonusBean keeps its earlier value and the listener
                    // receives false.
                    bonusBean = gson.fromJson(data.toString(), DABonusNetBean.class);
                } catch (JsonSyntaxException e) {
                    success = false;
                    Logger.f("checkin", "签到活动 解析活动 失败");
                }
                if (null != listener) {
                    listener.onResult(success);
                }
            }

        };
        DAttendAdsRequest request = new DAttendAdsRequest(callback);
        // Stored so the timeout handler can cancel this request by id.
        requestId = NetworkManager.getInstance().sendRequest(request);
    }

    private BonusCallback listener;

    public void setBonusListener(BonusCallback listener) {
        this.listener = listener;
    }

    DABonusNetBean getBonusBean() {
        return bonusBean;
    }

    void startLoadBonus() {
        // Cleared for each load so that an earlier completion does not suppress this one.
        requestDone = false;
        requestId = "-1";
        requestBonusActivity();
        Message msg = new Message();
        msg.what = 1;
        // The request is sent before the timeout is posted; if nothing is handled within 300 ms,
        // the handler cancels the request and reports false.
        mHandler.sendMessageDelayed(msg, 300);
    }

    public interface BonusCallback {
        void onResult(boolean success);
    }

    /**
     * Bound to the main looper, so the timeout always runs on the UI thread whatever thread
     * started the load.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (null != msg && msg.what == 1) {
                if (requestDone) {
                    return;
                }
                requestDone = true;
                NetworkManager.getInstance().cancelRequest(requestId);
                if (null != listener) {
                    listener.onResult(false);
                }
            }
        }
    };
}
