/*
 * Applies a server configuration response to the team settings. A response is used only when it is
 * non-null, has a non-null "data" field and has success set to true. In that case the data is
 * parsed into MixcloudParams, stored raw and applied to TeamPrefs. WorkFlowChangedEvent is posted
 * on the main thread if the workflow value changed, and then domains and the server type are
 * refreshed. Any exception is logged and swallowed, so steps finished before it remain in effect.
 */
package com.galvonex.mixcloud.params;

import com.melvenix.android.event.WorkFlowChangedEvent;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;

import org.json.JSONObject;

public class ParamsParser {

    /**
     * Null until a response decodes successfully. A later failed or unsuccessful response keeps
     * the earlier value.
     */
    private MixcloudParams params;

    public MixcloudParams getParams() {
        return params;
    }

    public void decodeBody(JSONObject bodyJson) {
        try {
            if (null != bodyJson && !bodyJson.isNull("data")) {
                // optBoolean returns false when "success" is absent, so such a response is
                // ignored.
                boolean isSuccess = bodyJson.optBoolean("success");
                if (!isSuccess) {
                    return;
                }
                JSONObject jsonData = bodyJson.getJSONObject("data");
                if (null != jsonData) {
                    params = MixcloudParams.fromJson(jsonData);
                    // Read before the new config is applied so that a change can be detected. For
                    // example, 0 before and 1 after posts the event, while 1 both times does not.
                    int lastNewWorkFlowValue = TeamPrefs.getNewWorkflow();
                    Logger.w("asos", "lastNewWorkFlowValue = " + lastNewWorkFlowValue);
                    //更新企业配置
                    TeamPrefs.putString("colleague_data_json", jsonData.toString());
                    TeamPrefs.applyServerConfig(jsonData);
                    int currentNewWorkFlowValue = TeamPrefs.getNewWorkflow();
                    Logger.w("asos", "currentNewWorkFlowValue = " + currentNewWorkFlowValue);
                    if (lastNewWorkFlowValue != currentNewWorkFlowValue) {
                        BusProvider.postOnMain(new WorkFlowChangedEvent());
                    }
                    // Domains and the server type are refreshed only after the new configuration
                    // has been stored and applied.
                    MixcloudManager.getInstance().refreshDomains();
                    AppConfig.updateServerType(MelvenixApplication.getContext(), AppPrefs.getServerType());
                }

            }
        } catch (Exception e) {
            Logger.d("MCloudParamsRespParser", "decode bodyJson exception:" + e.getMessage());
        }
    }
}
