/*
 * Fetches whether the WiFi attendance setting group should be shown and reduces the reply to a
 * single Boolean; initUrl builds the URL from the current AppConfig2 network segment.
 */
package com.galvonex.checkin.request;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.UrlUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import org.json.JSONObject;

public class DAttendNetworkSetRequest extends Request<Boolean> {
    public DAttendNetworkSetRequest(Response.ResponseCallback<Boolean> callback) {
        super(0, callback);
    }

    @Override
    protected String initUrl() {
        return UrlUtils.getFullUrl("snsapi/" + AppConfig2.getNetwork() + "/attendance/networkSet.json");
    }

    @Override
    protected Boolean parse(String raw) throws ParseException {
        // parse never throws: a blank body, a body that fails to parse as JSON, or a missing
        // showWifiAttSetGroup key all yield false, and the first two cases are logged under the
        // checkin tag.
        boolean result = false;
        if (!StringUtils2.isStickBlank(raw)) {
            try {
                JSONObject json = new JSONObject(raw);
                result = json.optBoolean("showWifiAttSetGroup");
            } catch (Exception e) {
                Logger.log("checkin", "Attendance NetworkSet Request Exception:" + e.toString());
            }
        } else {
            Logger.log("checkin", "Attendance NetworkSet Request : result is StickBlank");
        }
        return result;
    }
}
