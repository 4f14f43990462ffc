/*
 * Holds the state of one live room's member screens as LiveData: toast text, online and total
 * counts, the member who was just muted, and a diff between two member lists. Fragments share one
 * instance through the activity's ViewModel store. obtainForRoom must run first for an activity,
 * because the class has no no-argument constructor and obtainForActivity only returns an instance
 * that is already stored. Actions such as muting, inviting again and adding people call the
 * meeting services and MemberManager, then publish their results through these LiveData fields.
 */
package com.galvonex.meeting.live.busi.member;

import android.annotation.SuppressLint;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.ViewModelProviders;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.Pair;

import com.melvenix.android.util.StringResUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.meeting.av.callback.AvCallback;
import com.galvonex.meeting.av.helper.MeetingStateHelper;
import com.galvonex.meeting.common.bean.MeetingMember;
import com.galvonex.meeting.common.request.MeetingRequestCallback;
import com.galvonex.meeting.common.trace.MeetingTrace;
import com.galvonex.meeting.live.R;
import com.galvonex.meeting.live.request.LiveRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveMemberViewModel extends ViewModel {
    /**
     * Room id sent with the invite-again and forbid requests. It is set only by the constructor.
     */
    private String yzjRoomId;

    LiveMemberViewModel(String yzjRoomId) {
        this.yzjRoomId = yzjRoomId;
    }

    /**
     * Builds the instance through LiveMemberViewModelFactory so that the room id reaches the
     * constructor, or returns the instance this activity already holds.
     */
    public static LiveMemberViewModel obtainForRoom(FragmentActivity activity, String yzjRoomId) {
        return ViewModelProviders.of(activity, new LiveMemberViewModelFactory(yzjRoomId)).get(LiveMemberViewModel.class);
    }


    /**
     * Uses the default factory, so it relies on obtainForRoom having already stored an instance
     * for this activity.
     */
    public static LiveMemberViewModel obtainForActivity(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(LiveMemberViewModel.class);
    }

    // 参会人员
    private MutableLiveData<String> toastMessage = new MutableLiveData<>();
    private MutableLiveData<Integer> onlineCount = new MutableLiveData<>();
    private MutableLiveData<Integer> memberCount = new MutableLiveData<>();
    /**
     * Set only after a successful mute. OnlineFragment observes it to drop that member's row.
     */
    private MutableLiveData<MeetingMember> forbiddenMember = new MutableLiveData<>();
    /**
     * The first list holds members present in both the old and new lists. The second holds members
     * only in the new list.
     */
    private MutableLiveData<Pair<List<MeetingMember>, List<MeetingMember>>> memberDiff = new MutableLiveData<>();


    /**
     * The subscription handle is not kept, so the lint check on the ignored subscribe result is
     * suppressed.
     */
    @SuppressLint("CheckResult")
    void publishMemberDiff(List<MeetingMember> oldList, List<MeetingMember> newList) {
        // Works out the diff on an io thread using the members' equals. For example, old [A,B,C]
        // and new [B,C,D] give kept [B,C] and added [D]. A is in neither list.
        Observable.create(new ObservableOnSubscribe<Pair<List<MeetingMember>, List<MeetingMember>>>() {
            @Override
            public void subscribe(ObservableEmitter<Pair<List<MeetingMember>, List<MeetingMember>>> emitter) throws Exception {
                //old ∩ new
                List<MeetingMember> old = new ArrayList<>(oldList);
                old.retainAll(newList);
                //new - old
                List<MeetingMember> add = new ArrayList<>(newList);
                add.removeAll(oldList);
                emitter.onNext(Pair.create(old, add));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Pair<List<MeetingMember>, List<MeetingMember>>>() {
                    @Override
                    public void accept(Pair<List<MeetingMember>, List<MeetingMember>> listListPair) throws Exception {
                        // Runs on the main thread because of observeOn, which setValue requires.
                        memberDiff.setValue(listListPair);
                    }
                });
    }

    /**
     * Only a successful request produces the success toast. Failures post nothing here.
     */
    void inviteAgain(MeetingMember data) {
        MeetingTrace.getInstance().trace("MeetingLive_InviteAgain");
        LiveRequest.inviteAgain(yzjRoomId, data.getUserId(), new MeetingRequestCallback() {
            @Override
            protected void onSuccess(String s) {
                super.onSuccess(s);
                toastMessage.setValue(StringResUtils.getString(R.string.meeting_av_toast_invite_again_success));
            }
        });
    }

    MutableLiveData<Integer> getOnlineCount() {
        return onlineCount;
    }

    MutableLiveData<MeetingMember> getForbiddenMember() {
        return forbiddenMember;
    }

    MutableLiveData<Pair<List<MeetingMember>, List<MeetingMember>>> getMemberDiff() {
        return memberDiff;
    }

    MutableLiveData<String> getToastMessage() {
        return toastMessage;
    }

    MutableLiveData<Integer> getMemberCount() {
        return memberCount;
    }

    void forbidMember(final MeetingMember data) {
        // The audio/video mute must succeed first. Only then does the server forbid request run
        // and the local state change.
        MeetingStateHelper.forbidUser(data.getUserId(), new AvCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                MeetingTrace.getInstance().trace("MeetingLive_Forbid");

                LiveRequest.forbid(yzjRoomId, data.getUserId(), new MeetingRequestCallback());
                //记录禁言用户
                MeetingStateHelper.markForbidden(data.getUserId());
                // MemberManager and the view's LiveData are both updated on the same callback, so
                // the list and the fragment's observer stay in step.
                MemberManager.getInstance().onMemberForbidden(data);
                forbiddenMember.setValue(data);
            }
        });
    }

    //增加参会人员
    void addNewMembers(List<PersonDetail> addList) {
        //原有的人员
        Set<String> oldIds = new HashSet<>();
        for (MeetingMember member : MemberManager.getInstance().getAllMembers()) {
            oldIds.add(member.getUserId());
        }

        //待增加人员不包含原来的
        Set<String> addIds = new HashSet<>();
        for (PersonDetail personDetail : addList) {
            if (!oldIds.contains(personDetail.wbUserId)) {
                addIds.add(personDetail.wbUserId);
            }
        }
        MemberManager.getInstance().inviteMembers(addIds);
    }
}
