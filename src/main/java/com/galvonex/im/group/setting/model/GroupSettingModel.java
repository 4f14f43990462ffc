/*
 * Supplies the group settings page with its group and related data, reporting through a
 * GroupSettingPresenter2 view. initGroup chooses between loading a cached group by id and building
 * a fake single chat from a user id. Both paths show loading and run the lookup through Rx. Both
 * finish in one consumer that hides loading and updates the view. For an external single chat that
 * consumer also starts an asynchronous request whose answer is kept in spaceMainUser.
 * refreshGroupFromServer fetches, stores and re-reads a group before updating the view, and
 * clearGroupMessages deletes a group from two local stores.
 */
package com.galvonex.im.group.setting.model;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.GroupInfoRequest;
import com.dornemex.eas.eclite.message.GetGroupInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.ecosystem.request.IsSpaceMainUserRequest;
import com.galvonex.im.group.filter.cache.GroupClassifyCache;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class GroupSettingModel {
    private GroupSettingPresenter2 view;
    /**
     * Stays false until a check from checkSpaceMainUser succeeds, and keeps its last value if a
     * later check fails; isSpaceMainUser reads it without waiting for any pending request.
     */
    private boolean spaceMainUser = false;

    public GroupSettingModel(GroupSettingPresenter2 view) {
        this.view = view;
    }

    /**
     * Picks the id to ask about: wbUserId when set, otherwise the person id with a trailing "_ext"
     * removed, so "abc_ext" becomes "abc". With neither, only a debug log is written and no
     * request is sent.
     */
    private void checkSpaceMainUser(PersonDetail person) {
        String wbUserId = null;
        if (!TextUtils.isEmpty(person.wbUserId)) {
            wbUserId = person.wbUserId;
        } else if (!TextUtils.isEmpty(person.id) && person.id.endsWith("_ext")) {
            wbUserId = person.id.substring(0, person.id.length() - "_ext".length());
        }
        if (wbUserId == null || TextUtils.isEmpty(wbUserId)) {
            Logger.d("SpacePersonInfo", "WbUserId is null");
            return;
        }

        // Errors are only logged, leaving spaceMainUser as it was; a success overwrites it with
        // the server's answer.
        IsSpaceMainUserRequest request = new IsSpaceMainUserRequest(wbUserId, new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onError(NetworkException error) {
                Logger.d("SpacePersonInfo", "NetworkException");
            }

            @Override
            protected void onSuccess(Boolean data) {
                spaceMainUser = data;
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Shows the loading text, then reads the group from Cache on a new thread. A missing group
     * becomes an empty multi-person group carrying only the id, so the consumer still receives a
     * non-null group.
     */
    private void loadGroupById(final String groupId, Consumer<Group> onGroupLoaded) {
        view.showLoading(ResourceUtils.getString(R.string.ext_503));
        Observable.create(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> e) throws Exception {
                Group group = Cache.loadGroup(groupId);
                Logger.f("yzj-im", "SettingModel initGroupByGroupId, group loaded, group is null ? " + (group == null));
                if (group == null) {
                    group = new Group();
                    group.groupType = Group.MULTI_GROUP;
                    group.groupId = groupId;
                }
                e.onNext(group);
                e.onComplete();
            }
        }).flatMap(new Function<Group, ObservableSource<Group>>() {
            @Override
            public ObservableSource<Group> apply(final Group group) throws Exception {
                // This lookup and view.setClassifyEntity still run on the background thread,
                // because observeOn switches to the main thread only after flatMap; the group
                // itself is passed on unchanged.
                GroupClassifyEntity classifyEntity = GroupClassifyCache.getInstance().getClassifyByGroupId(group.groupId);
                view.setClassifyEntity(classifyEntity);
                return Observable.create((new ObservableOnSubscribe<Group>() {
                    @Override
                    public void subscribe(ObservableEmitter<Group> observableEmitter) throws Exception {
                        observableEmitter.onNext(group);
                        observableEmitter.onComplete();
                    }
                }));
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(onGroupLoaded);
    }

    /**
     * Builds a fake single-chat group for a user who has no group id. A cached person supplies
     * name, photo and the only participant. With no cache entry but a userName, a person is made
     * from the arguments. With neither, the group has no name or members.
     */
    private void loadGroupByUserId(final String userId, final String userName, final String photoUrl, Consumer<Group> onGroupLoaded) {
        view.showLoading(ResourceUtils.getString(R.string.ext_503));
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> e) throws Exception {
                PersonDetail personDetail = Cache.getPersonDetail(userId);
                Group newGroup = null;
                if (personDetail != null) {
                    Logger.f("yzj-im", "SettingModel initGroupByUserId, person loaded, not null");
                    List<PersonDetail> personDetails = new ArrayList<>();
                    newGroup = new Group();
                    newGroup.groupType = Group.SINGLE_GROUP;
                    newGroup.groupId = personDetail.id;
                    newGroup.headerUrl = personDetail.photoUrl;
                    personDetails.add(personDetail);
                    newGroup.isFake = true;
                    newGroup.groupName = personDetail.name;
                    if (personDetails.size() > 0) {
                        newGroup.paticipant = personDetails;
                    }
                } else {
                    if (TextUtils.isEmpty(userName)) {
                        Logger.f("yzj-im", "SettingModel initGroupByUserId, db无人员数据，userName为空，构建一个假的无成员的群组");
                        newGroup = new Group();
                        newGroup.groupId = userId;
                        newGroup.groupType = Group.SINGLE_GROUP;
                        newGroup.isFake = true;
                        // Emits and returns here, so this bare group skips the status assignment
                        // at the end.
                        e.onNext(newGroup);
                        return;
                    }
                    Logger.f("yzj-im", "SettingModel initGroupByUserId, db无人员数据，userName不空，构建一个假的群组并携带成员");
                    personDetail = new PersonDetail();
                    personDetail.id = userId;
                    personDetail.name = userName;
                    personDetail.photoUrl = photoUrl;
                    personDetail.status = 3;
                    List<PersonDetail> personDetails = new ArrayList<>();
                    newGroup = new Group();
                    newGroup.groupType = Group.SINGLE_GROUP;
                    newGroup.groupId = personDetail.id;
                    newGroup.headerUrl = personDetail.photoUrl;
                    personDetails.add(personDetail);
                    newGroup.isFake = true;
                    newGroup.groupName = personDetail.name;
                    if (personDetails.size() > 0) {
                        newGroup.paticipant = personDetails;
                    }
                }
                newGroup.status = 35;
                e.onNext(newGroup);
            }
        }, onGroupLoaded);
    }

    public boolean isSpaceMainUser( ){
        return spaceMainUser;
    }

    /**
     * groupId wins over userId; if both are empty nothing is loaded and no loading indicator is
     * shown. The shared consumer hides loading and hands the group to the view. For an external
     * single chat with at least one participant, it also checks the first participant.
     */
    public void initGroup(final String groupId, final String userId, final String userName, final String photoUrl) {
        Consumer onGroupLoaded = new Consumer<Group>() {
            @Override
            public void accept(Group group) throws Exception {
                view.hideLoading();
                view.updateGroup(group);
                if (null != group && group.groupType == Group.SINGLE_GROUP && group.isExtGroup() && null != group.paticipant && group.paticipant.size() > 0) {
                    checkSpaceMainUser(group.paticipant.get(0));
                }
            }
        };
        if (!TextUtils.isEmpty(groupId)) {
            loadGroupById(groupId, onGroupLoaded);
        } else if (!TextUtils.isEmpty(userId)) {
            loadGroupByUserId(userId, userName, photoUrl, onGroupLoaded);
        }
    }

    /**
     * Fetches the group synchronously inside the async source and writes it through the helper
     * built with 0; for external groups it also writes through the one built with 4. It then
     * bulk-saves the group and emits the copy re-read from Cache rather than the response object.
     * A null group in the response completes without updating the view.
     */
    public void refreshGroupFromServer(final String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }

        RxThreads.subscribeAsync(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> e) throws Exception {
                GroupInfoRequest request = new GroupInfoRequest();
                request.setGroupId(groupId);
                GetGroupInfoResponse responseData = new GetGroupInfoResponse();
                NetRequestSender.sendSync(request, responseData);
                Group newGroup = responseData.getGroup();
                if (newGroup == null) {
                    e.onComplete();
                    return;
                }
                newGroup.paticipantIds = responseData.getGroup().paticipantIds;

                XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
                messageDataHelper.upsertGroup(newGroup);
                if (newGroup.isExtGroup()) {
                    XTMessageDataHelper helper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
                    helper.upsertGroup(newGroup);
                }

                List<Group> groups = new ArrayList<>();
                groups.add(newGroup);
                messageDataHelper.bulkSaveGroups(groups, true);

                e.onNext(Cache.loadGroup(newGroup.groupId));
                e.onComplete();
            }
        }, new Consumer<Group>() {
            @Override
            public void accept(Group updatedGroup) throws Exception {
                view.updateGroup(updatedGroup);
            }
        });
    }

    /**
     * Deletes the group from both helper stores, the one built with 0 and the one built with 4, on
     * the caller's thread; an empty id does nothing.
     */
    public void clearGroupMessages(String groupId) {
        if (TextUtils.isEmpty(groupId)) {
            return;
        }
        XTMessageDataHelper messageDataHelper = new XTMessageDataHelper(MelvenixApplication.getContext(), 0, null);
        messageDataHelper.deleteGroupById(groupId);
        XTMessageDataHelper helper = new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null);
        helper.deleteGroupById(groupId);
    }
}
