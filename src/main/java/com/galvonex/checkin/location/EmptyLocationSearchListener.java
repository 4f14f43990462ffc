/*
 * Implements every LocationSearchListener callback as a no-op, so a caller can subclass it and
 * override only the results it needs, or pass it where callbacks should be ignored.
 */
package com.galvonex.checkin.location;

import com.galvonex.location.data.YZJLocation;

import java.util.List;

public class EmptyLocationSearchListener implements LocationSearchListener {
    @Override
    public void onPoiResults(int poiCount, List<YZJLocation> poiList, int type) {

    }

    @Override
    public void onLocationResult(YZJLocation yzjLocation, int versionCode) {

    }

    @Override
    public void onSearchError(int errorCode, String msg, int versionCode) {

    }

    @Override
    public void onLocationError(int errorCode, String msg, int versionCode) {

    }
}
