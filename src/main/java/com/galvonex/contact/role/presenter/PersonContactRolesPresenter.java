/*
 * Fetches role-tag and member data for a RoleTagView and pushes each result back through that
 * view's callbacks. showOrg and showName enqueue network requests through NetworkManager and hand
 * any non-null role-tag list to onRoleTagsLoaded. showIds reads person details from the person
 * cache through RxThreads.subscribeAsync. clear takes a person list left in the ObjectHolder2
 * singleton. Every result path reads the view field, so bindView must run before any of them. A
 * network error only shows its message as a toast.
 */
package com.galvonex.contact.role.presenter;

import android.content.Context;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.role.requests.GetRoleByRoleIdsRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.newappcenter.data.CompanyRoleTagInfo;
import com.galvonex.request.GetCompanyRoleTagRequest;
import com.galvonex.ui.contract.OrgContract;
import com.galvonex.ui.view2.RoleTagView;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟据岗位ids获得岗位信息
 *
 */
public class PersonContactRolesPresenter implements OrgContract {

    /**
     * Set only by bindView; each success path below dereferences it.
     */
    private RoleTagView view;
    private Context context;
    /**
     * Holds the members last taken from ObjectHolder2 by clear; it is refilled in place rather
     * than replaced, so onRoleMembersLoaded always receives this same list instance from clear.
     */
    private List<PersonDetail> persons = new ArrayList<>();

    public PersonContactRolesPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void showOrg(String appCategoryId, String groupId, String appId) {
        // onSuccess delegates to the callback's own handleRoleTags, which drops a null list
        // without telling the view anything.
        GetCompanyRoleTagRequest getCompanyRoleTagRequest = new GetCompanyRoleTagRequest(new Response.ResponseCallback<List<CompanyRoleTagInfo>>() {
            @Override
            protected void onSuccess(List<CompanyRoleTagInfo> companyRoleTagInfos) {
                handleRoleTags(companyRoleTagInfos);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showToast(context, error.getErrorMessage());
            }

            protected void handleRoleTags(List<CompanyRoleTagInfo> companyRoleTagInfos) {
                if (companyRoleTagInfos != null)
                    view.onRoleTagsLoaded(companyRoleTagInfos);
            }
        });
        getCompanyRoleTagRequest.setAppId(appId);
        getCompanyRoleTagRequest.setGroupId(groupId);
        NetworkManager.getInstance().enqueue(getCompanyRoleTagRequest);
    }

    @Override
    public void bindView(RoleTagView view) {
        this.view = view;
    }

    @Override
    public void clear() {
        // The singleton's stored object is cast to a person list: a non-List object throws
        // ClassCastException here, while a list of other element types would only fail where its
        // elements are read as PersonDetail.
        List<PersonDetail> persons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
        // A null or empty holder leaves both this.persons and the holder untouched, and the view
        // is not called. Otherwise the holder is cleared only after the view has the list, so the
        // data is consumed once: a second call finds nothing and does nothing.
        if (persons != null && persons.size()>0) {
            this.persons.clear();
            this.persons.addAll(persons);
            view.onRoleMembersLoaded(this.persons);
            ObjectHolder2.getInstance().clear();
        }
    }

    @Override
    public void showIds(final List<String> ids) {
        // A null or empty id list returns before any cache lookup, so the view gets no callback at
        // all rather than an empty member list.
        if (ids == null || ids.isEmpty()) {
            return;
        }

        RxThreads.subscribeAsync(new ObservableOnSubscribe<List<PersonDetail>>() {
            @Override
            public void subscribe(ObservableEmitter<List<PersonDetail>> e) throws Exception {
                // The cache lookup runs inside the Observable source handed to
                // RxThreads.subscribeAsync; exactly one list is emitted, then the stream
                // completes, and the consumer passes it unchanged to onRoleMembersLoaded.
                e.onNext(PersonCacheHelper.getInstance().getByOids(ids));
                e.onComplete();
            }
        }, new Consumer<List<PersonDetail>>() {

            protected void handlePersons(List<PersonDetail> persons) throws Exception {
                view.onRoleMembersLoaded(persons);
            }

            @Override
            public void accept(List<PersonDetail> t) throws Exception {
                handlePersons(t);
            }
        });
    }

    @Override
    public void showName(String roleIds) {
        // Same flow as showOrg, but the request is keyed by the single roleIds string exactly as
        // given, and a null result list is likewise ignored.
        GetRoleByRoleIdsRequest getRoleByRoleIdsRequest = new GetRoleByRoleIdsRequest(new Response.ResponseCallback<List<CompanyRoleTagInfo>>() {
            @Override
            protected void onSuccess(List<CompanyRoleTagInfo> companyRoleTagInfos) {
                handleRoleTags(companyRoleTagInfos);
            }

            @Override
            protected void onError(NetworkException error) {
                ToastUtils2.showToast(context, error.getErrorMessage());
            }

            protected void handleRoleTags(List<CompanyRoleTagInfo> companyRoleTagInfos) {
                if (companyRoleTagInfos != null)
                    view.onRoleTagsLoaded(companyRoleTagInfos);
            }
        });
        getRoleByRoleIdsRequest.setRoleIds(roleIds);
        NetworkManager.getInstance().enqueue(getRoleByRoleIdsRequest);
    }
}
