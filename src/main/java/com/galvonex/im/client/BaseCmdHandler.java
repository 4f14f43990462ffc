/*
 * Runs each pushed command on a background thread owned by the handler, so one handler's commands
 * are processed one at a time in arrival order. handleCmd only enqueues; subclasses do the work in
 * realHandSingleMessage.
 */
package com.galvonex.im.client;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.commons.lang3.concurrent.BasicThreadFactory;
import org.json.JSONObject;

public abstract class BaseCmdHandler implements CmdHandler {
    private ExecutorService executorService;

    /**
     * Synchronized so concurrent callers share one executor; a shut-down executor is replaced, so
     * handling resumes after cancel.
     */
    private synchronized ExecutorService getSingleThreadExecutor() {
        if (executorService == null || executorService.isShutdown()) {
            String cmd = this.getClass().getSimpleName();
            executorService = Executors.newSingleThreadExecutor(new BasicThreadFactory.Builder()
                    .namingPattern("AbsCmdHandler-SingleThreadExecutor-" + cmd + "-%d")
                    .priority(Thread.MAX_PRIORITY)
                    .build());
        }
        return executorService;
    }

    @Override
    public void handleCmd(final JSONObject object) {
        getSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                realHandSingleMessage(object);
            }
        });
    }

    /**
     * 实际执行cmd处理的部分
     * @param object
     */
    protected abstract void realHandSingleMessage(JSONObject object);

    @Override
    public void cancel() {
        if (executorService != null) {
            try {
                // shutdown still runs commands already queued; the next handleCmd then builds a
                // new executor.
                executorService.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
