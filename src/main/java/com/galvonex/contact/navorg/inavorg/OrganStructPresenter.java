/*
 * Drives an organization-structure browser: it fetches one department at a time from the server,
 * hands the reply to OrganStructViewController to build the row list, and pushes rows, breadcrumb
 * path, top-right menu and hint tips to the view through the OrganStructPresenter2 callbacks.
 * setIntent must run before loadOrg, because initFromIntent creates selectedPersons and the view
 * controller and reads the mode flags that every later step checks. In select mode, single-person
 * toggles, whole-department picks and paged member loads all edit the shared selectedPersons list
 * and then redraw through refreshSelection. Child screens report back through onActivityResult,
 * keyed by request code, and person lists move between screens through the ObjectHolder2 singleton
 * rather than as intent extras.
 */
package com.galvonex.contact.navorg.inavorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.activity.AddSonDepartmentActivity;
import com.melvenix.android.ui.activity.NavOrgManagementActivity;
import com.melvenix.android.ui.fragment.XTNavOrgLastFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersRequestData;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.message.openserver.OrderOrgRequest;
import com.dornemex.eas.eclite.message.openserver.OrgMembersRequestData;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.eas.eclite.ui.contact.CreateDeptGroupNewActivity;
import com.dornemex.eas.eclite.ui.contact.request.DirectGetGroupIdRequest;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.contact.helper.SelectLimitChecker;
import com.galvonex.contact.navorg.OrganSearchActivity;
import com.galvonex.contact.navorg.OrganStructBottomSettingView;
import com.galvonex.contact.navorg.OrganStructViewController;
import com.galvonex.contact.navorg.items.OrganStructItem;
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem;
import com.galvonex.contact.navorg.selectedOrgs.GetPersonIdsByOrgIdOrSubOrgIdsRequest;
import com.galvonex.contact.navorg.selectedOrgs.OrgPersonIdsResult;
import com.galvonex.contact.navorg.selectedOrgs.SelectedOrgIds;
import com.galvonex.contact.navorg.selectedOrgs.SelectedOrgsCache;
import com.galvonex.contact.navorg.selectedOrgs.SelectedOrgsStore;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;
import com.galvonex.contact.personselected.contract.PersonSelectController;
import com.galvonex.contact.request.AdminLoginRequest;
import com.galvonex.contact.request.GetOrgPersons;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetClientOrgsRequest;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plays two roles: the view controller calls back into it (ViewCallback), and the screen drives it
 * through the contract methods. The Context given to the constructor is cast to Activity for
 * starting screens, setting results and finishing, so it must be an Activity.
 */
public class OrganStructPresenter implements OrganStructViewController.ViewCallback, OrganStructContract.OrganStructView {

    /**
     * Static, so it is shared by every instance and by the static isInBlacklist. It is replaced on
     * each initFromIntent with the intent's blacklist, which may be null, and its entries are
     * compared against PersonDetail.oid.
     */
    private static List<String> blacklistIds;
    /**
     * The working selection. initFromIntent creates it; applySelection and the code-11 result path
     * replace it with a new list, so never keep a reference to it across calls. It is published to
     * other screens through ObjectHolder2 and SelectedOrgsStore.
     */
    private List<PersonDetail> selectedPersons;
    private OrganStructViewController viewController;
    /**
     * Rows for the current department. viewController.load is followed by view.showItems(items),
     * so this holds whatever list the controller last passed to refreshItems. Selection code edits
     * the circle state of the member rows in place.
     */
    private List<Object> items = new ArrayList<>();
    private Context context;
    private OrganStructContract.OrganStructPresenter2 view;
    /**
     * Breadcrumb entries built by updateOrgPath. openSearch uses its last entry to choose the
     * search scope.
     */
    private List<OrgInfo> orgPath = new ArrayList<>();
    /**
     * The most recent successful reply from loadOrg. It stays null until the first load succeeds,
     * which is why most entry points check it first.
     */
    private OrgPeronsResponse currentOrg;
    /**
     * When it is -1, loadOrg calls the getClientOrgCasvirPersons endpoint. Any other value calls
     * getOrgAndPersons.
     */
    private int type;
    /**
     * Members of the group named by the intent's group id. showPersons renders them disabled, and
     * initFromIntent copies their ids into leaderIds when the intent supplies no leader ids.
     */
    private List<PersonDetail> preselectedPersons = null;
    /**
     * Ids rendered with a disabled circle. They are passed to the search screen as
     * selectedDisableIds so it disables the same people.
     */
    private ArrayList<String> leaderIds;
    /**
     * Filled by setAllPersons. selectAllPending walks this list to select every person it holds.
     */
    private List<PersonDetail> pendingPersons = new ArrayList<>();
    /**
     * Member rows buffered by addMoreMembers. loadMore shows this buffer first and only goes to
     * the network once it is empty.
     */
    private List<Object> pendingItems = new ArrayList<>();
    private boolean hideSetting = false;
    private OrganStructBottomSettingView bottomSettingView;
    private boolean pendingReload = false;
    private boolean isEditModel = false;
    private boolean isSelectModel = false;
    private boolean isMultipleChoice = false;
    private boolean isMultiForward = false;
    private boolean showBottomBtnWhenEmpty = false;
    private boolean fromDeptAddPeople = false;
    private boolean showSelectAll = true;
    private boolean fromChatting = false;
    private boolean isShowMe = false;
    private boolean fromLightAppDeptHeader = false;
    private boolean fromConcernPersons = false;
    private boolean orgHiddenMode = false;
    private boolean hideChildren = false;
    private boolean hideParentList = false;
    /**
     * Sent as the request type in loadOrg when fromConcernPersons is set. The intent may override
     * the default of 10.
     */
    private int concernPersonsType = 10; //关注人员类型
    private String fromWhere = "";
    private String groupId = "";
    private Intent forwardIntent;
    private String deptGroupId = "";
    private boolean isFormScheme = false;
    private String url;
    /**
     * Set by updateFooter and reset to false whenever loadOrg succeeds or fails. selectAllPending
     * passes its inverse as showNotice: when it is false, people who are already selected stay
     * selected; when it is true, the same pass deselects them.
     */
    private boolean keepSelection = false;
    /**
     * Passed unchanged to SelectLimitChecker before anyone is added. -1 is the value when
     * setSelectLimit is never called.
     */
    private int selectLimit = -1;
    /**
     * Paging cursor from the last reply. loadMore sends it along with currentOrgId to fetch the
     * next page of members.
     */
    private String cursor = "";
    private String currentOrgId = "";
    /**
     * Number of child departments in the current reply. Appended member rows are inserted at 0
     * when there are none, otherwise at childCount + 1; with 3 children they start at position 4.
     */
    private int childCount = 0;
    /**
     * Most recent more-pages flag from addMoreMembers. It is forwarded when loadMore flushes
     * pendingItems.
     */
    private boolean hasMore = false;
    public final int rootLevel = 1;

    public OrganStructPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void setBottomSettingView(OrganStructBottomSettingView bottomSettingView) {
        this.bottomSettingView = bottomSettingView;
    }

    @Override
    public void setView(OrganStructContract.OrganStructPresenter2 view) {
        this.view = view;
    }

