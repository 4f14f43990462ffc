/*
 * Tells the JS caller whether a URL scheme is supported by asking a SchemeMatcher supplied through
 * the constructor's extensions. handle finds the matcher by type and marks the response pending.
 * On the UI thread it then reads "scheme" from the params and responds with success on a match or
 * with a silent failure otherwise.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;

import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSchemeOperation extends BaseJsOperation {
    public CheckSchemeOperation(Activity activity, Object... extensions) {
        super(activity, extensions);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse resp) throws Exception {

        JSONObject params = request.getParams();
        // With no params, or with no matcher found below, the method returns without setting
        // pending or sending any answer.
        if (null == params) {
            return;
        }

        final SchemeMatcher matcher = (SchemeMatcher) findArg(SchemeMatcher.class);
        if (null != matcher) {
            resp.setPending(true);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String scheme = null;
                    try {
                        // A missing "scheme" leaves scheme null, and that null is passed to
                        // matches as is.
                        scheme = request.getParams().getString("scheme");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (matcher.matches(scheme)) {
                        resp.respond(null);
                    } else {
                        resp.failSilently("");
                    }
                }
            });
        }
    }

    /**
     * Found by findArg among the constructor's extensions; matches alone decides the answer for
     * one scheme string.
     */
    public interface SchemeMatcher {
        boolean matches(String scheme);
    }
}
