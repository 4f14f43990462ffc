/*
 * Shows a group or enterprise invite QR code with share and save actions, and acts as the
 * InviteView through which QRCodePresenter reports results. onCreate reads the invite flag, binds
 * the views and then starts the presenter, which calls back through showStatus, showMessage,
 * showTitle, showQrCode and showInviteInfo. Switching between the timed and the permanent radio
 * shows a loading dialog and asks the presenter for invite type 0 or 1; showProgress later
 * dismisses the dialog. validType, from showStatus, decides whether the permanent option and the
 * enterprise description appear. Share and save first rewrite the description and then call the
 * presenter 100 ms later.
 */
package com.dornemex.eas.eclite.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.ui.invites.presenter.InvitesPresenter;
import com.dornemex.eas.eclite.ui.invites.presenter.QRCodePresenter;
import com.dornemex.eas.eclite.ui.invites.view.InviteView;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.dialog.DialogUtils;

public class GroupQRCodeActivity extends SwipeBackActivity implements View.OnClickListener, InviteView {

    private ImageView qrCodePreview;// 二维码预览图片

    private TextView usernameView;// 用户名

    private ImageView portraitView;// 用户头像

    private DialogBottom bottomDialog = null;

    /**
     * Read from the intent in onCreate before initViews, which depends on it.
     */
    private boolean isFromInviteQrcode = false;

    LinearLayout rootLayout;// 整个根布局
    LinearLayout qrCodeLayout;// 二维码和用户信息布局
    LinearLayout saveLayout;// 分享和保存布局

