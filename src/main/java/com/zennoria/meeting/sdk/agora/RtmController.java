/*
 * Runs the RTM messaging side of a meeting. init creates a client, and login signs in with the
 * stored user id and token. A successful login joins the channel set through setChannelId, and
 * setChannelId itself triggers a join once logged in, so the two may come in either order. Login
 * and join each retry on failure until their counter passes three, and each outcome is reported to
 * the bound ChatCallback. release resets all flags and counters, releases the channel at once and
 * hands the client to the shared single-thread executor; init calls it first, so a client can be
 * recreated.
 */
package com.zennoria.meeting.sdk.agora;

import android.content.Context;
import android.text.TextUtils;

import com.zennoria.meeting.sdk.basis.ChatCallback;

import io.agora.rtm.ErrorInfo;
import io.agora.rtm.ResultCallback;
import io.agora.rtm.RtmChannel;
import io.agora.rtm.RtmClient;

/**
 * 使用RTM来作为消息通道，
 * 登录->加入频道->消息的发送 此三个状态只要一个缺失，那么方法调用后不会抛出
 */
class RtmController implements ChatCallback.ChannelBindable {
    private static final String TAG = RtmController.class.getSimpleName();

    /**
     * uid and token are kept so that login retries reuse the same credentials.
     */
    private String uid;
    private String token;
    private String channelId;
    // rtm client
    private RtmClient rtmClient;
    // rtm channel handler
    private RtmChannelHandler channelHandler = new RtmChannelHandler();
    private RtmChannel rtmChannel;
    // 是否登录成功 这里为登录Rtm 非创建频道
    private boolean loggedIn;
    // 是否加入成功
    private boolean joinedChannel;
    // 是否已经释放
    private boolean released;
    // 登录失败次数 最多重试三次
    private int loginFailCount = 0;
    // 加入频道失败次数 重试次数
    private int joinFailCount = 0;
    private ChatCallback chatCallback;

    /**
     * 通知状态
     * @param fail 是否失败
     * @param status 状态内容
     */
    private void notifyStatus(boolean fail, String status){
        if(null != chatCallback) {
            chatCallback.onChatStatus(fail, status);
        }
    }

    // 登录rtm的回调
    private final ResultCallback<Void> loginCallback = new ResultCallback<Void>() {
        @Override
        public void onSuccess(Void responseInfo) {
            LogUtil.debugWithTag(TAG, "onSuccess: ");
            loggedIn = true;
            notifyStatus(false, "login success "+uid);
            joinRtmChannel();
        }

        @Override
        public void onFailure(ErrorInfo errorInfo) {
            LogUtil.debugWithTag(TAG, "onFailure: "+errorInfo.toString());
            loggedIn = false;
            loginFailCount++;
            notifyStatus(true, "login: Fail "+errorInfo.getErrorCode()+"_"+errorInfo.getErrorDescription()+
                    "_loginFailCount="+loginFailCount);
            // The count rises before this check, so failures 1 to 3 each retry and the fourth
            // stops: at most four login attempts in all, with no delay between them.
            if(loginFailCount <= 3) {// 最多重试三次
                loginRtm();
            }
        }
    };

    /**
     * 登录rtm
     */
    private void loginRtm(){
        // Does nothing after release or before init, which also stops any further retries once
        // release has run.
        if(null != rtmClient && !released) {
            rtmClient.login(token, uid, loginCallback);
        }
    }

    /**
     * 加入频道
     */
    private void joinRtmChannel(){
        // Returns quietly unless the controller is logged in, not yet joined, not released and
        // given a non-empty channel id; a later login success or setChannelId call starts the join
        // again.
        if(released || !loggedIn || joinedChannel || TextUtils.isEmpty(channelId)) {
            return;
        }
        // An existing channel object also blocks a second creation; a failed join clears it.
        if(null == rtmClient || null != rtmChannel) return;

        rtmChannel = rtmClient.createChannel(channelId, channelHandler);
        if(null == rtmChannel) {
            // 创建频道失败
            return;
        }
        // Captured so the failure handler below releases only this channel, not one created after
        // a release and re-init replaced the field.
        final RtmChannel channel = rtmChannel;
        LogUtil.debugWithTag(TAG, "checkAndJoinRtmChannel: rtm join");
        rtmChannel.join(new ResultCallback<Void>() {
            @Override
            public void onSuccess(Void responseInfo) {
                LogUtil.debugWithTag(TAG, "onSuccess: channel join success");
                notifyStatus(false, "join success "+channelId);
                joinedChannel = true;
            }

            @Override
            public void onFailure(ErrorInfo errorInfo) {
                LogUtil.debugWithTag(TAG, "onSuccess: channel join fail");
                joinedChannel = false;
                if(rtmChannel == channel) {
                    channel.release();
                    rtmChannel = null;
                }
                joinFailCount++;
                notifyStatus(true, "join: Fail "+errorInfo.getErrorCode()+"_"+errorInfo.getErrorDescription()+
                        "_joinFailCount="+joinFailCount);
                // Same limit as for login: up to four join attempts, and the counter is reset only
                // by release.
                if(joinFailCount<=3) {
                    // The failed channel was released above, so this retry creates a new one.
                    joinRtmChannel();
                }
            }
        });
    }

