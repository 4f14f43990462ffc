/*
 * Static helpers for the assistant screen: starting AssistantActivity with an optional
 * AssistantJump under the extra key ASSISTANT_JUMP, which getJumpFromIntent reads back, and
 * building such a jump from URI query parameters. Other helpers forward button clicks to the host
 * with a fileId merged into their event JSON, and show a three-second loading dialog before a
 * button is refreshed. handleUrlJump routes phone, voice meeting and one fixed chat URL, and
 * returns false for any other URL so the caller can handle it.
 */
package com.galvonex.assistant.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.dornemex.eas.eclite.commons.PhoneDialer;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.assistant.AssistantHost;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.model.AssistantJump;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.ui.AssistantActivity;
import com.galvonex.contact.helper.PersonDetailLoader;
import com.galvonex.meeting.common.create.AbsCreateMeetingImpl;
import com.galvonex.web.ui.WebLauncher;
import com.zennoria.meeting.call.MeetingCallFactory;

import java.util.ArrayList;

import org.json.JSONObject;

public class AssistantHelper {

    public static void startAssistant(Context context, AssistantJump jump) {
        Intent intent = new Intent(context, AssistantActivity.class);
        if (jump != null) {
            intent.putExtra("ASSISTANT_JUMP", jump);
        }
        if (context instanceof Activity) {//如果是activity启动，使用动画
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.in_assistant, R.anim.hold);
        } else {//其他情况，不使用动画
            // Starting an activity from a non-Activity context requires a new task flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }


    /**
     * When eventData is a JSON object, a fileId key is added or overwritten before sending. For
     * example, {"a":1} with fileId f1 becomes {"a":1,"fileId":"f1"}. A null fileId removes the key
     * under org.json rules. Any other eventData is sent unchanged, and the click always asks for a
     * scroll.
     */
    public static void submitButtonClick(AssistantHost host, ButtonClick buttonClick, String fileId) {
        if (buttonClick == null) {
            return;
        }
        String eventData = buttonClick.getEventData();
        String eventType = buttonClick.getEventType();
        String json = null;
        if (isJson(eventData)) {
            try {
                JSONObject item = new JSONObject(eventData);
                item.put("fileId", fileId);
                json = item.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // If adding the key threw, json is still null and the raw eventData is used.
        String value = !TextUtils.isEmpty(json) ? json : eventData;
        ButtonClick build = ButtonClick.getSimpleButtonClick(buttonClick.getId(), eventType, value);
        build.setNeedScroll(true);
        host.sendButtonClick(build);
    }

    /**
     * 显示一个3秒的进度条，然后回调 3秒后刷新按钮的状态
     */
    public static void showProgressThenCallback(final AssistantActivity activity, final ButtonClick buttonClick,
                                                ArrayList<String> fileIds, final AssistantUi ui) {
        final LoadingDialogHelper dialogHelper = LoadingDialogHelper.getInstance();
        dialogHelper.showLoadingCancelable(activity,
                ResourceUtils.getString2(R.string.dealing_im), false, false);
        // Posts to the main looper, so the dismissal and refresh run on the UI thread after 3000
        // ms; without a ui only the dialog is dismissed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                dialogHelper.dismissLoading();
                if (ui != null) {
                    ui.refreshButton(true, buttonClick, "yunzhijiafileid");
                }
            }
        }, 3000);

    }

    /**
     * Checks phone, then voice meeting, then one exact chat URL, and returns true once one of them
     * matches.
     */
    public static boolean handleUrlJump(final AssistantActivity activity, String url) {
        //1.处理拨号
        if (SchemeRouter.isTelScheme(url)) {
            Uri telUri = Uri.parse(url);
            // The number is read from the phone query parameter, not from the scheme-specific part
            // of the URI.
            String targetNumber = telUri.getQueryParameter("phone");
            PhoneDialer.dial(activity, targetNumber);
            return true;
        }

        //2.处理通话邀请
        if (SchemeRouter.isVoiceMeetingScheme(url)) {
            final AbsCreateMeetingImpl router = MeetingCallFactory.INSTANCE.createUnifyVoiceMeeting();
            router.setListener(new AbsCreateMeetingImpl.CreateListener() {

            });
            router.startFromUri(activity, Uri.parse(url));
            return true;
        }

        //3.处理打开聊天
        if (TextUtils.equals("cloudhub://chat?personId=XT-10000", url)) {
            final String personId = "XT-10000";
            // The load is asynchronous, so true is returned at once and the routing and finish
            // happen later in the callback.
            new PersonDetailLoader().loadPersonDetail(personId, new PersonDetailLoader.PersonDetailCallback() {
                @Override
                public void onResult(PersonDetail result) {
                    // The activity may have gone away while the detail loaded.
                    if (ActivityUtils.isActivityGone(activity)) {
                        return;
                    }
                    // With no detail, the chat opens with an empty name and the fixed id; a
                    // manager value of 1 opens the chat with the loaded name and id, and any other
                    // value opens the service help page.
                    if (result == null) {
                        ActivityIntentTools.openGroupWithName(activity, "", personId);
                    } else {
                        if (result.manager == 1) {
                            ActivityIntentTools.openGroupWithName(activity, result.name, result.id);
                        } else {
                            WebLauncher.openServiceHelp(activity);
                        }
                    }
                    activity.finish();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Returns null unless lightAppId is non-empty; the other parameters may be null in the jump.
     */
    public static AssistantJump parseJump(Uri uri) {
        String lightAppId = uri.getQueryParameter("lightAppId");
        String recommendImage = uri.getQueryParameter("recommendImage");
        String recommendUrl = uri.getQueryParameter("recommendUrl");
        String recommendTitle = uri.getQueryParameter("recommendTitle");
        String withKeyboard = uri.getQueryParameter("showKeyboard");
        if (!TextUtils.isEmpty(lightAppId)) {
            return new AssistantJump(lightAppId, withKeyboard, recommendTitle, recommendUrl, recommendImage);
        }

        return null;
    }

    /**
     * Any text that fails to parse as a JSON object, including a JSON array, gives false; a parsed
     * object always prints at least {}, so it gives true.
     */
    private static boolean isJson(String text) {
        try {
            JSONObject jsonObject = new JSONObject(text);
            if (TextUtils.isEmpty(jsonObject.toString())) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Counterpart of startAssistant: a null intent or a missing extra gives null.
     */
    public static AssistantJump getJumpFromIntent(Intent intent) {
        if (intent != null) {
            return intent.getParcelableExtra("ASSISTANT_JUMP");
        }
        return null;
    }

}
