/*
 * Turns app actions (sending or collecting messages, logging in, inviting, opening apps, push
 * arrivals) into analytics events and labels. It mostly delegates to the inherited AnalyticsUtils
 * recorders traceEvent, traceEventWithParams, traceSingleEvent and traceEventCount;
 * sendTestPushEvent is the exception and records straight through Countly. Labels come either from
 * literals or from localized string resources, so parameter keys and values follow the device
 * language. Shared state is read from outside: the push counter in PushRegistrar, which
 * reportPushArrived also resets, and the retryCount and sentCount fields of
 * EventReporter.ReportCounters, which traceLoginClick and traceRegisterStatus only read.
 */
package com.melvenix.android.util.analytics;

import android.content.res.Resources;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.push.PushRegistrar;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.model.SendMessageItem;
import com.galvonex.utils.EventReporter;

import java.util.HashMap;

import ly.count.android.sdk.Countly;

public class EventTracker extends AnalyticsUtils {

    /**
     * A null item records nothing, and eventId matters only when it equals "XT-10000". msgType
     * picks the label: 2 is text, 3 voice, 4 image, and 8 or 15 file; any other type records no
     * msg_send event. A text message marked important whose param contains "notifyToAll" records
     * three msg_send events.
     */
    public static void traceSendMessage(String eventId, SendMessageItem item) {
        if (item == null) {
            return;
        }

        if ("XT-10000".equals(eventId)) {
            traceSingleEvent("feedback_submit");
        }

        if (item.msgType == 2) {
            AnalyticsUtils.traceEvent("msg_send", "发文字");
            if (item.important) {
                AnalyticsUtils.traceEvent("msg_send", "重要消息");
            }
            // This is a substring test on the raw param string, so "notifyToAll" anywhere in it
            // counts as an at-all send.
            if (item.param != null && item.param.contains("notifyToAll")) {
                AnalyticsUtils.traceEvent("msg_send", "at_all");
            }

        } else if (item.msgType == 3) {
            AnalyticsUtils.traceEvent("msg_send", "发语音");
        } else if (item.msgType == 4) {
            AnalyticsUtils.traceEvent("msg_send", "发图片");
        } else if (item.msgType == 8 || item.msgType == 15) {
            AnalyticsUtils.traceEvent("msg_send", "发文件");
        }
    }

    /**
     * Maps the result code to a localized label. An unknown or null result leaves the label empty,
     * so nothing is recorded.
     */
    public static void traceLoginType(String eventId, final String result) {
        String loginType = "";
        if ("from_3td".equals(result))
            loginType = ResourceUtils.getString(R.string.weinxin_login);
        else if ("register".equals(result))
            loginType = ResourceUtils.getString(R.string.account_23);
        else if ("forget".equals(result))
            loginType = ResourceUtils.getString(R.string.find_pass_word);
        else if ("trust".equals(result))
            loginType = ResourceUtils.getString(R.string.trusted_device_validation);
        else if ("active".equals(result))
            loginType = ResourceUtils.getString(R.string.account_54);
        else if ("change_number".equals(result))
            loginType = ResourceUtils.getString(R.string.fag_mobile_unbind_replace_mobile_phone_btn_text);

        if (!loginType.equals(""))
            traceEvent(eventId, loginType);
    }

    /**
     * Records one event with a RomInfo segmentation built by toSegmentation, bypassing the
     * AnalyticsUtils wrappers.
     */
    public static void sendTestPushEvent() {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("RomInfo", DeviceModelUtils.getRomInfo());
        Countly.sharedInstance().recordEvent("test_countly_push_arrived", toSegmentation(properties), 1);
    }

    /**
     * 统计消息通道收到消息
     */
    public static void reportPushArrived() {
        // Arrivals counted since the last report go out as a single event whose count is
        // pushNumber. The counter is reset afterwards so the same arrivals are not reported twice;
        // a count of zero or less records nothing.
        long pushNumber = PushRegistrar.getPushNumber();
        if (pushNumber > 0) {
            HashMap<String, String> properties = new HashMap<>();
            properties.put("RomInfo", DeviceModelUtils.getRomInfo());
            traceEventCount("push_arrived", properties, (int) pushNumber);
            PushRegistrar.setPushNumber(0);
        }
    }

