/*
 * Bridges the screen and GroupSettingPresenter. It is built with the view, creates its own
 * presenter with itself as the callback, then forwards action methods to the presenter and display
 * methods to the view unchanged. The screen only calls this controller, and the presenter's
 * replies come back through the same object. No state is kept beyond the two references.
 */
package com.galvonex.ui.activity.chatSetting;

import com.dornemex.eas.eclite.model.Group;

public class GroupSettingController implements GroupSettingContract.GroupSettingCallback {

    /**
     * Target of every display call; not reassigned anywhere in this class.
     */
    private GroupSettingContract.GroupSettingView view;
    private GroupSettingPresenter presenter;

    public GroupSettingController(final GroupSettingContract.GroupSettingView view) {
        this.view = view;
        // Passing this from the constructor works because the presenter's constructor only stores
        // it, and view is already assigned by then, so any later callback finds it set.
        presenter = new GroupSettingPresenter(this);
    }

    @Override
    public void showGroupInfo(Group group) {
        view.showGroupInfo(group);
    }

    @Override
    public void bindGroup(Group group) {
        // Screen entry point: a null group makes the presenter close the view; otherwise it shows
        // the group and then refreshes it from the cache.
        presenter.bindGroup(group);
    }

    @Override
    public boolean isFinishing() {
        // Maps the callback's isFinishing onto the view's isFinishing2. The presenter checks it
        // before touching the screen after dissolve, ban and history requests.
        return view.isFinishing2();
    }

    @Override
    public void finishView() {
        view.finishView();
    }

    @Override
    public void showDismissDialog() {
        view.showDismissDialog();
    }

    @Override
    public void onGroupDissolved() {
        view.onGroupDissolved();
    }

    @Override
    public void reloadGroup() {
        presenter.reloadGroup();
    }

    @Override
    public void toggleForbidCovertGroup() {
        presenter.toggleForbidCovertGroup();
    }

    @Override
    public void toggleExitGroupNotice() {
        presenter.toggleExitGroupNotice();
    }

    @Override
    public void toggleMemberAtAll() {
        presenter.toggleMemberAtAll();
    }

    @Override
    public void toggleForbidChangeName() {
        presenter.toggleForbidChangeName();
    }

    @Override
    public void toggleGroupBanned() {
        presenter.toggleGroupBanned();
    }

    @Override
    public void toggleHistoryMsg() {
        presenter.toggleHistoryMsg();
    }

    @Override
    public void toggleAddMemberPermission() {
        presenter.toggleAddMemberPermission();
    }

    @Override
    public void toggleAdminAudit() {
        presenter.toggleAdminAudit();
    }

    @Override
    public void dismissOrExitGroup() {
        presenter.dismissOrExitGroup();
    }

    @Override
    public void dissolveGroup() {
        presenter.dissolveGroup();
    }

    @Override
    public void showDepartDialog() {
        view.showDepartDialog();
    }

    @Override
    public void unbindDeptGroup() {
        presenter.unbindDeptGroup();
    }

    @Override
    public void showToast(String msg) {
        view.showToast(msg);
    }

    @Override
    public void setForbidCovertGroupChecked(boolean checked) {
        // The presenter calls these setters to put a switch back after a failed request, or to
        // sync it after a ban or history change.
        view.setForbidCovertGroupChecked(checked);
    }

    @Override
    public void setAddMemberChecked(boolean checked) {
        view.setAddMemberChecked(checked);
    }

    @Override
    public void setChangeNameChecked(boolean checked) {
        view.setChangeNameChecked(checked);
    }

    @Override
    public void setExitNoticeChecked(boolean checked) {
        view.setExitNoticeChecked(checked);
    }

    @Override
    public void setGroupBannedChecked(boolean checked) {
        view.setGroupBannedChecked(checked);
    }

    @Override
    public void setMemberAtAllChecked(boolean checked) {
        view.setMemberAtAllChecked(checked);
    }

    @Override
    public void setHistoryMsgChecked(boolean checked) {
        view.setHistoryMsgChecked(checked);
    }

    @Override
    public void setAdminAuditChecked(boolean checked) {
        view.setAdminAuditChecked(checked);
    }
}
