/*
 * Drives a department group screen: each public method builds one request, attaches a callback and
 * hands it to the NetworkManager singleton, and the callback pushes results to the bound
 * PersonListView or shows a toast. bindView must run before any response arrives, because the
 * callbacks use view directly. Looking up admins takes two steps: the group-id request returns
 * admin ids, and those go to showGroups, which reads the matching people from the local person
 * cache on a BackgroundTask and shows them as managers. Deleting the group finishes the host
 * Activity with RESULT_OK, so the context must be an Activity.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.domain.PersonListResult;
import com.galvonex.domain.GroupIdResult;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DeptCreateGroupRequest;
import com.galvonex.request.DeptDeleteGroup;
import com.galvonex.request.GetGroupIdRequest;
import com.galvonex.request.GetPersonByOrgId;
import com.galvonex.ui.contract.PersonListContract;
import com.galvonex.ui.view.PersonListView;

import java.util.List;

import org.json.JSONArray;

/**
 * 部门群组详情
 */
public class DeptGroupDetailPresenter implements PersonListContract {
    /**
     * Used for toasts and string resources, and cast to Activity when the group is deleted.
     */
    private Context context;
    /**
     * Stays null until bindView is called.
     */
    private PersonListView view;

    public DeptGroupDetailPresenter(Context context) {
        this.context = context;
    }

    /**
     * 绑定view
     */
    @Override
    public void bindView(PersonListView view) {
        this.view = view;
    }

    /**
     * 获取部门人员及总数
     */
    @Override
    public void showCount(String orgId, int count) {
        // Sends the org id and the requested count; on success the person list and the total are
        // shown together.
        GetPersonByOrgId request = new GetPersonByOrgId(new Response.ResponseCallback<PersonListResult>() {

            @Override
            protected void onSuccess(PersonListResult data) {
                handleResult(data);

            }

            protected void handleResult(PersonListResult result) {
                // A null person list also skips showTotal, so the total is never shown without the
                // list.
                if (result == null || result.getPersonsList() == null) {
                    return;
                }
                view.showPersons(result.getPersonsList());
                view.showTotal(result.getTotal());
            }

            @Override
            protected void onFailure(NetworkException e) {
                // On failure only a toast appears; the view keeps its previous state.
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        request.setOrgId(orgId);
        request.setCount(count);
        NetworkManager.getInstance().execute(request);
    }

    /**
     * 获取群组管理员
     */
    @Override
    public void showMessage(String orgId) {
        GetGroupIdRequest request = new GetGroupIdRequest(new Response.ResponseCallback<GroupIdResult>() {

            @Override
            protected void onSuccess(GroupIdResult data) {
                handleResult(data);
            }

            protected void handleResult(GroupIdResult result) {
                // A missing or empty admin list ends the chain here, so showGroups is never
                // reached and the managers stay as they were.
                if (result == null || result.getAdminIds() == null || result.getAdminIds().isEmpty()) {
                    return;
                }
                // Passes the admin ids to the local cache lookup in showGroups.
                showGroups(result.getAdminIds());
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        request.setOrgId(orgId);
        NetworkManager.getInstance().execute(request);
    }

    /**
     * 显示组中的管理员
     */
    @Override
    public void showGroups(final List<String> ids) {
        if (ids == null || ids.isEmpty()) {
            return;
        }
        // The cache query runs in run and stores its result in the callback's own managers field,
        // which onSuccess reads; errors are ignored, so the view is not updated.
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            private List<PersonDetail> managers;

            @Override
            public void onError(Object params, AbsException exception) {
            }

            @Override
            public void onSuccess(Object arg) {

                // managers is null if the query returned null or run never finished.
                if (managers != null) {
                    view.showManagers(managers);
                }
            }

            @Override
            public void run(Object param) throws AbsException {

                managers = PersonCacheHelper.getInstance().queryActiveByIds(ids, false);
            }
        });
    }

    /**
     * 确定删除 讨论组
     */
    @Override
    public void showError(String orgId) {
        // Deletes the group for the org id; on success the screen closes with RESULT_OK and an
        // empty result intent.
        DeptDeleteGroup request = new DeptDeleteGroup(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                // The Activity casts below throw ClassCastException if the presenter was built
                // with a non-Activity context.
                ToastUtils2.show(context, context.getString(R.string.deptgroup_delete_success));
                // 删除成功，返回结果
                Intent intent = new Intent();
                ((Activity) context).setResult(Activity.RESULT_OK, intent);
                ((Activity) context).finish();
            }

            @Override
            protected void onFailure(NetworkException e) {
                ToastUtils2.show(context, e.getErrorMessage());
            }
        });
        request.setOrgId(orgId);
        NetworkManager.getInstance().execute(request);
    }

    /**
     * 创建部门群组
     */
    @Override
    public void showPersons(String orgId, String orgName, String remarks, List<PersonDetail> persons) {
        // With no persons no request is sent and showLoading is not touched.
        if (persons == null || persons.isEmpty()) {
            return;
        }
        DeptCreateGroupRequest request = new DeptCreateGroupRequest(new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                handleCreateSuccess(data);
            }

            protected void handleCreateSuccess(String data) {
                ToastUtils.show(context, context.getString(R.string.deptgroup_create_success));
                // The loading indicator is cleared on both the success and the failure path.
                view.showLoading(false);
            }

            @Override
            protected void onFailure(NetworkException e) {
                // Failure shows the server message and still clears the loading state.
                ToastUtils2.show(context, e.getErrorMessage());
                view.showLoading(false);
            }
        });
        request.setOrgId(orgId);
        request.setOrgName(orgName);
        // Every person's id is added to the admin id array in list order, even an empty one.
        JSONArray ids = new JSONArray();
        for (int i = 0; i < persons.size(); i++) {
            ids.put(persons.get(i).id);
            // setoId is called once for each non-empty oid, in list order; with oids "", a, b it
            // is called with a, then b.
            if (!StringUtils2.isEmpty(persons.get(i).oid)) {
                request.setoId(persons.get(i).oid);
            }
        }
        request.setAdminPersonIds(ids);
        NetworkManager.getInstance().execute(request);
    }
}
