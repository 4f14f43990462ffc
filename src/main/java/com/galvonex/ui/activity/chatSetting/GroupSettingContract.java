/*
 * Defines both sides of the group settings screen. GroupSettingView is what the screen implements
 * to draw group details, dialogs, toasts and the checked state of each permission switch.
 * GroupSettingCallback is what GroupSettingController implements, so that GroupSettingPresenter
 * can take user actions and push results back. The presenter talks only to the callback, which
 * repeats the view's display methods, and never to the view.
 */
package com.galvonex.ui.activity.chatSetting;

import com.dornemex.eas.eclite.model.Group;

public interface GroupSettingContract {

    /**
     * Display-side methods only; the presenter reaches them through GroupSettingCallback, which
     * forwards each call one to one.
     */
    interface GroupSettingView {
        void showGroupInfo(Group group);

        /**
         * Checked before late async results touch the screen; the callback's isFinishing maps to
         * this method.
         */
        boolean isFinishing2();

        void finishView();

        void showDismissDialog();

        void onGroupDissolved();

        void showDepartDialog();

        void showToast(String msg);

        void setForbidCovertGroupChecked(boolean checked);

        void setAddMemberChecked(boolean checked);

        void setAdminAuditChecked(boolean checked);

        void setChangeNameChecked(boolean checked);

        void setExitNoticeChecked(boolean checked);

        void setGroupBannedChecked(boolean checked);

        void setMemberAtAllChecked(boolean checked);

        void setHistoryMsgChecked(boolean checked);

    }

    /**
     * Mixes inbound actions (bind, reload, toggles, dismiss, dissolve, unbind) with outbound
     * display calls, so one object serves both directions.
     */
    interface GroupSettingCallback {
        void showGroupInfo(Group group);

        void bindGroup(Group group);

        boolean isFinishing();

        void finishView();

        void showDismissDialog();

        void onGroupDissolved();

        void reloadGroup();

        void toggleForbidCovertGroup();

        void toggleExitGroupNotice();

        void toggleMemberAtAll();

        void toggleForbidChangeName();

        void toggleGroupBanned();

        void toggleHistoryMsg();

        void toggleAddMemberPermission();

        void toggleAdminAudit();

        /**
         * Only chooses which confirmation dialog to open; it sends no request itself.
         */
        void dismissOrExitGroup();

        void dissolveGroup();

        void showDepartDialog();

        void unbindDeptGroup();

        void showToast(String msg);

        void setForbidCovertGroupChecked(boolean checked);

        void setAddMemberChecked(boolean checked);

        void setChangeNameChecked(boolean checked);

        void setExitNoticeChecked(boolean checked);

        void setGroupBannedChecked(boolean checked);

        void setMemberAtAllChecked(boolean checked);

        void setHistoryMsgChecked(boolean checked);

        void setAdminAuditChecked(boolean checked);
    }

}
