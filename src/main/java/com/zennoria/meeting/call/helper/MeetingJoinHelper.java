/*
 * Drives the join-meeting flow. start() logs the media session in, and the nested
 * JoinRoomController reacts to the SDK's login, create-room and join-room events. After login the
 * SDK room join runs: joinRoom for the host, joinRoomWithoutCreating otherwise. The resulting room
 * event leads to a server notification through MeetingRequestApi, and a successful reply sets the
 * state to GONE and calls onJoinSuccess. Any failure reaches the caller through onJoinFailed, and
 * release() detaches the listener and mutes events that still arrive.
 */
package com.zennoria.meeting.call.helper;

import android.text.TextUtils;

import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.zennoria.meeting.call.control.MeetingEventAdapter;
import com.zennoria.meeting.call.request.JoinCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.sdk.basis.ChannelInfo;
import com.zennoria.meeting.sdk.basis.JoinParams;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;
import com.zennoria.meeting.sdk.basis.VideoConfig;

// 加入入会流程
public class MeetingJoinHelper {

    private static final String TAG = MeetingJoinHelper.class.getSimpleName();

    private String meetingId;
    private boolean isHost;
    private MeetingEventAdapter roomController;

    private MeetingDeviceControl mediaSession;
    private JoinParams mediaListener;
    private String pushUrl;

    private JoinCallback joinCallback;

    /**
     * Starts as GONE, so isActive() is false before start(). It is READY after start() and ING
     * while the caller holds the join back after room creation. It becomes GONE again when login
     * fails or the server confirms the join.
     */
    private HandleType state = HandleType.GONE;

    /**
     * Set by release(). Each room event checks it first, so events delivered after release change
     * nothing.
     */
    private boolean released = false;

    public void start(String meetingId, boolean isHost,
                      MeetingDeviceControl mediaSession,
                      JoinParams mediaListener,
                      VideoConfig videoConfig,
                      String pushUrl,
                      JoinCallback joinCallback) {
        this.meetingId = meetingId;
        this.isHost = isHost;
        this.mediaSession = mediaSession;
        this.mediaListener = mediaListener;
        this.pushUrl = pushUrl;
        this.joinCallback = joinCallback;

        // A new listener is made for each start(), and release() removes only the latest one.
        // Calling start() twice without release() therefore leaves the earlier listener
        // registered.
        roomController = new JoinRoomController(meetingId);
        state = HandleType.READY;
        CallHelper.getInstance().resetEngineFlags();
        // The listener is registered before login, so the onLogin event of this attempt cannot be
        // missed.
        CallHelper.getInstance().addListener(roomController);

        mediaSession.setVideoConfig(videoConfig);
        // The login call below casts mediaListener to ChannelInfo, so the JoinParams given to
        // start() must also be a ChannelInfo, or a ClassCastException is thrown.
        mediaSession.setFrameRate(25); // 帧率
        // 混流参数
        mediaSession.login((ChannelInfo) mediaListener);
    }

    /**
     * True from start() until the flow ends with GONE. ING keeps it true while shouldWaitForRoom()
     * holds the join back.
     */
    public boolean isActive() {
        return state == HandleType.ING || state == HandleType.READY;
    }

    // 通知服务器进入会议，并传递相关标识
    public void requestJoin(String meetingId, boolean mikeOpen, String password) {
        // Sends both the id given to start() and the meetingId argument. JoinRequestCallback
        // handles the reply, setting GONE and reporting success, or reporting the server's error
        // message.
        MeetingRequestApi.joinMeeting(this.meetingId, meetingId, mikeOpen, password, new JoinRequestCallback(true));
    }

    private void stopPush() {
        if (!TextUtils.isEmpty(pushUrl)) mediaSession.addPublishStreamUrl(pushUrl);
    }

    public void release() {
        // The flag is set before the listener is removed, so an event dispatched in between is
        // already ignored.
        released = true;
        CallHelper.getInstance().removeListener(roomController);
    }

