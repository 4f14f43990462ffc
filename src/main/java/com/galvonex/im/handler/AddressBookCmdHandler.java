/*
 * Handles the "addressbook" push command by reading its lastUpdateTime and, only when
 * ActivityIntentTools.isNewerThanCached returns true for it, sending a recent-contacts broadcast
 * through the application context.
 */
package com.galvonex.im.handler;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.im.client.BaseCmdHandler;

import org.json.JSONObject;

public class AddressBookCmdHandler extends BaseCmdHandler {
    @Override
    protected void realHandSingleMessage(JSONObject message) {
        // optString yields an empty string when the key is absent, so the check still runs, with
        // an empty timestamp.
        String lastUpdateTime = message.optString("lastUpdateTime");
        if (ActivityIntentTools.isNewerThanCached(MelvenixApplication.getContext(), lastUpdateTime)) {
            ActivityIntentTools.sendRecentContactsBroadcast(MelvenixApplication.getContext());
        }
    }

    @Override
    public String getCmdName() {
        return "addressbook";
    }
}
