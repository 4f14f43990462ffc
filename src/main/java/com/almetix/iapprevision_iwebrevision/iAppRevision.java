package com.almetix.iapprevision_iwebrevision;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the iWebRevision clients: the licence (copyright) check, the result code of the last
 * operation and its messages, and the document update. The licence is checked against the
 * vendor's service, which is not available here: setCopyRight never authorises, and the
 * server refuses every request (see {@link RevisionServer}).
 */
public abstract class iAppRevision {
    /** Logs the steps when set. */
    public static boolean isDebug = false;
    /** 0 success, 1 no bitmap, 2 area not editable by the user, 3 no connection, 4 licence refused, 5 server error. */
    public static int ERROR_CODE = 0;

    protected final WebRevisionInnerUtil webRevisionInnerUtil = new WebRevisionInnerUtil();
    protected boolean isSaved = false;
    private final Map<Integer, String> messages = new HashMap<>();

    protected iAppRevision() {
        messages.put(0, "成功");
        messages.put(1, "签批图片为空");
        messages.put(2, "当前用户不能编辑该区域");
        messages.put(3, "网络连接失败");
        messages.put(4, RevisionServer.LICENCE_REFUSED);
        messages.put(5, "服务器返回错误");
    }

    /** Checks the licence code; it cannot be verified here, so the client stays unlicensed. */
    public void setCopyRight(Activity activity, String licenseCode, String userName) {
        ERROR_CODE = 4;
    }

    /** Tells the server that the document's revisions changed; true on success. */
    public boolean updateDoc(String accessToken, String userName, String recordId) {
        RevisionState.userName = userName;
        RevisionState.recordId = recordId;
        RevisionServer server = new RevisionServer();
        return isSuccessAndSetErrorCode(server.call(server, "UPDATEDOC"));
    }

    /** True for a server answer that is no error; otherwise ERROR_CODE tells why. */
    protected boolean isSuccessAndSetErrorCode(String result) {
        if (result == null || result.isEmpty() || result.startsWith("error") || result.contains("Exception")) {
            if (result != null && result.contains(RevisionServer.LICENCE_REFUSED)) {
                ERROR_CODE = 4;
            } else if (result != null && result.contains("ConnectException")) {
                ERROR_CODE = 3;
            } else if (ERROR_CODE == 0) {
                ERROR_CODE = 5;
            }
            return false;
        }
        ERROR_CODE = 0;
        return true;
    }

    public String getMessageByCode(int code) {
        String message = messages.get(code);
        return message != null ? message : "";
    }

    protected void updateMessageMap(int code, String message) {
        messages.put(code, message);
    }
}