    /**
     * 设置要加入的频道id 当传入后 会直接尝试加入频道
     * @param channelId 频道id
     */
    void setChannelId(String channelId) {
        this.channelId = channelId;
        joinRtmChannel();
    }

    /**
     * 设置事件回调
     * @param callback 回调
     */
    @Override
    public void setChatCallback(ChatCallback callback) {
        channelHandler.setChatCallback(callback);
        chatCallback = callback;
    }

    /**
     * 登录rtm 用来获取消息的发送权限 当登录成功后会立即尝试加入到之前设定的频道
     * @param userId 用户id
     * @param rtmToken token
     */
    void login(String userId, String rtmToken) {
        uid = userId;
        token = rtmToken;
        loginRtm();
    }

    /**
     * 初始化
     * @param context 上下文
     * @param appId appId
     */
    void init(Context context, String appId) {
        try {// 释放旧的rtmClient后重新创建
            // release marks the controller as released, so the flag is cleared after it, before
            // the new client is created; if creation throws, rtmClient stays null and the error is
            // only reported.
            release();
            released = false;
            rtmClient = RtmClient.createInstance(context, appId, new RtmClientHandler());
        } catch (Exception e) {
            e.printStackTrace();
            notifyStatus(true, "init: Fail "+e.getMessage());
        }
    }

    /**
     * 释放资源
     */
    void release() {
        released = true;
        joinedChannel = false;
        loggedIn = false;
        loginFailCount = 0;
        joinFailCount = 0;
        LogUtil.debugWithTag(TAG, "release: 0");
        // The channel is released synchronously on the calling thread, before the client is handed
        // off.
        if(null != rtmChannel) {
            rtmChannel.release();
            rtmChannel = null;
        }
        LogUtil.debugWithTag(TAG, "release: 1");
        if(null != rtmClient) {
            LogUtil.debugWithTag(TAG, "release: " + Thread.currentThread().getName());
            // rtmClient在子线程中释放
            ExecutorHolder.getExecutorService().submit(new ReleaseClientTask(rtmClient));
            // Cleared at once, so later calls find no client while the old one is released on the
            // executor thread; successive releases run in order.
            rtmClient = null;
        }
        LogUtil.debugWithTag(TAG, "release: 2");
    }

    /**
     * 发送消息 频道已创建时才发送
     * @param msg 消息
     */
    void sendMessage(String msg) {
        // The channel field is set from creation, before the join confirms, so a send can be
        // attempted while the join is still pending; with no channel the message is skipped
        // without any status notice.
        if(null != rtmChannel) {
            LogUtil.debugWithTag(TAG, "sendMessage: "+msg);
            rtmChannel.sendMessage(rtmClient.createMessage(msg), new ResultCallback<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    LogUtil.debugWithTag(TAG, "sendMessage onSuccess: ");
                    notifyStatus(false, "sendMessage: Success ");
                }

                @Override
                public void onFailure(ErrorInfo errorInfo) {
                    LogUtil.debugWithTag(TAG, "sendMessage onFailure: ");
                    notifyStatus(true, "sendMessage: Fail "+errorInfo.getErrorCode()+"_"+errorInfo.getErrorDescription());
                }
            });
        }
    }

    /**
     * 释放任务
     */
    private static class ReleaseClientTask implements Runnable{
        private final RtmClient client;
        /**
         * Holds its own reference because the controller's field is nulled right after the task is
         * submitted.
         */
        public ReleaseClientTask(RtmClient client){
            this.client = client;
        }
        @Override
        public void run() {
            LogUtil.debugWithTag(TAG, "releaseRtmClient run: "+Thread.currentThread().getName());
            // Used to log how many milliseconds client.release() took.
            long start = System.currentTimeMillis();
            client.release();
            LogUtil.debugWithTag(TAG, "releaseRtmClient run: end "+(System.currentTimeMillis() - start));
        }
    }
}
