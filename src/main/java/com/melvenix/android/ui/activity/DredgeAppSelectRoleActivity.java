/*
 * Lets the user pick company roles and returns the checked ones to whoever opened this screen
 * through the router. Role ids to check in advance come from the intent. setupContent then
 * requests every company role and builds one row per role, checked or unchecked. The confirm
 * button collects the checked rows and sends them under the intent's callback id, while finish
 * sends a failure result under the same id.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.domain.CompanyRoleTagInfo;
import com.galvonex.framework.router.Router;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetCompanyRoleTagByTokenReq;
import com.galvonex.ui.adapter.RoleListAdapter;
import com.galvonex.ui.adapter.item.ListItem;
import com.galvonex.ui.adapter.item.RoleItem;
import com.galvonex.ui.adapter.viewholder.ItemClickListener;
import com.galvonex.ui.adapter.viewholder.ItemViewType;

import java.util.ArrayList;
import java.util.List;

public class DredgeAppSelectRoleActivity extends SwipeBackActivity{

    /**
     * Ids to check in advance; they are filled only from the intent in readIntentExtras.
     */
    private List<String> selectedRoleIds = new ArrayList<>();

    private View emptyBoxView;
    private View roleListView;
    private RecyclerView roleRecyclerView;
    private TextView confirmButton;

    private RoleListAdapter roleAdapter = new RoleListAdapter();
    /**
     * The rows last shown. Both the adapter and the confirm button read this list, so it is
     * cleared and refilled in place.
     */
    private List<ListItem> roleItems = new ArrayList<>();

    private void initViews() {
        mTitleBar.setTopTitle(R.string.act_change_app_permission_layout_tv_dredge_permission_text);
        emptyBoxView = findViewById(R.id.ll_empty_box);
        roleListView = findViewById(R.id.ll_role_list);
        roleRecyclerView = (RecyclerView)findViewById(R.id.rv_role_list);
        confirmButton = (TextView)findViewById(R.id.confirm_btn);
    }

    private void setupContent() {
        roleRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        roleRecyclerView.setAdapter(roleAdapter);

        emptyBoxView.setVisibility(View.GONE);
        roleListView.setVisibility(View.VISIBLE);
        confirmButton.setText(R.string.app_operation_4);
        mTitleBar.setTopTitle(R.string.dredge_app_select_role);

        final ItemClickListener roleListener = new ItemClickListener<RoleItem>() {
            @Override
            public void onClick(RoleItem roleItem, int position) {

            }
        };

        // The request is enqueued on NetworkManager. A failure and a null list both show the empty
        // box instead of the list, while an empty non-null list keeps the list visible with no
        // rows.
        GetCompanyRoleTagByTokenReq roleReq = new GetCompanyRoleTagByTokenReq(new Response.Listener<List<CompanyRoleTagInfo>>() {
            @Override
            protected void onFail(NetworkException ne) {
                emptyBoxView.setVisibility(View.VISIBLE);
                roleListView.setVisibility(View.GONE);
            }

            @Override
            protected void onSuccess(List<CompanyRoleTagInfo>companyRespParam) {
                if (companyRespParam == null) {
                    emptyBoxView.setVisibility(View.VISIBLE);
                    roleListView.setVisibility(View.GONE);
                    return;
                }
                emptyBoxView.setVisibility(View.GONE);
                roleListView.setVisibility(View.VISIBLE);
                roleItems.clear();
                for(int i = 0; i < companyRespParam.size(); i++) {
                    ListItem listItem = new ListItem();
                    listItem.viewType = ItemViewType.ViewType.ROLE_ITEM;

                    RoleItem roleItem = new RoleItem();
                    roleItem.roleId = companyRespParam.get(i).getId();
                    roleItem.roleName = companyRespParam.get(i).getRolename();
                    roleItem.personCount = companyRespParam.get(i).getPersonCount();
                    roleItem.checked = false;

                    // A role starts checked when its id is among the preselected ids: with
                    // preselected [a, c] and roles a, b, c, rows a and c are checked. Empty ids
                    // never match.
                    for (int j = 0; j < selectedRoleIds.size(); j++) {
                        if (!TextUtils.isEmpty(selectedRoleIds.get(j)) && selectedRoleIds.get(j).equals(roleItem.roleId)) {
                            roleItem.checked = true;
                            break;
                        }
                    }

                    roleItem.clickListener = roleListener;

                    listItem.data = roleItem;

                    roleItems.add(listItem);
                }

                roleAdapter.setData(roleItems);
                roleAdapter.notifyDataSetChanged();
            }
        });
        NetworkManager.getInstance().enqueue(roleReq);
    }

    private void readIntentExtras(Intent intent) {
        // Reads the same whitelist key that DredgeAppChangeActivity puts in the router bundle; a
        // missing or null list leaves nothing preselected.
        if (intent.hasExtra("extra_whitelist_lightapp") && intent.getStringArrayListExtra("extra_whitelist_lightapp") != null) {
            selectedRoleIds.addAll(intent.getStringArrayListExtra("extra_whitelist_lightapp"));
        }
    }

    private void bindClickListener() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback id there is no one to answer, so the button does nothing.
                // Only rows whose data is a checked RoleItem are returned.
                String callbackId = DredgeAppSelectRoleActivity.this.getIntent().getStringExtra("callback_id");
                if (!TextUtils.isEmpty(callbackId)) {
                    List<RoleItem> resultRoles = new ArrayList<>();
                    for (int i = 0; i < roleItems.size(); i++) {
                        if (roleItems.get(i) != null && roleItems.get(i).data instanceof RoleItem && ((RoleItem) roleItems.get(i).data).checked) {
                            resultRoles.add((RoleItem) roleItems.get(i).data);
                        }
                    }
                    Router.sendResult(true, callbackId, resultRoles);
                    finish();
                }
            }
        });
    }

    /**
     * Runs on every finish, including the one right after confirm. A false result with no data is
     * therefore sent for the same callback id after the true one, and also when the screen is
     * closed any other way.
     */
    @Override
    public void finish() {
        super.finish();
        String callbackId = DredgeAppSelectRoleActivity.this.getIntent().getStringExtra("callback_id");
        if (!TextUtils.isEmpty(callbackId)) {
            Router.sendResult(false, callbackId, null);
        }
    }

    /**
     * readIntentExtras runs before setupContent, so the preselected ids are known by the time the
     * response builds the rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dredge_app_select_role);

        readIntentExtras(this.getIntent());

        initActionBar(this);
        initViews();
        setupContent();
        bindClickListener();
    }
}
