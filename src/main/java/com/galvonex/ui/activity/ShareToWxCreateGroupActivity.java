/*
 * Screen where the user names a new chat for sharing to WeChat, creates it on the server and then
 * hands the resulting share link to the share utility. onCreate reads a group id from the intent
 * and the invitee list from ObjectHolder2, loads that group from Cache on a background task to
 * show its avatar, and registers a broadcast receiver. A non-blank name enables the complete
 * button, and a click creates either a single chat or a multi-person group depending on the cached
 * group and the invitees. A successful create calls fetchGroupDetail, which requests share info
 * and passes it to shareGroupToWx. A later invite-joined broadcast opens the chat for
 * createdGroupId and closes this screen. onDestroy cancels the load task, unregisters the receiver
 * and dismisses both dialogs.
 */
package com.galvonex.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BitmapUtil;
import com.melvenix.android.util.ObjectHolder2;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.QrcodeShareInfoRequest;
import com.dornemex.eas.eclite.message.ShareInfoResponse;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.CreateGroupRequest;
import com.galvonex.utils.dialog.DialogUtils;

import java.util.ArrayList;
import java.util.List;

/*
 *     分享至微信选人，微信好友选择人后创建群组
 */
public class ShareToWxCreateGroupActivity extends SwipeBackActivity {
    /**
     * Read from the "wx_share_group_id" extra; it is the Cache key in loadGroupInfo and the first
     * parameter of the multi-group create request.
     */
    private String groupId; // 微信好友中已经存在的群
    /**
     * Set from Cache on the background thread; it stays null if groupId is empty or not cached,
     * and then the complete button does nothing.
     */
    private Group group;
    private ImageView groupIcon;
    private Button completeButton;
    private EditText editText;
    /**
     * Extra member ids taken from ObjectHolder2 and possibly null; together with the cached
     * group's participants, their count decides between a single chat and a group.
     */
    private List<String> inviteeIds;
    /**
     * Trimmed text of the name field, refreshed on every edit; null until the user types.
     */
    private String groupName;
    /**
     * Set only on the multi-group success path; the invite receiver ignores broadcasts while it is
     * empty.
     */
    private String createdGroupId;
    private V9LoadingDialog createDialog; // 创建群组loading
    private V9LoadingDialog loadingDialog; // 加载群组loading
    /**
     * Id returned by BackgroundTask for the cache load; -1 until loadGroupInfo runs, and used to
     * cancel that load in onDestroy.
     */
    private int taskId = -1;
    private SharedUtil sharedUtil = null;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.ext_231);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_share_wx_create_group);
        // 状态栏着色
        initStatusBar(this);

        // Must run before initView, because initView calls loadGroupInfo with the groupId field
        // set here.
        readIntentExtras(); // 读取意图附带参数数据
        initView();
        // Paired with the unregisterReceiver call in onDestroy.
        registerInviteReceiver();
    }

    /**
     * 获取群的分享信息并分享到微信
     */
    private void fetchGroupDetail(Group group) {
        // A null group or a blank id skips the request, so nothing is shared.
        if (group != null && !StringUtils2.isBlank(group.groupId)) {
            QrcodeShareInfoRequest request = new QrcodeShareInfoRequest();
            request.groupId = group.groupId;
            request.extId = Me.get().getExtId();
            // Only a successful response leads to a share; a failed one is dropped without any
            // message to the user.
            NetClient.sendRequest(this, request, new ShareInfoResponse(), new NetCallback<NetResponse>() {
                @Override
                public void handleResponse(NetResponse response) {
                    if (response.isSuccess()) {
                        ShareInfoResponse infoResponse = (ShareInfoResponse) response;
                        // 调用微信分享接口
                        shareGroupToWx(infoResponse);
                    }
                }
            });
        }
    }

    /**
     * Null-tolerant so that onDestroy can pass dialogs that were never created.
     */
    private void dismissDialog(V9LoadingDialog dialog) {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 微信好友群聊的分享
     */
    private void shareGroupToWx(ShareInfoResponse infoResponse) {
        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(this);
        }
        // Builds a webpage share, not aimed at the friend circle, from the url, title and
        // description the server returned.
        ShareData sd = new ShareData();
        sd.shareTarget = 2;
        sd.isShareToFriendCircle = false;
        sd.shareType = ShareData.SHARE_TYPE_WEBPAGE;
        sd.shareUrl = infoResponse.url;
        sd.shareContent = infoResponse.weixinDesc;
        sd.shareTitle = infoResponse.weixinTitle;
        // The app icon is decoded on every share and turned into PNG bytes for the thumbnail; if
        // decoding returns null, the share is sent without a thumbnail.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        if (bitmap != null) {
            sd.thumbData = BitmapUtil.toPngBytes(bitmap, true);
        }
        sharedUtil.shareByTarget(sd, getString(R.string.ext_233));
    }


    /**
     * 读取意图参数
     */
    private void readIntentExtras() {
        groupId = getIntent().getStringExtra("wx_share_group_id");
        // 读取待邀请人员list
        inviteeIds = (List<String>) ObjectHolder2.getInstance().getObject();
        ObjectHolder2.getInstance().clear();
    }

    /**
     * 注册广播，主要接收邀请好友加入群成功的事件
     */
    private void registerInviteReceiver() {
        IntentFilter filter = new IntentFilter();
        // The action string must match the one the sender broadcasts exactly.
        filter.addAction("com.galvonex.share.invitejoingroup");
        registerReceiver(inviteReceiver, filter);
    }

    /**
     * Acts only after a multi-person group was created, because only that path sets
     * createdGroupId; single chats never trigger the jump to the chat.
     */
    private BroadcastReceiver inviteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if (intent == null) return;
                if (TextUtils.isEmpty(createdGroupId)) return;
                // 跳转聊天
                ActivityIntentTools.openChatAtMessage(ShareToWxCreateGroupActivity.this,
                        createdGroupId, null, null);
                // Sent through the application context before finishing, so any component
                // registered for this action receives it as well.
                MelvenixApplication.getContext().sendBroadcast(new Intent("please_finish_yourself"));
                ShareToWxCreateGroupActivity.this.finish();
            }
        }
    };

    /**
     * 创建多人群聊
     */
    private void createMultiGroup() {
        // Kept in createDialog so that the success path, the error path and onDestroy can all
        // dismiss it.
        createDialog = DialogUtils.createLoadingDialog(this, getString(R.string.ext_230));
        createDialog.show(); // 显示加载动画
        CreateGroupRequest request = new CreateGroupRequest(new Response.ResponseCallback<CreateGroupRequest.CreateGroupResult>() {
            @Override
            protected boolean isCanceled() {
                // Ties cancellation of the callback to this activity finishing.
                return ShareToWxCreateGroupActivity.this.isFinishing();
            }

            @Override
            protected void onSuccess(CreateGroupRequest.CreateGroupResult createGroupResult) {
                handleCreateResult(createGroupResult);
            }

            @Override
            protected void onError(NetworkException exception) {
                dismissDialog(createDialog); // 隐藏加载动画
                ToastUtils2.showMessage(ShareToWxCreateGroupActivity.this, exception.getErrorMessage());
            }

            /**
             * 处理创建成功的返回结果
             */
            protected void handleCreateResult(CreateGroupRequest.CreateGroupResult result) {
                // A null result, or one without a group, leaves createdGroupId unset and shares
                // nothing, but the dialog below is still dismissed.
                if (result != null && result.group != null) {
                    createdGroupId = result.group.groupId;
                    // 获取分享信息并分享到微信
                    fetchGroupDetail(result.group);
                }
                // Dismissed as soon as the share-info request is sent, not when it returns.
                dismissDialog(createDialog); // 隐藏加载动画
            }
        });
        // The current user's extId comes first, then the invitees; for example, invitees [a, b]
        // give [me, a, b], and null invitees give just [me].
        List<String> selectedPersons = new ArrayList<String>();
        selectedPersons.add(Me.get().getExtId());
        if (inviteeIds != null) {
            selectedPersons.addAll(inviteeIds);
        }
        boolean isShare = true;
        String source = null;
        // Sends the existing groupId, the typed name, the member list, isShare true and a null
        // source.
        request.setParams(groupId, groupName, selectedPersons, isShare, source);
        NetworkManager.getInstance().enqueue(request);
    }


    /**
     * 创建单个好友之间的对话
     */
    private void createSingleGroup() {
        // Reuses the createDialog field, so only one create dialog is tracked at a time.
        createDialog = DialogUtils.createLoadingDialog(this, getString(R.string.ext_230));
        createDialog.show(); // 显示加载动画
        com.galvonex.request.CreateSingleGroupRequest request =
                new com.galvonex.request.CreateSingleGroupRequest(new Response.ResponseCallback<Group>() {

                    @Override
                    protected boolean isCanceled() {
                        return ShareToWxCreateGroupActivity.this.isFinishing();
                    }

                    @Override
                    protected void onSuccess(Group result) {
                        // Unlike the multi-group path, this never records createdGroupId, so the
                        // invite receiver stays inactive for single chats.
                        handleSingleGroupResult(result);
                    }

                    /**
                     * 处理创建结果
                     */
                    protected void handleSingleGroupResult(Group result) {
                        // A null group closes the dialog and stops without telling the user.
                        if (result == null) {
                            dismissDialog(createDialog); // 隐藏加载动画
                            return;
                        }
                        // 获取分享信息并分享到微信
                        fetchGroupDetail(result);
                        dismissDialog(createDialog); // 隐藏加载动画
                    }

                    @Override
                    protected void onError(NetworkException exception) {
                        // Concatenating with "" turns a null error message into the text "null"
                        // instead of passing null.
                        ToastUtils2.showMessage(ShareToWxCreateGroupActivity.this,
                                "" + exception.getErrorMessage());
                        dismissDialog(createDialog);
                    }
                });

        // Only the name is sent; groupId and the invitee list are not part of this request.
        request.setParam(groupName);
        NetworkManager.getInstance().enqueue(request);
    }

    private void initView() {
        editText = (EditText) findViewById(R.id.input_group);
        groupIcon = (ImageView) findViewById(R.id.group_icon);
        completeButton = (Button) findViewById(R.id.btn_complete);

        // For example, typing "  " trims to "" and disables the button, while " Team " stores
        // "Team" and enables it.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                groupName = s.toString();
                groupName = groupName.trim();
                if (TextUtils.isEmpty(groupName)) {
                    completeButton.setEnabled(false);
                } else {
                    completeButton.setEnabled(true);
                }
            }
        });

        // Also registered here: loadGroupInfo(groupId) runs at the end of initView, so the button
        // only has an effect once that background load has filled in group.
        completeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is logged on every click, even when group is still null and nothing is
                // created.
                AnalyticsUtils.traceEvent("session_wechat_newgroup");
                if (group != null && group.paticipantIds != null) {
                    // 当只有一个好友的时候才新建单聊，其他情况都新建群组
                    if (group.paticipantIds.size() <= 1 &&
                            (inviteeIds == null || inviteeIds.size() <= 0)) {
                        // For example, a cached group with one participant and no invitees gives a
                        // single chat; the same group with one invitee, or a group with three
                        // participants, gives a multi-person group.
                        createSingleGroup();
                    } else {
                        createMultiGroup();
                    }
                }
            }
        });

        // 加载微信中的群组信息
        loadGroupInfo(groupId);
    }

    /**
     * 加载群组相关的信息
     */
    private void loadGroupInfo(final String groupId) {
        // The dialog stays up until the background load ends, whether it succeeds or fails.
        loadingDialog = DialogUtils.createLoadingDialog(this, getString(R.string.ext_232));
        loadingDialog.show();
        // Passes null params; run ignores them and reads the groupId captured from the method
        // argument.
        taskId = BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<String>() {
            @Override
            public void run(String params) throws AbsException {
                loadGroupFromCache(params);
            }

            /**
             * 从缓存中加载群数据
             */
            public void loadGroupFromCache(String params) throws AbsException {
                if (!TextUtils.isEmpty(groupId)) {
                    // Assigned on the background thread; onGroupLoaded reads it afterwards to set
                    // the avatar.
                    group = Cache.loadGroup(groupId);
                }
            }

            @Override
            public void onSuccess(String result) {
                onGroupLoaded(result);
            }

            /**
             * 加载完群头像等相关信息
             */
            public void onGroupLoaded(String result) {
                // With no header URL, the icon keeps whatever image the layout gives it.
                if (group != null && !TextUtils.isEmpty(group.headerUrl)) {
                    ImageLoaderUtils.displayImageWithDefault(
                            ShareToWxCreateGroupActivity.this,
                            group.headerUrl, groupIcon, R.drawable.common_img_people);
                }
                dismissDialog(loadingDialog);
            }

            @Override
            public void onError(String params, AbsException e) {
                onGroupLoadError(params, e);
            }

            /**
             * 加载群失败的相关错误
             */
            public void onGroupLoadError(String result, AbsException e) {
                // A failed load only closes the dialog; group stays null, so the complete button
                // does nothing.
                dismissDialog(loadingDialog);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 如果页面退出，停止加载群的数据
        BackgroundTask.getInstance().getTaskManager().cancelTask(taskId, true);
        unregisterReceiver(inviteReceiver);
        dismissDialog(createDialog);
        dismissDialog(loadingDialog);
    }
}
