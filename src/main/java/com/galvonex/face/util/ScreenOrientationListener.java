/*
 * Caches the most recent orientation value delivered by OrientationEventListener so that callers
 * can read it later. It stays 0 until the first callback, and updates only while the listener is
 * enabled.
 */
package com.galvonex.face.util;

import android.content.Context;
import android.view.OrientationEventListener;

public class ScreenOrientationListener extends OrientationEventListener {

    private int rotation;

    public ScreenOrientationListener(Context context) {
        super(context);
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        this.rotation = orientation;
    }
}
