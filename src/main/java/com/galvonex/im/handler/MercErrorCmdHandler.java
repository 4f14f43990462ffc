/*
 * Handles the "merc_error" command: for code 1 it posts a delayed message on a main-thread Handler
 * that disconnects and logs the IM client back in. Repeated errors are collapsed in two ways: each
 * new error replaces the pending message, which fires 1 s after the last error, and the reconnect
 * itself runs at most once every 10 s. Other codes are ignored.
 */
package com.galvonex.im.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.galvonex.im.client.BaseCmdHandler;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.Logger;

import org.json.JSONObject;

public class MercErrorCmdHandler extends BaseCmdHandler {
    /**
     * Created lazily on the first code-1 error and then reused, so all reconnect requests share
     * one message queue on the main looper.
     */
    private Handler uiHandler;
    /**
     * Starts at 0, so the first reconnect always passes the 10 s check; it is only read and
     * written on the main thread.
     */
    private long lastReopenTime;//上次执行断开并重连时的时间

    @Override
    protected void realHandSingleMessage(JSONObject message) {
        int code = message.optInt("code");
        if (1 == code) {
            if (null == uiHandler) {
                Logger.f("yzj-im", "MercErrorCmdHandler realHandSingleMessage, uiHandler null, create");
                uiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        Logger.f("yzj-im", "MercErrorCmdHandler handleMessage, enter");
                        //距上次重连超过10秒才执行断开重连
                        long timeDif = System.currentTimeMillis() - lastReopenTime;
                        // Example: errors at 0 s and 0.5 s lead to one reconnect at 1.5 s; an
                        // error at 5 s fires at 6 s, only 4.5 s later, and is skipped.
                        if (timeDif > 10 * 1000) {
                            Logger.f("yzj-im", "MercErrorCmdHandler handleMessage, 间隔大于10秒，执行close reopen");
                            ImClientManager.getInstance().disconnect();
                            ImClientManager.getInstance().login();
                            lastReopenTime = System.currentTimeMillis();
                        }
                        return true;
                    }
                });
            }
            // Removing the pending message before resending pushes the delay back, so a burst of
            // errors yields a single attempt 1 s after the last one.
            uiHandler.removeMessages(0);
            uiHandler.sendEmptyMessageDelayed(0, 1000);
        }

    }

    @Override
    public String getCmdName() {
        return "merc_error";
    }
}
