package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.event.MsgUnreadChangedEvent;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.BackgroundTask.NetworkTaskCallback;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.V9LoadingDialog;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.MsgUnreadCacheItem;
import com.dornemex.eas.eclite.commons.adapter.CommonListAdapter;
import com.dornemex.eas.eclite.message.UnreadNotifyRequest;
import com.dornemex.eas.eclite.message.UnreadNotifyResponse;
import com.dornemex.eas.eclite.message.MsgUnreadUsersRequest;
import com.dornemex.eas.eclite.message.MsgUnreadUsersResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.utils.dialog.DialogUtils;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.util.List;

public class MsgUnreadUsersActivity extends SwipeBackActivity implements
        View.OnClickListener {
    private Activity activity = this;
    public int readStatus = 1;

    private List<PersonDetail> unreadUsers = null;
    private List<PersonDetail> readUsers = null;

    private GridViewWithHeaderAndFooter userGridView;
    private UnreadUserAdapter userAdapter;

    private View unreadTab;
    private View readTab;
    private TextView unreadTabText;
    private TextView readTabText;
    private View unreadTabLine;
    private View readTabLine;

    private TextView sendSmsButton;
    private TextView callButton;

    private String groupId;
    private String msgId;
    private Group group;
    private final int notifySmsType = 1;
    private final int notifyVoiceType = 2;
    private boolean hasUserChanged = false;
    private boolean contentEmpty = false;

    private LinearLayout deptEditLayout;
    private View dividingLine;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        getTitleBar().setRightBtnStatus(4);
        getTitleBar().setTopTitle(getString(R.string.message_recipient));
        getTitleBar().setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.hold,
                R.anim.activity_out_to_right);
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void onClick(View v) {
        String content = "";
        switch (v.getId()) {
            case R.id.tv_sendmsg_unread:
                sendNotify(notifySmsType);
                content = "短信";
                break;
            case R.id.tv_call_unread:
                sendNotify(notifyVoiceType);
                content = "电话";
                break;
            default:
                return;
        }
        AnalyticsUtils.traceEvent("unreadMessage_sendUnreadUsers", content);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_unread_users);
        initActionBar(this);
        unreadUsers = (List<PersonDetail>) getIntent().getSerializableExtra(
                "unreadusers");
        readUsers = (List<PersonDetail>) getIntent().getSerializableExtra(
                "readusers");
        groupId = getIntent().getStringExtra("groupId");
        msgId = getIntent().getStringExtra("msgId");
        // 过滤内容为空的消息后，此值为true
        contentEmpty = getIntent().getBooleanExtra("isContentEmpty", false);

        if (!StringUtils2.isEmpty(groupId)) {
            if (loadingDialog == null) {
                loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.get_recipient_data));
            }
            loadingDialog.show();
            requestId = BackgroundTask.runInBackground(groupId, new NetworkTaskCallback<String>() {

                @Override
                public void run(String taskInput) throws AbsException {
                    loadGroup(taskInput);
                }

                @Override
                public void onFail(String taskInput, AbsException exception) {
                    dismissLoadingOnError(taskInput, exception);
                }

                @Override
                public void onSuccess(String taskInput) {
                    handleSuccess(taskInput);
                }

                private void dismissLoadingOnError(String taskInput, AbsException exception) {
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                        loadingDialog = null;
                    }
                    ToastUtils2.showToast(activity, exception.getMessage());
                    finish();
                }

                public void handleSuccess(String taskInput) {
                    if (unreadUsers == null && readUsers == null) {// both are null, then load users
                        loadUnreadUsers();
                    } else {
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                            loadingDialog = null;
                        }
                    }
                    initViews();
                }


                private void loadGroup(String taskInput) throws AbsException {
                    group = Cache.loadGroup(taskInput);
                }
            });
        }
    }

    private V9LoadingDialog loadingDialog = null;
    private int requestId = -1;

    private void loadUnreadUsers() {
        final MsgUnreadUsersResponse result = new MsgUnreadUsersResponse();
        MsgUnreadUsersRequest unreadUserRequest = new MsgUnreadUsersRequest();
        unreadUserRequest.setGroupId(groupId);
        unreadUserRequest.setMsgId(msgId);

        NetClient.execute(unreadUserRequest, result, new NetCallback<NetResponse>() {

            @Override
            public void handleResult(NetResponse response) {
                if (isDestroyed()) {
                    return;
                }

                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }

                if (response.isOk()) {
                    MsgUnreadUsersResponse unreadusertemp = (MsgUnreadUsersResponse) response;
                    unreadUsers = unreadusertemp.getUnreadUsers();
                    readUsers = unreadusertemp.getReadUsers();

                    if (!unreadusertemp.canSmsNotify) {
                        sendSmsButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        sendSmsButton.setEnabled(false);
                        sendSmsButton.setClickable(false);
                        sendSmsButton.setFocusable(false);
                    }
                    if (!unreadusertemp.canVoiceNotify) {
                        callButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        callButton.setEnabled(false);
                        callButton.setClickable(false);
                        callButton.setFocusable(false);
                    }

                    int unreadCount = 0;
                    if (unreadusertemp.getUnreadCount() > 0) {
                        unreadCount = unreadusertemp.getUnreadCount();
                    } else {
                        unreadCount = 0;
                    }
                    MsgUnreadCacheItem.handleNewMsgUnreadData(groupId, msgId,
                            unreadCount);

                    AnalyticsUtils.onEvent("msg_unread_tip_click");
                    switchTab(0);
                    userAdapter.setDataList(unreadUsers);
                    refreshUserList(1);
                } else {
                    DialogUtils.showConfirmDialog(activity,
                            getString(R.string.warm_tips_im),
                            response.getError(),
                            getString(R.string.i_know_im), null, true, false);
                }
            }
        });

    }

    private void initViews() {
        View headerLayout = LayoutInflater.from(this).inflate(
                R.layout.act_message_unread_user_header, null);
        userGridView = (GridViewWithHeaderAndFooter) findViewById(R.id.user_main_gridview);
        userGridView.addHeaderView(headerLayout);
        unreadTab = findViewById(R.id.message_unread_users_tab_unread);
        readTab = findViewById(R.id.message_unread_users_tab_read);
        unreadTabText = (TextView) findViewById(R.id.message_unread_users_tab_unread_text);
        readTabText = (TextView) findViewById(R.id.message_unread_users_tab_read_text);
        unreadTabLine = findViewById(R.id.message_unread_users_tab_unread_line);
        readTabLine = findViewById(R.id.message_unread_users_tab_read_line);

        sendSmsButton = (TextView) findViewById(R.id.tv_sendmsg_unread);
        callButton = (TextView) findViewById(R.id.tv_call_unread);

        deptEditLayout = (LinearLayout) findViewById(R.id.ll_show_when_dept_edit);
        dividingLine = findViewById(R.id.view_dividing_line);

        sendSmsButton.setOnClickListener(this);
        callButton.setOnClickListener(this);

        switchTab(0);

        userAdapter = new UnreadUserAdapter(this);
        userGridView.setAdapter(userAdapter);

        unreadTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(0);
                readStatus = 1;
                refreshUserList(readStatus);
            }
        });
        readTab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                switchTab(1);
                readStatus = 0;
                refreshUserList(readStatus);
            }
        });

        userAdapter.setDataList(unreadUsers);
        refreshUserList(1);
    }

    private void selectUnreadTab() {
        unreadTabText.setTextColor(getResources().getColor(R.color.fc2));
        readTabText.setTextColor(getResources()
                .getColor(R.color.theme_fc18));
        readTabLine.setVisibility(View.VISIBLE);
        unreadTabLine.setVisibility(View.INVISIBLE);

    }

    private void selectReadTab() {
        readTabText.setTextColor(getResources().getColor(R.color.fc2));
        unreadTabText.setTextColor(getResources()
                .getColor(R.color.theme_fc18));
        readTabLine.setVisibility(View.INVISIBLE);
        unreadTabLine.setVisibility(View.VISIBLE);
    }

    private void finishWithResult() {
        if (hasUserChanged) {
            Intent data = new Intent();
            data.putExtra("hasUnreaderUserChange", true);
            setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Subscribe
    public void onMsgUnreadChanged(MsgUnreadChangedEvent event) {
        if (StringUtils2.isEmpty(groupId) || StringUtils2.isEmpty(msgId)) {
            return;
        }
        final MsgUnreadUsersResponse result = new MsgUnreadUsersResponse();
        MsgUnreadUsersRequest unreadUserRequest = new MsgUnreadUsersRequest();
        unreadUserRequest.setGroupId(groupId);
        unreadUserRequest.setMsgId(msgId);
        NetClient.execute(unreadUserRequest, result, new NetCallback<NetResponse>() {
            @Override
            public void handleResult(NetResponse response) {
                if (isDestroyed()) {
                    return;
                }

                if (response.isSuccess()) {
                    hasUserChanged = true;
                    MsgUnreadUsersResponse unreadusertemp = (MsgUnreadUsersResponse) response;

                    if (!unreadusertemp.canSmsNotify && sendSmsButton != null) {
                        sendSmsButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        sendSmsButton.setEnabled(false);
                        sendSmsButton.setClickable(false);
                        sendSmsButton.setFocusable(false);
                    }
                    if (!unreadusertemp.canVoiceNotify && callButton != null) {
                        callButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        callButton.setEnabled(false);
                        callButton.setClickable(false);
                        callButton.setFocusable(false);
                    }

                    if (unreadusertemp.getUnreadUsers() != null
                            && unreadusertemp.getUnreadUsers().size() > 0) {
                        if (unreadUsers != null) {
                            unreadUsers.clear();
                            unreadUsers.addAll(result.getUnreadUsers());
                        }
                    } else {
                        if (unreadUsers != null) {
                            unreadUsers.clear();
                        }
                    }

                    if (unreadusertemp.getReadUsers() != null
                            && unreadusertemp.getReadUsers().size() > 0) {
                        if (readUsers != null) {
                            readUsers.clear();
                            readUsers.addAll(unreadusertemp.getReadUsers());
                        }
                    } else {
                        if (readUsers != null) {
                            readUsers.clear();
                        }
                    }
                    refreshUserList(readStatus);
                }
            }
        });
    }

    private void refreshUserList(int mType) {

        if (userAdapter == null || isFinishing()) {
            return;
        }

        userAdapter.setDataList(mType == 0 ? readUsers
                : unreadUsers);
    }

    private void switchTab(int index) {
        if (index == 0) {// unread
            selectReadTab();
            // 有未读人员时显示操作栏，群组已加载时隐藏通知按钮和操作栏
            if (this.unreadUsers != null && this.unreadUsers.size() > 0) {
                deptEditLayout.setVisibility(View.VISIBLE);
                if (group == null) {
                    return;
                }
                callButton.setVisibility(View.GONE);
                dividingLine.setVisibility(View.GONE);

                sendSmsButton.setVisibility(View.GONE);
                dividingLine.setVisibility(View.GONE);
                deptEditLayout.setVisibility(View.GONE);
            } else {
                // 未读没有人，不显示按钮
                deptEditLayout.setVisibility(View.GONE);
            }

        }
        else {// read
            selectUnreadTab();
            deptEditLayout.setVisibility(View.GONE);
        }
    }

    private class UnreadUserAdapter extends CommonListAdapter<PersonDetail> {

        public UnreadUserAdapter(Context context) {
            super(context, R.layout.local_apps_grid_item);
        }

        @Override
        protected void bindView(final PersonDetail user, View view, int position) {
            UnreadUserViewHolder holder = (UnreadUserViewHolder) view
                    .getTag();
            if (holder == null) {
                holder = new UnreadUserViewHolder();
                holder.icon = (ImageView) view
                        .findViewById(R.id.ic_app_ico);
                holder.nameText = (TextView) view
                        .findViewById(R.id.ic_app_name);
                holder.itemLayout = (FrameLayout) view
                        .findViewById(R.id.iv_app_layout);
                view.setTag(holder);
            }

            if (user != null) {
                ImageLoaderUtils.displayPeopleImage(MsgUnreadUsersActivity.this, ImageUtils.getAvatarUrl(user.photoUrl), holder.icon);
                holder.nameText.setText(user.name);
                holder.itemLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ActivityIntentTools.gotoPersonInfo(MsgUnreadUsersActivity.this, user);
                    }
                });
            }
        }

        class UnreadUserViewHolder {
            ImageView icon;
            TextView nameText;
            View itemLayout;

        }
    }

    private void sendNotify(final int notifyType) {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "");
        final StringBuilder names = new StringBuilder();
        if (unreadUsers != null && unreadUsers.size() > 0) {
            names.append(unreadUsers.get(0).name);
            if (unreadUsers.size() > 1) {
                names.append(getString(R.string.etc));
                names.append(unreadUsers.size());
                names.append(getString(R.string.person));
            }
        }
        final UnreadNotifyRequest notifyRequest = new UnreadNotifyRequest();
        UnreadNotifyResponse notifyResult = new UnreadNotifyResponse();
        notifyRequest.setMsgId(msgId);
        notifyRequest.setGroupId(groupId);
        notifyRequest.setNotifyType(notifyType == 1 ? "smsNotify" : "voiceNotify");
        NetClient.execute(notifyRequest, notifyResult, new NetCallback<NetResponse>() {

            @Override
            public void handleResult(NetResponse response) {
                if (isDestroyed()) {
                    return;
                }

                LoadingDialogHelper.getInstance().dismissLoading();
                if (response.isOk()) {
                    if (notifyType == 1) {
                        ToastUtils2.showToast(activity, getResources().getString(R.string.chat_text_unread_sms, names.toString()));
                        sendSmsButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        sendSmsButton.setEnabled(false);
                        sendSmsButton.setClickable(false);
                        sendSmsButton.setFocusable(false);
                    } else {
                        ToastUtils2.showToast(activity, getResources().getString(R.string.chat_text_unread_voice, names.toString()));
                        callButton.setTextColor(getResources().getColor(
                                R.color.fc3));
                        callButton.setEnabled(false);
                        callButton.setClickable(false);
                        callButton.setFocusable(false);
                    }
                } else {
                    DialogUtils.showConfirmDialog(activity,
                            getString(R.string.warm_tips_im),
                            response.getError(),
                            getString(R.string.i_know_im), null, true, false);
                }
            }
        });
        AnalyticsUtils.onEvent("msg_unread_sendsms");
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.register(this);
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        LoadingDialogHelper.getInstance().dismissLoading();
        super.onDestroy();
        BackgroundTask.getInstance().getTaskManager().cancelTask(requestId, true);
    }

}
