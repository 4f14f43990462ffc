/*
 * Shows team types or industries fetched from the server as a two-column grid and lets the user
 * pick one. onCreate sets the layout, stores the activity in context, binds the RecyclerView and
 * then builds the list. Building the list creates the adapter, enqueues the request and installs
 * the click handler. A successful response fills the adapter. Tapping a non-empty item returns it
 * to the caller under the "Industry" extra with RESULT_OK and closes the screen.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetTeamTypeAndIndustryRequest;
import com.galvonex.ui.adapter.TeamTypeListAdapter;

import java.util.ArrayList;
import java.util.Map;

public class ChoseTeamTypeAndIndustryActivity extends SwipeBackActivity {


    private RecyclerView teamListView;
    private TeamTypeListAdapter teamAdapter;
    /**
     * Set in onCreate before setupList runs, because both the adapter constructor and isCanceled
     * read it.
     */
    private Context context;


    private void setupList() {
        teamAdapter = new TeamTypeListAdapter(context);

        teamListView.setLayoutManager(new GridLayoutManager(this, 2));
        teamListView.setAdapter(teamAdapter);

        loadTeamTypes();

        teamAdapter.setOnItemClickListener(new TeamTypeListAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, String item) {
                // Null or empty entries are ignored, so the screen stays open and no result is
                // set.
                if(StringUtils2.isEmpty(item)) return;

                Intent intent = new Intent();
                intent.putExtra("Industry", item);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    private void bindViews() {
        teamListView = (RecyclerView)findViewById(R.id.rv_type_list);
    }

    private void loadTeamTypes() {
        GetTeamTypeAndIndustryRequest request = new GetTeamTypeAndIndustryRequest(new Response.ResponseCallback<ArrayList<Map<String,String>>>() {
            @Override
            protected void onSuccess(ArrayList<Map<String, String>> data) {
                showTypes(data);
            }

            // Failures are dropped: the grid simply stays empty, with no message or retry.
            @Override
            protected void onFail(NetworkException e) {

            }

            // Reports the request as canceled whenever ActivityUtils.isContextFinishing judges the
            // stored context to be finishing.
            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isContextFinishing(context);
            }

            protected void showTypes(ArrayList<Map<String, String>> data) {
                teamAdapter.setItems(data);
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.ext_248);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chose_team_type);
        context = this;

        initTitleBar(this);

        // bindViews must run first, because setupList dereferences teamListView.
        bindViews();
        setupList();


    }
}
