/*
 * Answers a bridge request with the two team watermark strings from TeamPrefs and the
 * lightAppWaterMarkEnable feature flag, which reads as false when the config has no value.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation

import android.app.Activity
import com.melvenix.android.data.prefs.TeamPrefs
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse
import com.galvonex.config.FeatureConfigsManager
import org.json.JSONObject

class WatermarkOperation constructor(
    activity: Activity
) : BaseJsOperation(activity) {
    override fun handle(req: BridgeRequest, resp: JsResponse) {
        resp.setPending(true)
        resp.setSuccess(true)

        JSONObject().apply {
            put("firstWatermark", TeamPrefs.getFirstWatermark())
            put("secondWatermark", TeamPrefs.getSecondWatermark())
            put(
                "lightAppWaterMarkEnable",
                FeatureConfigsManager.getInstance()
                    .getBoolean("lightAppWaterMarkEnable", false)
            )
            // Inside apply, this is the finished JSONObject, so the data is set before the result
            // is sent.
            resp.setData(this)
            resp.sendResult()
        }
    }
}
