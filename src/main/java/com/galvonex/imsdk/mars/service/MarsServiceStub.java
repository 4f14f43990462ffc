/*
 * Connects the Mars networking stack to the MarsService IPC interface. submitRequest turns a
 * Bundle into a StnLogic.Task and stores a PendingTask under its id. Mars then calls req2Buf for
 * the request bytes and buf2Resp and onTaskEnd for the results, which reach the remote
 * MarsTaskCallback only when the request carried no req2buf string. The first connect initializes
 * Mars once, and a command id 11 request before it supplies the user fields. Pushes enter onPush,
 * which acks directPush messages, drops msgChg updates already superseded in messageChangeBuffer,
 * and hands the rest to the single registered push filter.
 */
package com.galvonex.imsdk.mars.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import com.tencent.mars.BaseEvent;
import com.tencent.mars.Mars;
import com.tencent.mars.app.AppLogic;
import com.tencent.mars.sdt.SdtLogic;
import com.tencent.mars.stn.StnLogic;
import com.galvonex.imsdk.core.SyncEngine;
import com.galvonex.imsdk.entity.MessageChangeInfo;
import com.galvonex.imsdk.mars.remote.MarsTaskCallback;
import com.galvonex.imsdk.mars.remote.MarsPushMessageFilter;
import com.galvonex.imsdk.mars.remote.MarsService;
import com.galvonex.imsdk.mars.remote.MarsSessionCallback;
import com.galvonex.imsdk.util.IMExecutors;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.networksdk.NetworkConfig;
import com.galvonex.networksdk.okhttp.OkHttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实现Mars的所有回调接口，
 *    1.AppLogic.ICallBack
 *    2.SdtLogic.ICallBack
 *    3.StnLogic.ICallBack
 * 并实现AIDL的接口MarsService。
 * 以{@link StnLogic.ICallBack#onPush(int, byte[])}为分水岭，
 * 前面的偏向底层消息的处理，后面的偏向上层消息的处理，
 * 例如: 底层消息发送{@link StnLogic.ICallBack#req2Buf(int, Object, ByteArrayOutputStream, int[], int)}，接收{@link StnLogic.ICallBack#buf2Resp(int, Object, byte[], int[], int)}
 *      上层消息过滤{@link StnLogic.ICallBack#onPush(int, byte[])}
 */
public class MarsServiceStub extends MarsService.MarsServiceStub implements AppLogic.ICallBack, SdtLogic.ICallBack, StnLogic.ICallBack {

    /**
     * Both values are computed once at class load and go into deviceInfo, which getDeviceType
     * returns to Mars; DEVICE_TYPE is not final, so a change only reaches DeviceInfo objects
     * created afterwards.
     */
    public static final String DEVICE_NAME = Build.MANUFACTURER + "-" + Build.MODEL;
    public static String DEVICE_TYPE = "android-" + Build.VERSION.SDK_INT;
    /**
     * 内部类，用于上层标记发送请求，包含发送命令ID，请求回调和请求字符串
     */
    public class PendingTask {
        public int cmdId;
        public MarsTaskCallback callback;
        /**
         * A non-empty requestBuffer marks a task built inside this process: req2Buf writes the
         * string itself and buf2Resp skips the callback. A null or empty value means the bytes
         * come from callback.getRequestBytes().
         */
        public String requestBuffer;

        public PendingTask(int cmdId, MarsTaskCallback callback, String requestBuffer) {
            this.cmdId = cmdId;
            this.callback = callback;
            this.requestBuffer = requestBuffer;
        }
    }
    /**
     * 存储当前挂起的请求，key: taskId, value: {@link PendingTask}
     */
    private static Map<Integer, PendingTask> pendingTasks = new ConcurrentHashMap<>();
    /**
     * 初始化标记，防止重复初始化Mars
     */
    private boolean marsInitialized = false;
    /**
     * Account信息
     */
    private AppLogic.AccountInfo accountInfo = new AppLogic.AccountInfo();
    /**
     * Device信息
     */
    private AppLogic.DeviceInfo deviceInfo = new AppLogic.DeviceInfo(DEVICE_NAME, DEVICE_TYPE);
    /**
     * 消息推送过滤器
     */
    private ConcurrentLinkedQueue<MarsPushMessageFilter> pushListeners = new ConcurrentLinkedQueue<>();
    /**
     * 客户端标识
     */
    private int clientVersion = 200;

    /**
     * 客户端上下文
     */
    private Context context;

    /**
     * Set by registerSessionCallback and null until then; each use checks for null, so earlier
     * calls return null or 0 instead of calling out.
     */
    private MarsSessionCallback remoteCallback;
    private ExtraCmdHandler extraCmdHandler;
    /**
     * eId, deviceId and userId are written only by a command id 11 request in submitRequest;
     * connect passes them to the log manager and reportConnectInfo needs deviceId, and all stay
     * null until that request arrives.
     */
    private String eId;
    private String deviceId;
    private String userId;
    /**
     * 对msgChg消息进行缓存
     */
    private List<MessageChangeInfo> messageChangeBuffer = new ArrayList<>();

    /**
     * The context is kept for getAppFilePath and sendRestartBroadcast, both of which return early
     * when it is null.
     */
    public MarsServiceStub(Context context) {

        this.context = context;
        extraCmdHandler = new ExtraCmdHandler();
    }

    /**
     * Reads needAck from the object passed in, which onPush supplies as the whole parsed push;
     * null input or a false or absent needAck gives null, so no ack goes out. Example:
     * {type:"x",level:2,seq:57,needAck:true} yields
     * {cmd:"directPush",type:"ack",bizType:"x",level:2,endSeqId:57}.
     */
    private JSONObject buildAckJson(JSONObject msgChgJSONObj) {
        if (msgChgJSONObj == null) {
            return null;
        }
        boolean needAck = msgChgJSONObj.optBoolean("needAck");
        if (!needAck) {
            return null;
        }
        // 发送回执
        JSONObject ackJSONObj = new JSONObject();
        try {
            ackJSONObj.put("cmd", "directPush");
            ackJSONObj.put("type", "ack");
            ackJSONObj.put("bizType", msgChgJSONObj.optString("type"));
            ackJSONObj.put("level", msgChgJSONObj.optInt("level"));
            ackJSONObj.put("endSeqId", msgChgJSONObj.optInt("seq"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ackJSONObj;
    }

    /**
     * Returns the remote session token, or null when no callback is registered or the IPC call
     * throws.
     */
    private String getRemoteUserId() {
        if (remoteCallback == null) {
            return null;
        }
        try {
            return remoteCallback.getSessionToken();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Only directPush pushes that ask for an ack get one; every other push returns before anything
     * is sent, and the ack is built before any msgChg detail is inspected.
     */
    private void handleDirectPush(JSONObject msgChgJSONObj, String cmd, String type, MessageChangeInfo msgChangeInfo) {
        if (!"directPush".equals(cmd)) {
            return;
        }
        JSONObject ackJSONObj = buildAckJson(msgChgJSONObj);
        if (ackJSONObj == null) {
            //未进行任何处理，直接返回，不发回执
            return;
        }
        if ("msgChg".equals(type)) {
            if (msgChangeInfo != null && "quickExpr".equals(msgChangeInfo.dataKey) && msgChangeInfo.quickExpr != null) {
                if ("add".equals(msgChangeInfo.quickExpr.action)) {
                    // The ext flag for getSessionInfo comes from whether groupId ends with "_ext";
                    // because both remote lookups return null on failure and equals(null) is
                    // false, a failed lookup just leaves extParam out.
                    if (msgChangeInfo.groupId != null && msgChangeInfo.senderId != null && msgChangeInfo.groupId.equals(getRemoteUserId())
                            && msgChangeInfo.senderId.equals(getGroupIdForExt(msgChangeInfo.groupId.endsWith("_ext")))) {
                        // readExprGroupId is added only when the reaction's personId differs from
                        // the sender, that is, when another person reacted.
                        if (!msgChangeInfo.senderId.equals(msgChangeInfo.quickExpr.personId)) {
                            // 非自己发的消息，把群id放到extParam参数透出去
                            try {
                                JSONObject extParamJSONObj = new JSONObject();
                                extParamJSONObj.put("readExprGroupId", msgChangeInfo.groupId);
                                ackJSONObj.put("extParam", extParamJSONObj);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

        }
        // The ack goes out whether or not extParam was attached.
        sendDirectRequest(ackJSONObj.toString());
    }

    /**
     * 通过长连接发送回执
     */
    private void sendDirectRequest(String ackBuffer) {
        // The ack becomes a command id 2 request forced onto the long link, with req2buf set and
        // no callback, so req2Buf writes the string directly and neither buf2Resp nor onTaskEnd
        // report anything back.
        Bundle options = new Bundle();
        options.putInt("cmd_id", 2);
        options.putInt("channel_select", StnLogic.Task.ELong);
        options.putString("req2buf", ackBuffer);
        try {
            this.submitRequest(null, options);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 预处理消息变化。
     *
     * @return 返回true表示需要转发到session层进一步处理；
     * false表示忽略当前消息
     */
    private boolean preProcessMsgChange(final MessageChangeInfo msgChgJSONObj) {
        // 针对quickExpr做去重，缓存里已有更新的同一表情变化时，忽略当前消息
        boolean shouldConsume = false;
        // A true result means forward and false means drop, the reverse of onPush's shouldConsume.
        // A quickExpr change without a quickExpr body is dropped and not buffered. A change with
        // an empty dataKey keeps false, so it is dropped but still buffered.
        if ("quickExpr".equals(msgChgJSONObj.dataKey)) {
            // quickExpr内容为空，不做处理
            if (msgChgJSONObj.quickExpr == null) {
                Logger.info("yzj-im", "MarsServiceStub preProcessMsgChg, return 3");
                return false;
            }
            // 在当前缓存里面查找比当前quickExpr消息更新的消息，有则丢弃
            MessageChangeInfo msgChgJSONObjNew = IMExecutors.findLast(messageChangeBuffer, new IMExecutors.Matcher2() {
                @Override
                public boolean matches(Object item) {
                    // The time check is strict, so a buffered entry with the same msgChgTime does
                    // not suppress the current one and an exact repeat is forwarded again.
                    MessageChangeInfo mc = (MessageChangeInfo) item;
                    // 1) 对应msgId相等
                    // 2) 对应的dataKey相等
                    // 3) dataKey里面的quickExpr对应的expr相等
                    // 4) dataKey里面的quickExpr对应的personId相等
                    return mc != null && mc.msgChgTime > msgChgJSONObj.msgChgTime
                            && TextUtils.equals(mc.msgId, msgChgJSONObj.msgId)
                            && "quickExpr".equals(mc.dataKey)
                            && mc.quickExpr != null
                            && TextUtils.equals(mc.quickExpr.expr, msgChgJSONObj.quickExpr.expr)
                            && TextUtils.equals(mc.quickExpr.personId, msgChgJSONObj.quickExpr.personId);
                }
            });
            // Only whether a newer match exists matters. Example: the buffer holds msgId m1, expr
            // e, personId p at time 200. A change for m1/e/p at 150 finds it and is dropped, while
            // one at 250 finds nothing and is forwarded.
            shouldConsume = msgChgJSONObjNew == null;
        } else if (!TextUtils.isEmpty(msgChgJSONObj.dataKey)) {
            // Any other dataKey matches on msgId and dataKey alone; a buffered m1/"read" at 200
            // suppresses an m1/"read" at 150.
            MessageChangeInfo msgChgJSONObjNew = IMExecutors.findLast(messageChangeBuffer, new IMExecutors.Matcher2() {
                @Override
                public boolean matches(Object item) {
                    MessageChangeInfo mc = (MessageChangeInfo) item;
                    // 针对相同的msgId和相同的dataKey值，如果有更新时间相对较新的，就忽略当前消息
                    return mc != null && mc.msgChgTime > msgChgJSONObj.msgChgTime
                            && TextUtils.equals(mc.msgId, msgChgJSONObj.msgId)
                            && TextUtils.equals(mc.dataKey, msgChgJSONObj.dataKey);
                }
            });
            // 在当前缓存里面查找比当前消息更新的消息，有则忽略当前消息
            // 没有的话，仍然可以继续后面的处理流程
            shouldConsume = msgChgJSONObjNew == null;
        }
        // 对当前消息进行缓存
        messageChangeBuffer.add(msgChgJSONObj);
        // The current change is appended after the lookup, so it never matches itself, and later,
        // older changes for the same key are compared against it.
        Logger.info("yzj-im", "MarsServiceStub preProcessMsgChg done, msgChgJSONObj = " + msgChgJSONObj.toString()
                + ", shouldConsume = " + shouldConsume + ", messageChangeBuffer.size = " + messageChangeBuffer.size());
        return shouldConsume;
    }

    /**
     * Sends an explicit broadcast to DummyBroadcastReceiver with extra code 2; onPush triggers it
     * when the push filter's IPC call fails for certain commands.
     */
    private void sendRestartBroadcast() {
        if (context == null) {
            return;
        }

        Intent intent = new Intent(context, DummyBroadcastReceiver.class);
        intent.putExtra("code", 2);
        context.sendBroadcast(intent);
    }

    private void handleRemoteError() {
    }

    /**
     * 初始化Mars
     */
    private void initMars(String longLinkHost, int longLinkPort, int shortLinkPort) {
        // Addresses are set before Mars.onCreate starts the stack; afterwards foreground is
        // signalled and a long-link connect is requested.
        StnLogic.setLonglinkSvrAddr(longLinkHost, new int[]{longLinkPort});
        StnLogic.setShortlinkSvrAddr(shortLinkPort);
        //Client的辨识号
        StnLogic.setClientVersion(1);
        Mars.onCreate(true);
        //让底层认为前台活跃
        BaseEvent.onForeground(true);
        //如果长连接没有连接上，让底层重新连接
        StnLogic.makesureLongLinkConnected();
    }

    /**
     * Returns the remote session info for the ext or plain variant, or null with no callback or on
     * IPC failure; handleDirectPush compares the sender id against it.
     */
    private String getGroupIdForExt(boolean isExt){
        if (remoteCallback == null) {
            return null;
        }
        try {
            return remoteCallback.getSessionInfo(isExt);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }
    @Override
    public int submitRequest(MarsTaskCallback callback, Bundle options) throws RemoteException {
        // A missing cmd_id reads as -1, which leaves the Task's own cmdID in place. Ids 11 and 10
        // are intercepted, start no task and return -1.
        final int commandId = options.getInt("cmd_id", -1);
        // 仅记录用户信息，不发起任务
        if (commandId == 11) {
            userId = options.getString("userId");
            eId = options.getString("eId");
            deviceId = options.getString("deviceId");
            return -1;
        }
        if (commandId == 10) {
            extraCmdHandler.handle(callback, options);
            return -1;
        }
        // The Task starts with placeholder constructor values that the bundle's host, cgi_path,
        // channel, cmd_id, timeout and retry settings overwrite below.
        StnLogic.Task task = new StnLogic.Task(1, 0, "", null);
        String shortLinkHost = options.getString("host");
        String cgiPath = options.getString("cgi_path");
        task.shortLinkHostList = new ArrayList<>();
        task.shortLinkHostList.add(shortLinkHost);
        task.cgi = cgiPath;
        // An explicit channel_select wins. Otherwise short_support defaults to true and
        // long_support to false: an empty bundle selects EShort, both true select EShort|ELong,
        // and both false keep the Task's own default.
        int _channelSelect = options.getInt("channel_select", -1);
        if (_channelSelect != -1) {
            task.channelSelect = _channelSelect;
        } else {
            boolean shortSupport = options.getBoolean("short_support", true);
            boolean longSupport = options.getBoolean("long_support", false);

            if (shortSupport && longSupport) {
                task.channelSelect = StnLogic.Task.EShort | StnLogic.Task.ELong;
            } else if (shortSupport) {
                task.channelSelect = StnLogic.Task.EShort;
            } else if (longSupport) {
                task.channelSelect = StnLogic.Task.ELong;
            }
        }
        //指定命令号
        if (commandId != -1) {
            task.cmdID = commandId;
        }
        String req2buf = options.getString("req2buf", null);
        // The entry is stored before StnLogic.startTask so that req2Buf can find it for this id;
        // onTaskEnd or cancel removes it, as does buf2Resp when the callback's IPC fails.
        pendingTasks.put(task.taskID, new PendingTask(commandId, callback, req2buf));
        //如果只是发送数据不接收数据
        task.sendOnly = options.getBoolean("send_only", false);
        //任务超时
        task.totalTimeout = options.getInt("totalTimeout", 0);

        //重试次数
        task.retryCount = options.getInt("retryCount", -1);
        task.limitFlow = false;
        task.limitFrequency = false;
        // The caller learns the task id before StnLogic.startTask runs.
        if (callback != null) {
            callback.startTask(task.taskID);
        }
        StnLogic.startTask(task);
        StnLogic.hasTask(task.taskID);
        // The returned id is the key cancel takes to stop the task.
        return task.taskID;
    }

    @Override
    public void registerPushFilter(MarsPushMessageFilter filter) throws RemoteException {
        // Clearing first keeps only the most recently registered filter, so onPush calls at most
        // one filter.
        pushListeners.clear();
        pushListeners.add(filter);
    }

    @Override
    public void registerSessionCallback(MarsSessionCallback cb) {
        // Replaces any earlier callback; later token, session-info and state calls go to the new
        // one.
        this.remoteCallback = cb;
    }

    @Override
    public void connect(String secureId, String openToken, String aId, String pId, String host, int jlPort, int jsPort, String longLinkIp) throws RemoteException {
        // Mars is initialized only on the first connect; later calls keep the first host and ports
        // and only refresh tokens and reopen the session.
        if (!marsInitialized) {
            initMars(host, jlPort, jsPort);
            marsInitialized = true;
        }
        // The open token and aId go into the shared NetworkConfig as well as into Mars parameters
        // 3 and 4 below.
        NetworkConfig.getInstance().setOpenToken(openToken);
        NetworkConfig.getInstance().setUserAgent(aId);
        XlogManager.getInstance().updateUserInfo(userId, eId, deviceId);
        StnLogic.setParameter(1, secureId);
        StnLogic.setParameter(2, openToken);
        StnLogic.setParameter(3, aId);
        StnLogic.setParameter(4, pId);
        StnLogic.openSession();
    }

    @Override
    public void unregisterPushFilter(MarsPushMessageFilter filter) throws RemoteException {
        // Removes an equal entry if present, which leaves the queue empty when it is the
        // registered filter.
        pushListeners.remove(filter);
    }

    @Override
    public int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect) {
        // The whole response is decoded as UTF-8 for this debug log.
        Logger.debug("yzj-im", "MarsServiceStub buf2Resp, taskId = " + taskID
                + ", errCode = " + (errCode == null?"null":Arrays.toString(errCode))
                + ", channelSelect = " + channelSelect
                + ", respBuffer = " + (respBuffer == null?"null":new String(respBuffer, StandardCharsets.UTF_8)));
        // Unknown ids, internal req2buf tasks and tasks without a callback all return
        // RESP_FAIL_HANDLE_NORMAL without calling out.
        PendingTask pendingTask = pendingTasks.get(taskID);
        if (pendingTask == null) {
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }
        //如果请求字符串不为空，则表示是本进程内发出的请求，不回调callback
        if (!TextUtils.isEmpty(pendingTask.requestBuffer)) {
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }

        if (pendingTask.callback == null) {
            return StnLogic.RESP_FAIL_HANDLE_NORMAL;
        }

        try {
            // A null response is passed on as an empty array, and the callback's return value goes
            // straight back to Mars.
            return pendingTask.callback.onResponse(respBuffer == null ? new byte[0] : respBuffer);
        } catch (RemoteException e) {
            handleRemoteError();
            e.printStackTrace();
            // Removing the entry here means the later onTaskEnd for this id finds nothing and
            // returns 0 without a callback.
            pendingTasks.remove(taskID);
        }
        return StnLogic.RESP_FAIL_HANDLE_NORMAL;
    }

    @Override
    public void trafficData(int send, int recv) {

    }

    @Override
    public void updateSession(long accountKey, String userName) {
        // This mutates the same AccountInfo object that getAccountInfo returns to Mars.
        accountInfo.uin = accountKey;
        accountInfo.userName = userName;
    }

    @Override
    public void cancel(int taskId) throws RemoteException {
        // Dropping the entry means any later onTaskEnd for this id finds nothing, so the caller
        // gets no end callback.
        StnLogic.stopTask(taskId);
        pendingTasks.remove(taskId);
    }

    @Override
    public void closeSession() {
        StnLogic.closeSession();
    }

    @Override
    public AppLogic.AccountInfo getAccountInfo() {
        return accountInfo;
    }

    @Override
    public String getAppFilePath() {
        if (context == null) {
            return null;
        }
        try {
            // Mars receives the app's internal files directory as a string; any exception yields
            // null.
            File mainFile = context.getFilesDir();
            if (!mainFile.exists()) {
                mainFile.createNewFile();
            }
            return mainFile.toString();
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int getClientVersion() {
        return clientVersion;
    }

    @Override
    public String getCurrentLongLinkIp() {
        return StnLogic.getCurrentLongLinkIp();
    }

    @Override
    public AppLogic.DeviceInfo getDeviceType() {
        return deviceInfo;
    }

    @Override
    public int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream checkReqMessage, ByteArrayOutputStream recvMessage, int[] hash) {
        //不需要发送identify包
        return StnLogic.ECHECK_NEVER;
    }

    @Override
    public int getPid() {
        return android.os.Process.myPid();
    }

    @Override
    public long getSessionId() {
        return StnLogic.getSessionId();
    }

    @Override
    public boolean isLogoned() {
        return false;
    }

    @Override
    public boolean makesureAuthed() {
        return true;
    }

    @Override
    public boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hash) {
        //不需要验证identify
        return false;
    }

    @Override
    public void onNetworkChange() {
        BaseEvent.onNetworkChange();
    }

    @Override
    public String[] onNewDns(String host) {
        // While SyncEngine.logEnabled is true no lookup is made and null is returned.
        if (SyncEngine.logEnabled) {
            return null;
        }
        List<InetAddress> dns = null;
        try {
            // The lookup uses OkHttpUtil's shared httpDns; an UnknownHostException leaves dns null
            // and the method returns null.
            dns = OkHttpUtil.httpDns.lookup(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        if (dns != null) {
            List<String> ipList = new ArrayList<>();
            for (InetAddress inetAddress : dns) {
                // Entries with an empty host address are skipped, so the array can be shorter than
                // the lookup result.
                if (!TextUtils.isEmpty(inetAddress.getHostAddress())) {
                    ipList.add(inetAddress.getHostAddress());
                }
            }
            return ipList.toArray(new String[0]);
        }
        return null;
    }

    /**
     * Forwards the session result to the remote callback and returns 0 to Mars even with no
     * callback or after an IPC failure.
     */
    @Override
    public int onOpenSession(int errType, String errMsg) {
        if (remoteCallback == null) {
            return 0;
        }

        try {
            remoteCallback.onOpenSession(errType, errMsg);
        } catch (RemoteException e) {
            handleRemoteError();
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void onPush(int cmdId, byte[] buffer) {
        // If parsing fails, jsonObj stays null and cmd and type stay null, so no ack is sent, no
        // dedup runs, and the raw buffer still reaches the filter.
        JSONObject jsonObj = null;
        JSONObject msgChgJSONObj = null;
        String cmd = null;
        String type = null;
        try {
            jsonObj = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MessageChangeInfo msgChgObj = null;
        if(jsonObj != null){
            cmd = jsonObj.optString("cmd");
            type = jsonObj.optString("type");
            // Only a directPush msgChg with a msg object yields a MessageChangeInfo, while the ack
            // is still built from the outer push object.
            if("directPush".equals(cmd) && "msgChg".equals(type)){
                msgChgJSONObj = jsonObj.optJSONObject("msg");
                if(msgChgJSONObj != null) {
                    msgChgObj = new MessageChangeInfo(msgChgJSONObj);
                }
            }
        }
        // 处理服务端通过directPush进行推送的逻辑
        handleDirectPush(jsonObj, cmd, type, msgChgObj);
        // Here shouldConsume means drop: it is true only for a parsed directPush msgChg whose
        // preProcessMsgChange returns false. Its ack has already been sent by this point.
        boolean shouldConsume = "directPush".equals(cmd) && "msgChg".equals(type) && msgChgJSONObj != null
                && msgChgObj != null && !preProcessMsgChange(msgChgObj);
        if (shouldConsume) {
            // 消息不需要被推送出去，结束当前动作
            return;
        }
        for (Iterator<MarsPushMessageFilter> itr = pushListeners.iterator(); itr.hasNext(); ) {
            MarsPushMessageFilter filter = itr.next();
            try {
                // A true result from the filter stops iteration, and because registerPushFilter
                // keeps one filter, the loop calls at most one.
                if (filter.filter(cmdId, buffer)) {
                    break;
                }
            } catch (RemoteException e) {
                handleRemoteError();
                // After an IPC failure, push, newPush, merc_error and auth commands send a restart
                // broadcast, and auth also closes the session first; any other command, including
                // null, is only logged.
                if("push".equals(cmd)
                        || "newPush".equals(cmd)
                        || "merc_error".equals(cmd)
                        || "auth".equals(cmd)){
                    if("auth".equals(cmd)){
                        this.closeSession();
                    }
                    sendRestartBroadcast();
                }
                e.printStackTrace();
            }
        }
    }

    @Override
    public int onTaskEnd(int taskId, Object userContext, int errType, int errCode) {
        // Removing the entry here ends the task's life in pendingTasks. Tasks without a callback,
        // such as the internal ack and query requests, finish silently, and 0 is returned in every
        // case.
        PendingTask pendingTask = pendingTasks.remove(taskId);
        if (pendingTask == null) {
            return 0;
        }

        MarsTaskCallback callback = pendingTask.callback;
        int cmdId = pendingTask.cmdId;
        if (callback == null) {
            return 0;
        }

        try {
            callback.onTaskEnd(taskId, errType, errCode);
        } catch (RemoteException e) {
            handleRemoteError();
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void reportTaskProfile(String s) {
    }

    @Override
    public void reportSignalDetectResults(String s) {
        // The detection result re-enters onPush as command id 10005, so it follows the same parse,
        // ack and filter path as a server push.
        byte[] push = s.getBytes(StandardCharsets.UTF_8);
        onPush(10005, push);
    }

    @Override
    public void requestDoSync() {
    }

    @Override
    public String[] requestNetCheckShortLinkHosts() {
        return new String[0];
    }

    @Override
    public boolean req2Buf(int taskId, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect) {
        // Returning false covers unknown ids, a null callback, and any failure while writing the
        // buffer.
        PendingTask pendingTask = pendingTasks.get(taskId);
        if (pendingTask == null) {
            return false;
        }

        //sdk自己发送的请求，直接把请求字符串填充为数据包
        if (!TextUtils.isEmpty(pendingTask.requestBuffer)) {
            Logger.info("yzj-im", "Sending mars task within IM process, taskId = " + taskId + ", req2buf=" + pendingTask.requestBuffer);
            try {
                // Internal tasks send their req2buf string as UTF-8 bytes.
                reqBuffer.write(pendingTask.requestBuffer.getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        if (pendingTask.callback == null) {
            return false;
        }

        try {
            // A null array from getRequestBytes makes write throw NullPointerException, which the
            // generic catch turns into false.
            reqBuffer.write(pendingTask.callback.getRequestBytes());
        } catch (RemoteException e) {
            handleRemoteError();
            e.printStackTrace();
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置前后台
     * @param isForeground 1:前台，0:后台
     */
    @Override
    public void setForeground(int isForeground) {
        // Any value other than 1 counts as background, and only the foreground case requests a
        // long-link reconnect.
        BaseEvent.onForeground(isForeground == 1);
        if (isForeground == 1) {
            //如果长连接没有连接上，让底层重新连接
            StnLogic.makesureLongLinkConnected();
        }
    }

    @Override
    public void reportConnectInfo(int status, int longlinkstatus) {
        // Both status values reach the session callback before the reconnect check, whatever they
        // are.
        if (remoteCallback != null) {
            try {
                remoteCallback.onSessionUpdate(status, longlinkstatus);
            } catch (RemoteException e) {
                handleRemoteError();
                e.printStackTrace();
            }
        }
        // A query is sent only when both statuses are 4, Mars reports a positive session id, and
        // deviceId from a command id 11 request is non-empty.
        if (status == 4 && longlinkstatus == 4) { // 长连接恢复，发起一次query消息过来
            if (getSessionId() > 0) {
                Logger.info("yzj-im", "长连接恢复，尝试发起一次query newPush cmd");
                JSONObject newPushTask = new JSONObject();
                try {
                    if (TextUtils.isEmpty(deviceId)) {
                        return;
                    }
                    newPushTask.put("cmd", "newPush");
                    newPushTask.put("type", "query");
                    newPushTask.put("deviceId", deviceId);
                    // Built like sendDirectRequest's ack: command id 2 on the long link with
                    // req2buf and no callback, plus totalTimeout 12 * 1000 and retryCount 0.
                    // req2Buf therefore writes the query itself and its response goes to no
                    // callback.
                    Bundle bundle = new Bundle();
                    bundle.putInt("cmd_id", 2);
                    bundle.putInt("channel_select", StnLogic.Task.ELong);
                    bundle.putString("req2buf", newPushTask.toString());
                    bundle.putInt("totalTimeout", 12 * 1000);
                    bundle.putInt("retryCount", 0);
                    this.submitRequest(null, bundle);
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
