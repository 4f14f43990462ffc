/*
 * Refuses social sharing when the app runs under one particular package name, and otherwise passes
 * the request to the SocialShareOperation handler. The package name is read from the application
 * context on every call.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

/**
 * 朋友分享客户端保护
 *
 */
public class PublicClientGuard extends SocialShareOperation {

    public PublicClientGuard(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // 公有云不支持朋友分享
        String packageName = MelvenixApplication.getContext().getPackageName();
        // On a match, the response gets success false and the ext_social_not_support_public error,
        // with no pending flag and no sendResult call, and the parent handler is skipped.
        if (TextUtils.equals("com.melvenix.client", packageName)) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.ext_social_not_support_public));
            return;
        }
        super.handle(request, response);
    }
}
