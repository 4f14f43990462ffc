/*
 * Returns the shared focus controller for the running API level: the request-object one from API
 * 26 on, otherwise the listener-based one.
 */
package com.galvonex.audio;

import android.os.Build;

public class AudioFocusControllerFactory {
    public static AudioFocusController createController(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return OreoAudioFocusController.getInstance();
        } else {
            return LegacyAudioFocusController.getInstance();
        }
    }
}
