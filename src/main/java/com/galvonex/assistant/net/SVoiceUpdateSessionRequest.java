/*
 * Sends the current location to update an existing robot-assistant session and reads the reply as
 * an SRobotUserModel. The v3 or v2 updateSession path is fixed in the constructor by
 * AssistantConfig.isSupported(). setLocation fills the fields that getPureJSON later copies into a
 * flat JSON object; without it each value stays null. An empty reply gives null, and a parse
 * failure a ParseException.
 */
package com.galvonex.assistant.net;

import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.assistant.AssistantConfig;
import com.galvonex.assistant.net.model.SRobotUserModel;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会话更新地理位置
 *
 */

public class SVoiceUpdateSessionRequest extends PureJSONRequest<SRobotUserModel> {
    private static final String UPDATE_SESSION_V2 = "gateway/robot-assistant/v2/updateSession";
    private static final String UPDATE_SESSION_V3 = "gateway/robot-assistant/v3/updateSession";

    /**
     * Coordinates are stored as text made by String.valueOf, alongside the place names from the
     * same location.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String addressName;
    private String addressDetail;
    private String district;
    private String city;
    private String province;

    public SVoiceUpdateSessionRequest(Response.ResponseCallback<SRobotUserModel> responseCallback) {
        super(UrlUtils.buildUrl(AssistantConfig.isSupported() ? UPDATE_SESSION_V3 : UPDATE_SESSION_V2), responseCallback);
    }

    @Override
    protected SRobotUserModel parse(String text) throws ParseException {
        try {
            // Empty text falls through to the null return below instead of reaching Gson.
            if (!StringUtils2.isEmpty(text)) {
                return GsonHolder.getDefaultGson().fromJson(text, SRobotUserModel.class);
            }
        } catch (Exception e) {
            throw new ParseException(e);
        }
        return null;
    }

    @Override
    public String getPureJSON() throws JSONException {
        // Builds the same eight keys as the new-session request, including fields that were never
        // set, which go in as null.
        Map<String, Object> m = new HashMap<>();
        m.put("latitude", latitude);
        m.put("longitude", longitude);
        m.put("address", address);
        m.put("addressName", addressName);
        m.put("addressDetail", addressDetail);
        m.put("district", district);
        m.put("city", city);
        m.put("province", province);
        return new JSONObject(m).toString();
    }

    /**
     * Ignores a null location, keeping any earlier values. The feature name fills both address and
     * addressName; the full address goes to addressDetail.
     */
    public void setLocation(YZJLocation location) {
        if (null != location) {
            latitude = String.valueOf(location.getLatitude());
            longitude = String.valueOf(location.getLongitude());
             address = location.getFeatureName();
             addressName = location.getFeatureName();
             addressDetail = location.getAddress();
             district = location.getDistrict();
             city = location.getCity();
             province = location.getProvince();
        }
    }

}
