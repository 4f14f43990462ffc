/*
 * Lists the per-app authorization entries for one auth type and lets the user switch each entry on
 * or off. onCreate reads the type from the "extra_auth_type" extra, binds the views, creates the
 * adapter, attaches the listener and loads the entries only when a type was passed. The adapter
 * flips an entry's status before it reports the click. The listener then sends that new status to
 * the server with the current user's ids from Me. A failed update shows a toast and reloads the
 * list, so the switches match the server again.
 */
package com.galvonex.ui.activity.lightapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AppAuthTypeListRequest;
import com.galvonex.request.AppPersonAuthListReq;
import com.galvonex.ui.adapter.AppPersonalAuthAdapter;
import com.galvonex.ui.model.AppAuthModel;

import java.util.List;

public class AppPersonAuthActivity extends SwipeBackActivity {
    private RecyclerView authList;
    private View emptyView;
    private AppPersonalAuthAdapter adapter;
    private AppAuthModel appAuthModel = new AppAuthModel();
    /**
     * Set once in handleIntent; it is null when the extra is missing. In that case the title is
     * not set and no request is sent, so the list stays empty and no item clicks can arrive.
     */
    private AppAuthTypeListRequest.AuthType authType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_person_auth_list);
        initActionBar(this);
        convertActivityFromTranslucent(this);
        // Must come before initList, which reads authType to set the title, and before the load
        // guard below.
        handleIntent(getIntent());
        bindViews();
        initList();

        setupAdapterListeners();
        // Without a type there is nothing to query, so the screen stays on its initial layout.
        if (authType != null) {
            loadPersonAuths();
        }
    }

    private void loadPersonAuths() {
        // The type goes into the query as a string built by concatenation; for example, a type of
        // 3 is sent as "3". The update call below passes getType() as it is.
        appAuthModel.loadPersonAuthList(Me.get().oId,
                Me.get().openId,
                authType.getType() + "",
                Me.get().open_eid,
                new Response.ResponseCallback<List<AppPersonAuthListReq.PersonAuth>>() {
                    @Override
                    protected void onFail(NetworkException errorException) {
                        // A failed load leaves the adapter's data as it was and only swaps the
                        // visible view.
                        authList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    protected void onSuccess(List<AppPersonAuthListReq.PersonAuth> personAuths) {
                        showPersonAuths(personAuths);
                    }

                    protected void showPersonAuths(List<AppPersonAuthListReq.PersonAuth> data) {
                        adapter.setData(data);
                        adapter.notifyDataSetChanged();
                        // A null or empty result shows the empty view; any non-empty list shows
                        // the list.
                        if (data != null && data.size() != 0) {
                            authList.setVisibility(View.VISIBLE);
                            emptyView.setVisibility(View.GONE);
                        } else {
                            authList.setVisibility(View.GONE);
                            emptyView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void handleIntent(Intent intent) {
        authType = (AppAuthTypeListRequest.AuthType) intent.getSerializableExtra("extra_auth_type");
    }

    private void setupAdapterListeners() {
        adapter.setListener(new AppPersonalAuthAdapter.OnAuthItemClickListener<AppPersonAuthListReq.PersonAuth>() {
            public void updateAuthStatus(AppPersonAuthListReq.PersonAuth authItem) {
                // Redraws at once, so the switch shows the status the adapter just flipped before
                // the server answers.
                adapter.notifyDataSetChanged();
                // authItem.getStatus() is already the new value, because the adapter flipped it
                // before calling onItemClick.
                appAuthModel.updatePersonAuth(Me.get().oId,
                        authItem.getAppId(),
                        Me.get().open_eid,
                        authType.getType(),
                        authItem.getStatus(), new Response.ResponseCallback<Void>() {

                            // On failure the error is shown and the list is reloaded, so the
                            // switches show what the server holds.
                            @Override
                            protected void onFail(NetworkException errorException) {
                                Toast.makeText(AppPersonAuthActivity.this, errorException.getErrorMessage(), Toast.LENGTH_SHORT).show();
                                loadPersonAuths();
                            }

                            // Nothing to do on success, since the local item already holds the
                            // status the server accepted.
                            @Override
                            protected void onSuccess(Void result) {

                            }
                        });
            }

            @Override
            public void onItemClick(AppPersonAuthListReq.PersonAuth authItem) {
                updateAuthStatus(authItem);
            }
        });
    }

    private void bindViews() {
        // Uses the same view ids as the auth type screen, so the act_app_person_auth_list layout
        // must define rv_auth_type_list and ll_empty_box.
        authList = (RecyclerView) findViewById(R.id.rv_auth_type_list);
        emptyView = findViewById(R.id.ll_empty_box);
    }

    private void initList() {
        if (authType != null) {
            titleBar.setTopTitle(authType.getName());
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        authList.setLayoutManager(linearLayoutManager);
        // No activity is passed; the adapter inflates its rows with the parent view's context.
        adapter = new AppPersonalAuthAdapter<>();
        authList.setAdapter(adapter);
    }
}
