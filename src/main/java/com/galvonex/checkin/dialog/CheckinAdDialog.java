/*
 * Shows a check-in advertisement as a dialog with a rounded picture, one action button styled from
 * the ad's first button, and a close button. Callers use showAd, which sets the ad, callback and
 * activity before show() runs onCreate and initViews, since both read them. A tap on the action
 * button sets clicked before dismissing. Because of that, onDismiss reports onAdClosed only for
 * other dismissals, such as the close button or back press. The button's URL then goes to
 * SchemeRouter or WebLauncher.
 */
package com.galvonex.checkin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.SchemeRouter;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.domain.CheckinAd;
import com.galvonex.log.Logger;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;
import com.galvonex.utils.ColorParser;
import com.galvonex.web.ui.WebLauncher;

public class CheckinAdDialog extends Dialog implements DialogInterface.OnDismissListener, View.OnClickListener {

    /**
     * Receives the ad id when the dialog is dismissed without the action button having been
     * tapped.
     */
    public interface AdCallback {

        void onAdClosed(String adId);
    }

    /**
     * Set only by the action button; once true, onDismiss skips the close analytics event and the
     * callback.
     */
    private boolean clicked;

    public CheckinAdDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Cast to Activity in initViews to read screen metrics, so it must be an Activity; showAd
     * passes one.
     */
    private Context context;

    private AdCallback callback;
    private CheckinAd ad;
    private Activity activity;

    /**
     * Returns without showing anything if the activity is already gone. The transparent window
     * background is set after show(), when onCreate has already inflated the layout.
     */
    public static void showAd(final Activity activity, final CheckinAd ad, final AdCallback callback) {
        if(ActivityUtils.isActivityGone(activity)) {
            return;
        }
        CheckinAdDialog dialog = new CheckinAdDialog(activity);
        dialog.setAd(ad);
        dialog.setCallback(callback);
        dialog.setActivity(activity);
        dialog.show();
        ((Dialog) dialog).getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        AnalyticsUtils.trackEvent("signad_show_dialog_v2");
    }


    private void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    private void setAd(CheckinAd ad) {
        this.ad = ad;
    }