    /**
     * Opens the unallocated-members screen only when the loaded department reports at least one
     * unallocated person. Request code 1 has no branch in onActivityResult, so its result is
     * ignored.
     */
    @Override
    public void openUnallotPersons() {
        if (currentOrg == null) return;
        if (currentOrg.unallotPersonCount <= 0) return;

        Intent intent = new Intent();
        intent.setClass(context, XTNavOrgLastFragmentActivity.class);
        intent.putExtra("orgName", context.getString(R.string.org_unallot_department));
        intent.putExtra("isOrgItemClick", true);
        ((Activity) context).startActivityForResult(intent, 1);
        ((Activity) context).overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    /**
     * Publishes the selection through ObjectHolder2 and marks the screen RESULT_OK with an empty
     * intent. The caller finishes the activity afterwards; handleBack does this in select mode.
     */
    @Override
    public void setResultSelected() {
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Picks one of three actions. A department admin (see isCurrentUserAdmin) opens the department
     * chat when loadDeptGroupId has found a group id, and otherwise opens group creation. A
     * company admin at the root opens org management. Both creation and management use request
     * code 7, whose result tells the view the structure changed and reloads.
     */
    @Override
    public void openDeptGroup() {
        if (isCurrentUserAdmin(currentOrg)) {
            // deptGroupId is cleared at the start of every loadOrg and filled only when the
            // group-id request succeeds, so an empty value leads to group creation.
            if (!TextUtils.isEmpty(deptGroupId)) {
                Intent intent = new Intent();
                intent.setClass(context, ChatActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("groupId", deptGroupId);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent();
                intent.setClass(context, CreateDeptGroupNewActivity.class);
                // currentOrg cannot be null here, because isCurrentUserAdmin returns false for a
                // null reply.
                intent.putExtra("intent_from_org_name", currentOrg.getName());
                intent.putExtra("intent_from_current_persons_count",
                        currentOrg.personCountAll);
                intent.putExtra("intent_fron_orgid", currentOrg.getId());
                intent.putExtra("intent_from_org_orgperonsresponse", currentOrg);
                ((Activity) context).startActivityForResult(intent, 7);
            }

        } else if (Me.get().isAdmin()) {
            // Only at the root department, which is the one with an empty parent id.
            if (currentOrg != null && TextUtils.isEmpty(currentOrg.parentId)) {
                AnalyticsUtils.onEvent("contact_mng_manage_open");
                Intent intent = new Intent();
                intent.setClass(context, NavOrgManagementActivity.class);
                ((Activity) context).startActivityForResult(intent, 7);
                AnalyticsUtils.onEvent("contact_mng_open");
            }
        }
    }

    /**
     * Opens the in-org person search with request code 11. The scope is the last path entry when
     * the path has more than one entry, the whole org ("") when it has exactly one, and otherwise
     * the current department id. For example, the path [Root, Sales] searches within Sales.
     */
    @Override
    public void openSearch() {
        if (currentOrg == null) return;
        Intent intent = new Intent();
        intent.setClass(context, OrganSearchActivity.class);
        intent.putExtra("forward_multi_mode", false);
        if (orgPath != null && orgPath.size() > 1 && !TextUtils.isEmpty(orgPath.get(orgPath.size() - 1).id)) {
            intent.putExtra("orgId", orgPath.get(orgPath.size() - 1).id);
        } else {
            intent.putExtra("orgId", (orgPath != null && orgPath.size() == 1)
                    ? "" : ((currentOrg.id != null) ? currentOrg.id : ""));
        }
        // The search screen receives the current selection through the holder and returns its own
        // list the same way; onActivityResult code 11 reads it back.
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("selectedDisableIds", leaderIds);
        intent.putExtra("isShowMe", isShowMe);
        intent.putExtra("isChooseMode", true);
        intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", fromDeptAddPeople);
        // This put replaces the false written for the same key above, so the search screen sees
        // the real multi-forward flag.
        intent.putExtra("forward_multi_mode", isMultiForward);
        ((Activity) context).startActivityForResult(intent, 11);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    /**
     * Fires the admin-login request and ignores the result in both callbacks.
     */
    @Override
    public void adminLogin() {
        AdminLoginRequest request = new AdminLoginRequest(new Response.ResponseCallback<Void>() {

            @Override
            protected void onSuccess(Void data) {

            }

            @Override
            protected void onFailure(NetworkException e) {

            }

        });
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Rebuilds the rows from the cached currentOrg without any network call. It does nothing
     * before setIntent, because viewController is created there.
     */
    @Override
    public void refreshOrg() {
        if (viewController != null) {
            viewController.load(currentOrg, false);
            view.showItems(items);
        }
    }

    /**
     * Shows the next page in two stages. Rows already buffered by addMoreMembers are shown first
     * without a request. Only when the buffer is empty is the server asked for the page after
     * cursor.
     */
    @Override
    public void loadMore() {

        // The buffer is copied before it is cleared, so the view keeps its own list.
        if (pendingItems != null && pendingItems.size() > 0) {
            List<Object> list = new ArrayList<>(pendingItems);
            view.appendPersons(list, childCount == 0 ? 0 : childCount + 1, hasMore);
            pendingItems.clear();
        } else {

            // Every outcome dismisses this dialog: the failure callback and handleResponse both
            // close it if it is still showing.
            LoadingDialogHelper.getInstance().showLoading(context, ResourceUtils.getString(R.string.ext_256));
            NetworkManager.getInstance().enqueue(new GetOrgPersons(currentOrgId, cursor, new Response.ResponseCallback<OrgPeronsResponse>() {
                @Override
                protected void onSuccess(OrgPeronsResponse data) {
                    handleResponse(data);
                }

                @Override
                protected void onFailure(NetworkException e) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }
                    ToastUtils2.showToast(context, e.getErrorMessage());
                }

                // The new cursor is stored before the rows are built, so the next loadMore
                // continues from this page.
                protected void handleResponse(OrgPeronsResponse providerData) {
                    if (LoadingDialogHelper.getInstance().isShowing()) {
                        LoadingDialogHelper.getInstance().dismissLoading();
                    }
                    cursor = providerData.cursor;
                    showPersons(providerData);
                }
            }));
        }

    }

    /**
     * The last entry of parentOrgList is the immediate parent. When there is no parent, or that
     * parent's id is empty, the screen closes (after setting the select-mode result). Otherwise
     * the parent department is loaded in place.
     */
    @Override
    public void handleBack() {
        if (currentOrg != null && currentOrg.parentOrgList.size() > 0) {
            if (StringUtils2.isEmpty(currentOrg.parentOrgList.get(currentOrg.parentOrgList.size() - 1).id)) {
                if (isSelectModel) {
                    setResultSelected();
                }
                ((Activity) context).finish();
            } else {
                loadOrg(currentOrg.parentOrgList.get(currentOrg.parentOrgList.size() - 1).id);
            }
        } else {
            if (isSelectModel) {
                setResultSelected();
            }
            ((Activity) context).finish();
        }
    }

    /**
     * Stores the footer's keep-selection flag and forwards the paging state to the view.
     */
    @Override
    public void updateFooter(boolean hasMore, boolean keepSelection, String nextRequestCursor) {
        this.keepSelection = keepSelection;
        view.showLoadState(hasMore, this.keepSelection, nextRequestCursor);

        //当前部门没有父部门或者部门path长度为0时隐藏
        if ((currentOrg != null) && (TextUtils.isEmpty(currentOrg.getParentId())
                || CollectionUtils2.isEmpty(currentOrg.parentOrgList))) {
            view.setOrgPathVisible(false);
        }

        // This runs after the hide rule above, so in select mode the path is shown even for a
        // department with no parent.
        if (null != currentOrg && isSelectModel) {
            view.setOrgPathVisible(true);
        }
    }

    /**
     * Rejects a drop when there is no loaded department, when either position is negative, when
     * both are equal, when the target lies past the end of the list, or when the target row is not
     * a department row.
     */
    private boolean canMoveItem(int dragedPos, int targetPos, OrgPeronsResponse data) {
        if (data != null) {
            if (targetPos < 0 || dragedPos < 0) return false;
            if (targetPos == dragedPos) return false;
            if (targetPos >= items.size()) return false;
            if (!(items.get(targetPos) instanceof OrganStructItem)) return false;
        } else {
            return false;
        }
        return true;
    }

    /**
     * Reorders department rows by drag. A rejected drop reloads the department so the list goes
     * back to the server's order. An accepted drop moves the row locally, collects the department
     * ids in their new order and sends them to sortOrgs. For example, rows [A, B, C] with A
     * dragged from 0 to 2 become [B, C, A] and send ids [B, C, A].
     */
    @Override
    public void onItemMoved(int draged_position, int target_position) {
        if (!canMoveItem(draged_position, target_position, currentOrg)) {
            loadOrg(currentOrg != null ? currentOrg.getId() : "");
            return;
        }

        if (items != null && !items.isEmpty()) {
            if (currentOrg == null) {
                return;
            }
            OrganStructItem itemRe = (OrganStructItem) items.get(draged_position);
            items.remove(draged_position);
            items.add(target_position, itemRe);
            List<OrgInfo> organs = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof OrganStructItem) {
                    OrganStructItem item = (OrganStructItem) items.get(i);
                    if (item != null && item.getOrgInfo() != null) {
                        organs.add(item.getOrgInfo());
                    }
                }
            }
            List<String> orgIds = new ArrayList<>();
            for (int i = 0; i < organs.size(); i++) {
                // Person rows, rows with an empty id and the fixed unallocated-members id are left
                // out, so only real sub-departments are sent for reordering.
                if (!organs.get(i).isPerson() && !StringUtils2.isEmpty(organs.get(i).getId()) && !organs.get(i).getId().equals("unallotpersonid_20170118")) {
                    orgIds.add(organs.get(i).getId());
                }
            }
            JSONArray usersIDs = new JSONArray(orgIds);

            // The parent id falls back to "" when the current department has no id.
            String eid = Me.get().open_eid;
            String parentOrgId = currentOrg.getId();
            sortOrgs(eid, StringUtils2.isEmpty(parentOrgId) ? "" : parentOrgId, usersIDs);
        }
    }

    /**
     * Toggles a whole department row. The selection limit is checked only when the row is being
     * checked, using orgInfo.personCount as the number about to be added. Unchecking skips the
     * check.
     */
    @Override
    public void onOrgSelected(OrgInfo orgInfo, OrganStructItem organStructItem) {
        if (organStructItem != null && !organStructItem.isChecked()) {
            if (SelectLimitChecker.getInstance().warnSelectionLimit(context, selectLimit, selectedPersons, orgInfo.personCount)) {
                return;
            }
        }
        loadOrgMembers(orgInfo.id, organStructItem, false, false);
    }

    /**
     * Keeps the list object itself, so the controller and this class share it and in-place edits
     * show up on both sides.
     */
    @Override
    public void refreshItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Copies into the presenter's own list. A null argument leaves the previous contents
     * unchanged.
     */
    @Override
    public void setAllPersons(List<PersonDetail> pendingPersons) {
        if (pendingPersons != null) {
            this.pendingPersons.clear();
            this.pendingPersons.addAll(pendingPersons);
        }
    }

    /**
     * hasMore is updated even when items is null; in that case the earlier buffer is kept.
     */
    @Override
    public void addMoreMembers(List<Object> items, boolean hasMore) {
        this.hasMore = hasMore;
        if (items != null) {
            pendingItems.clear();
            pendingItems.addAll(items);
        }
    }

    /**
     * Selects every person held in pendingPersons one by one, then redraws once at the end.
     */
    @Override
    public void selectAllPending(boolean showNotice) {
        if (pendingPersons == null || pendingPersons.isEmpty()) return;
        for (int i = 0; i < pendingPersons.size(); i++) {
            selectPerson(pendingPersons.get(i), !keepSelection);
        }

        refreshSelection();
    }

    /**
     * Selects or clears the whole current department. The limit check runs only when selecting and
     * counts personCountAll, which covers sub-departments as well. Both directions go through
     * loadOrgMembers with selectAll set.
     */
    @Override
    public void selectAllOrg(boolean flag) {
        if (flag) {
            if (SelectLimitChecker.getInstance().warnSelectionLimit(context, selectLimit, selectedPersons, currentOrg.personCountAll)) {
                return;
            }
        }

        loadOrgMembers(currentOrg.id, null, true, flag);
    }

    @Override
    public void setAdminSetting(boolean hideSetting) {
        this.hideSetting = hideSetting;
    }

    /**
     * Dispatches child-screen results by request code. Codes 2, 3 and 5 (when they pass their
     * checks) and code 7 (when a department is loaded) fall through to the shared reload of the
     * current department at the end. Codes 4, 6, 291 and 11 return on their own, and any other
     * code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 2 reloads only for an admin who received RESULT_OK; code 3 only needs RESULT_OK.
        if (2 == requestCode) {
            if (!Me.get().isAdmin() || Activity.RESULT_OK != resultCode) {
                return;
            }
        } else if (requestCode == 3) {
            if (Activity.RESULT_OK != resultCode) {
                return;
            }
        } else if (requestCode == 4) {
            // Code 4 reads the picked people from the holder, sends them to be added to the
            // current department, and clears the holder so the same list is not read again.
            if (Activity.RESULT_OK == resultCode && null != data) {
                addMembers((List<PersonDetail>) ObjectHolder2.getInstance().getObject());
                ObjectHolder2.getInstance().setObject(null);
            }
            return;
        } else if (requestCode == 5) {
            // The privacy tip is refreshed whatever the result code was.
            if (currentOrg != null) {
                updateDeptPrivacyEntry(currentOrg);
            }
            if (Activity.RESULT_OK != resultCode || null == data) {
                return;
            }
            // The child screen deleted the department on display, so the screen steps back to the
            // parent instead of reloading a department that is gone.
            if (data.getBooleanExtra("intent_is_from_delete_curorg", false)) {
                handleBack();
                return;
            }
        } else if (requestCode == 6) {
            // Code 6 comes from openDeptSetting. The three department-header extras are copied
            // unchanged into this screen's own result, and the screen closes.
            if (Activity.RESULT_OK == resultCode && null != data) {
                String deptName = data.getStringExtra("req_setdeptheader_deptname");
                String orgId = data.getStringExtra("req_setdeptheader_orgid");
                List<PersonDetail> mSetDeptHeaderResultList = (List<PersonDetail>) data
                        .getSerializableExtra("req_set_deptheader_result");
                Intent ret = new Intent();
                ret.putExtra("req_setdeptheader_deptname", deptName);
                ret.putExtra("req_setdeptheader_orgid", orgId);
                ret.putExtra("req_set_deptheader_result",
                        (Serializable) mSetDeptHeaderResultList);
                ((Activity) context).setResult(Activity.RESULT_OK, ret);
                ((Activity) context).finish();
            }
            return;
        } else if (requestCode == 291) {
            if (data == null) return;
            List<PersonDetail> choosedPersons = new ArrayList<>();
            List<PersonDetail> tmpList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (tmpList != null) {
                choosedPersons.addAll(tmpList);
            }
            // Code 291: when the confirm flag is set, this screen ends with the child's result
            // intent. When it is not set, the child's list replaces the local selection and the
            // department reloads.
            boolean isSelectAndGo = data.getBooleanExtra("intent_is_confirm_to_end", false);
            if (!isSelectAndGo) {
                selectedPersons.clear();
                if (choosedPersons.size() > 0) {
                    selectedPersons.addAll(choosedPersons);
                }

                // An empty department with no unallocated members has nothing to return to, so the
                // screen closes instead of reloading.
                if (currentOrg != null && currentOrg.isOrgEmpty() && currentOrg.unallotPersonCount <= 0) {
                    ((Activity) context).finish();
                    return;
                }

                if (currentOrg != null) {
                    loadOrg(currentOrg.getId());
                } else {
                    loadOrg("");
                }
                ObjectHolder2.getInstance().clear();
                return;
            } else {
                ((Activity) context).setResult(Activity.RESULT_OK, data);
                ((Activity) context).finish();
                return;
            }
        } else if (requestCode == 7) {
            // Code 7 follows org creation or management. With nothing loaded yet, the root ("") is
            // loaded instead of the shared reload.
            view.onOrgStructChanged();
            if (currentOrg == null) {
                loadOrg("");
                return;
            }
        } else if (requestCode == 11) {
            if (data == null) return;
            List<PersonDetail> choosedPersons = new ArrayList<>();
            List<PersonDetail> tmpList = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            if (tmpList != null) {
                choosedPersons.addAll(tmpList);
            }

            boolean isSelectAndGo = data.getBooleanExtra("intent_is_confirm_to_end", false);
            if (!isSelectAndGo) {
                selectedPersons.clear();
                if (choosedPersons.size() > 0) {
                    selectedPersons.addAll(choosedPersons);
                }

                if (currentOrg != null && currentOrg.isOrgEmpty() && currentOrg.unallotPersonCount <= 0) {
                    ((Activity) context).finish();
                    return;
                }

                // Code 11 can ask for the unallocated list. It is loaded with the pseudo-id
                // "unallotPersons", the same id updateOrgPath gives the unallocated path entry.
                boolean unallotPersons = data.getBooleanExtra("unallotPersons", false);
                if (unallotPersons) {
                    loadOrg("unallotPersons");
                } else {
                    if (currentOrg != null) {
                        loadOrg(currentOrg.getId());
                    } else {
                        loadOrg("");
                    }
                }
                ObjectHolder2.getInstance().clear();
                return;
            } else {
                // On confirm, the search screen's list becomes the selection and confirmSelection
                // publishes it as this screen's result.
                selectedPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
                confirmSelection();
                ((Activity) context).finish();
                return;
            }
        } else {
            return;
        }
        // Shared tail for the codes that fall through: reload the department on display, if there
        // is one.
        if (currentOrg == null) return;
        loadOrg(currentOrg.getId());

    }

    @Override
    public void setType(int type) {
        this.type = type;
    }

    @Override
    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /**
     * Must be called before loadOrg. It rebuilds the selection and the view controller from the
     * intent.
     */
    @Override
    public void setIntent(Intent intent) {
        this.intent = intent;
        initFromIntent();
    }

    /**
     * orgId is the starting department from the intent. In hideParentList mode, loadOrg compares
     * it with each reply to decide whether that reply should be treated as the root.
     */
    private Intent intent;
    private String orgId;

    /**
     * Each call creates a fresh selection and controller and reads every mode flag from the
     * intent. It then seeds the selection from whatever list ObjectHolder2 holds, clears the
     * holder, and passes the hide-unallocated, search, show-me, disabled and selected-id settings
     * to the controller.
     */
    private void initFromIntent() {
        selectedPersons = new ArrayList<>();
        viewController = new OrganStructViewController(context);
        viewController.setCallback(this);
        if (intent != null) {
            isEditModel = intent.getBooleanExtra("intent_is_editModel", false);
            isSelectModel = intent.getBooleanExtra("intent_is_selectmodel", false);
            isMultipleChoice = intent.getBooleanExtra("is_multiple_choice",
                    false);
            forwardIntent = (Intent) intent.getParcelableExtra("forward_intent");
            showBottomBtnWhenEmpty = intent.getBooleanExtra(
                    "is_show_bottom_btn_selected_empty", false);
            fromDeptAddPeople = intent.getBooleanExtra("IS_FROM_DEPT_ADD_PEOPLE", false);
            fromWhere = intent.getStringExtra("fromwhere");
            showSelectAll = intent.getBooleanExtra(
                    "intent_is_show_selectAll", true);
            groupId = intent.getStringExtra("intent_extra_groupid");
            fromChatting = intent.getBooleanExtra("intent_extra_from_chatting", false);
            preselectedPersons = Cache.getGroupPersons(groupId);
            leaderIds = (ArrayList<String>) intent.getSerializableExtra("intent_leaderid_list");
            isShowMe = intent.getBooleanExtra("intent_is_showMe", false);
            blacklistIds = intent.getStringArrayListExtra("intent_select_persons_blacklist");
            isFormScheme = intent.getBooleanExtra("intent_isform_scheme", false);
            fromLightAppDeptHeader = intent.getBooleanExtra("intent_isfrom_lightapp_setdetp_header", false);
            fromConcernPersons = intent.getBooleanExtra("intent_is_from_select_concernpersons", false);
            concernPersonsType = intent.getIntExtra("intent_concernPersons_type", 10);
            isMultiForward = intent.getBooleanExtra("forward_multi_mode", false);
            orgHiddenMode = intent.getBooleanExtra("intent_is_org_hidden_mode", false);
            hideChildren = intent.getBooleanExtra("intent_is_hide_children", false);
            hideParentList = intent.getBooleanExtra("intent_is_hide_parent_list", false);
            orgId = intent.getStringExtra("orgId");
        }
        // A caller can pass an existing selection through the holder; it is copied, not kept.
        if (ObjectHolder2.getInstance().getObject() != null) {
            List<PersonDetail> tmpPersons = (List<PersonDetail>) ObjectHolder2.getInstance().getObject();
            selectedPersons.addAll(tmpPersons);
        }

        //禁止已选择人员被删除选择
        if (null != preselectedPersons && preselectedPersons.size() > 0) {
            // Ids sent explicitly by the intent take precedence; group members become leader ids
            // only when none were sent.
            if (leaderIds == null || leaderIds.size() <= 0) {
                leaderIds = new ArrayList<>();
                for (int i = 0; i < preselectedPersons.size(); i++) {
                    leaderIds.add(preselectedPersons.get(i).id);
                }
            }
        }
        // The holder is cleared so a later reader does not mistake this input list for a child
        // screen's result.
        ObjectHolder2.getInstance().clear();
        viewController.setHideUnallot(isEditModel);
        viewController.setSearchMode(isSelectModel);
        viewController.setShowMe(isShowMe);
        viewController.setDisabledPersons(preselectedPersons);
        viewController.setSelectedIds(leaderIds);
    }


    /**
     * Loads one department (empty id = root) and redraws the screen from the reply. A failure
     * shows a toast, closes the dialog and resets keepSelection, and leaves currentOrg as it was.
     * The request type is concernPersonsType when selecting followed persons, otherwise 1, or 2 in
     * hidden-org mode.
     */
    @Override
    public void loadOrg(final String orgId) {
        // Cleared so openDeptGroup cannot open the previous department's group while the new group
        // id is still being fetched.
        deptGroupId = "";
        LoadingDialogHelper.getInstance().showLoading(context, context.getString(R.string.contact_please_wait));

        url = UrlUtils.buildUrl((type != -1) ? "openaccess/contacts/getOrgAndPersons" : "openaccess/contacts/getClientOrgCasvirPersons");

        GetClientOrgsRequest request = new GetClientOrgsRequest(url, new Response.ResponseCallback<OrgPeronsResponse>() {
            @Override
            protected void onSuccess(OrgPeronsResponse providerData) {
                handleResponse(providerData);
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.showToast(context, e.getErrorMessage());
                LoadingDialogHelper.getInstance().dismissLoading();
                keepSelection = false;
            }

            protected void handleResponse(OrgPeronsResponse data) {
                // A reply that arrives after the activity is destroyed is dropped, so it does not
                // touch dialogs or views.
                if (ActivityUtils.isActivityDestroyed(context)) {
                    return;
                }

                // In department-header mode the list is never shown: the reply goes straight to
                // the department-setting screen.
                if (fromLightAppDeptHeader) {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    openDeptSetting(data);
                    return;
                }

                // Clearing parentOrgList makes handleBack close the screen instead of going up.
                // Blanking the parent id of the starting department makes the update methods treat
                // it as the root.
                if (hideParentList) {
                    if (data.id.equals(OrganStructPresenter.this.orgId)) {
                        data.setParentId("");
                    }
                    data.parentOrgList.clear();
                }
                // With no children, childCount becomes 0, so appended member rows start at the
                // top.
                if (hideChildren) {
                    data.children.clear();
                }

                // currentOrg must be assigned before the update calls below, because
                // updateTopRight reads currentOrg.id in new-style multi-select mode.
                cursor = data.cursor;
                currentOrgId = data.id;
                childCount = data.children.size();
                keepSelection = false;
                pendingReload = false;
                currentOrg = data;

                updateTopRight(data);
                updateHeaderEntry(data);
                updateCreateEntry(data);
                updateOrgPath(data);
                updateAdminEntry(data);
                // The controller needs the child-visibility flag and the current selection before
                // load builds the rows; otherwise the row circle states would reflect the previous
                // state.
                viewController.setShowChildren(isMultipleChoice);
                viewController.setSelectedPersons(selectedPersons);
                // clearMissingIds runs before load and reportMissingIds runs at the very end, so
                // the pair brackets this whole reply.
                viewController.clearMissingIds();
                viewController.load(data, false);

                LoadingDialogHelper.getInstance().dismissLoading();
                view.showItems(items);
                view.showSelectedPersons(selectedPersons);

                //更新引导图
                updateDeptSetEntry(data);
                updateDeptRemoveEntry(data);
                updateDeptAddEntry(data);
                updateDeptDragEntry(data);
                //更新部门群信息
                loadDeptGroupId(data);

                // In new-style select mode each reply is cached by department id for the
                // selected-orgs helpers.
                if (TeamPrefs.isNewContactSelectedStyle() && isSelectModel) {
                    SelectedOrgsCache.getInstance().putResponse(data.id, data);
                }
                viewController.reportMissingIds();
            }
        });
        request.setOrgId(orgId);
        request.setType(fromConcernPersons ? concernPersonsType : ((!orgHiddenMode) ? 1 : 2));
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Pushes the current selection to the controller, the bottom bar, the rows and the
     * selected-people strip.
     */
    private void refreshSelection() {
        viewController.setSelectedPersons(selectedPersons);
        viewController.updateBottomState(currentOrg);
        view.showItems(items);
        view.showSelectedPersons(selectedPersons);

        if(hideChildren){
            return;
        }

        // Only in new-style multi-select mode: the title button reads "remove all" when
        // SelectedOrgIds marks the current department selected, and "select all" otherwise.
        // hideChildren skips this, because updateTopRight hides the button in that mode.
        if (isSelectModel && TeamPrefs.isNewContactSelectedStyle() && isMultipleChoice) {
            if (SelectedOrgIds.getInstance().isSelected(currentOrg.id)) {
                view.showTopRight(true, ResourceUtils.getString(R.string.navorg_title_top_right_deleteall));
            } else {
                view.showTopRight(true, ResourceUtils.getString(R.string.navorg_title_top_right_selecedall));
            }
        }
    }

    /**
     * Adds or removes a batch of people, as used by whole-department selection. Adding merges
     * without duplicates, passing the larger list as the source: selected [A, B, C] plus [B, D]
     * gives [A, C, B, D]. Removing keeps the remaining order. Membership relies on PersonDetail's
     * equals and hashCode.
     */
    private void applySelection(List<PersonDetail> persons, boolean add) {
        if (persons == null
                || persons.isEmpty())
            return;

        if (null == selectedPersons) {
            selectedPersons = new ArrayList<>();
        }

        // Adding checks whether the department's ancestors now count as fully selected; removing
        // unselects the ancestors.
        if (add) {
            if (selectedPersons.size() > persons.size()) {
                selectedPersons = mergePersons(selectedPersons, persons);
            } else {
                selectedPersons = mergePersons(persons, selectedPersons);
            }
            SelectedOrgsStore.getInstance().setObject(selectedPersons);
            SelectedPersonsNotifier.selectIfAllChildrenSelected(currentOrg.id, isShowMe);
        } else {
            selectedPersons = subtractPersons(selectedPersons, persons);
            SelectedPersonsNotifier.unselectAncestors(currentOrg.id);
        }

        // Resyncs each member row with the new selection. A person on a disabled row is dropped
        // from the selection, so a disabled person can never stay selected.
        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof OrganStructMembersViewItem) {
                    OrganStructMembersViewItem item = (OrganStructMembersViewItem) items.get(i);
                    if (item.getSelectCircleType().equals(OrganStructMembersViewItem.SelectCircleType.DISABLE)) {
                        if (selectedPersons.contains(item.getPersonDetail())) {
                            selectedPersons.remove(item.getPersonDetail());
                        }
                    } else {
                        if (null != item && null != item.getPersonDetail()) {
                            PersonDetail personDetail = item.getPersonDetail();
                            if (selectedPersons.contains(personDetail)) {
                                ((OrganStructMembersViewItem) (items.get(i))).setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.SELECT);
                            } else {
                                ((OrganStructMembersViewItem) (items.get(i))).setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.UN_SELECT);
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Returns a new list: the entries of source that are not in allPersons, followed by all of
     * allPersons. Hash lookup keeps this linear. For example, source [A] and allPersons [A, B]
     * give [B, A].
     */
    private List<PersonDetail> mergePersons(List<PersonDetail> source, List<PersonDetail> allPersons) {
        List<PersonDetail> realPersons = new LinkedList<>();
        Set<PersonDetail> set = new HashSet<>(allPersons);

        for (PersonDetail person : source) {
            if (!set.contains(person)) {
                realPersons.add(person);
            }
        }

        realPersons.addAll(allPersons);

        return realPersons;
    }

    /**
     * Returns a new list of the entries of source that are not in persons, in source order.
     */
    private List<PersonDetail> subtractPersons(List<PersonDetail> source, List<PersonDetail> persons) {
        List<PersonDetail> realPersons = new LinkedList<>();
        Set<PersonDetail> set = new HashSet<>(persons);

        for (PersonDetail person : source) {
            if (!set.contains(person)) {
                realPersons.add(person);
            }
        }

        return realPersons;
    }

    /**
     * Fetches the department group id only for department admins. On success the id is stored, the
     * top-right menu is rebuilt so it can include the group entry, and the entry is shown. On
     * failure the top-right button is hidden.
     */
    private void loadDeptGroupId(final OrgPeronsResponse data) {
        //如果是部门管理者，获取对应的部门群id
        if (isCurrentUserAdmin(data)) {
            DirectGetGroupIdRequest request = new DirectGetGroupIdRequest(new Response.ResponseCallback<String>() {
                @Override
                protected void onSuccess(String result) {
                    handleGroupId(result);
                }

                @Override
                protected void onFailure(NetworkException e) {
                    view.showTopRight(false, "");
                }

                protected void handleGroupId(String result) {
                    deptGroupId = result;
                    updateTopRight(data);
                    view.setDeptGroupEntryVisible(true);
                }

            });
            request.setOrgId(data.getId());
            NetworkManager.getInstance().enqueue(request);
        }
    }

    /**
     * Chooses the top-right control. hideChildren hides it. New-style multi-select shows the
     * select-all or remove-all label. Otherwise a menu is built from up to three entries, and an
     * empty menu hides the button.
     */
    private void updateTopRight(OrgPeronsResponse data) {
        if(hideChildren){
            view.showTopRight(false, "");
            return;
        }

        if (isSelectModel && TeamPrefs.isNewContactSelectedStyle()
                && isMultipleChoice) { //多选显示全选/取消全选
            if (SelectedOrgIds.getInstance().isSelected(currentOrg.id)) {
                view.showTopRight(true, ResourceUtils.getString(R.string.navorg_title_top_right_deleteall));
            } else {
                view.showTopRight(true, ResourceUtils.getString(R.string.navorg_title_top_right_selecedall));
            }
        } else {
            // The settings entry appears only at the root, for a company admin (isAdmin == 1),
            // when settings are not hidden and edit mode is off.
            List<String> nameForOrgan = new ArrayList<>();
            if (StringUtils2.isEmpty(
                    data.getParentId())
                    && (!hideSetting)
                    && 1 == Me.get().isAdmin
                    && !isEditModel) {
                nameForOrgan.add(context.getResources().getString(R.string.navorg_title_setting));
            }
            if (isCurrentUserAdmin(data)) {
                nameForOrgan.add(context.getResources().getString(R.string.navorg_dept_group));
            }

            // A department attribute app adds its own entry; appUriForOrgan is passed together
            // with the names to the menu.
            if (data.setOrgAttribute && !isEditModel) {
                nameForOrgan.add(data.appNameForOrgan);
            }

            if (nameForOrgan.size() > 0) {
                view.showTopRightMenu(data.appUriForOrgan, nameForOrgan);
            } else {
                view.showTopRight(false, "");
                if (isSelectModel || isEditModel || !Me.get().isAdmin()) {
                    view.showTopRight(false, "");
                }
            }
        }
    }

    /**
     * Hides the header entry whatever reply is passed in.
     */
    private void updateHeaderEntry(OrgPeronsResponse currentOrg) {
        view.setHeaderEntryVisible(false);
    }

    /**
     * Passes showNotice false, so tapping a selected person deselects them and tapping an
     * unselected person selects them.
     */
    @Override
    public void onPersonToggled(PersonDetail personDetail) {
        selectPerson(personDetail, false);
        refreshSelection();
    }

    /**
     * Finishes the selection: the list goes into ObjectHolder2 and the result carries the confirm
     * flag that calling screens check. In multi-forward mode the forward target screen is opened
     * with the original forward intent before this screen closes.
     */
    @Override
    public void confirmSelection() {
        Intent intent = new Intent();
        ObjectHolder2.getInstance().setObject(selectedPersons);
        intent.putExtra("intent_is_confirm_to_end", true);
        ((Activity) context).setResult(Activity.RESULT_OK, intent);
        if (fromDeptAddPeople) {
            AnalyticsUtils.traceEvent("contact_mem_add_tap", context.getResources().getString(R.string.colleague_fragment_navOrg));
        }

        // 发送给多人
        if (isMultiForward) {
            // The extra is written after setResult, on the same intent object.
            intent.putExtra("forward_multi_send", true);
            ActivityIntentTools.openMultiForwardSelect((Activity) context, forwardIntent);
        }
        ((Activity) context).finish();
    }

    /**
     * Always passes multi true, so the person is actually added when selected.
     */
    private void selectPerson(PersonDetail person, boolean showNotice) {
        toggleSelection(person, showNotice, true);
    }

    /**
     * In multi-choice mode: a selected person is removed only when showNotice is false, and is
     * otherwise left unchanged. An unselected person is added after the forward cap and the
     * selection limit pass. In single-choice mode the selection becomes this one person. Either
     * way, the member rows are then resynced, and disabled rows are dropped from the selection.
     */
    private void toggleSelection(PersonDetail person, boolean showNotice, boolean multi) {
        if (person == null) {
            return;
        }
        if (isMultipleChoice) {
            if (selectedPersons.contains(person)) {
                if (!showNotice) {
                    selectedPersons.remove(person);
                    if (null != currentOrg) {
                        SelectedPersonsNotifier.unselectAncestors(currentOrg.id);
                    }
                }
            } else {
                // Multi-forward allows at most 9 people: with 9 already selected, the next one is
                // refused with a toast.
                if (isMultiForward) {
                    if (null != selectedPersons && selectedPersons.size() >= 9) {
                        ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString(R.string.forward_max_count));
                        return;
                    }
                }
                if (SelectLimitChecker.getInstance().warnMaxSelected(context, selectLimit, selectedPersons)) {
                    return;
                }
                if (multi)
                    selectedPersons.add(person);
                SelectedOrgsStore.getInstance().setObject(selectedPersons);
                SelectedPersonsNotifier.selectIfAllChildrenSelected(currentOrg.id, isShowMe);
            }
        } else {
            // Single-choice mode replaces the selection outright, without limit checks or ancestor
            // notifications.
            selectedPersons.clear();
            selectedPersons.add(person);
        }

        if (null != items) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof OrganStructMembersViewItem) {
                    OrganStructMembersViewItem item = (OrganStructMembersViewItem) items.get(i);
                    if (item.getSelectCircleType().equals(OrganStructMembersViewItem.SelectCircleType.DISABLE)) {
                        if (selectedPersons.contains(item.getPersonDetail())) {
                            selectedPersons.remove(item.getPersonDetail());
                        }
                    } else {
                        if (null != item && null != item.getPersonDetail()) {
                            PersonDetail selectedPO = item.getPersonDetail();
                            if (selectedPersons.contains(selectedPO)) {
                                ((OrganStructMembersViewItem) (items.get(i))).setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.SELECT);
                            } else {
                                ((OrganStructMembersViewItem) (items.get(i))).setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.UN_SELECT);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Selects or clears every member of a department, including sub-departments. The ids request
     * runs synchronously inside the subscription; the ids are resolved to cached PersonDetails and
     * the selection is applied there. The consumer then closes the dialog and either redraws or
     * shows the error. An empty or failed reply leaves the selection unchanged.
     */
    private void loadOrgMembers(final String orgId, final OrganStructItem item, final boolean selectAll, final boolean select) {
        LoadingDialogHelper.getInstance().showLoading(context, "");

        RxThreads.subscribeAsync(new ObservableOnSubscribe<Response<HashMap<String, OrgPersonIdsResult>>>() {
            @Override
            public void subscribe(ObservableEmitter<Response<HashMap<String, OrgPersonIdsResult>>> e) throws Exception {
                Response<HashMap<String, OrgPersonIdsResult>> response;

                // setGetSubPerson("1") asks for members of sub-departments too.
                GetPersonIdsByOrgIdOrSubOrgIdsRequest request = new GetPersonIdsByOrgIdOrSubOrgIdsRequest(null);
                request.setOrgId(orgId);
                request.setGetSubPerson("1");

                response = NetworkManager.getInstance().performRequest(request);

                // The response is emitted even when it failed, so the consumer always closes the
                // dialog.
                if (response.isSuccess()) {
                    HashMap<String, OrgPersonIdsResult> personIds = response.getResult();
                    if (personIds != null) {
                        List<String> personIdList = new ArrayList<>();
                        for (Map.Entry<String, OrgPersonIdsResult> entry : personIds.entrySet()) {
                            String id = entry.getKey();
                            if (id != null && !TextUtils.isEmpty(id)) {
                                // Empty ids are skipped, and so is the current user unless
                                // isShowMe is set.
                                if (isShowMe || !Me.get().isCurrentMe(id)) {
                                    personIdList.add(id);
                                }
                            }
                        }

                        // Only people found in the local person cache take part; ids missing from
                        // the cache are not selected.
                        List<PersonDetail> personDetails = PersonCacheHelper.getInstance().queryByIds(personIdList, false, true);

                        if (personDetails != null && !personDetails.isEmpty()) {
                            for (int i = 0; i < personDetails.size(); i++) {
                                OrgPersonIdsResult idsResult = personIds.get(personDetails.get(i).id);
                                if (idsResult != null) {
                                    personDetails.get(i).longOrgIdsStr = idsResult.getLongOrgIdsStr();
                                }
                            }

                            // In whole-department mode the controller marks the current department
                            // checked or unchecked and SelectedOrgIds records the choice. A single
                            // department row is instead toggled through toggleDept.
                            if (selectAll) {
                                viewController.setDeptChecked(currentOrg.id, currentOrg.parentId, select);
                                if (select) {
                                    SelectedOrgIds.getInstance().select(orgId);
                                } else {
                                    SelectedOrgIds.getInstance().remove(orgId);
                                }
                            } else {
                                viewController.toggleDept(item);
                            }

                            // Whether to add or remove is read back from SelectedOrgIds after the
                            // marking above, so the people follow the department's new state.
                            if (selectAll) {
                                applySelection(personDetails, SelectedOrgIds.getInstance().isSelected(orgId));
                            } else if (personDetails != null && !personDetails.isEmpty()) {
                                applyRemoved(personDetails, SelectedOrgIds.getInstance().isSelected(orgId));
                            }
                        }
                    }
                }

                // Emits the response once and completes.
                e.onNext(response);
                e.onComplete();
            }
        }, new Consumer<Response<HashMap<String, OrgPersonIdsResult>>>() {

            // Runs with the emitted response: closes the dialog, then redraws on success or shows
            // the server error message.
            @Override
            public void accept(Response<HashMap<String, OrgPersonIdsResult>> response) throws Exception {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (response != null) {
                    if (response.isSuccess()) {
                        refreshSelection();
                    } else {
                        ToastUtils2.showToast(context, response.getError().getErrorMessage());
                    }
                }
            }
        });
    }

    /**
     * Adds or removes a batch for a single department row. When adding, removeAll runs before
     * addAll, so people already selected move to the end instead of appearing twice. Row circle
     * states are left to refreshSelection, which the loader's consumer calls on success.
     */
    private void applyRemoved(List<PersonDetail> persons, boolean select) {
        if (persons == null
                || persons.isEmpty())
            return;

        if (null == selectedPersons) {
            selectedPersons = new ArrayList<>();
        }

        // The ancestor notifications match those in applySelection.
        if (select) {
            selectedPersons.removeAll(persons);
            selectedPersons.addAll(persons);
            SelectedOrgsStore.getInstance().setObject(selectedPersons);
            SelectedPersonsNotifier.selectIfAllChildrenSelected(currentOrg.id, isShowMe);
        } else {
            selectedPersons.removeAll(persons);
            SelectedPersonsNotifier.unselectAncestors(currentOrg.id);
        }
    }

    /**
     * Sends the new department order for parentOrgId. The current department is reloaded on
     * success and on failure, so the list always matches the server; a failure also shows its
     * message.
     */
    private void sortOrgs(String eid, String parentOrgId, JSONArray oredrs) {
        OrderOrgRequest request = new OrderOrgRequest(new Response.ResponseCallback<Object>() {
            @Override
            protected void onSuccess(Object data) {
                loadOrg(currentOrg.getId());
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.showToast(context, e.getErrorMessage());
                loadOrg(currentOrg.getId());
            }
        });
        request.eid = eid;
        request.orgIds = oredrs;
        request.parentOrgId = parentOrgId;
        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * The create entry shows only at the root, and only outside edit and select mode.
     */
    private void updateCreateEntry(OrgPeronsResponse data) {
        if (data != null && !StringUtils2.isEmpty(data.getParentId())) {
            view.setCreateEntryVisible(false);
            return;
        }

        if (isEditModel || isSelectModel) {
            view.setCreateEntryVisible(false);
        } else {
            view.setCreateEntryVisible(true);
        }
    }

    /**
     * Rebuilds the breadcrumb. A null reply clears and hides it. A department with no parents
     * becomes a one-entry path. Otherwise the path is the parent list, plus the department itself
     * when it has a parent id. The unallocated department is appended as an extra entry instead,
     * for example [Root] becomes [Root, unallocated].
     */
    private void updateOrgPath(OrgPeronsResponse data) {
        if (data == null) {
            orgPath.clear();
            view.showOrgPath(orgPath);
            view.setOrgPathVisible(false);
            return;
        }

        // The name is compared with the fixed literal for the unallocated department; every other
        // reply replaces the path.
        if ((data != null) && (!TextUtils.equals(data.name, "未分配部门"))) {
            if ((data.parentOrgList == null) || (data.parentOrgList.isEmpty())) {
                if (!data.parentOrgList.isEmpty()) {
                    return;
                }

                orgPath.clear();

                OrgInfo info = new OrgInfo();
                info.id = data.getId();
                info.name = data.getName();
                orgPath.add(info);
            } else {
                orgPath.clear();
                orgPath.addAll(data.parentOrgList);
                String parentId = data.getParentId();
                if (!StringUtils2.isEmpty(parentId)) {
                    OrgInfo info = new OrgInfo();
                    info.id = data.getId();
                    info.name = data.getName();
                    orgPath.add(info);
                }
            }
        } else {
            // The unallocated entry is not added to an empty path, and not added twice when the
            // last entry already has the same name.
            if (orgPath.size() <= 0) return;
            if (TextUtils.equals(data.name, orgPath.get(orgPath.size() - 1).name))
                return;

            OrgInfo info = new OrgInfo();
            info.id = "unallotPersons";
            info.name = data.getName();
            orgPath.add(info);
        }

        view.showOrgPath(orgPath);
        view.setOrgPathVisible(true);
    }

    /**
     * Edit mode for company admins shows the admin bar. setBottomSettingView must have been called
     * before, because the bar is bound to the reply here.
     */
    private void updateAdminEntry(OrgPeronsResponse data) {
        if (isEditModel && data != null && Me.get().isAdmin()) {
            view.setAdminEntryVisible(true);
            bottomSettingView.bindOrg(data);
        } else {
            view.setAdminEntryVisible(false);
        }
    }

    /**
     * Shows the preset-department tip only for a non-empty root department, in edit mode, for a
     * company admin, while the preference still allows it.
     */
    private void updateDeptSetEntry(OrgPeronsResponse data) {
        if (data == null || data.isOrgEmpty()) {
            return;
        }

        if (!StringUtils2.isEmpty(data.getParentId())) return;

        if (isEditModel
                && Me.get().isAdmin()
                && TeamPrefs.canShowPreInstallDeptTip()
                ) {
            view.showDeptSetTip(true);
        }
    }

    /**
     * Shows the remove-department tip only below the root, in edit mode, while the preference
     * allows it.
     */
    private void updateDeptRemoveEntry(OrgPeronsResponse data) {
        if (data == null || StringUtils2.isEmpty(data.getParentId())) {
            return;
        }

        if (isEditModel
                && TeamPrefs.canShowAddOrDeleteDept()) {
            view.showDeptRemoveTip(true);
        }
    }

    /**
     * Shows the add-people tip only at the root, in edit mode, while the preference allows it and
     * the add-people tips have not been shown yet.
     */
    private void updateDeptAddEntry(OrgPeronsResponse data) {
        if (data == null || !StringUtils2.isEmpty(data.getParentId())) {
            return;
        }

        if (isEditModel
                && TeamPrefs.canShowDeptSetting()
                && !AppPrefs.isAddPeopleTipsShown()
                ) {
            view.showDeptAddTip(true);
        }
    }

    /**
     * Shows the drag tip only for a non-empty root department in edit mode, and only after the
     * user has clicked the list once.
     */
    private void updateDeptDragEntry(OrgPeronsResponse data) {
        if (data == null || data.isOrgEmpty()) {
            return;
        }

        if (!TeamPrefs.hasClickedOrganStructList()) {
            return;
        }

        if (isEditModel
                && TeamPrefs.canShowDeptCanDragTip()
                && StringUtils2.isEmpty(data.getParentId())) {
            view.showDeptDragTip(true);
        }
    }

    /**
     * Called from the code-5 result, not from loadOrg. It shows the privacy tip below the root in
     * edit mode, once the add-people tips have been shown.
     */
    private void updateDeptPrivacyEntry(OrgPeronsResponse currentOrg) {
        if (currentOrg == null || StringUtils2.isEmpty(currentOrg.getParentId())) {
            return;
        }

        if (AppPrefs.isAddPeopleTipsShown() && isEditModel) {
            view.showDeptPrivacyTip(true);
        }
    }

    /**
     * Used only in department-header mode. Resolves the department's admins through Cache,
     * skipping null entries and people not in the cache, and opens AddSonDepartmentActivity with
     * request code 6. When no name could be joined, the unset label is shown.
     */
    private void openDeptSetting(OrgPeronsResponse currentOrg) {
        if (currentOrg == null) return;

        List<PersonDetail> personDetails = new ArrayList<>();
        List<OrgInfo> adminlist = currentOrg.adminPersons;
        if (adminlist != null && adminlist.size() > 0) {
            for (OrgInfo person : adminlist) {
                if (person == null) continue;
                PersonDetail personDetail = Cache.getPersonDetail(person.personId);
                if (personDetail == null) {
                    continue;
                }
                personDetails.add(personDetail);
            }
        }

        Intent intent = new Intent();
        intent.putExtra("is_from_dept_setting", true);
        intent.putExtra("is_from_dept_setting_orgid", currentOrg.getId());
        intent.putExtra("is_from_dept_setting_managers", (Serializable) personDetails);
        intent.putExtra("is_from_dept_setting_deptname", currentOrg.getName().toString());
        intent.putExtra("intent_isFrom_lightApp_setDept_header", true);
        String deptManagerName = joinNames(personDetails);
        intent.putExtra("is_from_dept_setting_managerName",
                StringUtils2.isBlank(deptManagerName) ? context.getResources()
                        .getString(R.string.navorg_unsetting) : deptManagerName);
        intent.setClass(context, AddSonDepartmentActivity.class);
        ((Activity) context).startActivityForResult(intent, 6);
    }

    /**
     * Adds the picked people to the current department. A null or empty list, or no loaded
     * department, does nothing. Success reloads the department; failure shows the server's error
     * or a default message.
     */
    private void addMembers(List<PersonDetail> personDetails) {
        if (personDetails == null) return;
        if (personDetails.size() <= 0) return;
        if (null == currentOrg) return;

        JSONArray wbuserIdArray = buildUserIdArray(personDetails);
        AddOrgMembersRequestData addData = new AddOrgMembersRequestData();
        OrgMembersRequestData mData = new OrgMembersRequestData();
        addData.eid = Me.get().open_eid;
        addData.orgId = currentOrg.getId();
        addData.userIds = wbuserIdArray;
        NetClient.sendRequest((Activity) context, addData, new AddOrgMembersResponse(), new NetCallback() {

            public void handleResult(NetResponse response) {
                if (response.isSuccess()) {
                    loadOrg(currentOrg.getId());
                } else {
                    Resources res = context.getResources();
                    String mErrorMsg = res.getString(R.string.navorg_error_adding_members);
                    if (!StringUtils2.isEmpty(response.getError())) {
                        mErrorMsg = response.getError();
                    }
                    ToastUtils2.showToast(context, mErrorMsg);
                }
            }

            @Override
            public void onResult(Object result) {
                handleResult((NetResponse) result);
            }

        });

    }

    /**
     * Builds one {"userId": wbUserId} object per person and returns null for a null or empty list.
     * A person whose object throws JSONException is left out and the rest are still added.
     */
    @SuppressWarnings("all")
    private JSONArray buildUserIdArray(List<PersonDetail> mAddMembersList) {
        if (mAddMembersList == null || mAddMembersList.size() == 0)
            return null;
        JSONArray wbuserIdArray = new JSONArray();
        for (int i = 0; i < mAddMembersList.size(); i++) {
            PersonDetail person = mAddMembersList.get(i);
            JSONObject personObj = new JSONObject();
            try {
                personObj.put("userId", person.wbUserId);
                wbuserIdArray.put(personObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return wbuserIdArray;
    }

    /**
     * Joins the names with "、" between them and none at the end: [A, B, C] gives "A、B、C". A null
     * list gives "".
     */
    private String joinNames(List<PersonDetail> personlist) {
        if (personlist == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < personlist.size(); i++) {
            sb.append(personlist.get(i).name);
            if (i != personlist.size() - 1) {
                sb.append("、");
            }
        }
        return sb.toString();
    }

    /**
     * Turns one page of members into rows and appends them after the department rows. In select
     * mode the current user (unless isShowMe) and blacklisted people are skipped. Each row's
     * circle is SELECT if the person is selected, else DISABLE if preselected or a leader, else
     * UN_SELECT.
     */
    private void showPersons(OrgPeronsResponse data) {
        List<Object> persons = new ArrayList<>();
        for (int i = 0; i < data.allPersons.size(); i++) {
            PersonDetail person = new PersonDetail();
            person.id = data.allPersons.get(i).personId;
            person.name = data.allPersons.get(i).name;
            person.photoUrl = data.allPersons.get(i).photoUrl;
            person.status = data.allPersons.get(i).status;
            person.manager = data.allPersons.get(i).isAdmin;
            // The reply carries no oid; the blacklists match the cached person's.
            PersonDetail cached = PersonCacheHelper.getInstance().getPersonDetail(person.id);
            person.oid = cached != null ? cached.oid : null;

            OrganStructMembersViewItem personItem = new OrganStructMembersViewItem();
            personItem.setPersonDetail(person);
            // Outside select mode every member becomes a row, with no circle state set.
            if (isSelectModel) {
                if (isShowMe || !Me.get().isCurrentMe(person.id)) {
                    if (isInBlacklist(person)) continue;
                    if (PersonSelectController.isInBlacklist1(person)) {
                        continue;
                    }
                    OrganStructMembersViewItem.SelectCircleType selectCircleType;
                    if (selectedPersons != null && selectedPersons.contains(person)) {
                        selectCircleType = OrganStructMembersViewItem.SelectCircleType.SELECT;
                    } else if ((preselectedPersons != null && preselectedPersons.contains(person))
                            || (leaderIds != null && leaderIds.contains(person.id))) {
                        selectCircleType = OrganStructMembersViewItem.SelectCircleType.DISABLE;
                    } else {
                        selectCircleType = OrganStructMembersViewItem.SelectCircleType.UN_SELECT;
                    }
                    personItem.setSelectCircleType(selectCircleType);
                    personItem.setPersonDetail(person);
                } else {
                    continue;
                }
            }

            // The divider check compares the index with the full page, so if the last member is
            // filtered out, the last row shown keeps its divider.
            if (i == data.allPersons.size() - 1) {
                personItem.setShowDiverLine(false);
            } else {
                personItem.setShowDiverLine(true);
            }

            persons.add(personItem);
        }
        // More pages exist only when the cursor is non-null, non-empty and not the literal text
        // "null".
        view.appendPersons(persons, childCount == 0 ? 0 : childCount + 1, ((data.cursor != null) && (!data.cursor.isEmpty()) && (!data.cursor.equals("null"))));
    }

    /**
     * Matches the person's oid against the static list from the intent. It returns false when the
     * list is null or empty, the person is null, or the oid is empty.
     */
    public static boolean isInBlacklist(PersonDetail person) {
        if (null != blacklistIds && !blacklistIds.isEmpty() && null != person) {
            String oid = person.oid;
            if (!StringUtils2.isEmpty(oid)) {
                if (blacklistIds.contains(oid)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides whether the current user is an admin of this specific department (as opposed to a
     * company admin). The answer is always false in select or edit mode, at the root, and for an
     * empty or id-less department.
     */
    private boolean isCurrentUserAdmin(OrgPeronsResponse data) {
        if (data == null
                || data.isOrgEmpty()
                || TextUtils.isEmpty(data.getId())) {
            return false;
        }

        // Select and edit screens never offer the department group, so they short-circuit here.
        if (isSelectModel || isEditModel) {
            return false;
        }

        // The root has no department admins here, so company admins are handled separately in
        // openDeptGroup.
        if (TextUtils.isEmpty(data.getParentId())) {
            return false;
        }

        List<OrgInfo> list = data.adminPersons;
        if (list == null || list.isEmpty()) return false;

        for (int i = 0; i < list.size(); i++) {
            OrgInfo adminPerson = list.get(i);
            if (!TextUtils.isEmpty(adminPerson.personId)
                    && adminPerson.personId.equals(Me.get().id)) {
                return true;
            }
        }

        return false;
    }

}
