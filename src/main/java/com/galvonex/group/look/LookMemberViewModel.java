/*
 * Loads and orders the members of an existing group for display and drives the add-member flow.
 * LookMemberCallback plugs into the base view model's loading. fillMembers publishes the count and
 * add permission, clears the manager list and appends the current user; isExcluded moves managers
 * into managerMembers; onSorted puts them at the top. startAddMember opens the contact picker with
 * a request code. onActivityResult passes the result to GroupMemberHelper, then either rebuilds
 * the list in the background with the new people or emits a chat intent for the activity to open.
 */
package com.galvonex.group.look;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelProviders;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.GroupNicknameStore;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.group.abs.AbsGroupMemberViewModel;
import com.galvonex.group.abs.GroupMemberResult;
import com.galvonex.group.contactselect.GroupContactSelector;
import com.galvonex.utils.RxThreads;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class LookMemberViewModel extends AbsGroupMemberViewModel {
    /**
     * Shares managerMembers with the view model: fillMembers clears it, isExcluded fills it and
     * onSorted prepends it.
     */
    private class LookMemberCallback extends NoOpCallback {
        @Override
        public boolean isExcluded(PersonDetail member) {
            if (getGroup().isManager(member.id)) {
                member.sortLetter = administratorLabel;
                managerMembers.add(member);
                // Returning true keeps a manager out of the ordinary rows, so each manager appears
                // once, in the labelled section at the top.
                return true;
            } else {
                return super.isExcluded(member);
            }
        }

        @Override
        public void fillMembers(Group group, List<PersonDetail> result) {
            super.fillMembers(group, result);
            groupMemberHelper.setGroup(group);
            // The count is the participants plus one for the current user, and a null participant
            // list counts as one; five participants give six.
            memberCount.postValue(group.paticipant == null ? 1 : 1 + group.paticipant.size());
            // Adding is allowed when the current user is the manager or the group does not limit
            // adding to managers.
            canAddMember.postValue(group.isGroupManagerIsMe() || !group.isOnlyManagerCanAddMember());
            managerMembers.clear();
            PersonDetail me = Me.get().getMe();
            // Which of the user's ids keys the nickname depends on whether the group is external.
            // A non-empty nickname replaces the display name before pinyin is filled, so sorting
            // uses the nickname.
            String extId = Me.get().getPersonIdOrExtId(group.isExtGroup());
            String nickname = GroupNicknameStore.getNicknameByGroupIdPersonId(group.groupId, extId);
            if (!TextUtils.isEmpty(nickname)) {
                me.name = nickname;
            }
            fillPinyinAndSortLetter(me);
            if (group.isGroupManagerIsMe()) {
                // Set after fillPinyinAndSortLetter, so the administrator label is the final sort
                // letter when the current user manages the group.
                me.sortLetter = administratorLabel;
            }
            result.add(me);
        }

        @Override
        public void onSorted(List<PersonDetail> result) {
            super.onSorted(result);
            // Managers are sorted among themselves and then inserted from index 0, so two managers
            // take positions 0 and 1 ahead of everyone else.
            sort(managerMembers);
            result.addAll(0, managerMembers);
        }
    }

    private static final String TAG = "LookMemberViewModel";
    private List<PersonDetail> managerMembers = new ArrayList<>();
    private MutableLiveData<Integer> memberCount = new MutableLiveData<>();
    private MutableLiveData<Boolean> canAddMember = new MutableLiveData<>();
    private MutableLiveData<Intent> navigationIntent = new MutableLiveData<>();

    /**
     * Resolved once when the view model is constructed.
     */
    private String administratorLabel = ResourceUtils.getString(R.string.administrator);

    public static LookMemberViewModel obtain(FragmentActivity activity) {
        ViewModelProvider viewModelProvider = ViewModelProviders.of(activity);
        return viewModelProvider.get(LookMemberViewModel.class);
    }

    private GroupMemberHelper groupMemberHelper;

    public LookMemberViewModel(Application application) {
        super(application);

        groupMemberHelper = new GroupMemberHelper(application);
    }

    void startAddMember(Activity activity) {
        // Only MULTI_GROUP counts as external; that flag chooses the request code and is also
        // passed to the selector.
        boolean extGroup = getGroup().groupType == Group.MULTI_GROUP;

        // Request code 1111 adds members to this group, 1112 creates a new group with them
        GroupContactSelector.startSelectActivity(activity, getGroup(), extGroup ? 1111 : 1112, extGroup);
    }

    public MutableLiveData<Integer> getMemberCount() {
        return memberCount;
    }

    MutableLiveData<Boolean> getCanAddMember() {
        return canAddMember;
    }

    MutableLiveData<Intent> getNavigationIntent() {
        return navigationIntent;
    }

    @Override
    protected MemberCallback createCallback() {
        return new LookMemberCallback();
    }

    /**
     * Returns true only for RESULT_OK with request code 1111 or 1112; anything else is left
     * unhandled and returns false.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean handled = false;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1111) {
                handled = true;
                groupMemberHelper.addMembers(data, new GroupMemberHelper.MemberAddCallback() {
                    @Override
                    public void onGroupResult(Group group, Intent chatIntent) {
                        navigationIntent.setValue(chatIntent);
                    }

                    @Override
                    public void onMembersAdded(List<PersonDetail> persons) {
                        ObservableOnSubscribe<GroupMemberResult> source = new ObservableOnSubscribe<GroupMemberResult>() {
                            @Override
                            public void subscribe(ObservableEmitter<GroupMemberResult> emitter) throws Exception {
                                // Managers are removed from a copy of the current list, new people
                                // get pinyin and letters, then the ordinary rows are sorted
                                // together. This work runs asynchronously through RxThreads.
                                List<PersonDetail> result = new ArrayList<>(members);
                                result.removeAll(managerMembers);
                                for (PersonDetail person : persons) {
                                    fillPinyinAndSortLetter(person);
                                }
                                result.addAll(persons);
                                sort(result);
                                // The letter index is built before managers are prepended, so it
                                // covers only the sorted ordinary rows.
                                Pair pair = buildLetterIndex(result);
                                result.addAll(0, managerMembers);
                                emitter.onNext(refreshMembers(result, pair));
                                emitter.onComplete();
                            }
                        };

                        RxThreads.subscribeAsync(source, new Consumer<GroupMemberResult>() {
                            @Override
                            public void accept(GroupMemberResult result) throws Exception {
                                handleResult(result);
                            }

                            public void handleResult(GroupMemberResult result) throws Exception {
                                getMembersLiveData().setValue(result);
                                // The count becomes the size of the rebuilt list, managers and
                                // current user included.
                                LookMemberViewModel.this.memberCount.postValue(result.getMembers().size());
                            }
                        });
                    }
                });
            } else if (requestCode == 1112) {
                handled = true;
                // A new group is created from the current and selected members, and its chat
                // intent is passed to the activity through navigationIntent.
                groupMemberHelper.createGroupWithMembers(data, new GroupMemberHelper.GroupIntentCallback() {
                    @Override
                    public void onGroupResult(Group group, Intent chatIntent) {
                        navigationIntent.setValue(chatIntent);
                    }
                });
            }
        }

        return handled;
    }
}
