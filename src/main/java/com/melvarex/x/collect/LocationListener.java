/*
 * Receives a scene result: a fix with any stored POI within 100 m, or the locate failure.
 */
package com.melvarex.x.collect;

import com.melvarex.x.collect.entities.LocationData;

/**
 * Result of SWLocationClient.sceneRecognizeUI.
 */
public interface LocationListener {

    void onError(int errcode, String errstr);

    void onLocationSuccess(int errcode, String errstr, LocationData locationData);
}
