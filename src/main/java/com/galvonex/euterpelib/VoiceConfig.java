/*
 * Supplies the debug flag and application context, and receives translation results.
 */
package com.galvonex.euterpelib;

import android.content.Context;

public interface VoiceConfig extends TranslateResultListener {
    boolean isDebugMode();
    Context getAppContext();
}
