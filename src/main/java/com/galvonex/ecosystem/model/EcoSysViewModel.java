/*
 * Holds the state behind the ecosystem picker screens: it loads spaces, leagues, league
 * enterprises, org trees, role groups and partners from the network and publishes each result
 * through its own LiveData. The callback-style loads post null on failure so observers can clear
 * their views. The space-member load instead zips two Rx requests and keeps the subscription in
 * loadDisposable, so that a newer call or onCleared can cancel it. Selection state lives in a
 * TagRegistry whose listener mirrors tag additions and removals into three LiveData streams;
 * removeTag routes a removal to the part of the registry that owns that tag type, and
 * exchangeUsers sends the registry's current API data and turns the returned users into
 * PersonDetail records.
 */
package com.galvonex.ecosystem.model;

import android.app.Application;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProviders;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.ecosystem.selection.EcoOrgNode;
import com.galvonex.ecosystem.selection.SelectionRegistry;
import com.galvonex.ecosystem.selection.SelectionBase;
import com.galvonex.ecosystem.selection.TagRegistry;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.data.EcoApiDataContainer;
import com.galvonex.ecosystem.data.EcoOrgWrapper;
import com.galvonex.ecosystem.data.EcoUser;
import com.galvonex.ecosystem.data.LeagueBean;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.ecosystem.data.LeagueEnterpriseWrapper;
import com.galvonex.ecosystem.data.PartnerBean;
import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.data.SpaceBean;
import com.galvonex.ecosystem.data.SpaceSelectionInfo;
import com.galvonex.ecosystem.request.ExchangeEcoUsersRequest;
import com.galvonex.ecosystem.request.GetLeagueUserAndOrgRequest;
import com.galvonex.ecosystem.request.GetSpaceUserAndOrgRequest;
import com.galvonex.ecosystem.request.ListChildRoleGroupRequest;
import com.galvonex.ecosystem.request.ListLeagueEnterpriseRequest;
import com.galvonex.ecosystem.request.ListLeagueRequest;
import com.galvonex.ecosystem.request.ListNoGroupPartnerRequest;
import com.galvonex.ecosystem.request.ListPartnerRequest;
import com.galvonex.ecosystem.request.ListSpaceRequest;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.BiFunction;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EcoSysViewModel extends AndroidViewModel {
    /**
     * Log tag used by TagChangeListener for its begin, id|name and end lines.
     */
    private static final String TAG = "EcoSysViewModel";
    // 数据处理类
    private TagRegistry dataManager = new TagRegistry(new EcoSelection(), new TagChangeListener());
    /**
     * Maps space id to space name and is filled only by a successful loadSpaces. A later space
     * with the same id overwrites the earlier name, and entries are never removed, so names from
     * spaces of earlier groups stay available.
     */
    private Map<String, String> spaceNameMap = new HashMap<>();

    /**
     * Holds the subscription of the most recent loadSpaceMembers call, or null before the first
     * call.
     */
    private Disposable loadDisposable;

    public EcoSysViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Returns the instance scoped to the activity, so every fragment of that activity that calls
     * this shares one view model, with its LiveData and its tag selection. A second call with the
     * same activity gets the same object back.
     */
    public static EcoSysViewModel obtain(FragmentActivity activity) {
        return ViewModelProviders.of(activity).get(EcoSysViewModel.class);
    }

    /**
     * Looks up a name recorded by loadSpaces and gives an empty string for an unknown id. For
     * example, after loadSpaces returned a space with id s1 named Sales, s1 yields Sales and s2
     * yields an empty string.
     */
    private String getSpaceName(String spaceId) {
        return spaceNameMap.containsKey(spaceId) ? spaceNameMap.get(spaceId) : "";
    }

    // 空间
    private MutableLiveData<List<SpaceBean>> spacesLiveData = new MutableLiveData<>();

    /**
     * Fetches the spaces of a group. On success it records every id-to-name pair before publishing
     * the list, so later loadNoGroupPartners or loadSpaceMembers calls for these spaces can fill
     * in the space name. On failure it shows the server message as a short toast with the
     * application context and posts null.
     */
    public void loadSpaces(String groupId) {
        ListSpaceRequest request = new ListSpaceRequest(
                new Response.ResponseCallback<List<SpaceBean>>() {
                    @Override
                    protected void onSuccess(List<SpaceBean> data) {
                        for (SpaceBean spaceBean : data) {
                            spaceNameMap.put(spaceBean.getId(), spaceBean.getName());
                        }
                        spacesLiveData.setValue(data);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        spacesLiveData.setValue(null);
                    }
                });
        request.setGroupId(groupId);
        // The request is only built above; enqueue hands it to NetworkManager and the result
        // arrives later through the callback, so this method returns before any LiveData changes.
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<List<SpaceBean>> getSpacesLiveData() {
        return spacesLiveData;
    }

    // 伙伴圈
    private MutableLiveData<List<LeagueBean>> leaguesLiveData = new MutableLiveData<>();

    /**
     * Follows the same flow as loadSpaces for the leagues of a group but records no names: it
     * posts the list, or null after a toast on failure.
     */
    public void loadLeagues(String groupId) {
        ListLeagueRequest request = new ListLeagueRequest(
                new Response.ResponseCallback<List<LeagueBean>>() {
                    @Override
                    protected void onSuccess(List<LeagueBean> data) {
                        leaguesLiveData.setValue(data);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        leaguesLiveData.setValue(null);
                    }
                });
        request.setGroupId(groupId);
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<List<LeagueBean>> getLeaguesLiveData() {
        return leaguesLiveData;
    }

    // 伙伴圈（企业）
    private MutableLiveData<LeagueEnterpriseWrapper> leagueEnterprisesLiveData = new MutableLiveData<>();

    /**
     * Loads the enterprises of one league and pairs them with that league in a
     * LeagueEnterpriseWrapper, so an observer can tell which league a list belongs to. The league
     * must be non-null because its id is read before enqueueing.
     */
    public void loadLeagueEnterprises(LeagueBean league) {
        ListLeagueEnterpriseRequest request = new ListLeagueEnterpriseRequest(
                new Response.ResponseCallback<List<LeagueEnterpriseBean>>() {
                    @Override
                    protected void onSuccess(List<LeagueEnterpriseBean> data) {
                        LeagueEnterpriseWrapper wrapper = new LeagueEnterpriseWrapper(league, data);
                        leagueEnterprisesLiveData.setValue(wrapper);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        leagueEnterprisesLiveData.setValue(null);
                    }
                }
        );
        request.setLeagueId(league.getId());
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<LeagueEnterpriseWrapper> getLeagueEnterprisesLiveData() {
        return leagueEnterprisesLiveData;
    }

    // 选中的空间
    private MutableLiveData<SpaceBean> selectedSpaceLiveData = new MutableLiveData<>();

    // 选中的空间的成员
    private MutableLiveData<SpaceSelectionInfo> spaceMembersLiveData = new MutableLiveData<>();

    /**
     * Requests the child role groups under roleGroupId in a space and flattens the response to a
     * plain list. A null response, an unsuccessful one or a missing result becomes an empty list,
     * so the zip in loadSpaceMembers still gets a value from this side.
     */
    private Observable<List<RoleGroupsBean>> loadRoleGroups(String spaceId, String roleGroupId) {
        ListChildRoleGroupRequest request = new ListChildRoleGroupRequest();
        request.setSpaceId(spaceId);
        request.setRoleGroupId(roleGroupId);
        return NetworkManager.getInstance().rxRequest(request).flatMap(new Function<Response<List<RoleGroupsBean>>, ObservableSource<List<RoleGroupsBean>>>() {
            @Override
            public ObservableSource<List<RoleGroupsBean>> apply(Response<List<RoleGroupsBean>> listResponse) throws Exception {
                List<RoleGroupsBean> results = listResponse != null && listResponse.isSuccess() && listResponse.getResult() != null ? listResponse.getResult() : new ArrayList<RoleGroupsBean>();
                return Observable.just(results);
            }
        });
    }

    /**
     * Counterpart of loadRoleGroups for the partners under a role group, with the same fallback to
     * an empty list.
     */
    private Observable<List<PartnerBean>> loadPartners(final String spaceId, String roleGroupId) {
        ListPartnerRequest request = new ListPartnerRequest();
        request.setSpaceId(spaceId);
        request.setRoleGroupId(roleGroupId);
        return NetworkManager.getInstance().rxRequest(request).flatMap(new Function<Response<List<PartnerBean>>, ObservableSource<List<PartnerBean>>>() {
            @Override
            public ObservableSource<List<PartnerBean>> apply(Response<List<PartnerBean>> listResponse) throws Exception {
                List<PartnerBean> results = listResponse != null && listResponse.isSuccess() && listResponse.getResult() != null ? listResponse.getResult() : new ArrayList<PartnerBean>();
                return Observable.just(results);
            }
        });
    }

    public MutableLiveData<SpaceSelectionInfo> getSpaceMembersLiveData() {
        return spaceMembersLiveData;
    }

    // 我的社群的部门成员
    private MutableLiveData<EcoOrgWrapper> leagueOrgLiveData = new MutableLiveData<>();

    // 空间的下级
    private MutableLiveData<EcoOrgWrapper> spaceOrgLiveData = new MutableLiveData<>();

    /**
     * Loads the orgs and users under orgId of a league enterprise. Only enterpriseId and orgId go
     * into the request; ancestralId, title, selected and isLoadNoDepartment are stamped onto the
     * returned wrapper so the observer receives the context the call was made with. All calls
     * share one LiveData, so whichever response arrives last is what observers see.
     */
    public void loadLeagueUsers(final String ancestralId, final String enterpriseId, String orgId, final String title, final boolean selected, final boolean isLoadNoDepartment) {
        GetLeagueUserAndOrgRequest request = new GetLeagueUserAndOrgRequest(
                new Response.ResponseCallback<EcoOrgWrapper>() {
                    @Override
                    protected void onSuccess(EcoOrgWrapper data) {
                        applyOrgWrapper(data);
                    }

                    // Overwrites whatever these wrapper fields held from the response with the
                    // values captured at call time, then publishes the wrapper.
                    protected void applyOrgWrapper(EcoOrgWrapper data) {
                        data.title = title;
                        data.ancestralId = ancestralId;
                        data.enterpriseId = enterpriseId;
                        data.selected = selected;
                        data.isLoadNoDepartment = isLoadNoDepartment;
                        leagueOrgLiveData.setValue(data);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        leagueOrgLiveData.setValue(null);
                    }
                });
        request.setEnterpriseId(enterpriseId);
        request.setOrgId(orgId);
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Space version of loadLeagueUsers. It also sends userType as its decimal string, so 2 is sent
     * as "2", and stamps the int back onto the wrapper next to the other captured values.
     */
    public void loadSpaceUsers(final String ancestralId, final String title, final int userType, final String enterpriseId, String orgId, final boolean selected, final boolean isLoadNoDepartment) {
        GetSpaceUserAndOrgRequest request = new GetSpaceUserAndOrgRequest(
                new Response.ResponseCallback<EcoOrgWrapper>() {

                    @Override
                    protected void onSuccess(EcoOrgWrapper data) {
                        applyOrgWrapper(data);
                    }

                    protected void applyOrgWrapper(EcoOrgWrapper data) {
                        data.title = title;
                        data.ancestralId = ancestralId;
                        data.userType = userType;
                        data.enterpriseId = enterpriseId;
                        data.selected = selected;
                        data.isLoadNoDepartment = isLoadNoDepartment;
                        spaceOrgLiveData.setValue(data);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                        spaceOrgLiveData.setValue(null);
                    }
                });
        request.setEnterpriseId(enterpriseId);
        request.setUserType(String.valueOf(userType));
        request.setOrgId(orgId);
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<EcoOrgWrapper> getLeagueOrgLiveData() {
        return leagueOrgLiveData;
    }

    public MutableLiveData<EcoOrgWrapper> getSpaceOrgLiveData() {
        return spaceOrgLiveData;
    }


    // 未分组
    private MutableLiveData<SpaceSelectionInfo> noGroupPartnersLiveData = new MutableLiveData<>();

    /**
     * Loads the partners of a space that belong to no role group and wraps them with the call's
     * selected flag, title and space id. enterpriseName comes from the space-name cache, so it is
     * empty unless loadSpaces has already returned that space. An empty list is posted as it is,
     * unlike loadSpaceMembers, which turns two empty lists into null.
     */
    public void loadNoGroupPartners(final boolean selected, final String title, final String spaceId) {
        ListNoGroupPartnerRequest request = new ListNoGroupPartnerRequest(
                new Response.ResponseCallback<List<PartnerBean>>() {
                    @Override
                    protected void onSuccess(List<PartnerBean> data) {
                        SpaceSelectionInfo spaceSelectionInfo = new SpaceSelectionInfo();
                        spaceSelectionInfo.isAll = selected;
                        spaceSelectionInfo.enterpriseName = getSpaceName(spaceId);
                        spaceSelectionInfo.title = title;
                        spaceSelectionInfo.spaceId = spaceId;
                        spaceSelectionInfo.partners = data;
                        noGroupPartnersLiveData.setValue(spaceSelectionInfo);
                    }

                    @Override
                    protected void onError(NetworkException error) {
                        noGroupPartnersLiveData.setValue(null);
                        Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
        request.setSpaceId(spaceId);
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<SpaceSelectionInfo> getNoGroupPartnersLiveData() {
        return noGroupPartnersLiveData;
    }

    /**
     * Loads one level of a space's role tree: the child role groups and the partners under
     * roleGroupId, requested together and delivered as a single SpaceSelectionInfo.
     */
    public void loadSpaceMembers(final boolean selected, final String title, final String spaceId, final String roleGroupId) {
        // Only the latest subscription is kept in loadDisposable. Each call disposes the
        // previous one before replacing it, and onCleared disposes the last. If both lists come back empty,
        // observers get null, the same value they get when there is nothing to show.
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
        // zip waits for one list from each request and pairs them, so the combined info is built
        // only once both have answered. observeOn moves the result to the main thread, where
        // LiveData.setValue must be called.
        loadDisposable = Observable.zip(
                loadRoleGroups(spaceId, roleGroupId),
                loadPartners(spaceId, roleGroupId),
                new BiFunction<List<RoleGroupsBean>, List<PartnerBean>, SpaceSelectionInfo>() {

                    @Override
                    public SpaceSelectionInfo apply(List<RoleGroupsBean> roleGroupsBeans, List<PartnerBean> partnerBeans) throws Exception {
                        // Carries the same fields as loadNoGroupPartners plus roleGroupId and
                        // roleGroups, so the observer knows which level of the tree the two lists
                        // describe.
                        SpaceSelectionInfo spaceSelectionInfo = new SpaceSelectionInfo();
                        spaceSelectionInfo.isAll = selected;
                        spaceSelectionInfo.enterpriseName = getSpaceName(spaceId);
                        spaceSelectionInfo.title = title;
                        spaceSelectionInfo.spaceId = spaceId;
                        spaceSelectionInfo.roleGroupId = roleGroupId;
                        spaceSelectionInfo.roleGroups = roleGroupsBeans;
                        spaceSelectionInfo.partners = partnerBeans;
                        return spaceSelectionInfo;
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<SpaceSelectionInfo>() {
                    @Override
                    public void accept(SpaceSelectionInfo spaceSelectionInfo) throws Exception {
                        if (CollectionUtils2.isEmpty(spaceSelectionInfo.roleGroups)
                                && CollectionUtils2.isEmpty(spaceSelectionInfo.partners)) {
                            spaceMembersLiveData.setValue(null);
                        } else {
                            spaceMembersLiveData.setValue(spaceSelectionInfo);
                        }
                    }
                });

    }

    public MutableLiveData<SpaceBean> getSelectedSpaceLiveData() {
        return selectedSpaceLiveData;
    }

    // 生态用户转换为人员
    private MutableLiveData<List<PersonDetail>> personDetailsLiveData = new MutableLiveData<>();

    /**
     * Sends the selection as getDataContainer builds it at the moment of the call, and converts
     * the returned users into PersonDetail records for personDetailsLiveData.
     */
    public void exchangeUsers() {
        ExchangeEcoUsersRequest request = new ExchangeEcoUsersRequest(new Response.ResponseCallback<List<EcoUser>>() {

            @Override
            protected void onSuccess(List<EcoUser> data) {
                handleResult(data);
            }

            // A null user list posts null, the same value as a failure, while an empty list posts
            // an empty list. Each id gets the suffix _ext, so user id 42 becomes 42_ext, and
            // status is set to a fixed 3 for every converted user.
            protected void handleResult(List<EcoUser> data) {
                List<PersonDetail> result = null;
                if (data != null) {
                    result = new ArrayList<>();
                    for (EcoUser ecoUser : data) {
                        PersonDetail personDetail = new PersonDetail();
                        personDetail.id = ecoUser.getUserId() + "_ext";
                        personDetail.oid = ecoUser.getOid();
                        personDetail.name = ecoUser.getName();
                        personDetail.photoUrl = ecoUser.getPhotoUrl();
                        personDetail.status = 3;
                        personDetail.department = ecoUser.getDepartment();
                        personDetail.jobTitle = ecoUser.getJobTitle();
                        result.add(personDetail);
                    }
                }
                personDetailsLiveData.setValue(result);
            }

            @Override
            protected void onError(NetworkException error) {
                personDetailsLiveData.setValue(null);
                Toast.makeText(getApplication(), error.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.setContainer(getDataContainer());
        NetworkManager.getInstance().enqueue(request);
    }

    public MutableLiveData<List<PersonDetail>> getPersonDetailsLiveData() {
        return personDetailsLiveData;
    }

    // 通知变更
    private MutableLiveData<EcoTagData> tagAddedLiveData = new MutableLiveData<>();
    private MutableLiveData<EcoTagData> tagRemovedLiveData = new MutableLiveData<>();
    /**
     * Set on every tag addition and removal, after the add- or remove-specific stream, so a single
     * observer here can react to any change.
     */
    private MutableLiveData<EcoTagData> tagChangeLiveData = new MutableLiveData<>();

    public MutableLiveData<EcoTagData> getTagChangeData() {
        return tagChangeLiveData;
    }

    public MutableLiveData<EcoTagData> getTagAddedLiveData() {
        return tagAddedLiveData;
    }

    public MutableLiveData<EcoTagData> getTagRemovedLiveData() {
        return tagRemovedLiveData;
    }

    // 标签选择数据
    public SelectionRegistry getDataManager() {
        // Returns the same registry instance on every call, typed as SelectionRegistry.
        return dataManager;
    }

    // 取值
    public EcoApiDataContainer getDataContainer() {
        // Delegates to the registry on each call without caching, so the value reflects the
        // selection at the time of the call.
        return dataManager.buildApiData();
    }

    /**
     * Disposes the last loadSpaceMembers subscription so its zipped result is not posted after the
     * view model is cleared.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (loadDisposable != null && !loadDisposable.isDisposed()) {
            loadDisposable.dispose();
        }
    }

    // 移除标签
    public void removeTag(EcoTagData tag) {
        EcoOrgNode org;
        // Dispatches on the tag type. Space and league tags are removed by their own id and user
        // tags through the user selection; org-backed types look up the node for the tag's
        // ancestral id and remove the tag from it. A type with no case here is left untouched, and
        // this method posts nothing to the LiveData itself.
        switch (tag.getType()) {
            case SPACE:
                // 更新检测数据
                dataManager.getSpaceSelection().removeSpace(tag.getId());
                break;
            case LEAGUE:
                // 更新检测数据
                dataManager.getSpaceSelection().removeLeague(tag.getId());
                break;
            case USER:
                // 更新检测数据
                dataManager.getUserSelection().removeTag(tag);
                break;
            case LEAGUE_ORG:
                // 更新检测数据
                org = dataManager.getLeagueDepartments(tag.getAncestralId());
                org.removeTag(tag);
                break;
            case LEAGUE_ENTERPRISE:
                // 更新检测数据
                org = dataManager.getLeagueMembers(tag.getAncestralId());
                org.removeTag(tag);
                break;
            case SPACE_ORG:
                // 更新检测数据
                org = dataManager.getSpaceSubordinates(tag.getAncestralId());
                org.removeTag(tag);
                break;
            case ROLE_GROUP:
                // 更新检测数据
                org = dataManager.getSpaceDepartments(tag.getAncestralId());
                org.removeTag(tag);
                break;
            case PARTNER:
                org = dataManager.getSpaceMembers(tag.getAncestralId());
                org.removeTag(tag);
                break;
            case NO_PARTNER:
                // The no-partner entry is removed as a whole from the activation found by
                // ancestral id, without passing the tag.
                dataManager.getSpaceActivation(tag.getAncestralId()).remove();
                break;
        }
    }

    /**
     * Handed to the TagRegistry at construction; as an inner class it writes into this view
     * model's LiveData fields.
     */
    private class TagChangeListener implements SelectionBase.Listener {
        @Override
        public void onTagAdded(EcoTagData tag) {
            Logger.i(TAG, "onAdd: begin");
            Logger.i(TAG, "onAdd: " + tag.getId() + "|" + tag.getName());
            // The specific stream is set before the combined one, so an observer of both sees the
            // addition there first.
            tagAddedLiveData.setValue(tag);
            tagChangeLiveData.setValue(tag);
            Logger.i(TAG, "onAdd: end");
        }

        /**
         * Mirrors onTagAdded for removals, with tagRemovedLiveData in place of tagAddedLiveData
         * and the same ordering before tagChangeLiveData.
         */
        @Override
        public void onTagRemoved(EcoTagData tag) {
            Logger.i(TAG, "onRemove: begin");
            Logger.i(TAG, "onRemove: " + tag.getId() + "|" + tag.getName());
            tagRemovedLiveData.setValue(tag);
            tagChangeLiveData.setValue(tag);
            Logger.i(TAG, "onRemove: end");
        }
    }

}
