/*
 * Shows a medal earned at check-in as a dialog with a picture rounded at the top, a title,
 * scrollable content and two buttons. showMedal computes the picture size into static fields
 * before show(), because show() runs onCreate and initViews, which read them. It then sets the
 * window width to the same value. The right button opens the medal's detail address for its app
 * id; the left button and the close icon only dismiss.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.SignMedal;
import com.galvonex.web.ui.WebLauncher;

import transformations.RoundedCornersTransformation;

public class MedalDialog extends Dialog implements View.OnClickListener{

    /**
     * Static and shared by all instances, and overwritten by each showMedal call. For example, a
     * 1080 px wide screen gives width 810 and height 810 × 2.5 / 4 = 506.25, cut to 506.
     */
    private static int medalWidth;
    private static int medalHeight;

    private SignMedal medal;
    private Activity activity;

    /**
     * Private, so dialogs are made only through showMedal.
     */
    private MedalDialog(Context context){
        super(context);
    }

    public static void showMedal(Activity activity, SignMedal data) {
        if(ActivityUtils.isActivityGone(activity)) {
            return;
        }
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        medalWidth = (int)(dm.widthPixels * 0.75);
        medalHeight = (int)(medalWidth * 2.5 / 4);
        MedalDialog dialog = new MedalDialog(activity);
        dialog.setMedal(data);
        dialog.setActivity(activity);
        dialog.show();
        // The window width is applied after show(), once the window exists, so the dialog matches
        // the picture width.
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.width = medalWidth;
        window.setAttributes(attr);
        ((Dialog) dialog).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    private void setMedal(SignMedal data) {
        this.medal = data;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Override
    @Deprecated
    public void show() {
        super.show();
    }

    private void initViews() {
        ImageView imgMedal = (ImageView) findViewById(R.id.iv_medal);
        // The picture is drawn with only its top corners rounded and is sized to the static width
        // and height computed in showMedal.
        ImageLoaderUtils.displayCornerImage(activity, medal.picUrl, imgMedal, R.drawable.bg_sign_ad_default,
                RoundedCornersTransformation.CornerType.TOP);
        ViewGroup.LayoutParams layoutParams = imgMedal.getLayoutParams();
        layoutParams.width = medalWidth;
        layoutParams.height = medalHeight;
        imgMedal.setLayoutParams(layoutParams);
        ((TextView)findViewById(R.id.tv_title)).setText(medal.title);
        TextView tvContent = findViewById(R.id.tv_content);
        // ScrollingMovementMethod lets long content scroll inside the TextView instead of growing
        // the dialog.
        tvContent.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvContent.setText(medal.content);
        TextView tvLeftButton = findViewById(R.id.btn_left);
        // Button texts that StringUtils2.isBlank judges blank fall back to the string resources.
        tvLeftButton.setText(StringUtils2.isBlank(medal.leftBtnText) ? ResourceUtils.getString2(R.string.checkin_3) : medal.leftBtnText);
        tvLeftButton.setOnClickListener(this);
        TextView tvRightButton = findViewById(R.id.btn_right);
        tvRightButton.setText(StringUtils2.isBlank(medal.rightBtnText) ? ResourceUtils.getString2(R.string.checkin_dialog_btn_go_see_see) : medal.rightBtnText);
        tvRightButton.setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_left) {
            // Each button logs its own analytics event before dismissing.
            AnalyticsUtils.trackEvent("signin_medal_clickleftbutton");
            dismiss();
        } else if (v.getId() == R.id.btn_right) {
            AnalyticsUtils.trackEvent("signin_medal_clickrightbutton");
            dismiss();
            // After dismissing, the detail address is opened in the app named by appId.
            String url = medal.detailAddress;
            String appId = medal.appId;
            WebLauncher.openAppUrl(activity,appId,url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.checkin_dialog_medal);
        setCancelable(true);
        // Back press may cancel; an outside touch does not.
        setCanceledOnTouchOutside(false);
        initViews();
    }
}
