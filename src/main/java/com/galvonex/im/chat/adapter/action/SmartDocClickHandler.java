/*
 * Opens a smart-document message as an app page, passing its light app id, app name and URL to
 * WebLauncher.
 */
package com.galvonex.im.chat.adapter.action;

import android.app.Activity;
import android.view.View;

import com.galvonex.im.chat.entity.SmartDocumentEntity;
import com.galvonex.web.ui.WebLauncher;

public class SmartDocClickHandler {

    private ChatMsgClickHub hub;

    public SmartDocClickHandler(ChatMsgClickHub hub) {
        this.hub = hub;
    }

    public SmartDocumentActionListener clickListener = new SmartDocumentActionListener() {
        @Override
        public void onSmartDocClick(View view, SmartDocumentEntity entity) {
            // The view's context must be an Activity, or the cast throws.
            WebLauncher.openAppPage((Activity) view.getContext(), entity.lightAppId, entity.appName, entity.webpageUrl);
        }
    };

    public interface SmartDocumentActionListener {
        void onSmartDocClick(View view, SmartDocumentEntity entity);
    }
}
