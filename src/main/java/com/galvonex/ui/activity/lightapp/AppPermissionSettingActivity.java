/*
 * Shows a vertical list of authorization types loaded through AppAuthModel and opens
 * AppPersonAuthActivity for the tapped type. onCreate binds the views, builds the list and its
 * adapter, starts the load, and only then attaches the click listener to that adapter. The load
 * callback fills the adapter and switches between the list and the empty view. A failed request, a
 * null result and an empty result all end with the list hidden and the empty view shown.
 */
package com.galvonex.ui.activity.lightapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AppAuthTypeListRequest;
import com.galvonex.ui.adapter.AppPermissionSettingAdapter;
import com.galvonex.ui.model.AppAuthModel;

import java.util.ArrayList;
import java.util.List;

public class AppPermissionSettingActivity extends SwipeBackActivity {
    private RecyclerView authTypeList;
    private View emptyView;
    private AppPermissionSettingAdapter adapter;
    private AppAuthModel appAuthModel = new AppAuthModel();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_permission_setting);
        initActionBar(this);
        convertActivityFromTranslucent(this);
        // handleIntent reads nothing from the launching intent, so this screen takes no arguments.
        handleIntent(getIntent());
        bindViews();
        initList();

        // Must run after initList, because adapter stays null until initList creates it and
        // setListener would then throw NullPointerException.
        setupAdapterListeners();
    }

    private void handleIntent(Intent intent) {
    }

    private void setupAdapterListeners() {
        adapter.setListener(new AppPermissionSettingAdapter.OnAuthTypeClickListener<AppAuthTypeListRequest.AuthType>() {
            public void openPersonAuth(AppAuthTypeListRequest.AuthType authType) {
                Intent intent = new Intent();
                intent.setClass(AppPermissionSettingActivity.this, AppPersonAuthActivity.class);
                // The key must match the one AppPersonAuthActivity reads with
                // getSerializableExtra, or that screen gets a null type and loads nothing.
                intent.putExtra("extra_auth_type", authType);
                startActivity(intent);
            }

            @Override
            public void onItemClick(AppAuthTypeListRequest.AuthType authType) {
                openPersonAuth(authType);
            }
        });
    }

    private void bindViews() {
        authTypeList = (RecyclerView) findViewById(R.id.rv_auth_type_list);
        emptyView = findViewById(R.id.ll_empty_box);
    }

    private void initList() {
        // titleBar is not declared in this class, so it comes from SwipeBackActivity.
        titleBar.setTopTitle(R.string.app_permission_setting_1);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        authTypeList.setLayoutManager(linearLayoutManager);
        adapter = new AppPermissionSettingAdapter<>(this);
        authTypeList.setAdapter(adapter);
        // Results arrive only through this callback; until then the adapter keeps its own initial
        // empty list and both views keep their layout visibility.
        appAuthModel.loadAuthTypes(new Response.ResponseCallback<List<AppAuthTypeListRequest.AuthType>>() {
            @Override
            protected void onFail(NetworkException errorException) {
                // On failure the adapter gets a fresh empty list and the empty view is shown. No
                // notify is sent here because the list is hidden anyway.
                adapter.setData(new ArrayList<>());
                authTypeList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onSuccess(List<AppAuthTypeListRequest.AuthType> data) {
                showAuthTypes(data);
            }

            protected void showAuthTypes(List<AppAuthTypeListRequest.AuthType> data) {
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                // A null or zero-size result shows the empty view; for example, three auth types
                // show the list and hide the empty view.
                if (data != null && data.size() != 0) {
                    authTypeList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    authTypeList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
