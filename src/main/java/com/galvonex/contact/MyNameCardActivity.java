/*
 * Displays the user's own name card and sends every action on it to MyNameCardPresenter. onCreate
 * looks up the card's views, then binds and starts the presenter, which fills the screen through
 * showPersonInfo, setFollowEnabled, setAvatar, showPersonDetail and hideProgress. The two share
 * buttons and the title bar's right button each pass the whole card layout to a different
 * presenter click method. Activity results are forwarded to the presenter as well.
 */
package com.galvonex.contact;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.ui.presenter.MyNameCardPresenter;
import com.galvonex.ui.view2.NameCardView;

/**
 * 我的名片：名片上的姓名、公司、部门、职务、电话、邮箱和名片二维码。底部两个按钮把名片图
 * 分享到微信或分享给同事，标题栏“更多”里可保存二维码、编辑名片、扫一扫。
 * 由桌面快捷方式和个人设置页的二维码一行打开；数据与分享都在 MyNameCardPresenter 里。
 */
public class MyNameCardActivity extends SwipeBackActivity implements NameCardView, View.OnClickListener {

    private MyNameCardPresenter presenter;
    /**
     * The card's root view. Each click handler passes this view to the presenter rather than the
     * button that was tapped.
     */
    private View cardLayout;
    private ImageView avatarView;
    private ImageView qrCodeView;
    private TextView nameText;
    private TextView companyText;
    private TextView departmentText;
    private TextView jobTitleText;
    private TextView phoneText;
    private TextView emailText;
    private TextView addHintText;
    private View loadingView;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.touch_card);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(R.string.contact_more);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onThirdClick(cardLayout);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_name_card);
        initActionBar(this);
        cardLayout = findViewById(R.id.layout_namecard);
        avatarView = (ImageView) findViewById(R.id.iv_namecard_avatar);
        qrCodeView = (ImageView) findViewById(R.id.iv_namecard_qrcode);
        nameText = (TextView) findViewById(R.id.tv_namecard_name);
        companyText = (TextView) findViewById(R.id.tv_namecard_company);
        departmentText = (TextView) findViewById(R.id.tv_namecard_department);
        jobTitleText = (TextView) findViewById(R.id.tv_namecard_jobtitle);
        phoneText = (TextView) findViewById(R.id.tv_namecard_phone);
        emailText = (TextView) findViewById(R.id.tv_namecard_email);
        addHintText = (TextView) findViewById(R.id.tv_namecard_add_hint);
        loadingView = findViewById(R.id.pb_namecard_loading);
        findViewById(R.id.btn_namecard_share_wechat).setOnClickListener(this);
        findViewById(R.id.btn_namecard_share_colleague).setOnClickListener(this);

        // The presenter is created only after every view field is set, so its callbacks find the
        // views they write to.
        presenter = new MyNameCardPresenter(this);
        presenter.bindView(this);
        // bindView comes before start, so the presenter already holds this view when it starts.
        presenter.start();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_namecard_share_wechat) {
            presenter.onFirstClick(cardLayout);
        } else if (v.getId() == R.id.btn_namecard_share_colleague) {
            presenter.onSecondClick(cardLayout);
        }
    }

    /**
     * officialPhone, when the server gave one, is shown instead of the default phone.
     */
    @Override
    public void showPersonInfo(PersonInfo info, String officialPhone) {
        nameText.setText(info.name);
        companyText.setText(info.company);
        departmentText.setText(info.department);
        jobTitleText.setText(info.jobTitle);
        // A null or empty officialPhone falls back to defaultPhone; for example, officialPhone ""
        // shows info.defaultPhone.
        phoneText.setText(TextUtils.isEmpty(officialPhone) ? info.defaultPhone : officialPhone);
        emailText.setText(info.email);
        // common_img_people is passed along as the avatar's default drawable.
        ImageLoaderUtils.displayImage(this, info.photoUrl, avatarView, R.drawable.common_img_people);
    }

    @Override
    public void hideProgress() {
        // showPersonDetail and hideProgress are the only switches for loadingView: the former
        // shows it, this one hides it.
        loadingView.setVisibility(View.GONE);
    }

    /**
     * When others may not add me from the card, a hint says so.
     */
    @Override
    public void setFollowEnabled(boolean enabled) {
        addHintText.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * The card's QR code; null when it could not be made.
     */
    @Override
    public void setAvatar(Bitmap bitmap) {
        // A null bitmap leaves the QR code view without an image.
        qrCodeView.setImageBitmap(bitmap);
    }

    @Override
    public void showPersonDetail() {
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded with its codes and data unchanged; this activity checks none
        // of them itself.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
