/*
 * Base for tasks handed to the Mars service. It implements the task callback stub, keeps routing
 * data and flags in a Bundle that getProperties returns, and orders tasks by priority. The
 * constructor reads @MarsRoute from the concrete class to fill host, cgi_path, flags and cmd_id;
 * subclass constructors then adjust priority and properties. startTask records the start time and
 * task id, which onTaskEnd and reportTaskLog use to compute elapsed time.
 */
package com.galvonex.imsdk.mars.task;

import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

import com.galvonex.imsdk.mars.remote.MarsServiceProxy;
import com.galvonex.imsdk.mars.remote.MarsTaskCallback;
import com.galvonex.imsdk.mars.util.BundleFormatter;
import com.galvonex.imsdk.mars.util.MarsRoute;
import com.galvonex.log.Logger;
import com.galvonex.log.XlogManager;
import com.galvonex.log.XlogRecord;

/**
 * Module     : 腾讯 Mars 框架
 * <p>
 * 文件描述   : 抽象的 Mars 基类
 */

public abstract class AbsMarsTask extends MarsTaskCallback.MarsTaskCallbackStub implements Comparable {

    /**
     * Under compareTo a lower number sorts earlier, so PRIORITY_HIGH (1) precedes
     * PRIORITY_MEDIUM_HIGH (20), PRIORITY_MEDIUM (50) and PRIORITY_LOW (100).
     */
    public static int PRIORITY_HIGH = 1;
    public static int PRIORITY_LOW = 100;
    public static int PRIORITY_MEDIUM_HIGH = 20;
    public static int PRIORITY_MEDIUM = 50;

    /**
     * Stays 0 unless a subclass sets it, which sorts ahead of every named priority.
     */
    public int priority = 0;
    public long taskStartTime;

    /**
     * Shared with the Mars service through getProperties, so every setter below writes directly
     * into what the service reads.
     */
    public Bundle properties = new Bundle();

    public AbsMarsTask() {

        // getAnnotation finds @MarsRoute on the runtime class, including one inherited from a
        // superclass if the annotation is marked inheritable.
        MarsRoute annotation = this.getClass().getAnnotation(MarsRoute.class);
        if (annotation != null) {

            // Annotation members are stored under these keys as written: longConnection goes to
            // short_support, needAuth to long_support, and priority to cmd_id.
            setHostAndPath(annotation.host(), annotation.path());
            setShortSupport(annotation.longConnection());
            setLongSupport(annotation.needAuth());
            setCmdId(annotation.priority());

        }
    }

    public AbsMarsTask setHostAndPath(String host, String path) {

        // An empty host is stored as null, while cgi_path is stored even when empty.
        properties.putString("host", "".equals(host) ? null : host);
        properties.putString("cgi_path", path);
        return this;
    }

    public AbsMarsTask setShortSupport(boolean shortSupport) {

        properties.putBoolean("short_support", shortSupport);
        return this;
    }

    public AbsMarsTask setLongSupport(boolean longSupport) {

        properties.putBoolean("long_support", longSupport);
        return this;
    }

    public AbsMarsTask setCmdId(int cmdId) {

        properties.putInt("cmd_id", cmdId);
        return this;
    }

    @Override
    public int compareTo(Object another) {
        // The cast throws ClassCastException for anything that is not an AbsMarsTask. For example,
        // 50 compared with 100 gives -1.
        int otherPriority = ((AbsMarsTask) another).priority;
        return priority > otherPriority ? 1 : priority < otherPriority ? -1 : 0;
    }

    @Override
    public Bundle getProperties() {

        return properties;
    }

    @Override
    public void startTask(int taskId) throws RemoteException {
        // elapsedRealtime is monotonic, so later durations are unaffected by wall-clock changes.
        this.taskStartTime = SystemClock.elapsedRealtime();
        getProperties().putInt("task_id", taskId);
        Logger.debug("yzj-im", this.getClass().getSimpleName() + " startTask, taskId = " + taskId);
    }

    @Override
    public void onTaskEnd(int taskId, int errType, int errCode) throws RemoteException {
        // The duration is measured from startTask; if startTask never ran, taskStartTime is 0 and
        // the logged time is time since boot.
        long timeMillis = SystemClock.elapsedRealtime();
        Logger.debug("yzj-im", this.getClass().getSimpleName() + " onTaskEnd, taskId = " + taskId
                + ", errType = " + errType + ", errCode = " + errCode + ", time = " + (timeMillis - taskStartTime));
    }

    /**
     * Package-private so that JsonMarsTask can report through it. The message combines the proxy's
     * session id, the given time, cgi_path and extra, and any failure while building or writing it
     * is only printed.
     */
    void reportTaskLog(String event, long time, String extra) {

        try {

            String sessionId = MarsServiceProxy.getInstance().getSessionId();
            String cgi = properties.getString("cgi_path");

            XlogRecord record = new XlogRecord();
            record.setMessage(sessionId + " useTime_" + time + " cgi_" + cgi + " " + extra + " ");
            record.setTag(this.getClass().getSimpleName());
            record.setEvent(event);
            XlogManager.getInstance().write("", record, 19);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String toString() {
        // Dumps the whole properties bundle through BundleFormatter.
        return "AbsMarsTask: " + BundleFormatter.format(properties);
    }
}
