/*
 * Shows the signed-in user's business card: portrait, name, gender icon and a QR code encoding an
 * invite link. onCreate sets the layout, binds the views and calls loadQrCode, which fills in the
 * profile parts directly and generates the QR bitmap in an asynchronous task whose callback shows
 * either the bitmap or a placeholder. The title bar's right button opens the scanning activity.
 */
package com.melvenix.android.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ImageCaptureUtil;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanTask;
import com.galvonex.scan.qr.QrCodeGenerator;

/**
 * 名片二维码
 */
public class QrCodeBusinessActivity extends SwipeBackActivity {


    private ImageView previewImage;
    private TextView usernameText;
    private ImageView portraitImage;
    private ImageView genderImage;

    /**
     * Built when the activity object is constructed, before onCreate, from the current user's id,
     * network id and ext id, so that data must already be loaded by then.
     */
    private String qrContent = AppConfig.host + "/invite/views/partner/partner.html?inviterId="
            + Me.get().getUserId() + "&networkId="
            + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + Me.get().getExtId();

    private void bindViews() {
        previewImage = (ImageView) findViewById(R.id.im_qrcode_preview);
        usernameText = (TextView) findViewById(R.id.myqr_username_tv);
        portraitImage = (ImageView) findViewById(R.id.myqr_portrait_iv);
        genderImage = (ImageView) findViewById(R.id.myqr_gender_im);
    }

    private void loadQrCode() {
        // The QR image is 176 dp square, converted to pixels for this screen, and is used as both
        // width and height.
        int imageSize = ImageCaptureUtil.dip2px(this, 176f);

        // The portrait URL is requested with size parameter 180.
        ImageLoaderUtils.displayPeopleImage(this, ImageLoaderUtils.appendSpecParam(Me.get().photoUrl, 180), portraitImage);

        usernameText.setText(Me.get().name);

        ScanTask task = QrCodeGenerator.createQrCode(this, imageSize, imageSize, qrContent, (Bitmap) null);
        task.setCallback(new QrCodeCallback() {

            @Override
            public void onFinish() {
            }

            // A null result and an error both leave the placeholder as the view's background
            // instead of a QR image.
            @Override
            public void onResult(int retCode, Object result) {
                Bitmap qrBitmap = (Bitmap) result;
                if (qrBitmap != null) {
                    previewImage.setImageBitmap(qrBitmap);
                } else {
                    previewImage.setBackgroundResource(R.drawable.common_img_place_pic);
                }
            }

            @Override
            public void onError(String errorStr) {
                previewImage.setBackgroundResource(R.drawable.common_img_place_pic);
            }
        });
        task.execute();

        int gender = Me.get().gender;
        updateGenderIcon(gender);
    }

    private void initData() {
    }

    /**
     * 1 and 2 set the male and female icons, 0 hides the view, and any other value leaves it as
     * the layout defines it.
     */
    private void updateGenderIcon(int gender) {
        switch (gender) {
            case 1:
                genderImage.setBackgroundResource(R.drawable.card_tip_male);
                break;
            case 2:
                genderImage.setBackgroundResource(R.drawable.card_tip_female);
                break;
            case 0:
                genderImage.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.contact_qrcode_namecard);
        titleBar.setRightBtnIcon(R.drawable.selector_bussinessqr_btn);

        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                startActivity(new Intent(QrCodeBusinessActivity.this, CameraFetureBizActivity.class));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qrcode_business);
        bindTitleBar(this);
        bindViews();
        loadQrCode();
        initData();
    }
}