    /**
     * Set by showMessage. The save click acts only for 3 or 1, so the default -1 does nothing.
     */
    private int shareType = -1;// shareType 小于0 时保存操作无效
    private int inviteType = -1;
    private TextView shareView;
    private TextView saveImageView;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            }
        }

    };

    private TextView extJoinGroupView;

    private LoadingDialogHelper loadingDialog;

    InvitesPresenter presenter;

    /**
     * The view and intent are bound before start, so the presenter has both when it begins its
     * work.
     */
    private void initPresenter() {
        presenter = new QRCodePresenter(this);
        presenter.bindView(this);
        presenter.setIntent(getIntent());
        presenter.start();
    }

    private void initViews() {
        qrCodePreview = (ImageView) findViewById(R.id.im_qrcode_preview);
        usernameView = (TextView) findViewById(R.id.myqr_username_tv);
        portraitView = (ImageView) findViewById(R.id.myqr_portrait_iv);
        invalidTimeRadio = (RadioButton) findViewById(R.id.tv_show_invalid_time);
        timeRadioGroup = (RadioGroup) findViewById(R.id.tv_show_invalid_time_group);
        permanentTimeRadio = (RadioButton) findViewById(R.id.tv_permanent_valid_time);
        rootLayout = (LinearLayout) findViewById(R.id.ll_qrcode_root);
        saveLayout = (LinearLayout) findViewById(R.id.ll_save_view);
        qrCodeLayout = (LinearLayout) findViewById(R.id.ll_qrcode);
        qrTypeView = (TextView) findViewById(R.id.tv_qrcode_type);
        saveImageView = (TextView) findViewById(R.id.tv_qrcode_saveimage);
        shareView = (TextView) findViewById(R.id.tv_qrcode_share);
        operateLayout = (LinearLayout) findViewById(R.id.ll_qrcode_operate);
        // Stays hidden until showQrCode makes it visible.
        operateLayout.setVisibility(View.GONE);
        shareView.setOnClickListener(this);
        saveImageView.setOnClickListener(this);
        extJoinGroupView = (TextView) findViewById(R.id.ext_join_group);
        extJoinGroupView.setOnClickListener(this);
        loadingDialog = LoadingDialogHelper.getInstance();


        shotView = (RadioButton) findViewById(R.id.shot_view);
        enterpriseTitleView = (TextView) findViewById(R.id.enterprise_qrcode_title);
        // For enterprise invites, the timed radio loses its check indicator and works as a text
        // label.
        if (isFromInviteQrcode) {
            invalidTimeRadio.setButtonDrawable(null);
        }
        final String groupId = getIntent().getStringExtra("intent_groupId");
        timeRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // A type change clears hasSaved, so the next save passes 0 to onItemChildClick.
                hasSaved = false;
                // The timed radio requests invite type 0 and the permanent radio requests type 1.
                if (group.getCheckedRadioButtonId() == R.id.tv_show_invalid_time) {
                    loadingDialog.showLoadingMessage(GroupQRCodeActivity.this, ResourceUtils.getString(R.string.switch_network_148902877922140939_text));
                    presenter.onInviteTypeChanged(groupId, 0);

                } else if (group.getCheckedRadioButtonId() == R.id.tv_permanent_valid_time) {
                    loadingDialog.showLoadingMessage(GroupQRCodeActivity.this, ResourceUtils.getString(R.string.switch_network_148902877922140939_text));
                    presenter.onInviteTypeChanged(groupId, 1);
                }
            }
        });

        ChatIdUtils.endsWithSuffix(groupId);
        hideExtJoinGroup();
        UserPrefs.isPersonalSpace();
        // Left blank until showStatus or showTitle fills it.
        invalidTimeRadio.setText("");
    }

    private LinearLayout operateLayout;
    private RadioGroup timeRadioGroup;
    private RadioButton invalidTimeRadio;
    private RadioButton permanentTimeRadio;
    private RadioButton shotView;
    private TextView enterpriseTitleView;
    private TextView qrTypeView;
    /**
     * Holds -1, 0 or 1, as handled in showStatus. Only 1 shows the permanent option and the
     * description.
     */
    private int validType = 0;

    /**
     * Applies only when validType is 1. It hides both radios and shows shotView, with the
     * description formatted from the checked radio's text. showProgress restores those views.
     */
    private void refreshEnterpriseDescription() {
        if (validType == 1) {
            permanentTimeRadio.setVisibility(View.GONE);
            invalidTimeRadio.setVisibility(View.GONE);
            shotView.setText(ResourceUtils.getFormattedString(R.string.enterprise_qrcode_description1, invalidTimeRadio.isChecked() ? invalidTimeRadio.getText() : permanentTimeRadio.getText()));
            shotView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(isFromInviteQrcode ? getResources().getString(R.string.enterprise_invite_qrcode_title) : getResources().getString(R.string.chat_setting_qrcode));
        titleBar.setRightBtnIcon(R.drawable.nav_btn_sweep_normal);
        titleBar.setRightBtnStatus(View.VISIBLE);
        // The right title button opens the scanner screen.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GroupQRCodeActivity.this, CameraFetureBizActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Stores validType before switching on it. -1 removes the radio indicator and centers the
     * text. 1 reveals the enterprise title and the permanent option. 0 changes nothing. The status
     * text is always applied.
     */
    @Override
    public void showStatus(String statusText, int validType) {
        this.validType = validType;
        switch (validType) {
            case -1:
                invalidTimeRadio.setButtonDrawable(null);
                invalidTimeRadio.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                break;
            case 0:
                break;
            case 1:
                enterpriseTitleView.setVisibility(View.VISIBLE);
                permanentTimeRadio.setVisibility(View.VISIBLE);
                break;
        }
        invalidTimeRadio.setText(statusText);
    }

    /**
     * Sets the save button label together with the shareType that decides what the save click
     * does.
     */
    @Override
    public void showMessage(String s, int shareType) {
        saveImageView.setText(s);
        this.shareType = shareType;
    }

    public void hideExtJoinGroup() {
        extJoinGroupView.setVisibility(View.GONE);
        findViewById(R.id.invite_outter_friend_tip).setVisibility(View.GONE);
    }

    /**
     * Dismisses the loading dialog shown by a type switch. It also undoes the hiding done by
     * refreshEnterpriseDescription.
     */
    @Override
    public void showProgress(int i) {
        if (loadingDialog.isShowing()) {
            loadingDialog.dismissLoading();
        }
        qrCodePreview.setVisibility(View.VISIBLE);
        permanentTimeRadio.setVisibility(validType == 1 ? View.VISIBLE : View.GONE);
        invalidTimeRadio.setVisibility(View.VISIBLE);
        shotView.setVisibility(View.GONE);
    }

    @Override
    public void showErrorCode(int code) {
        inviteType = code;
    }

    /**
     * Keywords from splitInviteCodes are colored with theme_fc18. A null keyword array leaves the
     * title plain.
     */
    @Override
    public void showTitle(String title) {
        permanentTimeRadio.setVisibility(validType == 1 ? View.VISIBLE : View.GONE);
        String[] keywords = presenter.splitInviteCodes(title);
        CharSequence charSequence = title;
        if (keywords != null) {
            charSequence = ImageCaptureUtil.highlightKeywords(getResources().getColor(R.color.theme_fc18), title, keywords);
        }
        invalidTimeRadio.setText(charSequence);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ext_join_group: {
                DialogUtils.showConfirmDialog(this, null, getResources().getString(R.string.group_qrcode_tip_content), getString(R.string.ext_540), null, true, false);

                break;
            }
            case R.id.tv_qrcode_share: {
                refreshEnterpriseDescription();
                // The presenter runs 100 ms after refreshEnterpriseDescription has changed the
                // views.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Passes 1 when the timed radio is unchecked, meaning permanent, and 0
                        // when it is checked.
                        presenter.onItemClick(saveLayout, !invalidTimeRadio.isChecked() ? 1 : 0);
                    }
                }, 100);
                break;
            }
            case R.id.tv_qrcode_saveimage: {
                refreshEnterpriseDescription();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // shareType 3 passes whether a save already happened, so the first save
                        // sends 0 and later saves send 1. shareType 1 calls onItemLongClick.
                        // hasSaved becomes true whatever the shareType was.
                        if (shareType == 3) {
                            presenter.onItemChildClick(saveLayout, hasSaved ? 1 : 0);
                        } else if (shareType == 1) {
                            presenter.onItemLongClick(saveLayout, isFromInviteQrcode ? 0 : 0);
                        }
                        hasSaved = true;
                    }
                }, 100);
                break;
            }
        }
    }

    private boolean hasSaved = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_qrcode);
        isFromInviteQrcode = getIntent().getBooleanExtra("intent_is_from_invite_qrcode", false);
        initActionBar(this);
        initViews();
        initPresenter();
    }

    /**
     * A null bitmap shows a placeholder background. The operate bar is shown in both cases.
     */
    @Override
    public void showQrCode(Bitmap bitmap) {
        if (bitmap != null) {
            qrCodePreview.setImageBitmap(bitmap);
        } else {
            qrCodePreview.setBackgroundResource(R.drawable.common_img_place_pic);
        }
        operateLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showInviteInfo(String photoUrl, String userName, String qrText) {
        ImageLoaderUtils.displayPeopleImage(this, photoUrl, portraitView);
        usernameView.setText(userName);
        // An empty or null qrText keeps the layout's existing type text.
        if (!StringUtils2.isEmptyOrNull(qrText)) {
            qrTypeView.setText(qrText);
        }
    }
}
