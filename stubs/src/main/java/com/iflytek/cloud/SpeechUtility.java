package com.iflytek.cloud;

import android.content.Context;

/**
 * Stand-in for iFlytek MSC's set-up (vendor Msc.jar, not served). It only keeps the parameters:
 * the iFlytek cloud is not reachable here (see {@link SpeechRecognizer}).
 */
public class SpeechUtility {
    private static SpeechUtility utility;
    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        utility = new SpeechUtility(params);
        return utility;
    }
}
