/*
 * Implements JumpProvider by handing each navigation request to an existing helper: scheme
 * routers, person-detail helpers, the web and mini-app launchers, a deep-link handler, or the
 * contact picker. Methods that report back wrap the caller's PersonCallback or JumpCallback in the
 * helper's own callback type, and they drop the result when the caller passed null. No fields are
 * kept, so calls need no order and share no state. Only openGroupSelect and openCsPubApp do more
 * than forward: one builds the picker intent itself, the other picks a target from the fields of
 * the CsPubAppInfo.
 */
package com.galvonex.service.provider.appmodule.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DeepLinkHandler;
import com.melvenix.android.util.PersonDetailHelper;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.model.CsPubAppInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model.HybridConstants;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;
import com.galvonex.service.appmodule.jump.JumpProvider;
import com.galvonex.web.miniapp.MiniAppActivity;
import com.galvonex.web.miniapp.MiniAppParams;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppJumpServiceImpl implements JumpProvider {

    @Override
    public boolean handleJsonJump(Activity activity, String moduleAction, JSONObject linkJson) {
        // Written fully qualified because the imported SchemeRouter is a different class, the util
        // one. This is the light-app runtime router, and its boolean result is returned unchanged.
        return com.dornemex.xuntong.lightapp.runtime.SchemeRouter.route(activity, moduleAction, linkJson);
    }

    @Override
    public void openPersonCard(Activity activity, String id, final PersonCallback callback) {
        // The caller's callback is captured as final and called only when it is non-null, so a
        // null callback simply discards the loaded detail and error.
        PersonDetailHelper.openPersonDetail(activity, id, 1, new PersonDetailHelper.PersonCallback() {
            @Override
            public void onResult(PersonDetail personDetail, String error) {
                if (callback != null) {
                    callback.onPersonResult(personDetail, error);
                }
            }
        });
    }

    @Override
    public void openMessageItem(Context context, String msgId, String senderId, String eventId, String text, RecMessageItem message) {
        SchemeRouter.openMessage(context,msgId,senderId,eventId,text,message);

    }

    @Override
    public void openPersonChat(Activity activity, String personId, final PersonCallback callback) {
        // Uses the same adapter pattern as openPersonCard, but goes through fetchPersonDetail and
        // passes no mode argument.
        PersonDetailHelper.fetchPersonDetail(activity, personId, new PersonDetailHelper.PersonCallback() {
            @Override
            public void onResult(PersonDetail person, String error) {
                if (callback != null) {
                    callback.onPersonResult(person, error);
                }
            }
        });
    }

    @Override
    public void openGroupSelect(Activity activity, List<String> whitePersonIds, int reqCode) {
        Intent intent = new Intent(activity, PersonContactsSelectActivity.class);
        PersonContactUIInfo uiInfo = new PersonContactUIInfo();
        uiInfo.setTitle(activity.getResources().getString(R.string.personcontactselect_default_title));
        uiInfo.setBottomBtnText(activity.getResources().getString(R.string.personcontactselect_btnText_confirm));
        uiInfo.setShowOrganizationView(true);
        uiInfo.setShowGroupView(true);
        uiInfo.setShowMe(false);
        // The ids are copied into a new list so that adding the current user does not change the
        // caller's list. A null whitePersonIds would fail in addAll.
        ArrayList<String> whiteIds = new ArrayList<>();
        whiteIds.addAll(whitePersonIds);
        // The contains check keeps the current user from being added twice. For example, ["a"]
        // with current user "m" becomes ["a","m"], while ["m"] stays ["m"].
        if (!whiteIds.contains(Me.get().id)) {
            whiteIds.add(Me.get().id);
        }
        uiInfo.setWhitePersonIds(whiteIds);
        // These extra keys are plain string literals, and the picker activity must read them under
        // exactly these names.
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", uiInfo);
        PersonContactResultBackType backType = new PersonContactResultBackType();
        backType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", backType);
        intent.putExtra("is_multiple_choice", true);
        // The selection comes back through the calling activity's onActivityResult under reqCode.
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void openCallbackPage(Context context, String redirectUrl, final JumpCallback callback) {
        // Adapts the router's UriCallback to the provider's JumpCallback and forwards sender,
        // msgId and extra unchanged.
        SchemeRouter.openUrlWithCallback(context, redirectUrl, new SchemeRouter.UriCallback() {
            @Override
            public void onCallBack(String sender, String msgId, String extra) {
                if (callback != null) {
                    callback.onCallBack(sender, msgId, extra);
                }
            }
        });
    }

    @Override
    public void openChatPage(Activity activity, String queryId, String name) {
        // The app id is the host of the URL built from the prefix and queryId. If parsing finds no
        // host, getHost returns null and that null is passed on as the app id.
        String url = HybridConstants.SCHEME_PREFIX + queryId;
        Uri uri = Uri.parse(url);
        MiniAppActivity.start(activity, new MiniAppParams.Builder()
                .setUrl(url)
                .setAppId(uri.getHost())
                .setAppName(name)
                .setMultipleTask(true));
    }

    @Override
    public void openUriJump(Activity activity, String url, String openId, Uri uri) {
        // A new handler is created for each call, so no deep-link state carries over between
        // calls.
        DeepLinkHandler processor = new DeepLinkHandler();
        processor.handleDeepLink(activity, url, openId, uri);
    }

    @Override
    public void openAppJump(Activity activity, String url, String title, String openId, int reml) {
        WebLauncher.openForResult(activity,url,title,openId, reml);
    }

    @Override
    public void openDetail(Activity activity, String user) {
        PersonDetailHelper.showPersonDetail(activity, user);
    }

    @Override
    public void openCsPubApp(Activity context, CsPubAppInfo info) {
        // A fUseService of 2 treats eventData as a URL. Any other value opens the public-account
        // path that uses fSerPubPersonDetail.
        if (info.fUseService == 2) {
            // Links that match the cloudhub scheme go through the router with no callback. All
            // other links open in the web launcher.
            if (SchemeRouter.isCloudhubScheme(info.eventData)) {
                SchemeRouter.openUrlWithCallback(context,info.eventData,null);
            } else {
                WebLauncher.openUrl(context,info.eventData);
            }
        } else {
            // With no public-account detail there is nothing to open, so the service help page is
            // shown and the method returns early.
            if (info.fSerPubPersonDetail == null) {
                WebLauncher.openServiceHelp(context);
                return;
            }
            if (!info.fSerPubPersonDetail.isPubAccSubscribed()) {
                PersonDetailHelper.unsubscribePubAcc(context,info.fSerPubPersonDetail);
            }
            // A manager value of 1 opens a group by the account's name and id. Any other value
            // shows the account's message page and passes eventData along.
            if (info.fSerPubPersonDetail.manager == 1) {
                ActivityIntentTools.openGroupWithName(context, info.fSerPubPersonDetail.name,info.fSerPubPersonDetail.id);
            } else {
                ActivityIntentTools.showPublicNumsMessage(context, info.fSerPubPersonDetail, info.eventData);
            }
        }
    }
}
