/*
 * Implements PersonSelector by opening person-picker pages through Router and handing the picked
 * PersonDetail list to the SelectCallback. Group selection reads the list directly from a typed
 * router result. Contact selection works differently: it builds a PersonContactUIInfo and a list
 * of preselected ids, navigates through launchPersonSelect, and then reads the result from the
 * shared SelectionHolder singleton. The unlimited variant is selectPersons with Integer.MAX_VALUE
 * as the cap.
 */
package com.galvonex.meeting.module.common;

import android.content.Context;
import android.os.Bundle;

import com.melvenix.android.util.SelectionHolder;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.framework.router.Router;
import com.galvonex.framework.router.RouterCallback;
import com.galvonex.framework.router.RouterResultCallback;
import com.galvonex.meeting.common.contract.PersonSelector;

import java.util.ArrayList;
import java.util.List;

public class SelectPersonImpl implements PersonSelector {

    private Context context;

    public SelectPersonImpl(Context context) {
        this.context = context;
    }

    /**
     * The router's flag and result object are ignored, so onSuccess runs on every return from the
     * page. It receives whatever SelectionHolder holds, cast to a PersonDetail list. Clearing the
     * holder right after reading stops the next selection from receiving this one's data.
     */
    private void launchPersonSelect(String url, Bundle bundle, final PersonSelector.SelectCallback callback) {
        Router.build(context, url).withBundle(bundle).navigate(new RouterCallback() {
            @Override
            public void onResult(boolean z, Object o) {
                List<PersonDetail> pdList = (List<PersonDetail>) SelectionHolder.getInstance().getData();
                SelectionHolder.getInstance().clear();
                callback.onSuccess(pdList);
            }
        });
    }

    @Override
    public void selectGroupPersons(String groupId, int maxSelectCount, boolean showSelectAll, final SelectCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putInt("maxSelectCount", maxSelectCount);
        bundle.putBoolean("showSelectAll", showSelectAll);
        Router.build(context, "cloudhub://group_person/select/data/back").withBundle(bundle).navigate(new RouterResultCallback<List<PersonDetail>>() {
            @Override
            public void onFailure(Object result) {
                //无对应逻辑
            }

            @Override
            public void onResult(boolean isSuccess, List<PersonDetail> result) {
                // Only a successful result reaches the callback. A failed result, like onFailure,
                // ends silently, so the caller gets no signal.
                if (isSuccess) {
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    public void selectPersons(List<String> wbUserIds, int maxSelectCount, final SelectCallback callback) {
        Bundle bundle = new Bundle();

        PersonContactUIInfo ui = new PersonContactUIInfo();
        ui.setShowHeaderCompanyRoleTags(false);// 是否需要显示头部用户的公司和职位信息
        ui.setShowOrganizationView(true);// 是否需要显示组织和圈数view
        ui.setShowGroupView(true);// 是否需要显示群组view
        ui.setShowExtraFriendView(true);// 是否需要显示通讯录ExtFriend View
        ui.setFilterEmptyHeaderView(true);// 组织记录或群列表，未加载数据展示过滤
        ui.setShowSelectAll(true);// 显示+方式全选的按钮
        ui.setMaxSelect(maxSelectCount);// 设置最大可选人数

        bundle.putSerializable("intent_personcontact_select_personcontactuiinfo", ui);
        bundle.putBoolean("intent_extra_extfriend", true);
        // The raw cast needs wbUserIds to be an ArrayList at runtime. Any other List
        // implementation throws ClassCastException here.
        bundle.putStringArrayList("intent_extra_chosen_wbUserIds", (ArrayList) wbUserIds);// 设置初始的勾选中的人员

        launchPersonSelect("cloudhub://person/select/data/back", bundle, callback);
    }

    @Override
    public void selectPersonsUnlimited(List<String> wbUserIds, SelectCallback callback) {
        selectPersons(wbUserIds, Integer.MAX_VALUE, callback);
    }

}
