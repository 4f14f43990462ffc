/*
 * Debug logging gated by the mutable DEBUG flag; every message goes out under LogUtil's own tag,
 * with any other tag prefixed to the text.
 */
package com.zennoria.meeting.sdk.agora;

import android.text.TextUtils;
import android.util.Log;

/**
 * 日志输出
 */
class LogUtil {
    private static final String TAG = LogUtil.class.getSimpleName();

    // 是否在debug模式
    static boolean DEBUG = false;

    static void debug(String log){
        debugWithTag(TAG, log);
    }

    static void debugWithTag(String tag, String log){
        if(DEBUG){
            // For example, debugWithTag("RtmController", "x") logs "RtmController x" under the
            // LogUtil tag.
            Log.d(TAG, TextUtils.equals(tag, TAG) ? log :tag+" "+log);
        }
    }
}