    //统计邀请入口打开次数

    /**
     * @param isadmin       是否是管理员
     * @param invite_status 是否需要认证
     * @param invitelocal   邀请的地方
     */
    public static void traceInviteOpen(boolean isadmin, String invite_status, String invitelocal, String invitetype) {

        HashMap<String, String> map = new HashMap<>();
        map.put(isadmin ? ResourceUtils.getString(R.string.invitor) : ResourceUtils.getString(R.string.invitor),
                isadmin ? ResourceUtils.getString(R.string.fag_myself_tv_manager_tip_text) : ResourceUtils.getString(R.string.not_admin));

        // Only the exact string "1" means verification is needed; null or any other value is
        // reported as not needed.
        if ("1".equals(invite_status)) {
            map.put(ResourceUtils.getString(R.string.invite_status),
                    ResourceUtils.getString(R.string.need_to_check));
        } else {
            map.put(ResourceUtils.getString(R.string.invite_status),
                    ResourceUtils.getString(R.string.unneed_to_check));
        }
        map.put(ResourceUtils.getString(R.string.open_location), invitelocal);
        map.put(ResourceUtils.getString(R.string.invite_type), invitetype);
        AnalyticsUtils.traceEventWithParams("invite_open", map);
    }

    /**
     * Works like traceInviteOpen but uses a different set of resource keys and the event
     * "invite_send_new". WXEntryActivity calls it after a successful WeChat share.
     */
    public static void traceInviteSend(boolean isAdmin, String inviteStatus, String inviteLocation, String inviteType) {
        //没有邀请的地方就不统计
        if (StringUtils2.isEmpty(inviteLocation))
            return;
        // Resources come from the application context, so the labels follow the app-wide locale
        // rather than any activity's.
        Resources resources = MelvenixApplication.getContext().getResources();
        HashMap<String, String> map = new HashMap<>();
        map.put(isAdmin ? resources.getString(R.string.invite_inviter_status_key)
                : resources.getString(R.string.invite_inviter_status_key),
                isAdmin ? resources.getString(R.string.invite_inviter_status_admin)
                        : resources.getString(R.string.invite_inviter_status_noadmin));
        if ("1".equals(inviteStatus)) {
            map.put(resources.getString(R.string.invite_status_key),
                    resources.getString(R.string.invite_status_verify_yes));
        } else {
            map.put(resources.getString(R.string.invite_status_key),
                    resources.getString(R.string.invite_status_verify_no));
        }
        map.put(resources.getString(R.string.invite_position_key), inviteLocation);
        map.put(resources.getString(R.string.invite_way_key), inviteType);
        AnalyticsUtils.traceEventWithParams("invite_send_new", map);
    }

    public static void traceMessageCollect(RecMessageItem item) {
        // item is read without a null check, so callers must pass a non-null item. For types 8 and
        // 15, ftype 1 means image, 3 short video and 0 file; other ftype values and other msgTypes
        // record nothing.
        if (item.msgType == 2) {
            AnalyticsUtils.traceEvent("msg_collect", "文本消息");
        } else if (item.msgType == 8 || item.msgType == 15) {
            if (item.ftype == 1) {
                AnalyticsUtils.traceEvent("msg_collect", "图片");
            } else if (item.ftype == 3) {
                AnalyticsUtils.traceEvent("msg_collect", "小视频");
            } else if (item.ftype == 0) {
                AnalyticsUtils.traceEvent("msg_collect", "文件");
            }
        } else if (item.msgType == 16) {
            AnalyticsUtils.traceEvent("msg_collect", "聊天记录");
        }
    }

