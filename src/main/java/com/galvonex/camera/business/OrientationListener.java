/*
 * Caches the latest raw orientation in degrees, or ORIENTATION_UNKNOWN, from the sensor callback
 * so getRotation can return it later; it reads 0 before any callback.
 */
package com.galvonex.camera.business;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationListener extends OrientationEventListener {

    private int rotation;

    OrientationListener(Context context) {
        super(context);
    }

    public int getRotation() {
        return rotation;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        rotation = orientation;
    }
}
