/*
 * Answers a bridge request with the admin open IDs of the current network. handle marks the
 * response pending and sends an AdminOpenIdsRequest for the network id held in UserPrefs. The
 * network callback then completes the response. A failed call fails with js_bridge_9 and an empty
 * adminOpenIds value fails with js_bridge_10. Otherwise the data is {"adminOpenIds": value}, and
 * an exception while building that reply becomes a js_bridge_2 failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.net.message.mcloud.AdminOpenIdsRequest;
import com.dornemex.emp.net.message.mcloud.AdminOpenIdsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

public class AdminOpenIdsQuery extends BaseJsOperation {

    public AdminOpenIdsQuery(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest br, final JsResponse resp) throws Exception {
        AdminOpenIdsRequest req = new AdminOpenIdsRequest();
        req.eid = UserPrefs.getNetworkId();
        // Pending is set before the send because the answer is produced later, inside onResult,
        // after handle has already returned.
        resp.setPending(true);
        NetClient.send(req,
                new AdminOpenIdsResponse(),
                new NetCallback<NetResponse>() {

                    @Override
                    public void onResult(NetResponse result) {
                        try {
                            // When the activity is finishing, the callback returns without sending
                            // any result, so the response stays pending.
                            if (ActivityUtils.isActivityFinishing(mActivity)) {
                                return;
                            }

                            if (!result.isOk()) {
                                resp.setSuccess(false);
                                resp.setError(ResourceUtils.getString(R.string.js_bridge_9));
                                resp.sendResult();
                                return;
                            }

                            AdminOpenIdsResponse rst = (AdminOpenIdsResponse) result;
                            // An empty adminOpenIds value counts as a failure with its own message
                            // (js_bridge_10), separate from the network failure (js_bridge_9)
                            // above.
                            if (StringUtils2.isEmpty(rst.adminOpenIds)) {
                                resp.setSuccess(false);
                                resp.setError(ResourceUtils.getString(R.string.js_bridge_10));
                                resp.sendResult();
                                return;
                            }

                            JSONObject json = new JSONObject();
                            json.put("adminOpenIds", rst.adminOpenIds);
                            resp.setData(json);
                            resp.sendResult();
                        } catch (Exception e) {
                            resp.setSuccess(false);
                            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
                            resp.sendResult();
                        }
                    }
                });
    }
}
