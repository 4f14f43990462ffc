/*
 * Watches phone calls and network connectivity during a meeting, and asks the server to rejoin
 * once the network returns or a reported call has ended. start() registers a PhoneStateListener
 * and a CONNECTIVITY_ACTION receiver. Their callbacks update localCalling, remoteCalling and
 * networkAvailable. scheduleRejoin() sends a request only while the network is up and neither
 * calling flag is set. Results go to RejoinCallback, whose isRejoinBlocked() can veto each
 * request. release() unregisters both sources and makes late callbacks no-ops.
 */
package com.zennoria.meeting.call.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.call.request.ReJoinCtoModel;

class RejoinMonitor {

    private static final String TAG = "f";

    protected interface RejoinCallback {

        void onRejoinSuccess(ReJoinCtoModel response);

        boolean isRejoinBlocked();

        void onRejoinFailed(NetworkException e);

        void onLocalCallingChanged(boolean isCalling);

        void onCallStateUpdated(int callState);

    }

    private boolean isHost;
    private String meetingId;
    private LocalDeviceHelper deviceHelper;
    private RejoinCallback callback;

    // 网络是否可用
    private boolean networkAvailable = true;
    // 本地是否在通话中
    private boolean localCalling = false;
    // 最后一次通话状态
    private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
    // 已向服务器上报本地通话中
    private boolean remoteCalling = false;

    /**
     * Set by release() and cleared by start(). requestRejoin and the phone listener check it
     * first.
     */
    private boolean released = false;

    private PhoneStateListener phoneListener;

    private NetworkReceiver networkReceiver;

    /**
     * Counts the requests in the current series. scheduleRejoin adds one before each request, and
     * onFail gives up once the count is 3 or more. From 0 this allows three requests. The initial
     * 1 allows two in the first series: 1→2 fails, 3 fails, then onRejoinFailed.
     */
    private int retryCount = 1;

    private void registerNetworkReceiver() {
        // Unregistering first keeps at most one receiver registered. A registration error is
        // printed and otherwise ignored, leaving networkAvailable at its last value.
        unregisterNetworkReceiver();
        networkReceiver = new NetworkReceiver();
        try {
            AppContextHolder.getApplication().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            try {
                AppContextHolder.getApplication().unregisterReceiver(networkReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Cleared in finally, so a failed unregister does not leave the old receiver to be
                // unregistered again.
                networkReceiver = null;
            }
        }
    }

    private void registerPhoneListener() {
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && phoneListener == null) {
            phoneListener = new PhoneCallListener();
            int callState = manager.getCallState();
            // The current state is seeded before listening, so a first callback that repeats this
            // state reports no change.
            localCalling = callState != TelephonyManager.CALL_STATE_IDLE;
            lastCallState = callState;
            manager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager manager = (TelephonyManager) AppContextHolder.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        if (manager != null && phoneListener != null) {
            manager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
            phoneListener = null;
        }
    }

    public void start(String meetingId, LocalDeviceHelper deviceHelper, RejoinCallback callback, boolean isHost) {
        this.meetingId = meetingId;
        this.deviceHelper = deviceHelper;
        this.callback = callback;
        this.isHost = isHost;
        released = false;

        // registerPhoneListener skips when a listener exists, so unregistering first lets it seed
        // the call state again.
        unregisterPhoneListener();
        registerPhoneListener();

        unregisterNetworkReceiver();
        registerNetworkReceiver();
    }

    public boolean isLocalCalling() {
        return localCalling;
    }

    /**
     * Clears the reported-calling flag and retries only when no local call is under way. During a
     * local call, remoteCalling stays set.
     */
    void onRemoteCallEnded() {
        if (!localCalling) {
            remoteCalling = false;
            scheduleRejoin();
        }
    }

    boolean isCalling() {
        return localCalling || remoteCalling;
    }

    void release() {
        unregisterNetworkReceiver();
        unregisterPhoneListener();
        localCalling = false;
        remoteCalling = false;
        released = true;
    }

    private void requestRejoin() {
        if (released) return;
        if (callback.isRejoinBlocked()) return;
        MeetingRequestApi.rejoin(meetingId, deviceHelper.isOpened(), deviceHelper.isDeviceOpen(), new ErrorToastCallback<ReJoinCtoModel>(true) {

            @Override
            protected void onFail(NetworkException e) {
                super.onFail(e);
                // A retry is chosen while the network is down, a local call is active, or fewer
                // than three attempts were made. scheduleRejoin then either sends again or, when
                // offline or calling, resets the count and waits for a later trigger.
                if (!networkAvailable || localCalling || retryCount < 3) {
                    scheduleRejoin();
                } else {
                    retryCount = 0;
                    callback.onRejoinFailed(e);
                }
            }

            @Override
            protected void onSuccess(ReJoinCtoModel responseBody) {
                super.onSuccess(responseBody);
                retryCount = 0;
                callback.onRejoinSuccess(responseBody);
            }

        });
    }

    private void scheduleRejoin() {
        // When no request can be sent, the count restarts at 0, so the next trigger begins a full
        // series of three.
        if (networkAvailable && !isCalling()) {
            retryCount++;
            requestRejoin();
        } else {
            retryCount = 0;
        }
    }

    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Logger.d(TAG, "onCallStateChanged: " + state + "|" + incomingNumber);
            if (released) return;
            boolean isCalling = state != TelephonyManager.CALL_STATE_IDLE;
            if (localCalling != isCalling) {
                localCalling = isCalling;
                // 非主持人进入通话时通知服务器
                if (localCalling && !isHost) {
                    MeetingRequestApi.notifyLocalCalling(meetingId, new ShareFileErrorCallback<String>() {
                        @Override
                        protected void onSuccess(String responseBody) {
                            super.onSuccess(responseBody);
                            // The flag is set only after the server accepts the report, so
                            // isCalling() keeps rejoin off until onRemoteCallEnded clears it.
                            remoteCalling = true;
                        }
                    });
                }
                RejoinMonitor.this.callback.onLocalCallingChanged(localCalling);
            }
            // Raw state changes, such as ringing to off-hook, are forwarded even when the calling
            // flag itself stays the same.
            if (lastCallState != state) {
                lastCallState = state;
                RejoinMonitor.this.callback.onCallStateUpdated(lastCallState);
            }
        }
    }

    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change from unavailable to available schedules a rejoin. Repeated available
            // broadcasts do nothing, since networkAvailable starts true.
            boolean available = ResourceUtils.NetworkUtils.isNetworkAvailable();
            Logger.d(TAG, "onReceive: " + available);
            if (available) {
                if (!networkAvailable) {
                    Logger.d(TAG, "onReceive: to available");
                    networkAvailable = true;
                    scheduleRejoin();
                }
            } else {
                networkAvailable = false;
            }
        }
    }

}
