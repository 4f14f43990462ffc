/*
 * Shows one pop ad as a picture in a single shared dialog and handles clicks on the picture and on
 * a close button. A caller passes the ad and an optional listener to showAd on the getInstance
 * object, then calls show, which displays only after showAd. onCreate builds the views from the
 * stored ad on first display. dismiss clears the shared instance, so the next getInstance builds a
 * new dialog.
 */
package com.galvonex.ad.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.CommonAd;
import com.galvonex.ad.AdTracker;
import com.galvonex.log.Logger;
import com.galvonex.web.ui.WebLauncher;

public class PopAdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    // 广告未被点击而关闭时的回调
    public interface OnAdDismissListener {
        void onAdDismissed(String adKey);

    }

    private Context context;
    private CommonAd ad;
    private ImageView adImage;
    private OnAdDismissListener listener;
    private boolean adClicked;  // 是否点击了广告
    private boolean shown = false; // 是否已经呈现广告

    private static PopAdDialog instance;

    private void setAd(CommonAd ad) {
        this.ad = ad;
    }

    /**
     * 如果直接调用构造方法，为了逻辑完整性，需要单独设置shown值
     */
    private PopAdDialog(Context context) {
        super(context);
        this.context = context;
    }

    public static PopAdDialog getInstance(Context context) {
        // The context passed first is kept; later contexts are ignored until dismiss resets the
        // instance.
        if (instance == null) {
            instance = new PopAdDialog(context);
        }
        return instance;
    }

    private void initViews() {
        if (ad == null) {
            return;
        }
        adImage = (ImageView) findViewById(R.id.iv_photo);

        final LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) adImage.getLayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        layoutParams.width = (int) (dm.widthPixels * .712);
        // The picture takes 71.2% of the screen width, with height equal to width × 10 / 7.18. For
        // 1080 px the width is 768, and the height is 7680 / 7.18, truncated to 1069.
        layoutParams.height = (int) (layoutParams.width * 10 / 7.18);
        adImage.setLayoutParams(layoutParams);

        // 显示广告图片
        String url = ad.pictureUrl;
        ImageLoaderUtils.displayRoundedImageCorner(getContext(), url, adImage, R.drawable.bg_dialog_checkin_ad, ImageCaptureUtil.dip2px(getContext(), 6.0f));

        adImage.setOnClickListener(this);
        if (ad.canClose) {
            findViewById(R.id.tv_close_ad).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.tv_close_ad).setVisibility(View.GONE);
        }
        findViewById(R.id.tv_close_ad).setOnClickListener(this);
    }

    private void setListener(OnAdDismissListener listener) {
        this.listener = listener;
    }

    public void showAd(CommonAd ad, OnAdDismissListener listener) {
        // Marks the dialog as ready so show will display it. The fields are set through instance,
        // the shared dialog, which is this object when reached via getInstance.
        shown = true;
        instance.setAd(ad);
        instance.setListener(listener);
        instance.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public boolean isAdShown() {
        return shown;
    }

    /**
     * 重置实例
     */
    public void resetInstance() {
        instance = null;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Clearing the static instance after each dismissal, by close button, picture click or
        // back key, makes each new ad use a fresh dialog.
        resetInstance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_close_ad) {
            AnalyticsUtils.traceEvent("popgeneral","popgeneral_cancel" );
            dismiss();
        } else if (v.getId() == R.id.iv_photo) {
            // Set before dismiss so the dismissal listener sees the click and skips the
            // not-clicked callback.
            adClicked = true;
            dismiss();
            if (ad != null) {
                AdTracker.trackClick(ad.key, "pop");
            }
            String detailUrl = ad.detailUrl;
            try {
                Uri uri = Uri.parse(detailUrl);
                // Links with the cloudhub scheme go through SchemeRouter, whose callback does
                // nothing; any other URL opens through WebLauncher.
                if ("cloudhub".equals(uri.getScheme())) {
                    SchemeRouter.openUriWithCallback(context, uri.toString(), new SchemeRouter.UriCallback() {
                        @Override
                        public void onCallBack(String schemeCode, String tokenCode, String tokenExt) {
                        }
                    });
                } else {
                    WebLauncher.openUrl(getContext(), detailUrl);
                }
            } catch (Exception e) {
                // A failure while parsing or opening the link is logged and shown as a toast
                // instead of propagating.
                Logger.e("CheckinAdDialog", "uri处理失败" + detailUrl, e);
                ToastUtils2.showToast(getContext(), R.string.checkin_dialog_ad_data_error);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pop_ads);
        // The back key can dismiss the dialog, which then counts as not clicked; a touch outside
        // does not close it.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (!adClicked) {
            if (listener != null) {
                // Only reached for an unclicked ad, so the listener learns of a close without a
                // click.
                listener.onAdDismissed(ad.key);
            }
        }
    }

    @Deprecated
    @Override
    public void show() {
        // Showing requires an existing instance that is not already visible and a prior showAd
        // call; otherwise the call does nothing.
        if (instance != null && !instance.isShowing() && isAdShown()) {
            super.show();
        }
    }
}
