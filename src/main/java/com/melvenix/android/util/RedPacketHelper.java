/*
 * Builds red-packet menus for web app 10137 and grabs red packets from the server. Each create
 * method funnels into buildMenuWithParams, which joins groupId, p, participantCount, sceneId and
 * redId into a query string. When a group or user subject exists, it also appends a timestamp t
 * and an MD5 signature k from signRedPacketParams. grabRedPacket shows a loading dialog and
 * enqueues a GrabRedPacketRequest. On success it either shows the packet in a dialog or, for
 * STATUS_RECEIVE, opens the details menu from createRedPacketMenu; on failure it shows a
 * trusted-device prompt or a toast. extractRedId pulls a redId value out of message text.
 */
package com.melvenix.android.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.MyDialogLucky;
import com.melvenix.android.domain.ExclusiveRedPacketPerson;
import com.melvenix.android.domain.RedPacket;
import com.melvenix.android.exception.ExceptionCodeMessage;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.XtMenu;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GrabRedPacketRequest;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;
import com.melvenix.android.data.prefs.UserPrefs;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 红包工具类
 */

public class RedPacketHelper {

    /**
     * The four titles are resolved once, when the class is first loaded.
     */
    public static final String[] menuTitles = {
            ResourceUtils.getString(R.string.ext_449),
            ResourceUtils.getString(R.string.ext_450),
            ResourceUtils.getString(R.string.ext_451),
            ResourceUtils.getString(R.string.ext_452)};

    /** The red-packet menu of a group chat: a random ("lucky") red packet for its members. */
    public static XtMenu createGroupMenu(String groupId, int personCount) {
        // A group menu is the random menu; groupId doubles as the signing subject because no user
        // id is passed.
        return createRandomMenu(groupId, personCount);
    }

    public static XtMenu createRandomMenu(String groupId, int personCount) {
        return buildMenuWithParams(groupId, null, personCount, "SEND_RANDOM",
                ResourceUtils.getString(R.string.ext_446), null);
    }

    /**
     * 构建红包菜单及其 URL 参数
     */
    private static XtMenu buildMenuWithParams(String groupId, String userId, int personCount,
                                              String sceneId, String menuName, String redId) {
        // Example: groupId g1 with count 5 gives
        // groupId=g1&participantCount=5&sceneId=SEND_RANDOM&t=<ms>&k=<md5 of open_eid, oId, g1 and
        // ms>.
        final XtMenu menu = new XtMenu();
        menu.setAppid("10137");
        menu.setName(menuName);
        StringBuilder urlParamBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(groupId)) {
            urlParamBuilder
                    .append("groupId")
                    .append("=")
                    .append(groupId)
                    .append("&");
        } else {
            // An empty groupId becomes null, so the userId fallback below cannot turn it into an
            // empty signing subject.
            groupId = null;
        }
        if (!TextUtils.isEmpty(userId)) {
            urlParamBuilder
                    .append("p")
                    .append("=")
                    .append(userId)
                    .append("&");
        } else {
            // Without a user, the group id is the subject that t and k sign; when both are absent,
            // nothing is signed.
            userId = groupId;
        }
        // -1 means no participant count, as passed by the my-packet, details and personal menus.
        if (personCount != -1) {
            urlParamBuilder
                    .append("participantCount")
                    .append("=")
                    .append(personCount)
                    .append("&");
        }
        if (!TextUtils.isEmpty(sceneId)) {
            urlParamBuilder
                    .append("sceneId")
                    .append("=")
                    .append(sceneId)
                    .append("&");
        }
        if (!TextUtils.isEmpty(redId)) {
            urlParamBuilder
                    .append("redId")
                    .append("=")
                    .append(redId)
                    .append("&");
        }
        // createMyRedPacketMenu and createRedPacketMenu pass neither a group nor a user, so their
        // URLs carry no t or k.
        if (!TextUtils.isEmpty(userId)) {
            final String timestamp = String.valueOf(System.currentTimeMillis());
            urlParamBuilder
                    .append("t")
                    .append("=")
                    .append(timestamp)
                    .append("&");
            urlParamBuilder
                    .append("k")
                    .append("=")
                    .append(signRedPacketParams(userId, timestamp))
                    .append("&");
        }