    public static void traceInviteSuccess(final String result) {
        HashMap<String, String> map = new HashMap<>();
        // The whole result string becomes the value under one localized key. The event is
        // "invite_send", which is separate from "invite_send_new".
        map.put(ResourceUtils.getString(R.string.contact_invited_success_type), result);
        traceEventWithParams("invite_send", map);
    }

    public static void traceAppCenterAdd(String location) {
        HashMap<String, String> map = new HashMap<>();
        // The user type is read from the current Me profile at call time.
        map.put(ResourceUtils.getString(R.string.user_type),
                Me.get().isAdmin() ? ResourceUtils.getString(R.string.fag_myself_tv_manager_tip_text) : ResourceUtils.getString(R.string.normal_user));
        map.put(ResourceUtils.getString(R.string.click_location), location);
        traceEventWithParams("app_centeradd_arrow", map);
    }

    /** A step of the registration funnel ("[G_register]..."). */
    public static void trackRegister(String event) {
        AnalyticsUtils.traceEvent(event);
    }

    /** A step of the forgot-password funnel ("[G_forgot_password]..."). */
    public static void trackForgotPassword(String event) {
        AnalyticsUtils.traceEvent(event);
    }

    public static void traceLoginClick(String loginClick) {

        // retryCount values 1 to 4 choose the second label, matching the keys traceRegisterStatus
        // uses; any other value records nothing.
        if (EventReporter.ReportCounters.retryCount == 1) {
            AnalyticsUtils.traceEvent(loginClick, "startup_page_register_button_click");

        } else if (EventReporter.ReportCounters.retryCount == 2) {
            AnalyticsUtils.traceEvent(loginClick, "login_screen_register_button_click");

        } else if (EventReporter.ReportCounters.retryCount == 3) {
            AnalyticsUtils.traceEvent(loginClick, "popup_verification_code_login_click");

        } else if (EventReporter.ReportCounters.retryCount == 4) {
            AnalyticsUtils.traceEvent(loginClick, "login_screen_forgot_password_click");

        }
    }

    public static void traceRegisterStatus(String event) {

        // Both counters must be non-zero or the event is skipped.
        if (EventReporter.ReportCounters.sentCount == 0)
            return;

        if (EventReporter.ReportCounters.retryCount == 0)
            return;

        HashMap<String, String> map = new HashMap<>();
        String retryCount = "";
        switch (EventReporter.ReportCounters.retryCount) {
            case 1:
                retryCount = "startup_page_register_button_click";
                break;
            case 2:
                retryCount = "login_screen_register_button_click";
                break;
            case 3:
                retryCount = "popup_verification_code_login_click";
                break;
            case 4:
                retryCount = "login_screen_forgot_password_click";
                break;
        }
        String sendCount = "";
        switch (EventReporter.ReportCounters.sentCount) {
            case 1:
                sendCount = "unregistered_user";
                break;
            case 2:
                sendCount = "registered_user_no_team";
                break;
            case 3:
                sendCount = "registered_user_have_team";
                break;

        }
        // The map has exactly one entry, keyed by the entry point with the user state as its
        // value. For example, retryCount 2 and sentCount 3 give
        // {"login_screen_register_button_click": "registered_user_have_team"}.
        map.put(retryCount, sendCount);
        traceEventWithParams(event, map);
    }

    /**
     * 统计常用应用打开
     */
    public static void traceAppOpen(String appid) {
        String appName = null;
        // Only these app ids are tracked, and any other id returns without an event. For example,
        // "900002" records "app_open_task".
        if ("101091429".equals(appid)) {
            appName = "app_open_report";
        } else if ("900002".equals(appid)) {
            appName = "app_open_task";
        } else if ("101091432".equals(appid)) {
            appName = "app_open_announcement";
        } else if ("1010914".equals(appid)) {
            appName = "app_open_leave";
        } else if ("10104".equals(appid)) {
            appName = "app_open_approval";
        } else if ("101091433".equals(appid)) {
            appName = "app_open_talkmeeting";
        } else {
            return;
        }
        traceSingleEvent(appName);
    }
}
