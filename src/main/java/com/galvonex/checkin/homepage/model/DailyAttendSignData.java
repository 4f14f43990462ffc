/*
 * Submits check-ins through three submitters, AttendSignModel, SignOutModel and
 * PhotoSignPresenter, each built in the constructor with this object as its callback. Each start
 * method shows a loading dialog and delegates; each callback dismisses that dialog and forwards to
 * the listener of the matching callback type. The two success paths onSignResult and
 * onSignSuccess(DAttendNetWrapBean) also vibrate for 200 ms and play a sound. The three listeners
 * must be set through the setters before any result can arrive, because forwarding calls them
 * directly.
 */
package com.galvonex.checkin.homepage.model;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.StatusAttachment;
import com.galvonex.checkin.data.DABonusNetBean;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.homepage.control.CheckinResultHandler;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.utils.SoundPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 打卡主页——签到Model，提交签到的数据
 */
public class DailyAttendSignData implements AttendSignModel.SignCallback,
        SignOutModel.SignOutCallback, PhotoSignPresenter.SignCallback {
    private Activity activity;
    /**
     * Handles startSignIn, startSignInOffline and startSignInWithPhotos; also supplies
     * getNormalSignResult and getBonusResult.
     */
    private AttendSignModel normalSubmitter;
    /**
     * Used only by startFaceSign, which calls its signOut.
     */
    private SignOutModel photoSubmitter;
    /**
     * Used by startSignByPhoto and saveOfflineSign, and for getShortcutSignResult.
     */
    private PhotoSignPresenter shortcutSubmitter;
    /**
     * Receives onResult, onSignSuccess(DAttendNetWrapBean) and onLoginExpired.
     */
    private AttendSignModel.SignCallback normalListener;
    /**
     * Receives both onSignError overloads' location variant, onSignResult and
     * onNetworkUnavailable.
     */
    private SignOutModel.SignOutCallback photoListener;
    /**
     * Receives the PictureSignBean error and success callbacks and onSignRetry.
     */
    private PhotoSignPresenter.SignCallback shortcutListener;

    public DailyAttendSignData(Activity context) {
        activity = context;
        normalSubmitter = new AttendSignModel(context);
        normalSubmitter.setCallback(this);
        photoSubmitter = new SignOutModel(activity);
        photoSubmitter.setCallback(this);
        shortcutSubmitter = new PhotoSignPresenter(context);
        shortcutSubmitter.setCallback(this);
    }

    private void vibrateDevice() {
        // The vibration lasts 200 ms; the null check skips it when no vibrator service is
        // returned.
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (null != vibrator) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Only plays the SoundPlayer calypso sound; no location state is changed here.
     */
    private void resetLocationState() {
        SoundPlayer.getInstance().playCalypso();
    }

    @Override
    public void onSignError(int res, String errorMsg, double latitude, double longitude, String address, String place, String bssId, String photoId, String bonusId, String phoneId, long ts) {
        CheckinResultHandler.dismissLoading();
        // The location-variant error goes to photoListener, not normalListener.
        photoListener.onSignError(res, errorMsg, latitude, longitude, address, place, bssId, photoId, bonusId, phoneId, ts);
    }

    @Override
    public void onResult(int res, String errorMsg, double latitude, double longitude, String address, String place, String bssId, String photoId, String bonusId, List<StatusAttachment> photoList, String phoneId, long ts) {
        CheckinResultHandler.dismissLoading();
        // Forwards every argument unchanged, including the photo list.
        normalListener.onResult(res, errorMsg, latitude, longitude, address, place, bssId, photoId, bonusId, photoList, phoneId, ts);
    }

    @Override
    public void onSignError(int res, String errorMsg, PictureSignBean bean) {
        CheckinResultHandler.dismissLoading();
        shortcutListener.onSignError(res, errorMsg, bean);
    }

    @Override
    public void onSignResult(DAttendNetWrapBean bean) {
        CheckinResultHandler.dismissLoading();
        // Feedback order is dismiss, vibrate, sound, then the listener call.
        vibrateDevice();
        resetLocationState();
        photoListener.onSignResult(bean);
    }

    @Override
    public void onSignSuccess(PictureSignBean bean) {
        CheckinResultHandler.dismissLoading();
        shortcutListener.onSignSuccess(bean);
    }

    void setNormalListener(AttendSignModel.SignCallback listener) {
        this.normalListener = listener;
    }

    public void setPhotoListener(SignOutModel.SignOutCallback listener) {
        this.photoListener = listener;
    }

    public void setShortcutListener(PhotoSignPresenter.SignCallback listener) {
        this.shortcutListener = listener;
    }

    void startSignInOffline(String favorId, double lat, double lng, String address,
                            String place, String bssId, YZJLocation location) {
        // The cancel listener is empty; the dialog is dismissed only by the callbacks in this
        // class.
        CheckinResultHandler.showLoading(activity, R.string.mobilesign_checking, false,
                new CheckinResultHandler.LoadingCancelListener() {
                    @Override
                    public void onLoadingCancelled() {
                    }
                });
        // The offline path still goes through normalSubmitter, so its outcome reaches
        // normalListener.
        normalSubmitter.signInOffline(favorId, lat, lng, address, place, bssId, location);
    }

    void startSignIn(String favorId, double lat, double lng, String address,
                     String place, String bssId, String photoId, String bonusId, YZJLocation location) {
        CheckinResultHandler.showLoading(activity, R.string.mobilesign_checking, false,
                new CheckinResultHandler.LoadingCancelListener() {
                    @Override
                    public void onLoadingCancelled() {
                    }
                });
        normalSubmitter.signIn(favorId, lat, lng, address, place, bssId, photoId, bonusId, location);
    }

    void startSignInWithPhotos(String favorId, double lat, double lng, String address,
                               ArrayList<StatusAttachment> photoList, String photoId, String bonusId, YZJLocation location) {
        CheckinResultHandler.showLoading(activity, R.string.mobilesign_checking, false,
                new CheckinResultHandler.LoadingCancelListener() {
                    @Override
                    public void onLoadingCancelled() {

                    }
                });
        // Unlike startSignIn this variant passes no place or bssId.
        normalSubmitter.signInWithPhotos(favorId, lat, lng, address, photoList, photoId, bonusId, location);
    }

    public void startSignByPhoto(String path, String location, int type,
                                 String photoId, String favorId, long ts) {
        CheckinResultHandler.showLoading(activity, R.string.mobilesign_checking, false,
                new CheckinResultHandler.LoadingCancelListener() {
                    @Override
                    public void onLoadingCancelled() {

                    }
                });
        // Outcome arrives through onSignSuccess(PictureSignBean), onSignError(int, String,
        // PictureSignBean) or onSignRetry, which are forwarded to shortcutListener.
        shortcutSubmitter.signByPhoto(path, location, type, photoId, favorId, ts);
    }

    public void saveOfflineSign(String path, String location, ArrayList<StatusAttachment> attachments,
                                String photoId, int type, long ts, String deviceId, String wifiMac) {
        // Unlike the start methods, this shows no loading dialog and dismisses none.
        shortcutSubmitter.saveOfflineSign(path, location, attachments, photoId, type, ts, deviceId, wifiMac);
    }

    @Override
    public void onSignRetry() {
        CheckinResultHandler.dismissLoading();
        // A retry only dismisses the dialog and informs the listener; nothing is resubmitted here.
        shortcutListener.onSignRetry();
    }

    DAttendNetWrapBean getNormalSignResult() {
        // Reads the last result held by normalSubmitter; this object keeps no copy.
        return normalSubmitter.getSignResult();
    }

    public DAttendNetWrapBean getShortcutSignResult() {
        return shortcutSubmitter.getSignResult();
    }

    DABonusNetBean getBonusResult() {
        // The bonus data comes from normalSubmitter, not from a separate loader.
        return normalSubmitter.getBonusData();
    }

    @Override
    public void onSignSuccess(DAttendNetWrapBean bean) {
        CheckinResultHandler.dismissLoading();
        vibrateDevice();
        resetLocationState();
        normalListener.onSignSuccess(bean);
    }

    @Override
    public void onLoginExpired() {
        CheckinResultHandler.dismissLoading();
        normalListener.onLoginExpired();
    }

    @Override
    public void onNetworkUnavailable() {
        CheckinResultHandler.dismissLoading();
        photoListener.onNetworkUnavailable();
    }

    public void startFaceSign(String favorId, double lat, double lng, String address,
                              String place, String bssId, String photoId, String bonusId, YZJLocation location) {
        CheckinResultHandler.showLoading(activity, R.string.mobilesign_checking, false,
                new CheckinResultHandler.LoadingCancelListener() {
                    @Override
                    public void onLoadingCancelled() {

                    }
                });
        // Shares the loading dialog text with the other sign paths but uses SignOutModel.signOut.
        photoSubmitter.signOut(favorId, lat, lng, address, place, bssId, photoId, bonusId, location);
    }
}
