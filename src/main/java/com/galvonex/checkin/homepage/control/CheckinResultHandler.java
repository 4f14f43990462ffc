/*
 * Picks the single follow-up dialog to show after a check-in result arrives, and owns the loading
 * spinner around it. handleAttendResult chooses one branch in fixed priority: a bonus ad when the
 * bonus response succeeded, otherwise a medal alert, otherwise a tips dialog with a share option.
 * Each helper copies network beans into the dialog's domain objects and returns whether it showed
 * anything. The spinner lives in a static field, so the static and instance showLoading,
 * dismissLoading and dismissDialogs all act on one shared spinner across every instance. The
 * centered medal dialog is kept in mDialog so dismissDialogs can close it.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.domain.ShareData;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedToWx;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.checkin.data.DABonusNetBean;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.DAttendTipsBean;
import com.galvonex.checkin.data.MedalBean;
import com.galvonex.checkin.dialog.CheckinAdDialog;
import com.galvonex.checkin.dialog.MedalDialog;
import com.galvonex.checkin.dialog.ShareDialog;
import com.galvonex.checkin.dialog.SignInGuideOne;
import com.galvonex.checkin.domain.AttendanceTip;
import com.galvonex.checkin.domain.CheckinAd;
import com.galvonex.checkin.domain.SignMedal;
import com.galvonex.checkin.request.DAttendBlockAdRequest;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.util.ArrayList;

public class CheckinResultHandler {

    private Activity mActivity;
    private Dialog mDialog;
    /**
     * Static, so a new spinner from any instance replaces the one shown before it.
     */
    private static V9LoadingDialog loadingDialog;

    public CheckinResultHandler(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Closes any earlier spinner first, so at most one is on screen, and builds nothing if the
     * activity is gone. backable controls only cancelling by touching outside. A cancel dismisses
     * the dialog and then notifies the listener, which may be null.
     */
    public static void showLoading(Activity ac, int msg, boolean backable, LoadingCancelListener listener){
        dismissLoading();
        if (ActivityUtils.isActivityGone(ac)) {
            return;
        }
        loadingDialog = new V9LoadingDialog(ac, R.style.v9DialogStyle);
        loadingDialog.setMessage(ResourceUtils.getString2(msg));
        loadingDialog.setCanceledOnTouchOutside(backable);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLoadingCancelled();
                }
            }
        });
        loadingDialog.show();
    }

    /**
     * Skips a null or finishing activity; the fragment is added under the tag "signInGuideOne".
     */
    public static void showFaceEnrollGuide(FragmentActivity context, DAFaceEnrollWrapper wrapper) {
        if (context == null || context.isFinishing()) {
            return;
        }
        SignInGuideOne guideOne = new SignInGuideOne();
        guideOne.setFaceEnrollWrapper(wrapper);
        guideOne.show(context.getSupportFragmentManager(), "signInGuideOne");
    }

    /**
     * Called only after the caller has checked that getData is non-null; an empty picId means no
     * ad, and the method returns false. Each button's text and appendage are copied field by
     * field, so getText and getAppendage must be non-null for every button.
     */
    private boolean handleBonusAd(DABonusNetBean response) {
        if (response != null && !TextUtils.isEmpty(response.getData().getPicId())) {
            CheckinAd ad = new CheckinAd();
            ad.content = "";
            ad.title = "";
            ad.id = response.getData().getId();
            ad.picId = response.getData().getPicId();
            ad.buttons = new ArrayList<>();
            for (DABonusNetBean.DataBean.ButtonsBean buttonsBean : response.getData().getButtons()) {
                CheckinAd.Button button = new CheckinAd.Button();
                button.location = buttonsBean.getLocation();
                button.normalBackgroundStyle = buttonsBean.getNormalBackgroundStyle();
                button.pressedBackgroundStyle = buttonsBean.getPressedBackgroundStyle();

                CheckinAd.Text text = new CheckinAd.Text();
                text.content = buttonsBean.getText().getContent();
                text.normalStyle = buttonsBean.getText().getNormalStyle();
                text.pressedStyle = buttonsBean.getText().getPressedStyle();
                button.text = text;

                CheckinAd.Appendage appendage = new CheckinAd.Appendage();
                appendage.content = buttonsBean.getAppendage().getContent();
                appendage.picId = buttonsBean.getAppendage().getPicId();
                appendage.title = buttonsBean.getAppendage().getTitle();
                appendage.url = buttonsBean.getAppendage().getUrl();
                button.appendage = appendage;

                ad.buttons.add(button);
            }
            // Closing the ad enqueues a DAttendBlockAdRequest carrying its id on the shared
            // NetworkManager, without a response callback.
            CheckinAdDialog.showAd(mActivity, ad, new CheckinAdDialog.AdCallback() {
                @Override
                public void onAdClosed(String adId) {
                    NetworkManager.getInstance().enqueue(new DAttendBlockAdRequest(adId, null));
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Shown only when tips.isValid() holds. The alert and share sections are copied into two
     * separate Alert objects with the same four fields each.
     */
    private boolean handleTipsDialog(DAttendTipsBean tips) {
        if (tips != null && tips.isValid()) {
            String thumbnailUrl = tips.getThumbnailUrl();
            String bigPictureUrl = tips.getBigPictureUrl();
            AttendanceTip.AlertInfo alertInfo = new AttendanceTip.AlertInfo();
            AttendanceTip.Alert alert = new AttendanceTip.Alert();
            alert.ceilText = new ArrayList<>();
            alert.ceilText.addAll(tips.getAlertInfo().getAlert().getCeilText());
            alert.clockInTime = tips.getAlertInfo().getAlert().getClockInTime();
            alert.tipsAuthor = tips.getAlertInfo().getAlert().getTipsAuthor();
            alert.tipsText = tips.getAlertInfo().getAlert().getTipsText();
            AttendanceTip.Alert share = new AttendanceTip.Alert();
            share.ceilText = new ArrayList<>();
            share.ceilText.addAll(tips.getAlertInfo().getShare().getCeilText());
            share.clockInTime = tips.getAlertInfo().getShare().getClockInTime();
            share.tipsAuthor = tips.getAlertInfo().getShare().getTipsAuthor();
            share.tipsText = tips.getAlertInfo().getShare().getTipsText();
            alertInfo.setAlert(alert);
            alertInfo.setShare(share);
            ShareDialog.openShareDialog(mActivity, alertInfo, thumbnailUrl, bigPictureUrl, new ShareDialog.ShareListener(){
                // Cancelling only records an event. Sharing records an event, sets the share
                // preference flag and passes the dialog's bitmap to shareBitmapToWx.
                @Override
                public void onCancel() {
                    AnalyticsUtils.trackEvent("signin_record_noshare_v2");
                }

                @Override
                public void onShared(Bitmap bitmap) {
                    AnalyticsUtils.trackEvent("signin_record_sharewx_v2");
                    AppPrefs.setShareCheckinWx(true);
                    CheckinResultHandler.this.shareBitmapToWx(bitmap);
                }
            });
            return true;
        }

        return false;
    }

    /**
     * Copies every medal field, then returns false without showing anything if the picture URL,
     * title, content, detail address or app id is null; the other fields are not checked.
     */
    private boolean handleMedalDialog(MedalBean medalBean) {
        final SignMedal medal = new SignMedal();
        medal.isAlert = medalBean.isAlert();
        medal.title = medalBean.getTitle();
        medal.content = medalBean.getContent();
        medal.detailAddress = medalBean.getDetailAddress();
        medal.priority = medalBean.getPriority();
        medal.leftBtnText = medalBean.getLeftBtnText();
        medal.rightBtnText = medalBean.getRightBtnText();
        medal.picUrl = medalBean.getPicUrl();
        medal.alertType = medalBean.getAlertType();
        medal.appId = medalBean.getAppId();
        if (medal.picUrl == null || medal.title == null || medal.content == null
                || medal.detailAddress == null || medal.appId == null) {
            return false;
        }
        MedalDialog.showMedal(mActivity, medal);
        return true;
    }

    /**
     * Always shows the dialog and returns true. A title or content that StringUtils2 reports empty
     * becomes an empty string. The left button only records an event; the right one opens
     * detailAddress in the app named by appId.
     */
    private boolean handleMedalTextDialog(MedalBean medalBean) {
        final SignMedal medal = new SignMedal();
        medal.isAlert = medalBean.isAlert();
        medal.title = medalBean.getTitle();
        medal.content = medalBean.getContent();
        medal.detailAddress = medalBean.getDetailAddress();
        medal.priority = medalBean.getPriority();
        medal.leftBtnText = medalBean.getLeftBtnText();
        medal.rightBtnText = medalBean.getRightBtnText();
        medal.picUrl = medalBean.getPicUrl();
        medal.alertType = medalBean.getAlertType();
        medal.appId = medalBean.getAppId();
        String tempTitle = StringUtils2.isEmpty(medal.title) ? "" : medal.title;
        String tempContent = StringUtils2.isEmpty(medal.content) ? "" : medal.content;
        final String jumpUrl = medal.detailAddress;
        // Kept in mDialog so dismissDialogs can close it later.
        mDialog = DialogUtils.showCenteredDialog(mActivity, tempTitle, tempContent, ResourceUtils.getString2(R.string.got_it),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.trackEvent("signin_medal_clickleftbutton");
                    }
                }
                , ResourceUtils.getString2(R.string.checkin_dialog_btn_go_see_see),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        AnalyticsUtils.trackEvent("signin_medal_clickrightbutton");
                        WebLauncher.openAppUrl(mActivity, medal.appId, jumpUrl);
                    }
                }
                );
        return true;
    }

    /**
     * Shares as an image with isShareToFriendCircle set, using a new SharedToWx bound to this
     * handler's activity.
     */
    private void shareBitmapToWx(Bitmap bitmap) {
        ShareData shareData = new ShareData();
        shareData.shareType = ShareData.SHARE_TYPE_IMAGE;
        shareData.bitmap = bitmap;
        shareData.isShareToFriendCircle = true;
        SharedToWx sharedToWx = new SharedToWx(mActivity);
        sharedToWx.share(shareData);
    }

    /**
     * Same steps as the static overload, but on this handler's activity; both write the same
     * static field, so dismissLoading closes either one.
     */
    public void showLoading(int msg, boolean backable, LoadingCancelListener listener) {
        dismissLoading();
        if (ActivityUtils.isActivityGone(mActivity)) {
            return;
        }
        loadingDialog = new V9LoadingDialog(mActivity, R.style.v9DialogStyle);
        loadingDialog.setMessage(ResourceUtils.getString2(msg));
        loadingDialog.setCanceledOnTouchOutside(backable);
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onLoadingCancelled();
                }
            }
        });
        loadingDialog.show();
    }

    /**
     * Returns true only when a dialog was actually shown. A usable bonus response wins outright:
     * if its picId is empty, the method returns false and neither the medal nor the tips dialog
     * appears. Without a bonus, the medal is used only when its isAlert flag is set; otherwise the
     * tips dialog decides the result.
     */
    public boolean handleAttendResult(DAttendNetWrapBean result, DABonusNetBean bonusResource) {
        if (mActivity == null || mActivity.isFinishing()) {
            return false;
        }

        if (result == null || result.getData() == null) {
            return false;
        }

        if (bonusResource != null && bonusResource.isSuccess() && bonusResource.getData() != null) {
            return handleBonusAd(bonusResource);
        } else {
            boolean isMedalAlert = result.getData().getMedal() != null && result.getData().getMedal().isAlert();
            if (!isMedalAlert) {
                return handleTipsDialog(result.getData().getAttendanceTips());
            } else {
                // For example, a medal with isAlert true and alertType 3 logs the show event yet
                // returns false and shows no dialog.
                boolean rt = true;
                AnalyticsUtils.trackEvent("signin_medal_showtimes");
                // alert type 1: text dialog with buttons; 2: medal dialog
                if(result.getData().getMedal().getAlertType() == 1){
                    rt = handleMedalTextDialog(result.getData().getMedal());
                }
                else if(result.getData().getMedal().getAlertType() == 2) {
                    rt = handleMedalDialog(result.getData().getMedal());
                }
                else {
                    rt = false;
                }
                return rt;
            }
        }
    }

    /**
     * Exceptions from dismiss are swallowed so the static reference is still cleared; a spinner
     * that is not showing is simply dropped.
     */
    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                try {
                    loadingDialog.dismiss();
                } catch (Exception e) {
                }
            }
            loadingDialog = null;
        }
    }

    /**
     * Also clears the shared static spinner, including one opened by another instance.
     */
    public void dismissDialogs() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
            }
            mDialog = null;
        }
        dismissLoading();
    }

    /**
     * Called after the spinner is cancelled and already dismissed.
     */
    public interface LoadingCancelListener {
        void onLoadingCancelled();
    }

}
