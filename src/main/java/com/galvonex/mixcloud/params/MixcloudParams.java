/*
 * Team settings read from a JSON object, with each value kept as a string and given a fallback
 * when its key is absent.
 */
package com.galvonex.mixcloud.params;

import org.json.JSONObject;

public class MixcloudParams {

    public String integrationMode; //isIntergrationMode，缺省为 0

    public String inviteApprove;//isInviteApprove，缺省为 1

    public String contactStyle;/*缺省为 A*/

    public String invitationEnabled; // invitation 为 "0" 时为 "0"，否则为 "1"

    public String waterMarkEnabled;/*是否开启水印*/


    public MixcloudParams() {

    }

    public static MixcloudParams fromJson(JSONObject jsonObject) {

        MixcloudParams params = new MixcloudParams();
        // A missing "invitation" key defaults to "0". A numeric 0 is also read as "0" by
        // optString.
        String invitation = jsonObject.optString("invitation", "0");
        params.integrationMode = jsonObject.optString("isIntergrationMode", "0");
        params.inviteApprove = jsonObject.optString("isInviteApprove", "1");
        params.contactStyle = jsonObject.optString("contactStyle", "A");
        //水印
        params.waterMarkEnabled = jsonObject.optString("waterMarkEnable", "0");
        // Only exactly "0" disables invitations. Any other value, such as "2", "true" or "", gives
        // "1".
        if ("0".equals(invitation)) {
            params.invitationEnabled = "0";
        } else {
            params.invitationEnabled = "1";
        }
        return params;
    }

}