        String urlParam = null;
        if (urlParamBuilder.length() > 0) {
            // Drops the trailing &, so redId=r1& becomes redId=r1; with no parameters at all, the
            // menu gets no URL.
            urlParam = urlParamBuilder.substring(0, urlParamBuilder.length() - 1);
        }
        if (!TextUtils.isEmpty(urlParam)) {
            menu.setUrl(urlParam);
        }
        return menu;
    }

    public static void grabRedPacket(final Activity activity, final int redPacketType, final String groupId, final String redId,
                                     final RecMessageItem message, final MyDialogLucky dialog, final List<ExclusiveRedPacketPerson> members, final String giverName,
                                     final String redPacketSource) {
        // The loading dialog opens before the request, and both onSuccess and onFail dismiss it
        // first.
        LoadingDialogHelper.getInstance().showLoading(activity, ResourceUtils.getString(R.string.xlistview_header_hint_loading), true, false);

        Response.ResponseCallback<RedPacket> callback = new Response.ResponseCallback<RedPacket>() {
            @Override
            protected void onSuccess(RedPacket data) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // A null body only dismisses the loading dialog.
                if (data != null) {
                    if (data.status != RedPacket.STATUS_RECEIVE) {
                        PersonDetail personDetail = null;
                        if (message != null) {
                            // The sender's details come from Cache only when a message is given;
                            // otherwise the dialog gets a null person.
                            personDetail = Cache.getPersonDetail(message.fromUserId);
                        }

                        // Without a caller dialog, DialogFactory opens a new one; a given dialog
                        // is only updated while the activity is not finishing.
                        if (dialog == null) {
                            DialogFactory.showRedPacketDialog(activity, groupId, personDetail, data, message, members, giverName, data.status, redPacketSource);
                        } else {
                            if (!ActivityUtils.isActivityFinishing(activity)) {
                                dialog.showRedPacket(groupId, personDetail, data, message, members, giverName);
                            }
                        }
                    } else {
                        // Status STATUS_RECEIVE closes any showing dialog and opens the details
                        // page for redId instead.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        WebLauncher.openMenu(activity, createRedPacketMenu(redId));
                    }
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                // A non-trusted-device error offers to verify the bound phone in
                // TrustedDevicePhoneActivity, using the ext_447 text when the server sent no
                // message. Any other error is only toasted.
                if (exception.getErrorCode() == ExceptionCodeMessage.CODE_NON_TRUSTED_DEVICE){
                    String errorMessage = exception.getErrorMessage();
                    if (TextUtil.isEmpty(errorMessage)){
                        errorMessage = activity.getString(R.string.ext_447);
                    }
                    DialogUtils.showConfirmDialog(activity, null, errorMessage, activity.getString(R.string.ext_448), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View clickView) {
                            TrustedDevicePhoneActivity.start(activity, UserPrefs.getBindPhone());
                        }
                    });
                } else {
                    ToastUtils2.showToast(activity, exception.getErrorMessage());
                }
            }
        };

        GrabRedPacketRequest request = new GrabRedPacketRequest(callback);
        request.setParams(redPacketType, groupId, redId);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * 签名算法：组合字符串为[openEid,oId,userId,timestamp] 通过MD5生成
     */
    private static String signRedPacketParams(String userId, String timestamp) {
        // The four parts are joined with no separator before hashing.
        return Md5Utils.encryptMD5ToString(Me.get().open_eid + Me.get().oId + userId + timestamp);
    }

    public static XtMenu createMyRedPacketMenu() {
        return buildMenuWithParams(null, null, -1, "MYREDPACKET",
                ResourceUtils.getString(R.string.ext_443), null);
    }

    /**
     * Returns the text after the first redId= up to whitespace, & or another listed delimiter, so
     * a?redId=r1&x=2 gives r1. Empty input or no match gives null.
     */
    public static String extractRedId(String jsonContent) {
        if (TextUtils.isEmpty(jsonContent)) {
            return null;
        }
        Pattern pattern = Pattern.compile("redId=([^\\s\\$\\^\\[\\]\\?:!#%&=;@'\"<>\f$\uff0c\uff1b\uff1a\u201c\u201d\u3002\uff01\u3001\uff1f]+)");
        Matcher matcher = pattern.matcher(jsonContent);
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }

    public static XtMenu createRedPacketMenu(String redId) {
        return buildMenuWithParams(null, null, -1, null,
                ResourceUtils.getString(R.string.ext_445), redId);
    }

    /**
     * itemId becomes both the p parameter and the signing subject; no group id is sent.
     */
    public static XtMenu createPersonalMenu(String itemId) {
        return buildMenuWithParams(null, itemId, -1, "SEND_PERSONAL",
                ResourceUtils.getString(R.string.ext_444), null);
    }

}
