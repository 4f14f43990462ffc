package com.dornemex.xuntong.lightapp.runtime.sa.listener;

import android.content.Intent;

/**
 * Receives the activity results that the web container passes on to the bridge.
 */
public interface ActivityResultListener {

    /**
     * @return true when the result was consumed
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);
}
