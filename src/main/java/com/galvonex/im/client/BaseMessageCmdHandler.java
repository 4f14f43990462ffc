/*
 * Turns pushed commands that carry a lastUpdateTime into group-list syncs run on one worker
 * thread. handleCmd may report status 10 to MarsServiceProxy and queues a CmdTask, and the queue
 * serves the highest lastUpdateTime first. Each task calls needsSync, which compares the pushed
 * time with the subclass's local time from getUserCacheKey, reports a status and starts a full or
 * ranged sync. After a ranged sync the task pads its run to 400 ms, which delays the next queued
 * task.
 */
package com.galvonex.im.client;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.log.Logger;

import java.util.Comparator;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class BaseMessageCmdHandler implements CmdHandler {
    private ExecutorService executor;

    /**
     * Lazily builds the executor; synchronized so callers share it, and rebuilt once cancel has
     * shut it down.
     */
    private synchronized Executor getExecutor() {
        if (executor == null || executor.isShutdown()) {
            // 更新时间较新的任务优先执行
            PriorityBlockingQueue<Runnable> taskQueue = new PriorityBlockingQueue<>(30, new Comparator() {
                public int compareTasks(Runnable l, Runnable r) {
                    CmdTask lTask = (CmdTask) l;
                    CmdTask rTask = (CmdTask) r;
                    return rTask.lastUpdateTime.compareTo(lTask.lastUpdateTime);
                }

                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTasks((Runnable) lhs, (Runnable) rhs);
                }
            });
            // With one core thread the first task starts at once; later tasks wait in the
            // unbounded priority queue, so no second thread is ever created.
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, taskQueue);
        }
        return executor;
    }

    @Override
    public void handleCmd(JSONObject object) {
        if (object != null) {
            String lastUpdateTime = object.optString("lastUpdateTime");
            String cmd = object.optString("cmd");
            // A command without lastUpdateTime queues nothing.
            if (!TextUtils.isEmpty(lastUpdateTime)) {
                String localUpdateTime = getUserCacheKey();
                // Status 10 is sent only when a local time exists and the pushed one is newer; the
                // task is queued either way and needsSync decides.
                if (!TextUtils.isEmpty(localUpdateTime) && lastUpdateTime.compareTo(localUpdateTime) > 0) {
                    // 告诉SDK有指令处理中
                    MarsServiceProxy.getInstance().tryUpdateReceivingStatus(shouldPersist() ? 1 : 0, 10, null, null, null);
                }
                getExecutor().execute(new CmdTask(cmd, lastUpdateTime));
            }
        }
    }

    /**
     * 标识不同的指令是否处理群相关的events
     */
    protected abstract boolean shouldPersist();

    /**
     * 获取本地的更新时间
     */
    protected abstract String getUserCacheKey();

    @Override
    public void cancel() {
        if (executor != null) {
            try {
                executor.shutdown();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a ranged sync was started. With no local time it reports 200 and
     * starts a full syncGroupList yet returns false; with a newer pushed time it reports 200 with
     * a fresh policyId shared with getGroupListSync, syncing from the local to the pushed time;
     * otherwise it reports 201. lastUpdateTime is non-null because handleCmd checks it.
     */
    protected boolean needsSync(String lastUpdateTime) {
        String localUpdateTime = getUserCacheKey();
        if (TextUtils.isEmpty(localUpdateTime)) {
            // 本地没有更新时间，直接同步群列表
            MarsServiceProxy.getInstance().tryUpdateReceivingStatus(shouldPersist() ? 1 : 0, 200, null, null, null);
            ImClientManager.getInstance().syncGroupList(shouldPersist(), null);
        } else {
            if (lastUpdateTime.compareTo(localUpdateTime) > 0) {
                String policyId = UUID.randomUUID().toString();
                // 告诉SDK有指令处理中
                MarsServiceProxy.getInstance().tryUpdateReceivingStatus(shouldPersist() ? 1 : 0, 200, null, policyId, null);
                ImClientManager.getInstance().getGroupListSync(shouldPersist(), Me.get().open_eid, localUpdateTime, lastUpdateTime, policyId);
                return true;
            }
            // 告诉SDK确认无需更新
            MarsServiceProxy.getInstance().tryUpdateReceivingStatus(shouldPersist() ? 1 : 0, 201, "figured_no_update", null, null);
        }
        return false;
    }

    class CmdTask implements Runnable {
        private String cmd;
        private String lastUpdateTime;

        CmdTask(String cmd, String lastUpdateTime) {
            this.cmd = cmd;
            this.lastUpdateTime = lastUpdateTime;
        }

        @Override
        public void run() {
            long taskStartTime = System.currentTimeMillis();
            Logger.log("yzj-im", "IMCmdBaseHandler run, method start, cmd = " + cmd + ", lastUpdateTime = " + lastUpdateTime);

            if (needsSync(lastUpdateTime)) {
                long realHandleTakeTime = System.currentTimeMillis() - taskStartTime;
                Logger.log("yzj-im", "IMCmdBaseHandler run, realHandle cost = " + realHandleTakeTime);

                // 如果真实处理耗时不足400ms，则sleep补足
                if (realHandleTakeTime < 400) {
                    long sleepTime = 400 - realHandleTakeTime;
                    Logger.log("yzj-im", "IMCmdBaseHandler run, sleep for = " + sleepTime);
                    try {
                        Thread.sleep(sleepTime);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
