/*
 * Turns map search data into YZJLocation objects and snaps a position to a configured check point.
 * fromPoiItem and calibrate run synchronously. locate starts an asynchronous reverse geocode and
 * races it against a main-thread timeout. A one-element flag shared by the timeout and the geocode
 * listener ensures the callback fires once. A late geocode reply is dropped, and a late timeout is
 * cancelled.
 */
package com.galvonex.checkin.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.location.data.YZJLocation;

import java.util.List;

/**
 * Location helpers of check-in: a POI as a location, the address of a point, and a corrected
 * location moved onto the check point whose range holds it.
 */
public class CheckinLocationHelper {

    /**
     * Receives the outcome of locate; point is passed back so callers can match replies when
     * several lookups are pending.
     */
    public interface LocationCallback {
        /**
         * location is null when the address could not be found in time; point is the point asked
         * about.
         */
        void onLocated(YZJLocation location, LatLng point);
    }

    /**
     * Copies a POI's coordinates, title, address and administrative fields into a new location.
     */
    public static YZJLocation fromPoiItem(PoiItem item) {
        LatLonPoint point = item.getLatLonPoint();
        // A POI without coordinates still gives a location object, built with the no-argument
        // constructor, so the text fields below are kept.
        YZJLocation location = point == null ? new YZJLocation() : new YZJLocation(point.getLatitude(), point.getLongitude());
        location.setFeatureName(item.getTitle());
        String address = item.getSnippet();
        // A POI with an empty snippet uses its title as the address, so the address is never left
        // blank while a title exists.
        if (TextUtils.isEmpty(address)) {
            address = item.getTitle();
        }
        location.setAddress(address);
        location.setProvince(item.getProvinceName());
        location.setCity(item.getCityName());
        location.setDistrict(item.getAdName());
        location.setAdCode(item.getAdCode());
        return location;
    }

    /**
     * The check point whose range (offset, metres) holds source gives its centre; otherwise source
     * stays. context and strict do not change the result.
     */
    public static LatLng calibrate(List<DGpsAttendSetsBean> sets, LatLng source, Context context, boolean strict) {
        // A null list or null source returns source unchanged, so the result is null only when
        // source was null.
        if (sets == null || source == null) {
            return source;
        }
        // Starting from source with the largest float means that when no range holds the point,
        // source itself is returned.
        LatLng nearest = source;
        float best = Float.MAX_VALUE;
        for (DGpsAttendSetsBean set : sets) {
            LatLng centre = new LatLng(set.getLat(), set.getLng());
            // AMapUtils measures the straight-line distance in metres, the same unit as the offset
            // it is compared with.
            float distance = AMapUtils.calculateLineDistance(source, centre);
            // A point must lie inside a set's range and be closer than any earlier match. Example:
            // distances 80 and 50 with offsets 100 and 300 pick the second centre. A distance of
            // 150 against an offset of 100 is skipped even if it is the closest. On a tie, strict
            // less-than keeps the earlier set.
            if (distance <= set.getOffset() && distance < best) {
                best = distance;
                nearest = centre;
            }
        }
        return nearest;
    }

    /**
     * Looks up the address of point; the callback runs once on the main thread, with null after
     * timeoutMillis without an answer.
     */
    public static void locate(Context context, long timeoutMillis, final LatLng point, final LocationCallback callback) {
        // The timeout is posted on the main looper, so a timeout reply always runs on the main
        // thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        // One-element array so the anonymous timeout and listener can share and change the same
        // done flag.
        final boolean[] done = {false};
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (!done[0]) {
                    done[0] = true;
                    // The timeout answers with a null location and still passes back the point
                    // that was asked about.
                    callback.onLocated(null, point);
                }
            }
        };
        GeocodeSearch search = new GeocodeSearch(context.getApplicationContext());
        search.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult result, int code) {
                // Cancelling the pending timeout first means it cannot fire after this reply has
                // been handled.
                handler.removeCallbacks(timeout);
                // A reply that arrives after the timeout already answered is ignored, which keeps
                // the callback to a single call.
                if (done[0]) {
                    return;
                }
                done[0] = true;
                RegeocodeAddress address = result == null ? null : result.getRegeocodeAddress();
                // Any result code other than 1000, or a reply without an address, is reported as a
                // null location.
                if (code != 1000 || address == null) {
                    callback.onLocated(null, point);
                    return;
                }
                // The location keeps the coordinates that were asked about, not any coordinates
                // the geocoder returns; only text fields come from the reply.
                YZJLocation location = new YZJLocation(point.latitude, point.longitude);
                location.setProvince(address.getProvince());
                location.setCity(address.getCity());
                location.setDistrict(address.getDistrict());
                location.setAdCode(address.getAdCode());
                location.setAddress(address.getFormatAddress());
                String feature = address.getBuilding();
                // The feature name falls back from the building, to the title of the first nearby
                // POI, to the formatted address.
                if (TextUtils.isEmpty(feature) && address.getPois() != null && !address.getPois().isEmpty()) {
                    feature = address.getPois().get(0).getTitle();
                }
                location.setFeatureName(TextUtils.isEmpty(feature) ? address.getFormatAddress() : feature);
                callback.onLocated(location, point);
            }

            // Only reverse lookups are sent, so forward geocode results are not expected and are
            // ignored.
            @Override
            public void onGeocodeSearched(GeocodeResult result, int code) {
            }
        });
        // The timeout is armed before the query starts, so even a reply that comes back at once
        // finds it and cancels it.
        handler.postDelayed(timeout, timeoutMillis);
        // Searches within 200 metres of the point, with the point given in AMap coordinates.
        search.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(point.latitude, point.longitude), 200, GeocodeSearch.AMAP));
    }
}
