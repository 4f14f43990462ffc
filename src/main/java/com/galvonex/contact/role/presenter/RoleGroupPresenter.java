/*
 * Drives a role-group screen by loading the role-tag groups for given app ids, running keyword
 * searches over role tags, and looking up person details from the local cache. Each network reply
 * goes through a private step that flattens nested lists on a BackgroundTask, joining the tags of
 * every group or the roles of every search hit into one list. The view receives that flat list
 * together with the original groups or hits. Null, empty or failed results end in the same view
 * state: null lists plus the matching empty flag. setView must be called first, because every path
 * calls the view.
 */
package com.galvonex.contact.role.presenter;

import android.content.Context;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.RoleInfo;
import com.galvonex.contact.domain.RoleSearchItem;
import com.galvonex.contact.domain.RoleTagItem;
import com.galvonex.contact.domain.TagItem;
import com.galvonex.contact.role.requests.GetRoleTagGroupRequest;
import com.galvonex.contact.role.requests.SearchRoleTagForMobileRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位组搜索Presenter
 *
 */
public class RoleGroupPresenter implements RoleGroupContract.Presenter {

    private RoleGroupContract.View2 view;

    private Context mContext;

    public RoleGroupPresenter(Context context) {
        this.mContext = context;
    }

    /**
     * Flattens the tag items of every group into one list in source order, skipping groups whose
     * tag list is null; e.g. groups holding [a,b], null and [c] give [a,b,c]. The list is built in
     * run and read in onSuccess.
     */
    private void loadRolesOfGroups(final List<RoleTagItem> roleTagGroups) {
        // Null or empty groups skip the background task and put the view straight into the failure
        // state: no groups, loading off, empty groups on.
        if (roleTagGroups == null || roleTagGroups.isEmpty()) {
            view.showRoleTagGroups(null, null);
            view.showLoading(false);
            view.showEmptyGroups(true);
            return;
        }

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // Field of the anonymous callback that carries the flattened list from run to
            // onSuccess; onSuccess treats null the same as empty.
            List<TagItem> tagItems = null;

            @Override
            public void run(Object o) throws AbsException {
                tagItems = new ArrayList<>();
                for (int i = 0; i < roleTagGroups.size(); i++) {
                    RoleTagItem roleTagItem = roleTagGroups.get(i);
                    if (roleTagItem.getTagItems() != null)
                        tagItems.addAll(roleTagItem.getTagItems());
                }
            }

            @Override
            public void onFail(Object o, AbsException e) {
                view.showRoleTagGroups(null, null);
                view.showLoading(false);
                view.showEmptyGroups(true);
            }

            @Override
            public void onSuccess(Object o) {
                view.showRoleTagGroups(tagItems, roleTagGroups);
                view.showLoading(false);
                // The empty flag comes from the flattened tags, not the groups, so groups whose
                // tag lists are all null or empty still show the empty-groups state.
                view.showEmptyGroups(tagItems == null || tagItems.isEmpty());
            }
        });
    }

    /**
     * Flattens the roles of all search hits in the same way. Empty input clears the results
     * already shown and turns the empty state on.
     */
    private void loadRolesOfTags(final List<RoleSearchItem> searchItems) {
        // Unlike the group path, there is no loading indicator to switch off here, since
        // searchRoleTags never turns one on.
        if (searchItems == null || searchItems.isEmpty()) {
            view.showSearchResults(null, null);
            view.showEmptyState(true);
            return;
        }

        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            List<RoleInfo> roles = null;

            @Override
            public void run(Object o) throws AbsException {
                // Roles of each hit are appended in order, and a hit whose role list is null adds
                // nothing; roles repeated across hits are kept as they are.
                roles = new ArrayList<>();
                for (int i = 0; i < searchItems.size(); i++) {
                    RoleSearchItem roleSearchItem = searchItems.get(i);
                    if (roleSearchItem.getRoles() != null)
                        roles.addAll(roleSearchItem.getRoles());
                }
            }

            @Override
            public void onFail(Object o, AbsException e) {
                view.showSearchResults(null, null);
                view.showEmptyState(true);
            }

            @Override
            public void onSuccess(Object o) {
                view.showSearchResults(roles, searchItems);
                // Hits that carry no roles at all still produce the empty state, even though
                // searchItems itself is passed to the view.
                view.showEmptyState(roles == null || roles.isEmpty());
            }
        });
    }

    @Override
    public void setView(RoleGroupContract.View2 view) {
        this.view = view;
    }

    @Override
    public void searchRoleTags(String keyword, final String appIds) {
        SearchRoleTagForMobileRequest searchRoleTagForMobileRequest = new SearchRoleTagForMobileRequest(new Response.ResponseCallback<List<RoleSearchItem>>() {
            @Override
            protected void onSuccess(List<RoleSearchItem> roleSearchItems) {
                handleSearchResults(roleSearchItems);
            }

            @Override
            protected void onError(NetworkException error) {
                // A network error clears earlier search results before showing the toast, so hits
                // from an older keyword are not left on screen.
                view.showSearchResults(null, null);
                view.showEmptyState(true);
                ToastUtils2.showToast(mContext, error.getErrorMessage());
            }

            protected void handleSearchResults(List<RoleSearchItem> searchItems) {
                loadRolesOfTags(searchItems);
            }
        });
        // Keyword and app ids are sent as given, with no trimming or empty check, so an empty
        // keyword still goes out as a request.
        searchRoleTagForMobileRequest.setKeyWord(keyword);
        searchRoleTagForMobileRequest.setAppIds(appIds);
        NetworkManager.getInstance().enqueue(searchRoleTagForMobileRequest);
    }

    @Override
    public void loadPersonDetails(final List<String> ids) {
        // Null or empty ids return before any lookup, and the view is not called.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<PersonDetail>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PersonDetail>> e) throws Exception {
                // The person cache lookup runs inside the Observable source passed to
                // RxThreads.subscribeAsync; the single emitted list, whatever the cache returns,
                // goes unchanged to showPersons.
                e.onNext(PersonCacheHelper.getInstance().getByOids(ids));
                e.onComplete();
            }
        }, new Consumer<List<PersonDetail>>() {

            protected void handlePersons(List<PersonDetail> persons) throws Exception {
                view.showPersons(persons);
            }

            @Override
            public void accept(List<PersonDetail> t) throws Exception {
                handlePersons(t);
            }
        });
    }

    @Override
    public void loadRoleTagGroups(String appIds) {
        // Loading is switched on before the request is enqueued. Every later outcome switches it
        // off again: a network error, empty groups, or the flattening task's success or failure.
        view.showLoading(true);
        GetRoleTagGroupRequest getRoleTagGroupRequest = new GetRoleTagGroupRequest(new Response.ResponseCallback<List<RoleTagItem>>() {
            @Override
            protected void onSuccess(List<RoleTagItem> roleTagItems) {
                handleRoleTagGroups(roleTagItems);
            }

            @Override
            protected void onError(NetworkException error) {
                view.showLoading(false);
                view.showEmptyGroups(true);
                ToastUtils2.showToast(mContext, error.getErrorMessage());
            }


            protected void handleRoleTagGroups(List<RoleTagItem> roleTagGroups) {
                loadRolesOfGroups(roleTagGroups);
            }
        });
        // The open_eid of the current Me record is sent along with the app ids.
        getRoleTagGroupRequest.setEid(Me.get().open_eid);
        getRoleTagGroupRequest.setAppIds(appIds);
        NetworkManager.getInstance().enqueue(getRoleTagGroupRequest);

    }
}