    private class JoinRequestCallback extends ErrorToastCallback<JoinCtoModel> {
        public JoinRequestCallback(boolean autoDismissLoading) {
            super(autoDismissLoading);
        }

        @Override
        protected void onFail(NetworkException e) {
            super.onFail(e);
            joinCallback.onJoinFailed(e.getErrorMessage());
        }

        @Override
        protected void onSuccess(JoinCtoModel responseBody) {
            super.onSuccess(responseBody);
            state = HandleType.GONE;
            joinCallback.onJoinSuccess(responseBody);
        }
    }

    private class JoinRoomController extends MeetingEventAdapter {

        private JoinRoomController(String roomId) {
            super(roomId);
        }

        @Override
        public void onCreateRoom(boolean isSuccess, String errorInfo) {
            super.onCreateRoom(isSuccess, errorInfo);

            Logger.d(TAG, "onCreateRoom: ");

            if (released) return;

            // 创建房间成功或者失败了，停止推流
            stopPush();

            if (isSuccess) {

                // 成功了，通知服务器入会
                if (joinCallback.shouldWaitForRoom()) {
                    // When the caller asks to wait, the flow stays open in ING and no server call
                    // is made here.
                    state = HandleType.ING;
                } else {
                    MeetingRequestApi.notifyCreateRoom(meetingId, true, new JoinRequestCallback(true));
                }

            } else {
                // The server is told of the failed creation with a toast-only callback, and the
                // caller is told at once without waiting for that reply.
                MeetingRequestApi.notifyCreateRoom(meetingId, false, new ErrorToastCallback<Object>());

                joinCallback.onJoinFailed(errorInfo);
            }
        }

        @Override
        public void onJoinRoom(boolean isSuccess, String errorInfo) {
            super.onJoinRoom(isSuccess, errorInfo);

            if (released) return;

            // 加入房间成功或者失败了，停止推流
            stopPush();

            if (isSuccess) {

                // 成功了，通知服务器入会
                MeetingRequestApi.notifyJoinRoom(meetingId, true, new ErrorToastCallback<JoinCtoModel>(true) {

                    @Override
                    protected void onFail(NetworkException e) {
                        super.onFail(e);

                        joinCallback.onJoinFailed(e.getErrorMessage());
                    }

                    @Override
                    protected void onSuccess(JoinCtoModel responseBody) {
                        super.onSuccess(responseBody);

                        state = HandleType.GONE;
                        joinCallback.onJoinSuccess(responseBody);
                    }
                });

            } else {
                MeetingRequestApi.notifyJoinRoom(meetingId, false, new ErrorToastCallback<Object>(true));

                joinCallback.onJoinFailed(errorInfo);
            }
        }

        @Override
        public void onLogin(boolean isSuccess, String errorInfo) {
            super.onLogin(isSuccess, errorInfo);

            Logger.d(TAG, "onLogin: " + isSuccess);

            if (released) return;

            // A failed login neither publishes nor subscribes; it ends the flow with onJoinFailed.
            if (isSuccess) {
                Logger.d(TAG, "onLogin: " + mediaListener.toString());
                // 登录成功后才能发布或者订阅
                if (isHost) {
                    // 如果是主持人，发布流
                    mediaSession.setRole(1);
                    mediaSession.joinRoom(mediaListener);
                } else {
                    // 否则以配置的角色类型订阅
                    mediaSession.setRole(CallHelper.getInstance().getAudienceRoleType());
                    mediaSession.joinRoomWithoutCreating(mediaListener);
                }
            } else {
                state = HandleType.GONE;
                joinCallback.onJoinFailed(errorInfo);
            }
        }
    }

    public interface JoinCallback {

        // 房间创建成功后，是否先等待，不直接通知服务器入会
        boolean shouldWaitForRoom();

        // 通知服务器入会成功
        void onJoinSuccess(JoinCtoModel response);

        // 流程走不通，入会失败了
        void onJoinFailed(String errorMessage);

    }

    private enum HandleType {
        NONE, READY, ING, GONE
    }
}
