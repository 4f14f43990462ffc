/*
 * Appends timestamped lines through LogFileWriter to one file per process and per day. Every write
 * path ends in append, which drops the line until init has set a context. After that, append sets
 * LogPathProvider.logFilePath and writes the time, the level, the config's user, eId and device
 * ids, and the message. setUser, updateUserInfo and reloadDeviceId change the ids for later lines
 * only.
 */
package com.galvonex.log;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.galvonex.config.EnvConfig;
import com.galvonex.filelog.LogFileWriter;
import com.galvonex.filelog.LogPathProvider;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The app's log file: one file a day and a process, {@code <log dir>/<process>/<appId>_<yyyyMMdd>.xlog},
 * the layout {@link XlogUploadManager} collects. Lines written before {@link #init} are dropped.
 */
public class XlogManager {
    private static final XlogManager INSTANCE = new XlogManager();

    /**
     * Volatile because init may run on one thread while append reads the context on others; null
     * means init has not run yet.
     */
    private volatile Context context;
    /**
     * The manager's own copy: init copies values out of the caller's config rather than keeping
     * it, so later changes to that object are not seen.
     */
    private final XlogConfig config = new XlogConfig();

    private XlogManager() {
    }

    public static XlogManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, XlogConfig config) {
        // Keeps the application context where there is one, so a passed activity is not held for
        // the life of the singleton.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (config != null) {
            this.config.setClientId(config.getClientId());
            this.config.setDebug(config.isDebug());
            setUser(config.getUserId(), config.geteId(), config.getDeviceId());
        }
    }

    public void setUser(String userId, String eId, String deviceId) {
        config.setUserId(userId);
        config.seteId(eId);
        config.setDeviceId(deviceId);
    }

    public void updateUserInfo(String userId, String eId, String deviceId) {
        setUser(userId, eId, deviceId);
    }

    public void reloadDeviceId(String deviceId) {
        config.setDeviceId(deviceId);
    }

    public void writeLog(String msg) {
        append("I", msg);
    }

    public void write(String tag, XlogRecord record, int type) {
        // The level field is the type as a decimal number, so type 3 is written as [3].
        append(String.valueOf(type), prefix(tag) + record);
    }

    public void log(String tag, XlogRecord record, int type) {
        write(tag, record, type);
    }

    public void record(String tag, XlogRecord record, int type) {
        write(tag, record, type);
    }

    /**
     * Events meant for the server; they reach it with the uploaded log files.
     */
    public void report(String tag, XlogRecord record, int eventId) {
        // Marked R plus the event id, so event 12 shows as [R12] in the file.
        append("R" + eventId, prefix(tag) + record);
    }

    /**
     * Lines are written as they come, so there is nothing held back to flush.
     */
    public void appenderFlush(boolean sync) {
    }

    public void flush() {
        appenderFlush(true);
    }

    private static String prefix(String tag) {
        return tag == null || tag.isEmpty() ? "" : tag + " ";
    }

    private void append(String level, String msg) {
        Context ctx = context;
        if (ctx == null) {
            return;
        }
        Date now = new Date();
        File dir = new File(LogPathProvider.getLogDir(ctx) + processName(ctx));
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String appId = config.getClientId() != null ? config.getClientId() : EnvConfig.getAppId();
        // Both stamps come from the same now, so a line written at midnight names the same day in
        // its file name and its time.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(now);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(now);
        // The shared path and the append happen under one lock, so another thread's path change
        // cannot fall between them.
        synchronized (this) {
            LogPathProvider.logFilePath = new File(dir, appId + "_" + day + ".xlog").getPath();
            LogFileWriter.getInstance().appendLine(time + " [" + level + "] [" + config.getUserId() + "/"
                    + config.geteId() + "/" + config.getDeviceId() + "] " + msg + "\n");
        }
    }

    private static String processName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }
}
