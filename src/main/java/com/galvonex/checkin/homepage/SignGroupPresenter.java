/*
 * Forwards sign-group and check-point requests to SignGroupModel and CheckPointModel and routes
 * their callbacks to up to six optional listeners. Both models are created in the constructor with
 * this presenter as their callback. Each listener is set separately, and a callback arriving while
 * its listener is unset is dropped. The three-argument onSaveResult is not forwarded anywhere.
 */
package com.galvonex.checkin.homepage;

import com.galvonex.checkin.domain.CheckPointInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignGroupSetupInfo;
import com.galvonex.checkin.homepage.model.CheckPointModel;
import com.galvonex.checkin.homepage.model.SignGroupModel;

import java.util.List;

public class SignGroupPresenter implements CheckPointModel.CheckPointListener, SignGroupModel.SignGroupCallback {

    /**
     * The only model used by queryByKeyword; all other requests go through `setupModel`.
     */
    private CheckPointModel groupModel;
    private SignGroupModel setupModel;

    private CheckPointListener checkPointListener;
    private NameListListener nameListListener;
    private GroupSaveListener groupSaveListener;
    private GroupListListener groupListListener;
    private GroupInfoListener groupInfoListener;
    private SetupListener setupListener;


    public void saveSetup(SignGroupSetupInfo setup) {
        setupModel.saveSignGroup(setup);
    }

    public void setCheckPointListener(CheckPointListener checkPointListener) {
        this.checkPointListener = checkPointListener;
    }

    public void setGroupInfoListener(GroupInfoListener groupInfoListener) {
        this.groupInfoListener = groupInfoListener;
    }

    public void setNameListListener(NameListListener nameListListener) {
        this.nameListListener = nameListListener;
    }

    public void setGroupSaveListener(GroupSaveListener groupSaveListener) {
        this.groupSaveListener = groupSaveListener;
    }

    public void setGroupListListener(GroupListListener groupListListener) {
        this.groupListListener = groupListListener;
    }

    public void setSetupListener(SetupListener setupListener) {
        this.setupListener = setupListener;
    }

    public interface CheckPointListener {
        void onCheckPointsResult(boolean result, List<CheckPointInfo> checkPoints);
    }

    public interface NameListListener {
        void onNameListResult(boolean result, List<String> signInList, List<String> signOffList);
    }

    public interface GroupSaveListener {
        void onGroupSaved(boolean result, SignGroupInfo group);
    }

    public interface GroupListListener {
        void onGroupsLoaded(boolean result, List<SignGroupInfo> groups);
    }

    public interface SetupListener {
        void onSetupResult(boolean result, SignGroupSetupInfo data);

        void onKeywordResult(boolean result, String msg);
    }

    public interface GroupInfoListener {
        void onGroupQueried(boolean result, SignGroupInfo group);
    }

    public SignGroupPresenter() {
        setupModel = new SignGroupModel(this);
        groupModel = new CheckPointModel(this);
    }


    public void loadGroups() {
        setupModel.loadPointSetup();
    }

    @Override
    public void onSaveResult(boolean result, String action, String msg) {
    }

    @Override
    public void onSaveResult(boolean result, String msg) {
        // The two-argument save result is delivered as a keyword result on the setup listener.
        if (setupListener != null) {
            setupListener.onKeywordResult(result, msg);
        }
    }

    @Override
    public void onQueryResult(boolean result, SignGroupInfo group) {
        // The model's query result is delivered to the save listener as a saved group.
        if (groupSaveListener != null) {
            groupSaveListener.onGroupSaved(result, group);
        }
    }

    @Override
    public void onFindResult(boolean result, List<CheckPointInfo> list) {
        if (checkPointListener != null) {
            checkPointListener.onCheckPointsResult(result, list);
        }
    }

    @Override
    public void onGroupListLoaded(boolean result, List<SignGroupInfo> list) {
        if (groupListListener != null) {
            groupListListener.onGroupsLoaded(result, list);
        }
    }

    @Override
    public void onSetupLoaded(boolean result, SignGroupSetupInfo info) {
        if (setupListener != null) {
            setupListener.onSetupResult(result, info);
        }
    }

    @Override
    public void onDetailLoaded(boolean result, SignGroupInfo info) {
        if (groupInfoListener != null) {
            groupInfoListener.onGroupQueried(result, info);
        }
    }

    @Override
    public void onSignGroupAdded(boolean result, List<String> in, List<String> out) {
        // The sign-in and sign-off name lists are passed through unchanged.
        if (nameListListener != null) {
            nameListListener.onNameListResult(result, in, out);
        }
    }

    public void queryByKeyword(String keyword) {
        groupModel.findPointForEdit(keyword);
    }

    public void loadPageRange(int from, int size) {
        // `from` and `size` are passed unchanged to the group list request.
        setupModel.loadGroupList(from, size);
    }

    public void saveGroup(SignGroupInfo group) {
        // A null group is ignored and no listener is called.
        if (group == null) {
            return;
        }
        // 0 for a group without id yet, 1 for an existing group
        setupModel.querySignGroup(group.getGroupId() == null
                ? 0 : 1, group);
    }

    public void queryGroup(SignGroupInfo group) {
        setupModel.addSignGroup(group);
    }

    public void deleteGroup(SignGroupInfo group) {
        if (group == null) {
            return;
        }
        // Uses action code 2, next to the 0 and 1 that saveGroup sends through the same
        // querySignGroup call.
        setupModel.querySignGroup(2, group);
    }

}
