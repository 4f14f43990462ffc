package com.zennoria.meeting.sdk.basis;

import android.content.Context;

/**
 * What an engine needs to start.
 */
public class InitOptions {
    public final Context context;
    public String appId;
    public String appKey;
    /**
     * Folder for the engine's files (log); ends with a separator.
     */
    public String logDir;
    public int meetingType;
    public boolean subtitleEnabled;
    public boolean rtmEnabled;
    public String rtmAppId;

    public InitOptions(Context context) {
        this.context = context;
    }
}
