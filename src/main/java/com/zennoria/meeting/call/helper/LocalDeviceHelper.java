/*
 * Drives the local camera and microphone for one meeting and user, keeping the device controller,
 * the server and a listener in step. Open calls switch hardware on through MeetingDeviceControl
 * first, then report the state through MeetingRequestApi. When the user is not yet connected, a
 * link request comes before the open request. Every microphone state change goes through
 * updateMikeStatus to the DeviceChangedListener. While certain requests are in flight, two chained
 * timers step the mike through its opening states and, after 6 s, cancel the request and close the
 * mike; dispose stops them when a request ends.
 */
package com.zennoria.meeting.call.helper;

import static com.zennoria.meeting.call.helper.LocalDeviceHelper.DeviceStatus.CLOSED;
import static com.zennoria.meeting.call.helper.LocalDeviceHelper.DeviceStatus.OPENED;
import static com.zennoria.meeting.call.helper.LocalDeviceHelper.DeviceStatus.OPENING_HIDE;
import static com.zennoria.meeting.call.helper.LocalDeviceHelper.DeviceStatus.OPENING_SHOW;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.meeting.common.request.ShareFileErrorCallback;
import com.galvonex.networksdk.exception.CanceledException;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class LocalDeviceHelper {
    static final String TAG = "LocalDeviceHelper";

    MeetingDeviceControl deviceController;
    /**
     * Time in ms of the last successful apply to speak. A value of 0 means no application is
     * recorded, which is what hasApplied tests.
     */
    long lastApplyTime = 0;

    DeviceStatus deviceStatus = DeviceStatus.CLOSED;
    boolean cameraOpen = false;
    private boolean speakerphoneEnabled = true;//默认使用扬声器播放
    /**
     * While true, setSpeakerphoneEnabled ignores requests.
     */
    private boolean mikeLocked = false;
    /**
     * pendingConnect and linkPending both count as connected in isConnected and needsDeviceOpen.
     * Apart from their setters, only resetAllDevices clears them.
     */
    private boolean pendingConnect = false;
    private boolean linkPending = false;

    private DeviceChangedListener deviceListener;
    MeetingCtoModel meetingModel;

    /**
     * Id of the latest request sent. Each new request overwrites it, and the 6 s timeout cancels
     * whichever request it names at that moment.
     */
    private String requestId;
    /**
     * Holds whichever of the two chained timers is running, so dispose stops either one.
     */
    private Disposable timeoutDisposable;

    private String meetingId;
    private String uid;

    LocalDeviceHelper(String meetingId, String uid, MeetingDeviceControl deviceController, MeetingCtoModel meetingModel) {
        this.meetingId = meetingId;
        this.uid = uid;
        this.deviceController = deviceController;
        this.meetingModel = meetingModel;
    }

    /**
     * Logs every call but notifies the listener only on a real change, so setting the same state
     * twice is silent.
     */
    private void updateMikeStatus(DeviceStatus deviceStatus) {
        Logger.d(TAG, "updateMikeStatus: " + this.deviceStatus + "->" + deviceStatus);
        if (this.deviceStatus != deviceStatus) {
            this.deviceStatus = deviceStatus;
            if (deviceListener != null) {
                deviceListener.onStatusChanged(deviceStatus);
            }
        }
    }

    /**
     * Phone meetings skip the link request. There only a mike request is honoured: the mike is
     * opened locally and reported with updateDevice, and the camera flag is ignored. Otherwise a
     * link request is sent and, on success, chained into requestOpen with the same flags. On a
     * link error the timers stop and the mike is marked CLOSED.
     */
    private void actionToLink(final boolean camera, final boolean mike, final OpenDeviceListener listener) {
        Logger.d(TAG, "actionToLink: " + camera + "|" + mike);
        if (meetingModel.isPhoneMeeting()) {
            if (mike) {
                syncMikeStatus();
                updateDevice();
            }
        } else {
            requestId = MeetingRequestApi.requestLink(meetingId, new RequestCallback<String>() {
                @Override
                protected void onError(NetworkException error) {
                    super.onError(error);
                    dispose();
                    updateMikeStatus(CLOSED);
                }

                @Override
                public boolean isSilent(NetworkException error) {
                    // Code 6000004 goes to the caller's onErrorCode and is reported as silent,
                    // without reaching RequestCallback's toast.
                    if (error.getErrorCode() == 6000004) {
                        listener.onErrorCode(error.getErrorCode());
                        return true;
                    } else {
                        return super.isSilent(error);
                    }
                }

                protected void handleSuccess(String httpCode) {
                    // onSuccess is overridden to call handleSuccess, which keeps the base success
                    // handling before adding its own step.
                    super.onSuccess(httpCode);
                    requestOpen(camera, mike, listener);
                }

                @Override
                protected void onSuccess(String s) {
                    handleSuccess(s);
                }
            });
            // Starting the timers right after sending puts the mike in OPENING_HIDE. If nothing
            // ends them within 6 s, the pending request is cancelled and the mike closed.
            postReadyHttpConnect();
        }
    }

    /**
     * Opens the requested devices locally before asking the server, so openDevice carries the
     * resulting state. requestId now names this request, so a timeout cancels it rather than the
     * link request.
     */
    final void requestOpen(boolean camera, boolean mike, final OpenDeviceListener listener) {
        if (camera) {
            cameraOpen = realOpenCamera();
        }
        if (mike) {
            syncMikeStatus();
        }
        requestId = MeetingRequestApi.openDevice(meetingId, needsDeviceOpen(), cameraOpen, isDeviceOpen(), new RequestCallback<String>() {
            @Override
            public boolean isSilent(NetworkException error) {
                // Any error first switches every device off and clears both pending flags,
                // whatever the code.
                resetAllDevices();
                if (error.getErrorCode() == 6000004) {
                    listener.onErrorCode(error.getErrorCode());
                    return true;
                } else {
                    return super.isSilent(error);
                }
            }

            protected void handleSuccess(String httpCode) {
                super.onSuccess(httpCode);
                // Role 1 is set only while some device or pending flag still needs it. The
                // listener then receives the local camera and mike state.
                if (needsDeviceOpen()) {
                    Logger.d(TAG, "onSuccess: ROLE_TYPE_MASTER");
                    deviceController.setRole(1);
                }
                listener.onOpenResult(cameraOpen, isDeviceOpen());
                if (isDeviceOpen()) {
                    updateMikeStatus(OPENED);
                }
            }

            @Override
            protected void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Stopping the timers here keeps the timeout from cancelling a request that has
                // already ended.
                dispose();
            }
        });
    }

    private boolean realOpenCamera() {
        Logger.d(TAG, "realOpenCamera: ");
        // Short-circuits: if enabling fails, the camera is not unmuted and false is returned.
        return deviceController.enableCamera(true) && deviceController.muteCamera(false);
    }

    /**
     * Reports the camera flag and whether the mike is not CLOSED. Outside phone meetings, a
     * failure closes a mike still in an opening state; a success marks any non-CLOSED mike OPENED.
     */
    private void updateDevice() {
        Logger.d(TAG, "updateDevice: " + cameraOpen + "|" + deviceStatus);
        requestId = MeetingRequestApi.updateDevice(meetingId, uid, cameraOpen, isDeviceOpen(), new RequestCallback<String>() {
            @Override
            protected void onError(NetworkException error) {
                super.onError(error);
                if (meetingModel.isPhoneMeeting()) {
                    return;
                }
                if (deviceStatus == OPENING_HIDE || deviceStatus == OPENING_SHOW) {
                    Logger.d(TAG, "update device error,and mike set to closed");
                    justCloseMike();
                }
            }

            protected void handleSuccess(String httpCode) {
                super.onSuccess(httpCode);
                if (isDeviceOpen()) {
                    updateMikeStatus(OPENED);
                }
            }

            @Override
            protected void onSuccess(String s) {
                handleSuccess(s);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dispose();
            }
        });
    }

    /**
     * Timeline: at 0 ms the mike is OPENING_HIDE, at 500 ms OPENING_SHOW, and at 6000 ms the
     * request is cancelled. Any earlier timer is disposed first, so only one chain runs.
     */
    private void postReadyHttpConnect() {
        dispose();
        updateMikeStatus(OPENING_HIDE);
        timeoutDisposable = Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        Logger.d(TAG, "postReadyHttpConnect accept: ");
                        updateMikeStatus(OPENING_SHOW);
                        postHttpTimeOut();
                    }
                });
    }

    private void postHttpTimeOut() {
        // A total of 6 s after the start (500 + 5500 ms), the pending request is cancelled and the
        // mike is closed. The cancellation shows the timeout toast through RequestCallback.
        timeoutDisposable = Observable.timer(5500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        NetworkManager.getInstance().cancelRequest(requestId);
                        justCloseMike();
                        Logger.d(TAG, "postHttpTimeOut accept: ");
                    }
                });
    }

    private void syncMikeStatus() {
        // Enables, then unmutes, the mike. If both succeed, a phone meeting goes straight to
        // OPENED and other meetings wait in OPENING_HIDE for the server; any failure gives CLOSED.
        updateMikeStatus(deviceController.enableMike(true) && deviceController.muteMike(false) ?
                (meetingModel.isPhoneMeeting() ? OPENED : OPENING_HIDE) : CLOSED);
    }

    /**
     * OPENING_HIDE is entered on a local open or when the timers start, and OPENING_SHOW 500 ms
     * later. OPENED follows a server success, markOpened, or a local open in a phone meeting.
     */
    public enum DeviceStatus {
        CLOSED, OPENING_HIDE, OPENING_SHOW, OPENED
    }

    final void dispose() {
        if (timeoutDisposable != null) {
            timeoutDisposable.dispose();
            timeoutDisposable = null;
        }
    }

    public interface ApplyListener {
        void onApplyChange(boolean hasApply);
    }

    /**
     * Toggles the application: it cancels the application when one is recorded, and applies
     * otherwise. lastApplyTime and the listener change only on success, so a failed call leaves
     * the state as it was.
     */
    public void applyToSpeak(final ApplyListener listener) {
        if (hasApplied()) {
            MeetingRequestApi.cancelApply(meetingId, new ShareFileErrorCallback<String>() {
                protected void handleSuccess(String yzjReportCode) {
                    super.onSuccess(yzjReportCode);
                    lastApplyTime = 0;
                    listener.onApplyChange(false);
                }

                @Override
                protected void onSuccess(String s) {
                    handleSuccess(s);
                }
            });
        } else {
            MeetingRequestApi.apply(meetingId, new ShareFileErrorCallback<String>() {
                protected void handleSuccess(String yzjReportCode) {
                    super.onSuccess(yzjReportCode);
                    lastApplyTime = System.currentTimeMillis();
                    listener.onApplyChange(true);
                }

                @Override
                protected void onSuccess(String s) {
                    handleSuccess(s);
                }
            });
        }
    }

    public interface OpenDeviceListener extends ApplyListener {
        void onOpenResult(boolean cameraOpen, boolean mikeOpen);

        void onErrorCode(int httpCode);

        void onCameraResult(boolean success);
    }

    public interface DeviceChangedListener {
        void onStatusChanged(DeviceStatus status);

        void showToast(String message);
    }

    public void setDeviceChangedListener(DeviceChangedListener listener) {
        Logger.d(TAG, "setOnDeviceChangedListener: ");
        this.deviceListener = listener;
    }

    /**
     * Video meetings start with the camera, which also opens the mike when the user is not yet
     * connected. Other meetings open only the mike.
     */
    public void autoLink(OpenDeviceListener listener) {
        Logger.d(TAG, "autoLink: ");
        if (meetingModel.isContainVideo()) {
            openCamera(listener);
        } else {
            openMike(listener);
        }
    }

    /**
     * Clears only when the same instance is passed, so a replaced owner cannot remove a newer
     * listener.
     */
    public void cleanDeviceChangedListener(DeviceChangedListener listener) {
        Logger.d(TAG, "cleanDeviceChangedListener: start");
        if (deviceListener == listener) {
            Logger.d(TAG, "cleanDeviceChangedListener: success");
            deviceListener = null;
        }
    }

    /**
     * When connected, the camera result reaches the listener at once, before updateDevice's reply.
     * Otherwise linking opens the camera and mike together.
     */
    public void openCamera(OpenDeviceListener listener) {
        Logger.d(TAG, "openCamera: ");
        if (isConnected()) {
            cameraOpen = deviceController.enableCamera(true) && deviceController.muteCamera(false);
            updateDevice();
            listener.onCameraResult(cameraOpen);
        } else {
            actionToLink(true, true, listener);
        }
    }

    public boolean isCameraOpen() {
        return cameraOpen;
    }

    /**
     * Unlike isConnected, any non-CLOSED mike counts here. With only the mike in OPENING_SHOW,
     * this returns true while isConnected returns false.
     */
    public boolean needsDeviceOpen() {
        return deviceStatus != CLOSED || cameraOpen || pendingConnect || linkPending;
    }

    public boolean hasApplied() {
        return lastApplyTime > 0;
    }

    public void justCloseCamera() {
        Logger.d(TAG, "justCloseCamera: ");
        deviceController.muteCamera(true);
        deviceController.enableCamera(false);
        cameraOpen = false;
        // Checked after cameraOpen is cleared. When nothing else keeps the user connected, the
        // role falls back to the audience role.
        if (!isConnected()) {
            deviceController.setRole(CallHelper.getInstance().getAudienceRoleType());
        }
    }

    public void closeCamera() {
        Logger.d(TAG, "closeCamera: ");
        justCloseCamera();
        updateDevice();
    }

    public void closeMike() {
        Logger.d(TAG, "closeMike: ");
        justCloseMike();
        updateDevice();
    }

    public void justCloseMike() {
        Logger.d(TAG, "justCloseMike: ");
        deviceController.muteMike(true);
        deviceController.enableMike(false);
        updateMikeStatus(CLOSED);
        if (!isConnected()) {
            deviceController.setRole(CallHelper.getInstance().getAudienceRoleType());
        }
    }

    /**
     * Unlike the single close methods, this sets the audience role unconditionally and clears both
     * pending flags.
     */
    public void resetAllDevices() {
        Logger.d(TAG, "down: ");
        deviceController.muteCamera(true);
        deviceController.enableCamera(false);
        deviceController.muteMike(true);
        deviceController.enableMike(false);

        cameraOpen = false;
        updateMikeStatus(CLOSED);
        linkPending = false;
        pendingConnect = false;
        deviceController.setRole(CallHelper.getInstance().getAudienceRoleType());
    }

    public void openMike(OpenDeviceListener listener) {
        Logger.d(TAG, "openMike: ");
        if (isConnected()) {
            syncMikeStatus();
            // postReadyHttpConnect puts the mike back to OPENING_HIDE even when syncMikeStatus
            // gave OPENED. It stays there until updateDevice succeeds or the timeout closes it.
            if (isDeviceOpen()) {
                postReadyHttpConnect();
            }
            updateDevice();
        } else {
            actionToLink(false, true, listener);
        }
    }

    public void openCameraAndMike(OpenDeviceListener listener) {
        Logger.d(TAG, "openCameraAndMike: ");
        if (isConnected()) {
            syncMikeStatus();
            cameraOpen = realOpenCamera();
            if (isDeviceOpen()) {
                postReadyHttpConnect();
            }
            updateDevice();
            // The listener gets the local state at once, without waiting for updateDevice's reply.
            listener.onOpenResult(cameraOpen, isDeviceOpen());
        } else {
            actionToLink(true, true, listener);
        }
    }

    public boolean isConnected() {
        return deviceStatus == OPENED || cameraOpen || pendingConnect || linkPending;
    }

    public boolean isSpeakerphoneEnabled() {
        return speakerphoneEnabled;
    }

    public void setSpeakerphoneEnabled(boolean enable) {
        Logger.d(TAG, "setEnableSpeakerphone: " + enable);
        // The flag changes only when the controller reports success.
        if (mikeLocked)
            return;
        if (deviceController.enableSpeakerphone(enable)) {
            speakerphoneEnabled = enable;
        }
    }

    public void setSpeakerphoneFlag(boolean speakerphoneEnabled) {
        this.speakerphoneEnabled = speakerphoneEnabled;
    }

    public boolean isMikeLocked() {
        return mikeLocked;
    }

    public void setMikeLocked(boolean mikeLocked) {
        this.mikeLocked = mikeLocked;
    }

    public void setPendingConnect(boolean pendingConnect) {
        this.pendingConnect = pendingConnect;
    }

    public boolean isPendingConnect() {
        return pendingConnect;
    }

    /**
     * Only phone meetings mark the link pending and set role 1. The apply time is cleared in every
     * case, and the result says whether the mike or camera is now on.
     */
    public boolean handleNetworkRecovery(boolean isPhoneMeeting) {
        if (isPhoneMeeting) {
            linkPending = true;
            deviceController.setRole(1);
            // For example, an application made 45 s ago gives 45000 ≤ 60000, so the mike is
            // reopened (plus the camera in live meetings) and reported. With no application,
            // lastApplyTime is 0 and the difference is far above 60000.
            if (System.currentTimeMillis() - lastApplyTime <= 60000) {
                syncMikeStatus();
                if (meetingModel.isLiveMeeting()) {
                    cameraOpen = realOpenCamera();
                }
                postReadyHttpConnect();
                updateDevice();
            }
        }
        resetApplyTime();
        return isDeviceOpen() || cameraOpen;
    }

    public boolean isDeviceOpen() {
        return deviceStatus != CLOSED;
    }

    public boolean isOpened() {
        return deviceStatus == OPENED;
    }

    public boolean isOpening() {
        return deviceStatus == OPENING_HIDE || deviceStatus == OPENING_SHOW;
    }

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void markOpened() {
        updateMikeStatus(OPENED);
    }

    public void setCameraOpen(boolean cameraOpen) {
        this.cameraOpen = cameraOpen;
    }

    public boolean isLinkPending() {
        return linkPending;
    }

    public void setLinkPending(boolean linkPending) {
        this.linkPending = linkPending;
        if (linkPending) {//清除已经申请状态
            resetApplyTime();
        }
    }

    public void resetApplyTime() {
        lastApplyTime = 0;
    }

    /**
     * Switches hardware off without changing cameraOpen or deviceStatus, so resume can restore the
     * same devices.
     */
    public void pause() {
        Logger.d(TAG, "pause: ");
        if (meetingModel.isContainVideo()) {
            deviceController.enableCamera(false);
            deviceController.muteCamera(true);
        }
        deviceController.enableMike(false);
        deviceController.muteMike(true);
    }

    /**
     * Only stops the timers; devices and the listener are left as they are.
     */
    public void release() {
        dispose();
    }

    /**
     * Restores the camera only if it was open and the meeting has video, and restores the mike if
     * its state is not CLOSED.
     */
    public void resume() {
        Logger.d(TAG, "resume: ");
        if (cameraOpen && meetingModel.isContainVideo()) {
            deviceController.enableCamera(true);
            deviceController.muteCamera(false);
        }
        if (isDeviceOpen()) {
            deviceController.enableMike(true);
            deviceController.muteMike(false);
        }
    }

    /**
     * With a DeviceChangedListener set, every error is shown through it and reported as silent. A
     * cancellation, such as the one the 6 s timeout makes, shows the mike-timeout string; other
     * errors show the server's message. Without a listener, ErrorToastCallback decides.
     */
    class RequestCallback<T> extends ErrorToastCallback<T> {
        @Override
        public boolean isSilent(NetworkException error) {
            if (deviceListener != null) {
                if (error instanceof CanceledException) {
                    deviceListener.showToast(ResourceUtils.getString(R.string.meeting_toast_open_mike_timeout));
                } else {
                    deviceListener.showToast(error.getErrorMessage());
                }
                return true;
            } else {
                return super.isSilent(error);
            }
        }
    }
}
