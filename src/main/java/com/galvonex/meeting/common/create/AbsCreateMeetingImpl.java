/*
 * Turns a request to start a meeting, coming from a group chat, a URI or JSON parameters, into a
 * list of participant ids and then a call to the subclass's doCreate. Each public entry point
 * stores the activity and entry flags and lets checkAndCreateExisting cut the flow short.
 * Otherwise it parses its input. When ids are missing, it falls back to a person or group-member
 * selector whose callback ends in startCreate, as the open-id lookup also does. startCreate checks
 * the list and calls createMeeting, which ends any running meeting before delegating to doCreate.
 * The fields carry state between these steps, such as the group id picked up while parsing.
 */
package com.galvonex.meeting.common.create;

import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.app.context.AppConstants;
import com.galvonex.meeting.common.MeetingResources;
import com.galvonex.meeting.common.session.MeetingCreatorFactory;
import com.galvonex.meeting.common.session2.MeetingSession.FinishCallback;
import com.galvonex.meeting.common.dialog.MeetingConfirmDialog;
import com.galvonex.service.IPersonService;
import com.galvonex.service.ISelectorService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.ui.dialog.MeetingDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public abstract class AbsCreateMeetingImpl implements MeetingCreator {
    private FragmentActivity activity;
    private CreateListener listener;
    private ResultCallback2 resultCallback;
    /**
     * True only after createFromGroup; it turns on the large-list confirmation in startCreate.
     */
    private boolean fromGroupEntry;
    /**
     * Set only when createFromGroup receives a multi-person group; it is read through getGroupId
     * and is never passed to doCreate.
     */
    private String groupId;
    /**
     * Group id handed to doCreate, set from a JSON groupId or from any non-null group in
     * handleGroupSelected; the entry points never reset it, so a value from an earlier call on
     * this instance stays.
     */
    private String meetingGroupId = null;

    /**
     * Keys are checked in a fixed order and the first non-empty one wins: userIds, then openIds,
     * then groupId, otherwise the selector; for example {"userIds":"a,b","groupId":"g"} creates
     * with [a, b] and ignores g.
     */
    private void handleJsonParams(final JSONObject json) {
        if (json == null) {
            selectParticipants();
            return;
        }
        String userIds = json.optString("userIds");
        if (!TextUtils.isEmpty(userIds)) {
            startCreate(splitUserIds(userIds));
            return;
        }
        String openIds = json.optString("openIds");
        if (!TextUtils.isEmpty(openIds)) {
            handleOpenIds(openIds);
            return;
        }
        String groupId = json.optString("groupId");
        if (!TextUtils.isEmpty(groupId)) {
            meetingGroupId = groupId;
            selectGroupMembers(groupId);
            return;
        }

        selectParticipants();
    }

    /**
     * Maps the type to the integer mode doCreate receives: SINGLE gives 1, ADD gives 2, and GROUP
     * falls through to 0.
     */
    private int toCreateMode(CreateType createType) {
        switch (createType) {
            case SINGLE:
                return 1;
            case ADD:
                return 2;
        }
        return 0;
    }

    /**
     * Ends any meeting already running first; only inside that finish callback does it report a
     * null result to a JSON caller and call doCreate, and groupId reaches doCreate only when
     * shouldPassGroupId returns true.
     */
    private void createMeeting(final List<String> userIds, final String groupId, final boolean confirm, final CreateType type) {
        MeetingCreatorFactory.getInstance().endMeetingIfAny(getActivity(), new FinishCallback() {
            @Override
            public void onFinish() {
                if (resultCallback != null) {
                    resultCallback.onResult(null);
                }

                doCreate(userIds, shouldPassGroupId() ? groupId : null, confirm, toCreateMode(type), new DelegateCreator(listener));
            }
        });
    }


    protected boolean needsExistingCheck() {
        return false;
    }

    /**
     * Returns true to let the caller go on parsing its input; when the subclass asks for the
     * existing check, it instead creates at once with no user ids and the current meetingGroupId,
     * then returns false.
     */
    private boolean checkAndCreateExisting() {
        if (needsExistingCheck()) {
            createMeeting(new ArrayList<>(), meetingGroupId, false, CreateType.ADD);
            return false;
        }
        return true;
    }

    /**
     * Reads only the userIds key, as a comma-separated string; a null object or any other content
     * goes to the selector.
     */
    private void handleJsonUserIds(final JSONObject json) {
        if (json != null) {
            String userIds = json.optString("userIds");
            if (!TextUtils.isEmpty(userIds)) {
                startCreate(splitUserIds(userIds));
                return;
            }
        }

        selectParticipants();
    }

    /**
     * Starts with nothing preselected: it either opens the person selector or, when the subclass
     * turns off selecting first, calls startCreate with an empty list, which shows the no-id
     * dialog unless allowEmptyPersons is true.
     */
    private void selectParticipants() {
        if (isSelectPersonFirst()) {
            openPersonSelector(new ArrayList<String>());
        } else {
            startCreate(new ArrayList<String>());
        }
    }

    private void showNoIdDialog() {
        MeetingDialogFragment.Builder builder = new MeetingDialogFragment.Builder();
        MeetingDialogFragment dialog = builder.setTitle(MeetingResources.String.meeting_create_no_id)
                .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                .create();

        dialog.show(getActivity().getSupportFragmentManager(), MeetingDialogFragment.TAG);
    }

    /**
     * A one-to-one group creates a SINGLE meeting with the given person after
     * AppConstants.PERSON_ID_MARK is removed from the id, and an empty person id shows the no-id
     * dialog instead; any other group opens that group's member selector.
     */
    private void handleGroupSelected(Group group, final String personId) {
        // 没有群组时按单聊处理
        boolean isSingle = true;
        if (group != null) {
            meetingGroupId = group.groupId;
            isSingle = group.groupType == Group.SINGLE_GROUP;
        }

        if (isSingle) {
            if (TextUtils.isEmpty(personId)) {
                showNoIdDialog();
            } else {
                createMeeting(Collections.singletonList(personId.replace(AppConstants.PERSON_ID_MARK, "")), meetingGroupId, false, CreateType.SINGLE);
            }
        } else {
            selectGroupMembers(meetingGroupId);
        }
    }

    private void openPersonSelector(final List<String> selectedList) {
        selectPerson(selectedList);
    }

    private void selectPerson(final List<String> userIds) {
        ISelectorService selectorService = (ISelectorService) ServiceLocator.getInstance().getService("selector");
        selectorService.selectPerson(getActivity(), userIds, personSelectCallback);
    }

    protected boolean isSelectPersonFirst() {
        return true;
    }

    /**
     * Shared by the person selector and the group-member selector, so both end in
     * onPersonsSelected.
     */
    private Function1<List<PersonDetail>, Unit> personSelectCallback = new Function1<List<PersonDetail>, Unit>() {
        @Override
        public Unit invoke(List<PersonDetail> personDetails) {
            onPersonsSelected(personDetails);
            return null;
        }
    };

    /**
     * Persons without a wbUserId are dropped, so a selection where none has one behaves like an
     * empty list in startCreate.
     */
    private void onPersonsSelected(final List<PersonDetail> personDetails) {
        final List<String> selectedIds = new ArrayList<>();
        for (PersonDetail personDetail : personDetails) {
            if (!TextUtils.isEmpty(personDetail.wbUserId)) {
                selectedIds.add(personDetail.wbUserId);
            }
        }

        startCreate(selectedIds);
    }

    public FragmentActivity getActivity() {
        return activity;
    }

    /**
     * Does nothing once the activity is missing or finishing, since this method is reached from
     * selector and person-service callbacks.
     */
    private void startCreate(final List<String> userIds) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (userIds.isEmpty() && !allowEmptyPersons()) {
            showNoIdDialog();
            return;
        }

        // More than 50 ids from a group entry first ask the user, and choosing simple mode passes
        // quickMeeting false, otherwise true; for example 51 ids from createFromGroup show the
        // dialog, while 51 ids from a URI create directly.
        if (fromGroupEntry && userIds.size() > 50) {
            new MeetingConfirmDialog(activity, new MeetingConfirmDialog.ConfirmCallback() {
                @Override
                public void onConfirm(boolean simpleMode) {
                    createMeeting(userIds, meetingGroupId, !simpleMode, CreateType.ADD);
                }
            }).show();
        } else {
            createMeeting(userIds, meetingGroupId, false, CreateType.ADD);
        }
    }

    /**
     * The person service turns the open-id string into user ids, and the returned list continues
     * in startCreate.
     */
    private void handleOpenIds(final String openIdsStr) {
        IPersonService personService = (IPersonService) ServiceLocator.getInstance().getService("person");
        personService.enqueueUserIds(openIdsStr, new Function1<List<String>, Unit>() {
            @Override
            public Unit invoke(List<String> userIds) {
                startCreate(userIds);
                return null;
            }
        });
    }

    private void selectGroupMembers(final String groupId) {
        ISelectorService selectorService = (ISelectorService) ServiceLocator.getInstance().getService("selector");
        selectorService.selectGroupPerson(getActivity(), groupId, Integer.MAX_VALUE, true, personSelectCallback);
    }

    /**
     * Splits on commas without trimming; String.split keeps empty items in the middle but drops
     * trailing ones, so "a,,b," gives [a, "", b].
     */
    private List<String> splitUserIds(final String userIdsStr) {
        String[] userIdsArr = userIdsStr.split(",");
        List<String> result = new ArrayList<>(userIdsArr.length);
        Collections.addAll(result, userIdsArr);
        return result;
    }

    public void startFromUserIdUri(FragmentActivity activity, Uri uri) {
        this.activity = activity;
        this.fromGroupEntry = false;

        if (checkAndCreateExisting()) {
            handleUriUserIds(uri);
        }
    }

    /**
     * Unlike handleUriParams, this reads userIds as a JSON array string such as ["a","b"] and
     * creates directly, with no selector step.
     */
    private void handleUriUserIds(final Uri uri) {
        String userIds;
        if (uri == null || TextUtils.isEmpty(userIds = uri.getQueryParameter("userIds"))) {
            selectParticipants();
        } else {
            List<String> userIdsList = JsonUtils.parseList(userIds, String.class);
            if (userIdsList != null) {
                startCreate(userIdsList);
            }
        }
    }

    /**
     * Only this entry point sets fromGroupEntry, which turns on the large-list confirmation.
     */
    @Override
    public void createFromGroup(FragmentActivity activity, Group group, String userId) {
        this.activity = activity;
        this.fromGroupEntry = true;

        if (group != null && group.groupType == Group.MULTI_GROUP) {
            this.groupId = group.groupId;
        }

        if (checkAndCreateExisting()) {
            handleGroupSelected(group, userId);
        }
    }

    public void startFromUri(FragmentActivity activity, final Uri uri) {
        this.activity = activity;
        this.fromGroupEntry = false;

        if (checkAndCreateExisting()) {
            handleUriParams(uri);
        }
    }

    public void startFromJson(FragmentActivity activity, final JSONObject json) {
        this.activity = activity;
        this.fromGroupEntry = false;

        if (checkAndCreateExisting()) {
            handleJsonUserIds(json);
        }
    }

    /**
     * Only this entry point stores a result callback; createMeeting calls it with null once any
     * running meeting has ended.
     */
    @Override
    public void startFromJsonWithCallback(FragmentActivity activity, JSONObject json, ResultCallback2 resultCallback) {
        this.activity = activity;
        this.resultCallback = resultCallback;
        this.fromGroupEntry = false;

        if (checkAndCreateExisting()) {
            handleJsonParams(json);
        }
    }

    /**
     * Subclasses return true to let a meeting start with no participants instead of showing the
     * no-id dialog.
     */
    protected boolean allowEmptyPersons() {
        return false;
    }

    public void setListener(CreateListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the listener from setListener before it is handed to doCreate.
     */
    private static class DelegateCreator implements CreateListener {
        private CreateListener target;

        private DelegateCreator(CreateListener target) {
            this.target = target;
        }
    }

    /**
     * Subclasses perform the creation here; createType is the value from toCreateMode, and groupId
     * may be null.
     */
    protected abstract void doCreate(List<String> userIds, String groupId, boolean quickMeeting, int createType, CreateListener listener);

    /**
     * A present userIds value is split on commas, and shouldCreateDirectly then decides whether to
     * create at once or open the selector with those ids preselected.
     */
    private void handleUriParams(final Uri uri) {
        if (uri == null) {
            selectParticipants();
            return;
        }

        String userIds = uri.getQueryParameter("userIds");
        if (userIds == null || TextUtils.isEmpty(userIds)) {
            selectParticipants();
            return;
        }

        List<String> userIdList = splitUserIds(userIds);
        if (shouldCreateDirectly(uri)) {
            startCreate(userIdList);
        } else {
            openPersonSelector(userIdList);
        }
    }

    protected abstract boolean shouldCreateDirectly(final Uri uri);

    protected abstract boolean shouldPassGroupId();

    public String getGroupId() {
        return groupId;
    }

    public interface CreateListener {
    }

    public enum CreateType {
        SINGLE, GROUP, ADD
    }
}