    /**
     * Builds the first button's text colors from its pressed and normal style strings, parsed by
     * ColorParser.parseArgbCsv. Returns null, which leaves the layout's own color, when there are
     * no buttons, when the text or either style is missing, or when parsing throws
     * IllegalArgumentException.
     */
    private ColorStateList buildButtonTextColor() {
        if(ad == null || ad.getButtons().size() < 1) {
            return null;
        }
        CheckinAd.Text buttonText = ad.getButtons().get(0).getText();
        if(buttonText == null || buttonText.getNormalStyle() == null || buttonText.getPressedStyle() == null) {
            return null;
        }
        try {
            int normalColor = ColorParser.parseArgbCsv(buttonText.getNormalStyle());
            int pressedColor = ColorParser.parseArgbCsv(buttonText.getPressedStyle());

            // The pressed set must come first: a ColorStateList takes the first matching entry,
            // and the empty set matches every state.
            int[][] states = new int[][]{
              new int[]{android.R.attr.state_pressed},
              new int[]{}
            };
            int[] colors = new int[]{
              pressedColor,
              normalColor
            };

            return new ColorStateList(states, colors);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds 20dp rounded backgrounds for the pressed and normal states of the first button. It
     * returns null if either style is missing or fails to parse, as in buildButtonTextColor.
     */
    private StateListDrawable buildButtonBackground() {
        if (ad == null || ad.getButtons().size() < 1) {
            return null;
        }
        CheckinAd.Button button = ad.getButtons().get(0);
        if (button == null
                || button.getNormalBackgroundStyle() == null
                || button.getPressedBackgroundStyle() == null) {
            return null;
        }
        int normalColor;
        int pressedColor;
        try {
            normalColor = ColorParser.parseArgbCsv(button.getNormalBackgroundStyle());
            pressedColor = ColorParser.parseArgbCsv(button.getPressedBackgroundStyle());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
        StateListDrawable drawable = new StateListDrawable();
        GradientDrawable normalDrawable = new GradientDrawable();
        normalDrawable.setColor(normalColor);
        normalDrawable.setCornerRadius(ImageCaptureUtil.dip2px(getContext(), 20));
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(pressedColor);
        pressedDrawable.setCornerRadius(ImageCaptureUtil.dip2px(getContext(), 20));

        // Pressed is added before the empty catch-all set, because a StateListDrawable also picks
        // the first matching state.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        drawable.addState(new int[]{}, normalDrawable);
        // Fades out of the pressed look over the platform's short animation time instead of
        // switching at once.
        drawable.setExitFadeDuration(getContext().getResources().getInteger(android.R.integer.config_shortAnimTime));
        return drawable;
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Fills the views from the ad. It runs from onCreate, so ad must already be set and have at
     * least one button with text, which it reads without checks.
     */
    private void initViews() {
        ImageView imgBg = (ImageView) findViewById(R.id.bg_img);


        // The picture URL is built from the ad's picture id in the large size, and the image is
        // shown with 6dp rounded corners.
        String imgUrl = YzjRemoteUrlAssembler.getDownloadUrl(ad.getPicId(), YzjRemoteUrlAssembler.DownloadType.BIG, "attendance");
        ImageLoaderUtils.displayRoundedImageCorner(getContext(),
                imgUrl,
                imgBg,
                R.drawable.bg_dialog_checkin_ad,
                ImageCaptureUtil.dip2px(getContext(), 6));

        Button btn = (Button) findViewById(R.id.btn_next);
        btn.setText(ad.getButtons().get(0).getText().getContent());

        // Text color and background keep the layout's values when either builder returns null.
        ColorStateList colorStateList = buildButtonTextColor();
        if (colorStateList != null) {

            btn.setTextColor(colorStateList);
        }

        StateListDrawable background = buildButtonBackground();
        if (background != null) {
            // setBackground exists only from API 16; older versions need setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                btn.setBackground(background);
            } else {
                btn.setBackgroundDrawable(background);
            }
        }

        btn.setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        RelativeLayout rl_contain_root = (RelativeLayout) findViewById(R.id.rl_contain_root);
        // Sizes the card to 71.2% of screen width, with height = width × 10 / 7.18. For a 1080 px
        // wide screen: 1080 × 0.712 = 768.96, cut to 768; then 7680 / 7.18 ≈ 1069.6, cut to 1069.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_contain_root.getLayoutParams();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
        // 获取屏幕信息
        layoutParams.width = (int) (dm.widthPixels * 0.712);
        layoutParams.height = (int) (layoutParams.width * 10 / 7.18);
        rl_contain_root.setLayoutParams(layoutParams);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.btn_next) {
            // clicked is set before dismiss() because dismissal calls onDismiss, which must see it
            // to skip the close callback.
            clicked = true;
            dismiss();
            // The URL comes from the first button's appendage. Scheme "cloudhub" goes to the
            // in-app scheme router with an empty callback; any other URL opens in the web
            // launcher. Any exception, such as Uri.parse on a null URL, is logged and shown as a
            // toast, and the show-more event is then not tracked.
            String uriString = ad.getButtons().get(0).getAppendage().getUrl();
            try {
                Uri uri = Uri.parse(uriString);
                if ("cloudhub".equals(uri.getScheme())) {
                    SchemeRouter.openUriWithCallback(activity, uri.toString(), new SchemeRouter.UriCallback() {
                        @Override
                        public void onCallBack(String uri, String funcId, String data) {
                        }
                    });
                } else {
                    WebLauncher.openUrl(getContext(), uriString);
                }
                AnalyticsUtils.trackEvent("signad_show_more_v2");
            } catch (Exception e) {
                Logger.e("CheckinAdDialog", "uri处理失败" + uriString, e);
                ToastUtils2.showToast(getContext(), R.string.checkin_dialog_ad_data_error);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_checkin_ad);
        // Back press can cancel, but touching outside does not; every dismissal passes through the
        // onDismiss listener registered below.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setOnDismissListener(this);
        initViews();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reports closing for every dismissal not caused by the action button; callback and ad
        // must be non-null here.
        if(!clicked) {
            AnalyticsUtils.trackEvent("signad_show_close_v2");
            callback.onAdClosed(ad.getId());
        }
    }

    /**
     * Only delegates to super. The deprecation makes direct calls warn, while showAd sets the ad
     * and callback that onCreate and onDismiss read.
     */
    @Override
    @Deprecated
    public void show() {
        super.show();
    }
}
