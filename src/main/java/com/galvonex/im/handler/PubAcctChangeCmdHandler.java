/*
 * Handles the "foo.bar.PubAcctChangeCmdHandler" command by running
 * ActivityIntentTools.updateIfNewer with the pushed lastUpdateTime and pubAcctIds on a dedicated
 * single background thread. The executor is created lazily and rebuilt after cancel shuts it down,
 * so commands keep working after a cancel.
 */
package com.galvonex.im.handler;

import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.im.client.CmdHandler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

public class PubAcctChangeCmdHandler implements CmdHandler {

    /**
     * Null until the first command; after cancel it stays shut down until getExecutor replaces it.
     */
    private ExecutorService executor;

    private ExecutorService getExecutor() {
        // A shut-down executor rejects new tasks, so it is replaced instead of reused.
        if (null == executor || executor.isShutdown()) {
            // Priority 10 is Thread.MAX_PRIORITY.
            executor = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder().namingPattern("PubAcctChangeCmdHandlerThread-%d").priority(10).build());
        }
        return executor;
    }

    @Override
    public void handleCmd(final JSONObject message) {
        // With one worker thread, updates run in arrival order and off the caller's thread.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                ActivityIntentTools.updateIfNewer(message.optString("lastUpdateTime"), message.optString("pubAcctIds"));
            }
        });
    }

    @Override
    public String getCmdName() {
        return "foo.bar.PubAcctChangeCmdHandler";
    }

    /**
     * shutdown lets already queued updates finish but accepts no new ones; any exception it throws
     * is ignored.
     */
    @Override
    public void cancel() {
        ExecutorService executorService = executor;
        if (executorService != null){
            try {
                executorService.shutdown();
            }catch (Exception e){
            }
        }
    }
}
