/*
 * Handles the "auth" command, acting only on a failed authentication with error code 2. In that
 * case it unregisters push, disconnects the IM client, shows the bad-token kick-out with the
 * server's error text and erase flag, and calls ImClientManager.cancelAll. Before the kick-out it
 * schedules a second step 500 ms later on the main handler that disconnects again, calls
 * reconnectMars and kills the app's own process. Successful responses and other error codes are
 * ignored.
 */
package com.galvonex.im.handler;

import android.os.Process;
import android.os.SystemClock;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.ui.push.PushRegistrar;
import com.galvonex.im.client.CmdHandler;
import com.galvonex.im.client.ImClientManager;

import org.json.JSONObject;

public class AuthCmdHandler implements CmdHandler {
    @Override
    public void handleCmd(JSONObject message) {

        boolean success = message.optBoolean("success");
        int errorCode = message.optInt("errorCode");
        String error;

        // Both conditions are required: a successful response or any error code other than 2 skips
        // every step below.
        if (!success && errorCode == 2) {
            error = message.optString("error");

            boolean erase = false;
            JSONObject data = message.optJSONObject("data");
            // Without a data object, or without an erase key inside it, erase stays false.
            if (data != null)
                erase = data.optBoolean("erase", false);

            //取消推送注册
            PushRegistrar.unregisterPush(MelvenixApplication.getContext());

            //关闭连接
            ImClientManager.getInstance().disconnect();

            // 延迟 500ms 再次断开连接并结束进程
            MelvenixApplication.mainHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    //关闭连接
                    ImClientManager.getInstance().disconnect();
                    // Runs about 500 ms after scheduling, measured on the uptime clock; the
                    // process kill on the next line comes last, so nothing after it in this
                    // runnable would run.
                    ImClientManager.getInstance().reconnectMars();
                    Process.killProcess(Process.myPid());
                }
            }, 1, SystemClock.uptimeMillis() + 500);

            // Runs immediately, before the delayed runnable, so the kick-out is shown while the
            // process is still alive.
            ActivityIntentTools.kickOutBadToken(MelvenixApplication.getContext(), error, erase);
            ImClientManager.getInstance().cancelAll();
        }
    }

    @Override
    public String getCmdName() {
        return "auth";
    }

    /**
     * Holds no state of its own, so there is nothing to cancel.
     */
    @Override
    public void cancel() {
    }
}
