/*
 * Reports, for each name in the request's features array, whether that feature is on. Each
 * recognised name adds one key to a result object. The value comes from a fixed number, a team
 * preference, a meeting state from MeetingCallFactory or the CastManager flag; unknown names add
 * nothing. A missing params object or features array fails with js_bridge_2, and otherwise the
 * whole object is sent as data.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.cast.CastManager;
import com.zennoria.meeting.call.MeetingCallFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 查询功能是否开启
 * <p>
 * 参数：支持的features：“ext”、“live”、”thirdPortal“、”audio”、
 * “video”、“filePreview”、“cast”
 *
 */
public class FeatureQuery extends BaseJsOperation {

    public FeatureQuery(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is marked pending even though every path below answers synchronously with
        // its own sendResult.
        response.setPending(true);
        JSONObject params = request.getParams();
        JSONObject result = new JSONObject();

        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.sendResult();
            return;
        }
        // optJSONArray returns null when "features" is absent or not an array. In that case the
        // request is answered with the same parameter error.
        JSONArray features = params.optJSONArray("features");
        if (features == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            response.sendResult();
            return;
        }

        // Example: ["audio", "foo", "ext"] yields {"audio": <audio state>, "ext": 0}, and "foo"
        // adds nothing. A repeated name rewrites the same key.
        for (int i = 0; i < features.length(); i++) {
            // optString returns "" for an index with no value and turns other values into strings,
            // so those values match a case only when the text equals its label.
            String feature = features.optString(i);
            switch (feature) {
                case "thirdPortal":
                    // thirdPortal is always reported as 1.
                    result.put("thirdPortal", 1);
                    break;
                case "filePreview":
                    result.put("filePreview", TeamPrefs.isFilePreview() ? 1 : 0);
                    break;
                case "live":
                    result.put("live", MeetingCallFactory.INSTANCE.getLiveMeetingState());
                    break;
                case "audio":
                    result.put("audio", MeetingCallFactory.INSTANCE.getAudioMeetingState());
                    break;
                case "video":
                    result.put("video", MeetingCallFactory.INSTANCE.getVideoMeetingState());
                    break;
                case "cast":
                    // Cast is inverted from the disabled flag that isCastEnabled() answers:
                    // disabled gives 0, enabled gives 1.
                    result.put("cast", CastManager.getInstance().isCastEnabled() ? 0 : 1);
                    break;
                case "ext":
                    // ext is always reported as 0.
                    result.put("ext", 0);
                    break;

            }
        }
        response.setData(result);
        response.sendResult();

    }
}
