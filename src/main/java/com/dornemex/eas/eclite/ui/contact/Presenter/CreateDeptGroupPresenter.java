/*
 * Drives a screen for choosing, creating or binding a department group chat. loadMoreGroups pages
 * managed groups from XTMessageDataHelper twenty at a time into one accumulated list.
 * onSearchTextChanged swaps the view to name-search results and pauses paging until the text is
 * cleared. createGroup first asks the server for the department's member total and offers the
 * create dialog only within the 3 to 2000 range, while bindGroup confirms and then sends a bind
 * request. Both paths end in openGroupChat, which opens the chat and finishes the hosting screen,
 * so the context must be an Activity.
 */
package com.dornemex.eas.eclite.ui.contact.Presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.ui.contact.request.BindDeptGroupRequest;
import com.galvonex.domain.PersonListResult;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DeptCreateGroupRequest;
import com.galvonex.request.GetPersonByOrgId;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class CreateDeptGroupPresenter implements CreateDeptGroupContract.CreateDeptGroupPresenterContract {

    /**
     * Null until setView is called; paging and search callbacks use it without checking.
     */
    private CreateDeptGroupContract.CreateDeptGroupViewContract view;
    /**
     * Cast to Activity for dialogs, setResult and finish, so an Activity must be passed in.
     */
    private Context context;
    /**
     * Collects every page loaded so far, and the view is given this same list after each page.
     */
    private List<Group> groups;
    /**
     * Exclusive end index of the next page to read; while it is 20 no page has succeeded yet,
     * which selects the centred loader over the load-more footer.
     */
    private int count = 20;//要显示的数目
    /**
     * Holds the running search's token list and then its results, and is null when no search is
     * active; callbacks compare it by identity, not by content.
     */
    private List<Group> searchResults;
    /**
     * Cleared when a page returns fewer than 20 groups or while a search is shown.
     */
    private boolean canLoadMore = true;
    /** True while a page request is running. */
    private boolean loadingMore = false;
    
    public CreateDeptGroupPresenter(Context context) {
        this.context = context;
        groups = new ArrayList<>();
    }

    @Override
    public void createGroup(final OrgPeronsResponse response) {
        if (response == null) {
            return ;
        }

        String id = response.getId();
        String name = response.getName();

        // Creation needs an id, a name and at least one admin; otherwise nothing happens and no
        // dialog appears.
        if (StringUtils2.isEmpty(id) || StringUtils2.isEmpty(name) || response.adminPersons == null || response.adminPersons.size() <= 0) {
            return;
        }
        // Only the department's member total is used, so one person per request is enough to read
        // it.
        GetPersonByOrgId personsRequest = new GetPersonByOrgId(new Response.ResponseCallback<PersonListResult>() {
            @Override
            protected void onFail(NetworkException networkException) {
                // A failed member-count check does not block creation, and the confirm dialog
                // still opens.
                showCreateDialog(response);
            }

            @Override
            protected void onSuccess(PersonListResult personListResult) {
                // A null result shows nothing at all.
                if (personListResult != null) {
                    int total = personListResult.getTotal();
                    // Example: a total of 2 gives the too-few dialog and 2001 the too-many dialog,
                    // while 3 and 2000 both reach the confirm dialog.
                    if (total < 3) {
                        //弹出对话框提示部门成员数低于3人不能创建部门群
                        DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(R.string.deptgroup_reminder), context.getString(R.string.deptgroup_deptmember_less3),
                                context.getString(R.string.contact_iknow), null, true,
                                false);
                    } else if (total > 2000) {
                        //弹出对话框提示部门成员数超过2000人不能创建部门群
                        DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(R.string.deptgroup_reminder), context.getString(R.string.deptgroup_deptmember_morethan_2000),
                                context.getString(R.string.contact_iknow), null, true,
                                false);
                    } else {
                        showCreateDialog(response);
                    }
                }
            }
        });
        personsRequest.setOrgId(id);
        personsRequest.setCount(1);
        NetworkManager.getInstance().enqueue(personsRequest);
    }

    private void showCreateDialog(final OrgPeronsResponse response) {
       // Copied to a local because the click listener's View parameter is also named view and
       // hides the field inside onBtnClick.
       final CreateDeptGroupContract.CreateDeptGroupViewContract viewContract = view;
        DialogUtils.showConfirmDialog((Activity)context, "", String.format(context.getResources().getString(R.string.navorg_dept_create_new_deptgroup),response.getName()),
                context.getString(R.string.cancel), null,
                context.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        viewContract.setLoading(true);
                        final DeptCreateGroupRequest request = new DeptCreateGroupRequest(new Response.ResponseCallback<String>() {
                            @Override
                            protected void onFail(NetworkException networkException) {
                                // The loader is cleared before the error toast so it does not stay
                                // on screen.
                                viewContract.setLoading(false);
                                ToastUtils2.showToast(context, networkException.getErrorMessage());
                            }

                            @Override
                            protected void onSuccess(String data) {
                                onGroupCreated(data);
                            }

                            // The success body is taken as the new group's id.
                            protected void onGroupCreated(String groupId) {
                                viewContract.setLoading(false);
                                //创建成功以后，打开部门群
                                openGroupChat(groupId);
                            }
                        });
                        request.setOrgId(response.getId());
                        request.setOrgName(response.getName());
                        JSONArray adminIds = buildAdminIds(response);
                        request.setAdminPersonIds(adminIds);
                        NetworkManager.getInstance().enqueue(request);
                    }
                });
    }

    //同时要保证选取的群管理人员的人数不超过5人
    private JSONArray buildAdminIds(OrgPeronsResponse response) {
        // Returns null when there are no admins, a case createGroup already filters out.
        if (response == null || response.adminPersons == null || response.adminPersons.size() <= 0) {
            return null;
        }
        JSONArray array = new JSONArray();
        List<OrgInfo> persons = response.adminPersons;
        //先放自己admin信息
        array.put(Me.get().id);

        //放入足够的admin即可
        for (int i = 0; i < persons.size(); i++) {
            OrgInfo info = persons.get(i);
            String personId = info.personId;
            // Skips the current user, who is already first in the array.
            if(!personId.equals(Me.get().id)){
                array.put(personId);
            }
            // Caps the array at five ids, the current user included. Example: admins [me, A, B, C,
            // D, E] give [me, A, B, C, D], returning as soon as D is added.
            if (array.length() >= 5) {
                return array;
            }
        }

        return array;
    }

    @Override
    public void setView(CreateDeptGroupContract.CreateDeptGroupViewContract view) {
        this.view = view;
    }

    @Override
    public void bindGroup(final String orgId, final String groupId, String orgName, String deptName, int maxPeopleNum) {
        // Blank ids do nothing, with no dialog and no request.
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(groupId)) {
            // Only the upper member limit is checked here, unlike createGroup, which also enforces
            // a minimum.
            if (maxPeopleNum > 2000) {
                //弹出对话框提示部门成员数超过2000人不能创建部门群
                DialogUtils.showConfirmDialog((Activity) context, context.getResources().getString(R.string.deptgroup_reminder), context.getString(R.string.deptgroup_deptmember_morethan_2000),
                        context.getString(R.string.contact_iknow), null, true,
                        false);
                return;
            }
            // Copied for the same shadowing reason as in showCreateDialog.
            final CreateDeptGroupContract.CreateDeptGroupViewContract viewContract = view;
            DialogUtils.showConfirmDialog((Activity)context, "", String.format(context.getResources().getString(R.string.navorg_dept_group_dialog_content), orgName,deptName),
                    context.getString(R.string.cancel), null,
                    context.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View view) {
                            viewContract.setLoading(true);
                            BindDeptGroupRequest request = new BindDeptGroupRequest(new Response.ResponseCallback<Void>() {
                                @Override
                                protected void onFail(NetworkException networkException) {
                                    viewContract.setLoading(false);
                                    ToastUtils2.showToast(context, networkException.getErrorMessage());
                                }

                                @Override
                                protected void onSuccess(Void data) {
                                    // The bind response carries no body; success alone opens the
                                    // group id already passed in.
                                    viewContract.setLoading(false);
                                    //申请成功后打开群聊界面
                                    openGroupChat(groupId);
                                }
                            });
                            request.setOrgId(orgId);
                            request.setGroupId(groupId);
                            request.setOrgName(deptName);
                            NetworkManager.getInstance().enqueue(request);
                        }
                    });
        }
    }

    @Override
    public void loadMoreGroups() {
        // Prevents overlapping page requests and also paging during a search or after the last
        // page.
        if(!canLoadMore || loadingMore){
            return ;
        }
        loadingMore = true;
        // A count of 20 means no page has succeeded yet, so the centred loader is used instead of
        // the footer.
        if(count == 20){
            view.setLoading(true);
        }else{
            view.showLoadMore();
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            // Written by run and read by onSuccess; it stays null if run throws.
            List<Group> pageGroups = null;

            @Override
            public void onFail(Object oo, AbsException e) {
                // Failure leaves count unchanged, so the next call retries the same page.
                loadingMore = false;
                if(groups == null || groups.isEmpty()){
                    view.setEmptyVisible(false);
                }
                if (count == 20) {
                    view.setLoading(false);
                    view.setRefreshing(false);
                } else {
                    view.hideLoadMore();
                }
            }

            @Override
            public void onSuccess(Object oo) {
                loadingMore = false;
                // Only a non-empty page is appended, and the view then receives the whole
                // accumulated list.
                if(pageGroups != null && pageGroups.size() > 0){
                    groups.addAll(pageGroups);
                    view.showGroups(groups);
                    view.setEmptyVisible(true);
                }else{
                    view.setEmptyVisible(false);
                }
                // A full page of 20 means more may follow, and a short or empty page ends paging.
                // Example: 45 groups load as 20, 20 and 5, and after the third page paging stops.
                if(pageGroups != null && pageGroups.size() >= 20){
                    canLoadMore = true;
                }else{
                    canLoadMore = false;
                }

                if (count == 20) {
                    view.setLoading(false);
                    view.setRefreshing(false);
                } else {
                    view.hideLoadMore();
                }
                // Advances only after success. Example: the first success moves count from 20 to
                // 40, so the next run reads from offset 20.
                count += 20;
            }

            @Override
            public void run(Object obj) throws AbsException {
                // Offset count-20 with limit 20 reads the page that ends at count.
                pageGroups = XTMessageDataHelper.getManagedGroupsPage(count-20,20);
            }
        });

    }

    @Override
    public void onSearchTextChanged(String content) {
        if (TextUtils.isEmpty(content)) {
            // Clearing the text restores the accumulated list and re-enables paging. Setting
            // searchResults to null also makes any running search discard its result.
            canLoadMore = true;
            searchResults = null;
            view.setSearchEmptyVisible(false);
            view.showGroups(groups);
        } else {
            // Paging is paused so that scrolling the search results cannot append pages.
            canLoadMore = false;
            searchGroups(content);
        }
    }

    private void searchGroups(final String keyword){
        // Replaced at the start of every search. Only the latest search updates the view.
        final List<Group> token = new ArrayList<Group>();
        searchResults = token;
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            List<Group> found = null;

            @Override
            public void onFail(Object oo, AbsException e) {
                // A newer search or a cleared field has replaced the token, so this result is
                // stale and is dropped.
                if (searchResults != token) {
                    return;
                }
                view.setSearchEmptyVisible(true);
            }

            @Override
            public void onSuccess(Object oo) {
                if (searchResults != token) {
                    return;
                }
                // From here the field holds the results rather than the token, so a later search's
                // token check still works.
                searchResults = found;
                if(searchResults == null || searchResults.isEmpty()){
                    view.setSearchEmptyVisible(true);
                }else{
                    view.setSearchEmptyVisible(false);
                }
                view.showGroups(searchResults);
            }

            @Override
            public void run(Object obj) throws AbsException {
                found = XTMessageDataHelper.searchGroupsByName(keyword);
            }
        });
    }
    
    private void openGroupChat(String groupId) {

        Intent intent = new Intent();
        intent.setClass(context, ChatActivity.class);
        // If a chat activity is already in the task, CLEAR_TOP brings it forward and closes the
        // activities above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("groupId", groupId);
        context.startActivity(intent);
        // After 500 ms the current screen returns RESULT_OK and finishes. The no-argument Handler
        // binds to the calling thread's looper, so this must run on a thread that has one, such as
        // the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                Intent intent = new Intent();
                ((Activity)context).setResult(Activity.RESULT_OK, intent);
                ((Activity)context).finish();
            }
        }, 500);
    }
}
