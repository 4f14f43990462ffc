/*
 * Runs a place search around a location and turns the JSON array in the reply into YZJLocation
 * objects wrapped in a SearchResult. createUrl builds the paged query URL that the constructor
 * receives. parseExtras reads the total count from the reply into a field, and parse then copies
 * that field into the result. The accuracy and assistant location set beforehand are stamped onto
 * every returned place.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DAttendSearchPOIRequest extends Request<DAttendSearchPOIRequest.SearchResult> {

    /**
     * Only parseExtras sets this and only parse reads it, so a SearchResult gets whatever
     * parseExtras stored last, or 0 if parseExtras has not run on this request.
     */
    private int poiCount;
    private float accuracy;
    private YZJLocation mAssistantLoc;

    public DAttendSearchPOIRequest(String url, Response.ResponseCallback<SearchResult> callback) {
        super(0, url, callback);
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * 设置辅助定位的loc
     */
    public void setAssistantLoc(YZJLocation mAssistantLoc) {
        this.mAssistantLoc = mAssistantLoc;
    }

    @Override
    protected SearchResult parse(String raw) throws ParseException {
        SearchResult result = new SearchResult();
        try {
            List<YZJLocation> locations = new ArrayList<>();
            JSONArray jsonArray = new JSONArray(raw);
            for (int i = 0; i < jsonArray.length(); i++) {
                YZJLocation location = new YZJLocation();
                JSONObject j = jsonArray.getJSONObject(i);
                // Coordinates come from the lng and lat keys of the nested location object;
                // optDouble yields NaN when a key is missing.
                location.setLongitude(j.optJSONObject("location").optDouble("lng"));
                location.setLatitude(j.optJSONObject("location").optDouble("lat"));
                location.setProvince(j.optString("province"));
                location.setCity(j.optString("city"));
                location.setDistrict(j.optString("district"));
                location.setStreet(j.optString("street"));
                location.setFeatureName(j.optString("title"));
                location.setAddress(j.optString("address"));
                // 可能为0，则去掉
                if (accuracy > 0){
                    location.setAccuracy(accuracy);
                }
                // The satellite count, ad code and altitude of the assistant location are copied
                // onto every place, so all results in one reply share these values.
                if (mAssistantLoc != null) {
                    location.setSatelliteNumber(mAssistantLoc.getSatelliteNumber());
                    location.setAdCode(mAssistantLoc.getAdCode());
                    location.setAltitude(mAssistantLoc.getAltitude());
                }

                locations.add(location);
            }
            result.setPois(locations);
            result.setPoiCount(poiCount);
            return result;
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    @Override
    protected void parseExtras(String raw) throws ParseException {
        try {
            JSONObject obj = new JSONObject(raw);
            poiCount = obj.optInt("count");
        } catch (JSONException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Fills the place-search query; for example, step 20, nextPageCode 2, keyword cafe and
     * circleRange 500 give page_size=20&page_index=2&keyword=cafe&radius=500&output=json after the
     * location string.
     */
    public static String createUrl(YZJLocation numLocation, int step, int nextPageCode, String keyword, int circleRange) {
        return UrlUtils.getFullUrl(
                String.format(
                        "/maprest/c/map/place-search?location=%s&page_size=%s&page_index=%s&keyword=%s&radius=%s&output=%s"
                        , numLocation.getAsLatLongString()
                        , step
                        , nextPageCode
                        , keyword
                        , circleRange
                        , "json"));
    }

    public static class SearchResult {

        private List<YZJLocation> pois;

        private int poiCount;

        public int getPoiCount() {
            return poiCount;
        }

        public List<YZJLocation> getPois() {
            return pois;
        }

        void setPois(List<YZJLocation> pois) {
            this.pois = pois;
        }

        void setPoiCount(int poiCount) {
            this.poiCount = poiCount;
        }
    }
}
