/*
 * Fetches the department list over the network and turns it into the mixed row list the screen
 * displays. loadDepts opens the loading dialog and sends a GetListDeptsRequest. On the main thread
 * it then closes the dialog and either reports an error or passes the departments to buildItems.
 * All output goes back through the presenter passed to the constructor.
 */
package com.galvonex.ui.activity.departmentGroup;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.domain.DepartmentInfo;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetListDeptsRequest;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class DeptGroupLoader {
    /**
     * Receives every callback; it is a Presenter that forwards each call to the activity.
     */
    private DeptGroupContract.Presenter view;

    public DeptGroupLoader(DeptGroupContract.Presenter view) {
        this.view = view;
    }

    private void buildItems(List<DepartmentInfo> depts) {
        // A null or empty list is reported as an error, and showDepts is not called.
        if (depts == null || depts.size() == 0) {
            view.showError(ResourceUtils.getString2(R.string.no_deptment_data));
            return;
        }
        List<Object> items = new ArrayList<Object>();
        boolean showButton = false;
        // The first department picks the heading. If it has no group id, the "choose" title is
        // used and a confirm button is armed. That button is inserted once, just before the first
        // later department that has a group id. For example, group ids [empty, empty, g1] give
        // title, dept, dept, button, group.
        for (int i = 0; i < depts.size(); i++) {
            if (i == 0) {
                if (TextUtils.isEmpty(depts.get(0).getGroupId())) {
                    items.add(new TitleItem(ResourceUtils.getString2(R.string.choose_deptment_create_group)));
                    showButton = true;
                } else {
                    items.add(new TitleItem(ResourceUtils.getString2(R.string.has_create_deptment_group)));
                }
            }
            if (showButton && !TextUtils.isEmpty(depts.get(i).getGroupId())) {
                items.add(new ButtonItem(ResourceUtils.getString2(R.string.sure)));
                showButton = false;
            }
            // A department without a group id becomes a selectable DeptItem row; one with a group
            // id becomes a DeptGroupItem row.
            items.add(TextUtils.isEmpty(depts.get(i).getGroupId()) ? new DeptItem(depts.get(i)) : new DeptGroupItem(depts.get(i)));
        }
        view.showDepts(items);
    }

    public void loadDepts() {
        view.showLoading();
        GetListDeptsRequest request = new GetListDeptsRequest(null);
        // observeOn moves the callback to the main thread before it closes the dialog and updates
        // the list.
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GetListDeptsRequest.Result>>() {
            @Override
            public void accept(Response<GetListDeptsRequest.Result> r) throws Exception {
                view.hideLoading();
                // A null response closes the dialog and shows the generic no-data message.
                if (null == r) {
                    view.showError(ResourceUtils.getString2(R.string.no_data));
                    return;
                }
                if (r.isSuccess() && (null != r.getResult())) {
                    buildItems(r.getResult().depts);
                } else {
                    view.showError(r.getError().getErrorMessage());
                }
            }
        });

    }
}
