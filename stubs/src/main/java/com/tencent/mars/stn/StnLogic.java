package com.tencent.mars.stn;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for Tencent Mars' network module (STN; not served, native). No link exists here: the
 * server addresses and session parameters are kept, a task that is started goes nowhere and is
 * not pending ({@link #hasTask} is false), there is no session id and no long-link address. The
 * IM code runs without it on its own HTTP requests.
 */
public class StnLogic {
    public static final int RESP_FAIL_HANDLE_NORMAL = 0;
    public static final int RESP_FAIL_HANDLE_DEFAULT = -1;
    public static final int ECHECK_NEVER = 2;

    private static String longLinkHost;
    private static int[] longLinkPorts;
    private static int shortLinkPort;
    private static int clientVersion;

    public static void setLonglinkSvrAddr(String host, int[] ports) {
        longLinkHost = host;
        longLinkPorts = ports;
    }

    public static void setShortlinkSvrAddr(int port) {
        shortLinkPort = port;
    }

    public static void setClientVersion(int version) {
        clientVersion = version;
    }

    public static void setParameter(int key, String value) {
    }

    public static void makesureLongLinkConnected() {
    }

    public static void openSession() {
    }

    public static void closeSession() {
    }

    public static void startTask(Task task) {
    }

    public static boolean hasTask(int taskID) {
        return false;
    }

    public static void stopTask(int taskID) {
    }

    public static long getSessionId() {
        return 0L;
    }

    public static String getCurrentLongLinkIp() {
        return "";
    }

    public static class Task {
        public static final int EShort = 0x1;
        public static final int ELong = 0x2;

        private static final AtomicInteger ids = new AtomicInteger(0);

        public int taskID;
        public int cmdID;
        public int channelSelect;
        public String cgi;
        public ArrayList<String> shortLinkHostList;
        public boolean sendOnly;
        public boolean limitFlow;
        public boolean limitFrequency;
        public int totalTimeout;
        public int retryCount = -1;

        public Task(int channelSelect, int cmdID, String cgi, ArrayList<String> shortLinkHostList) {
            this.taskID = ids.incrementAndGet();
            this.channelSelect = channelSelect;
            this.cmdID = cmdID;
            this.cgi = cgi;
            this.shortLinkHostList = shortLinkHostList;
        }
    }

    public interface ICallBack {
        boolean makesureAuthed();

        String[] onNewDns(String host);

        void onPush(int cmdid, byte[] data);

        boolean req2Buf(int taskID, Object userContext, ByteArrayOutputStream reqBuffer, int[] errCode, int channelSelect);

        int buf2Resp(int taskID, Object userContext, byte[] respBuffer, int[] errCode, int channelSelect);

        int onTaskEnd(int taskID, Object userContext, int errType, int errCode);

        void trafficData(int send, int recv);

        void reportConnectInfo(int status, int longlinkstatus);

        int getLongLinkIdentifyCheckBuffer(ByteArrayOutputStream identifyReqBuf, ByteArrayOutputStream hashCodeBuffer, int[] reqRespCmdID);

        boolean onLongLinkIdentifyResp(byte[] buffer, byte[] hashCodeBuffer);

        void requestDoSync();

        String[] requestNetCheckShortLinkHosts();

        boolean isLogoned();

        void reportTaskProfile(String taskString);

        int onOpenSession(int errType, String errMsg);
    }
}
