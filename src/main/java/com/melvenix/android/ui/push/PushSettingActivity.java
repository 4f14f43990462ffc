/*
 * Push settings screen that shows device and client details, lets the user pick a push channel and
 * opens a feedback chat carrying those details. onCreate binds the views, fills the labels and
 * starts an asynchronous request for the public account list; clicks on the channel row and the
 * feedback text are routed through onClick. The chooser saves the picked channel key, refreshes
 * the labels and calls PushRegistrar.registerPush again. Feedback looks up the account with id
 * "XT-10000", builds device text from the labels on screen, stores it in shareObject and starts
 * ChatActivity, then finishes this screen.
 */
package com.melvenix.android.ui.push;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.DeviceModelUtils;
import com.melvenix.android.util.ListUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListRequest;
import com.dornemex.eas.eclite.message.publicaccount.PublicAccountListResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.galvonex.im.chat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PushSettingActivity extends SwipeBackActivity implements View.OnClickListener {
    private RelativeLayout layoutPushDesign;
    private TextView tvPushSelect;
    private TextView tvDeviceModel;
    private TextView tvAndroidVersion;
    private TextView tvNetworkModel;
    private TextView tvClientVersion;
    private TextView tvUserId;
    private TextView tvPushBelowDesign;
    private TextView tvChannelId;
    private TextView tvPushFeedback;
    private TextView tvNetworkStatus;

    /**
     * Stays empty until the account list response arrives, and stays empty if that request fails.
     */
    private List<PublicAccount> publicAccounts;

    private void setupListeners() {
        layoutPushDesign.setOnClickListener(this);
        tvPushFeedback.setOnClickListener(this);
    }

    /**
     * 打开反馈聊天界面
     */
    private void openFeedback(PublicAccount account) {
        // The list is reused between opens and cleared first, so each chat receives exactly one
        // device-info string.
        if (shareObject != null) {
            shareObject.clear();
        } else {
            shareObject = new ArrayList<Object>();
        }
        shareObject.add(buildDeviceInfo());
        // A user who is not a member of the account gets the public account chat, with header and
        // title extras; a member gets a plain chat addressed by the account's public id.
        if (!account.isInMember(Me.get().id)) {
            openPublicAccountChat(account);
        } else {
            openUserChat(account.getPublicId());
        }
    }

    private void showDeviceInfo() {
        // Each label is a resource prefix followed by the live value.
        tvDeviceModel.setText(ResourceUtils.getString(R.string.push_setting_tv_device_model_text) + DeviceModelUtils.getDeviceModel());
        tvAndroidVersion.setText(ResourceUtils.getString(R.string.android_version) + CommonUtil.getDeviceInfo());
        tvClientVersion.setText(ResourceUtils.getString(R.string.push_setting_tv_client_version_text) + ResourceUtils.NetworkUtils.getVersionName());
        tvNetworkModel.setText(ResourceUtils.getString(R.string.push_setting_tv_network_model_text) + CommonUtil.getNetworkType(this));
        // Reads tvPushSelect, so it must run after that label is filled, as initViews does.
        tvPushBelowDesign.setText(ResourceUtils.getString(R.string.push_setting_tv_pushdesign_text) + tvPushSelect.getText().toString());
        // The line labelled "userId" shows the stored push device token.
        tvUserId.setText("userId:" + PushRegistrar.getDeviceToken());
    }

    private void showPushChooser() {
        String title = ResourceUtils.getString(R.string.use_default_push) +
                String.format(Locale.US, "(%s)", ResourceUtils.getString(R.string.open_yzj_push));
        String miPush = ResourceUtils.getString(R.string.open_mi_push);
        String huaweiPush = ResourceUtils.getString(R.string.open_huawei_push);
        ResourceUtils.getString(R.string.open_oppo_push);
        ResourceUtils.getString(R.string.open_vivo_push);
        String galvonexPush = ResourceUtils.getString(R.string.open_yzj_push);


        // labels and options must stay in the same order, because the dialog's index into labels
        // is used to look up options.
        final List<String> labels = new ArrayList<>();
        final List<PushOption> options = new ArrayList<>();
        // The default option's key is the empty string, which matches an empty stored push type.
        options.add(new PushOption("", title, ResourceUtils.getString(R.string.change_2_def_push)));
        options.add(new PushOption(PushRegistrar.XIAOMI, miPush, ResourceUtils.getString(R.string.change_2_mi_push)));
        options.add(new PushOption(PushRegistrar.HUAWEI, huaweiPush, ResourceUtils.getString(R.string.change_2_huawei_push)));
        options.add(new PushOption(PushRegistrar.GALVONEX, galvonexPush, ResourceUtils.getString(R.string.change_2_yzj_push)));
        labels.add(title);
        labels.add(miPush);
        labels.add(huaweiPush);
        labels.add(galvonexPush);

        final String currentChannel = PushRegistrar.getPushType();
        // Preselects the option whose key equals the stored type; for example, a stored
        // PushRegistrar.HUAWEI gives index 2. A type that matches none of the four keys falls back
        // to index 0, the default.
        int index = ListUtils.indexOf(options, new ListUtils.Predicate<PushOption>() {
            @Override
            public boolean test(PushOption option) {
                return TextUtils.equals(option.channelKey, currentChannel);
            }
        });
        if (index == -1) {
            index = 0;
        }
        final int checkedItem = index;

        new AlertDialog.Builder(PushSettingActivity.this).
                setTitle(ResourceUtils.getString(R.string.push_program)).
                setSingleChoiceItems(labels.toArray(new String[0]),
                        checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PushOption option = options.get(which);
                                // The type is saved before it is read back, so the label shows the
                                // new choice, and registerPush runs only after the save.
                                PushRegistrar.savePushType(option.channelKey);
                                ToastUtils2.show(PushSettingActivity.this, option.switchHint);

                                String pushType = PushRegistrar.getPushType();
                                // The label shows "默认" for an empty type and otherwise the raw
                                // channel key, followed by the push suffix string.
                                tvPushSelect.setText(TextUtils.isEmpty(pushType) ? "默认" : pushType);
                                tvPushSelect.append(getString(R.string.push));

                                // Rebuilt so that buildDeviceInfo, which reads this text, reports
                                // the new channel.
                                tvPushBelowDesign.setText(ResourceUtils.getString(R.string.push_setting_tv_pushdesign_text) + tvPushSelect.getText().toString());
                                PushRegistrar.registerPush(PushSettingActivity.this);
                                dialog.dismiss();
                            }
                        }).
                setNegativeButton(ResourceUtils.getString(R.string.ext_580),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).
                create().
                show();
    }

    private void onFeedbackClick() {
        // Only the account with id "XT-10000" (case-insensitive) is used. The list fills when the
        // account list requested in initViews arrives, so a tap before that opens nothing; the
        // analytics event is still sent.
        for (PublicAccount publicAccount : publicAccounts) {
            if (publicAccount.getPublicId().equalsIgnoreCase("XT-10000")) {
                openFeedback(publicAccount);
                break;
            }
        }
        AnalyticsUtils.trackEvent("feedback_open");
    }

    /**
     * Joins seven label texts, one per line, in fixed order; tvChannelId is never set in this
     * class, so it contributes whatever text the view already holds.
     */
    private String buildDeviceInfo() {
        return tvDeviceModel.getText().toString() + "\n" +
                tvAndroidVersion.getText().toString() + "\n" +
                tvClientVersion.getText().toString() + "\n" +
                tvPushBelowDesign.getText().toString() + "\n" +
                tvNetworkModel.getText().toString() + "\n" +
                tvUserId.getText().toString() + "\n" +
                tvChannelId.getText().toString();
    }

    /**
     * 打开公共号聊天界面
     */
    private void openPublicAccountChat(PublicAccount account) {
        Intent intent = new Intent();
        intent.setClass(PushSettingActivity.this, ChatActivity.class);
        // This screen finishes as soon as the chat starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("header", account);
        intent.putExtra("title", account.getName());
        intent.putExtra("userId", account.getPublicId());
        intent.putExtra("shareObject", shareObject);
        startActivityForResult(intent, 1);
        finish();
    }

    private void initViews() {
        layoutPushDesign = (RelativeLayout) findViewById(R.id.layout_pushdesign);
        tvPushSelect = (TextView) findViewById(R.id.tv_pushselect);
        tvDeviceModel = (TextView) findViewById(R.id.tv_device_model);
        tvAndroidVersion = (TextView) findViewById(R.id.tv_android_version);
        tvNetworkModel = (TextView) findViewById(R.id.tv_network_model);
        tvClientVersion = (TextView) findViewById(R.id.tv_client_version);
        tvUserId = (TextView) findViewById(R.id.tv_userid);
        tvPushBelowDesign = (TextView) findViewById(R.id.tv_push_belowdesign);
        tvChannelId = (TextView) findViewById(R.id.tv_channelId);
        tvPushFeedback = (TextView) findViewById(R.id.tv_push_feedback);
        tvNetworkStatus = (TextView) findViewById(R.id.tv_network_status);

        // Same label rule as in the chooser: "默认" for an empty type, otherwise the key, then the
        // push suffix.
        String pushType = PushRegistrar.getPushType();
        tvPushSelect.setText(TextUtils.isEmpty(pushType) ? "默认" : pushType);
        tvPushSelect.append(getString(R.string.push));

        showDeviceInfo();

        publicAccounts = new ArrayList<>();
        // Only an OK response adds accounts to the list; a failed one leaves it empty, and then
        // feedback taps find nothing.
        NetClient.execute(new PublicAccountListRequest(), new PublicAccountListResponse(), new NetCallback<NetResponse>() {
            @Override
            public void handleResult(NetResponse response) {
                if (response.isOk()) {
                    publicAccounts.addAll(((PublicAccountListResponse) response).publicAccounts);
                }
            }
        });
    }

    private void openUserChat(String userId) {
        Intent intent = new Intent();
        intent.setClass(this, ChatActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("userId", userId);
        intent.putExtra("shareObject", shareObject);
        startActivityForResult(intent, 1);
        finish();
    }

    /**
     * Created on the first feedback open and sent to the chat under the "shareObject" extra.
     */
    private ArrayList<Object> shareObject;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(ResourceUtils.getString(R.string.about_findbugs_tv_pushsetting_text));
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.layout_pushdesign:
                showPushChooser();
                break;
            case R.id.tv_push_feedback:
                // Falls through into default, which only breaks, so the effect is the same as a
                // break.
                onFeedbackClick();
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting);
        initActionBar(this);
        initViews();
        setupListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * channelKey is the value saved and matched against the stored type, and switchHint is the
     * toast text after switching; the dialog shows the separate labels list.
     */
    static class PushOption {
        String channelKey;
        String title;
        String switchHint;

        public PushOption(String channelKey, String title, String switchHint) {
            this.channelKey = channelKey;
            this.title = title;
            this.switchHint = switchHint;
        }
    }
}
