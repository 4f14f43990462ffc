package com.galvonex.router.handler;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.util.SchemeRouter;
import com.galvonex.framework.router.RouteHandler;
import com.galvonex.framework.router.Router;

import java.util.HashSet;
import java.util.Set;

public class NativeRouteHandler implements RouteHandler {

    private Set<String> hostSet;

    public NativeRouteHandler() {
        hostSet = new HashSet<>();
        hostSet.add("cloudhub://local");
        hostSet.add("cloudhub://chat");
        hostSet.add("cloudhub://personalsetting");
        hostSet.add("cloudhub://start");
        hostSet.add("cloudhub://invite");
        hostSet.add("cloudhub://voiceMeeting");
        hostSet.add("cloudhub://createvoicemeeting");
        hostSet.add("cloudhub://personinfo");
        hostSet.add("cloudhub://filepreview");
        hostSet.add("cloudhub://enterpriseauth");
        hostSet.add("cloudhub://orglist");
        hostSet.add("cloudhub://appdetail");
        hostSet.add("cloudhub://lightapp");
        hostSet.add("cloudhub://freecall");
        hostSet.add("cloudhub://createteam");
        hostSet.add("cloudhub://groupfile");
        hostSet.add("cloudhub://live");
        hostSet.add("cloudhub://liveReservation");
        hostSet.add("cloudhub://chatdetail");
        hostSet.add("cloudhub://jointoforward");

        hostSet.add("cloudhub://photoapp");
        hostSet.add("cloudhub://takephotoapp");
        hostSet.add("cloudhub://videoapp");
        hostSet.add("cloudhub://myfileapp");
        hostSet.add("cloudhub://enterprisedisk");
        hostSet.add("cloudhub://atapp");
        hostSet.add("cloudhub://locationapp");
        hostSet.add("cloudhub://voicemeetingapp");
        hostSet.add("cloudhub://smsnotifyapp");
        hostSet.add("cloudhub://tracelessapp");
        hostSet.add("cloudhub://liveapp");
        hostSet.add("cloudhub://recognizeqrcodeandbizcard");
        hostSet.add("cloudhub://xiaoyun");
        hostSet.add("cloudhub://todonotice");


    }

    @Override
    public void execRoute(Context context, String targetUrl, int requestCode, Bundle data, String callbackId) {
        // Set first so the callback id is already stored in Router when SchemeRouter handles the
        // URL.
        Router.setCallbackId(callbackId);
        // The URL is passed whole, query included.
        SchemeRouter.openUrl(context, targetUrl, null);
    }

    @Override
    public boolean supportUrl(String targetUrl) {
        // Null or empty URLs never match.
        if (TextUtils.isEmpty(targetUrl)) {
            return false;
        }
        String url;
        if (targetUrl.contains("?")) {
            url = targetUrl.substring(0, targetUrl.indexOf("?"));
        } else {
            url = targetUrl;
        }
        return hostSet.contains(url);
    }
}
