/*
 * Creates a new robot-assistant session, sending the device location as a flat JSON object and
 * reading the reply as an SRobotUserModel. The constructor picks the v3 or v2 newSession path from
 * AssistantConfig.isSupported(). setLocation has to run before the body is built for the location
 * to be sent; otherwise each field is still null. A reply with no text gives null rather than an
 * error.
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
 *  新建会话
 *
 */

public class SVoiceNewSessionRequest extends PureJSONRequest<SRobotUserModel> {
    private static final String NEW_SESSION_V2 = "gateway/robot-assistant/v2/newSession";
    private static final String NEW_SESSION_V3 = "gateway/robot-assistant/v3/newSession";

    /**
     * Location is held as strings; latitude and longitude come from String.valueOf of the
     * location's coordinates.
     */
    private String latitude;
    private String longitude;
    private String address;
    private String addressName;
    private String addressDetail;
    private String district;
    private String city;
    private String province;

    public SVoiceNewSessionRequest(Response.ResponseCallback<SRobotUserModel> responseCallback) {
        super(UrlUtils.buildUrl(AssistantConfig.isSupported() ? NEW_SESSION_V3 : NEW_SESSION_V2), responseCallback);
    }

    @Override
    protected SRobotUserModel parse(String text) throws ParseException {
        // Gson errors are wrapped in ParseException; an empty reply skips parsing.
        try {
            if (!StringUtils2.isEmpty(text)) {
                return GsonHolder.getDefaultGson().fromJson(text, SRobotUserModel.class);
            }
            return null;
         } catch (Exception e) {
            throw new ParseException(e);
        }
    }


    @Override
    public String getPureJSON() throws JSONException {
        // All eight keys go into the map every time, so fields never set are passed to the
        // JSONObject constructor as null values.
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
     * A null location leaves earlier values in place. address and addressName both take the
     * feature name, while addressDetail takes the location's full address.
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
