/*
 * Routes a PushMessage from the home activity to a screen, applying filters in a fixed order. It
 * stops at a repeat of the previous id, at a message a delegate consumes, at mode 7 (Router), and
 * at mode 9 (scheme route plus clearing the check-in notification). Remaining messages are dropped
 * when they belong to another network or, for type -1, another eid. Otherwise they open a group by
 * publicId (mode 2), the to-do screen (type "1"), or the chat for groupId.
 */
package com.melvenix.android.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.domain.PushMessage;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.checkin.utils.SignRemindUtils;
import com.galvonex.delegate.DelegateHelper;
import com.galvonex.framework.router.Router;
import com.galvonex.todonoticenew.TodoNoticeActivity;
import com.galvonex.web.ui.WebLauncher;
import com.galvonex.web.ui.WebParams;

/**
 * 统一处理推送消息的路由逻辑
 */
public class PushMessageHandler {
    /**
     * Only the last id is remembered, so the sequence A, B, A handles A twice; an empty or null id
     * is never treated as a repeat.
     */
    private static String lastMessageId = "";

    /**
     * 处理PushMessage的路由
     */
    public static void handlePushMessage(HomeMainFragmentActivity activity, PushMessage data) {
        if (data == null) {
            return;
        }

        // 去重检查
        if (!TextUtils.isEmpty(lastMessageId)
                && !TextUtils.isEmpty(data.id)
                && lastMessageId.equals(data.id)) {
            return;
        }
        lastMessageId = data.id;

        if (DelegateHelper.INSTANCE.actionPush(data)) {
            return;
        }

        if (data.mode == 7) {
            Router.with(activity, data.action).navigate();
            return;
        }

        // 签到新消息
        if (data.mode == 9) {
            SchemeRouter.route(activity, data.action, null,null);

            // 清除通知栏
            SignRemindUtils.clearCheckinNotification();

            return;
        }

        // A missing type becomes Integer.MAX_VALUE, which goes through the network check below and
        // skips the eid check.
        int type = data.type != null ? Integer.parseInt(data.type) : Integer.MAX_VALUE;

        // 如果与当前network不匹配，则不刷新UI
        if (type != -1 && data.networkId != null && !data.networkId.equals(AppConfig2.getNetworkId())) {
            return;
        }

        if (type == -1 && data.eid != null && !data.eid.equals(Me.get().open_eid)) {
            return;
        }

        if (data.mode == 2) {
            PersonDetail pd = PersonCacheHelper.getInstance().getPersonDetail(data.publicId);
            ActivityIntentTools.openGroupWithName(activity, pd != null ? pd.name : "", data.publicId);
        } else if (TextUtils.equals(data.type, "1")) {
            if (TeamPrefs.getNewWorkflow() == 1 && data.todoType == 1) {
                WebLauncher.open(activity,
                        new WebParams.WebParamsBuilder().setAppId("10104"));
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("intent_key_todo_type", data.todoType);
                ActivityIntentTools.openActivityWithBundle(activity, TodoNoticeActivity.class, bundle);
            }
        } else {
            ActivityIntentTools.openChatByGroupId(activity, data.groupId);
        }
    }
}
