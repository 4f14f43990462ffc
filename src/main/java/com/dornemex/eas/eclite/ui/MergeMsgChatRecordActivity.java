/*
 * Shows the chat records behind a merged message, fetched by the mergeId that the intent carries.
 * A request runs once on create and again on each pull-to-refresh. After the first successful load
 * the adapter is built and pull-to-refresh is turned off. Inside each task callback,
 * doInBackground fills the response field and onSuccess reads it. Errors and non-ok responses stop
 * the spinner and show the same toast. Teardown cancels the latest task, and the voice player is
 * torn down on both pause and destroy.
 */
package com.dornemex.eas.eclite.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.MergeChatRecordAdapter;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.message.MergeMsgRequest;
import com.dornemex.eas.eclite.message.MergeMsgResponse;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.utils.WaterMarkUtil;

public class MergeMsgChatRecordActivity extends SwipeBackActivity {
    private ListView listView;
    private RelativeLayout chatLayout;
    protected MergeChatRecordAdapter adapter;
    private PullToRefreshLayout refreshLayout;
    /**
     * Replaced in initViews by the "title" extra, which is null when absent.
     */
    private String title = "";
    private String mergeId;
    /**
     * Stays -1 until the first load. Each loadData overwrites it, so onDestroy cancels only the
     * most recent task.
     */
    private int requestId = -1;

    private void setupPullRefresh() {
        loadData();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    /**
     * Runs before setupPullRefresh, because loadData needs refreshLayout to be bound.
     */
    private void initViews() {
        title = getIntent().getStringExtra("title");
        mergeId = getIntent().getStringExtra("mergeId");
        initActionBar(this);
        listView = (ListView) findViewById(R.id.common_listView);
        chatLayout = (RelativeLayout) findViewById(R.id.chat_lay);
        WaterMarkUtil.setDefaultWatermark(this, chatLayout);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.common_ptr_layout);
    }

    private void loadData() {
        refreshLayout.setRefreshing(true);
        requestId = BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {

            // Each loadData call makes a new callback, so each request has its own response field,
            // written in the background and read in onSuccess.
            MergeMsgResponse response = null;

            @Override
            public void onError(String identity, AbsException e) {
                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
                ToastUtils2.show(MergeMsgChatRecordActivity.this, getString(R.string.toast_69));
            }

            @Override
            public void onSuccess(String identity) {
                // If the activity is gone, this stops the spinner and returns without touching the
                // list.
                if (ActivityUtils.isActivityGone(MergeMsgChatRecordActivity.this)) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshComplete();
                    return;
                }
                // A null response or one that is not ok is treated like onError: the spinner stops
                // and a toast is shown.
                if (response == null || !response.isOk()) {
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setRefreshComplete();
                    ToastUtils2.show(MergeMsgChatRecordActivity.this, getString(R.string.toast_69));
                    return;
                }

                refreshLayout.setRefreshing(false);
                refreshLayout.setRefreshComplete();
                // Disabled after the first success, so later pulls cannot reload the records.
                refreshLayout.setEnabled(false);

                adapter = new MergeChatRecordAdapter(MergeMsgChatRecordActivity.this, response.records);
                listView.setAdapter(adapter);
            }

            @Override
            public void doInBackground(String identity) throws AbsException {
                MergeMsgRequest request = new MergeMsgRequest();
                request.mergeId = mergeId;
                response = new MergeMsgResponse();
                NetRequestSender.send(request, response);
            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(title);
        titleBar.getTopRightBtn().setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.merge_msg_chat_record_activity);
        initViews();
        setupPullRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the task id stored by the last loadData.
        BackgroundTask.getInstance().getTaskManager().cancelTask(requestId, true);
        VoicePlayer.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The player is also torn down on pause, so playback stops whenever the screen leaves the
        // foreground.
        VoicePlayer.onDestroy();
    }
}
