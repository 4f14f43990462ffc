/*
 * Runs the daily check-in screen. It takes location updates, the fetched sign configuration and
 * sign-list results from its helper models through callback interfaces, and uses them to choose
 * the sign state the screen shows. It then routes a sign press to an in-range sign, an
 * out-of-range sign or a photo sign. The shared state is signMode: refreshSignInfo and the
 * show*State methods set it, and onSignClick, dispatchSign, updateTitle and the location views
 * read it. Camera, face and picture screens report back through onActivityResult by request code,
 * and permission grants repeat the matching camera launch. An automatic sign runs only after
 * attachListeners has armed it and both the first location and the first sign-list result have
 * arrived.
 */
package com.galvonex.checkin.homepage.model;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.melvarex.x.collect.entities.LocationData;
import com.galvonex.checkin.activity.MobileSignAndUploadPictureActivity;
import com.galvonex.checkin.activity.MobileSignPictureActivity;
import com.galvonex.checkin.data.DABonusNetBean;
import com.galvonex.checkin.data.DAFaceEnrollWrapper;
import com.galvonex.checkin.data.DASignConfigNetBean;
import com.galvonex.checkin.data.DASignFinalData;
import com.galvonex.checkin.data.database.DASignData;
import com.galvonex.checkin.data.DAttAidPosition;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.data.DGpsAttendSetsBean;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.data.PointBean;
import com.galvonex.checkin.event.ClearFlagEvent;
import com.galvonex.checkin.event.FaceEnrollEvent;
import com.galvonex.checkin.homepage.DailyAttendController;
import com.galvonex.checkin.homepage.DailyAttendHomePageActivity;
import com.galvonex.checkin.homepage.control.CheckinResultHandler;
import com.galvonex.checkin.homepage.control.CheckinTipsController;
import com.galvonex.checkin.homepage.control.DailyAttendAMapCtrl;
import com.galvonex.checkin.homepage.control.CheckinStateView.InnerStateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.LocationInfo;
import com.galvonex.checkin.homepage.control.CheckinStateView.LocationStateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.OutsideStateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.OuterStateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.StateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.TaggedStateItem;
import com.galvonex.checkin.homepage.control.CheckinStateView.WifiStateItem;
import com.galvonex.checkin.homepage.strategy.SignListStrategyFactory;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.checkin.widget.DAttendAlertWindow;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.face.FaceEnrollLauncher;
import com.galvonex.face.data.wrapper.FaceCompareWrapper;
import com.galvonex.face.data.wrapper.FaceEnrollWrapper;
import com.galvonex.location.LocationLog;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 签到状态 signMode：等待签到 0,点内 1,点外 3,外勤 5,外勤不可用 7
 */
public class CheckInModel implements DailySignListModel.SignListCallback, DailyAttendSignInfo.DailyLocationListener, DailyAttendConfig.SignConfigListener, PhotoSignPresenter.SignCallback {

    /**
     * Passed to homeView.checkLocation by onLocationAction. The boolean becomes refreshSignInfo's
     * wifiMode argument, and the centre replaces the stored coordinates through updateLatLng.
     */
    public interface SignLocationCallback {
        void onLocationResult(boolean result, LatLng center);
    }

    /**
     * 屏幕控制
     */
    private DailyAttendController homeView;
    /**
     * 基础状态显示
     */
    private CheckinTipsController stateCtrl;
    /**
     * 签到请求结果显示
     */
    private CheckinResultHandler loadingCtrl;
    /**
     * Sends the normal, offline and photo sign requests. Normal results reach signCallback and
     * shortcut results reach this object, once attachListeners has registered both.
     */
    private DailyAttendSignData signModel;

    /**
     * 配置信息存储的控制
     */
    private DailyAttendPersistenceModel persistenceModel;
    /**
     * Holds the fetched configuration: Wi-Fi and GPS sets, composite mode, and the photo and face
     * requirements. It is built with this object as listener, so onConfigFetched and onInvalid are
     * called from it.
     */
    private DailyAttendConfig configModel;
    /**
     * 签到结果控制
     */
    private DailySignListModel recordModel;
    /**
     * 位置信息控制
     */
    private DailyAttendSignInfo locationModel;
    /**
     * Keeps the face enrollment result, which checkFaceRecognition and getFaceEnrollWrapper read.
     * onDestroy releases it.
     */
    private FaceEnrollManager faceModel;

    private DailyAttendHomePageActivity activity;
    /**
     * Points shown in the sign list. loadPointList fills it from persistence, refreshPointList
     * replaces it after a successful network fetch, and onDestroy empties it. A null list or one
     * with at most one entry puts getSignMode into mode 2 unless the config is composite.
     */
    private List<PointBean> pointList;
    /**
     * Target file of the latest camera launch. Each launch creates a new file, and
     * saveCapturedPhoto and handlePhotoCaptured read its path when the camera returns.
     */
    private File photoFile;
    /**
     * Set by updateTitle and passed into the state items built by showSignTarget and
     * showSignState.
     */
    private String workTitle;
    /**
     * Gates for the automatic sign. Each one turns true once, on the first location update and on
     * the first sign-list result, and each change calls tryAutoSign.
     */
    private boolean locationLoaded, signRecordLoaded;

    /**
     * Record that the next sign replaces. It is only set in composite mode (null otherwise), by
     * onSignClick, dispatchSign or the record alert, and the photo screens and result handlers
     * read it.
     */
    private String mRemoveRecordId;

    /**
     * Starts at 0, the waiting state, until a location or config refresh chooses another mode.
     */
    private int signMode = 0;

    /**
     * Milliseconds of the last out-of-range attempt, stamped in submitSignIn and passed on to
     * startSignOut.
     */
    private long lastLocateTime = 0;

    /**
     * Coordinates of the latest sign attempt, overwritten by doSign, signAtCoordinates and
     * signAtLocation. onFaceCompareResult uses them only when no newer location exists.
     */
    private double latitude = 0;//定位纬度
    private double longitude = 0;//定位经度
    /**
     * Place name from the last in-range refresh. It is emptied when the network is lost, and every
     * sign path falls back to CheckinHelper.selectFeature while it is empty.
     */
    private String signPlaceName = "";

    /**
     * Counts the retry dialogs shown. retrySignIn shows a dialog while the count is below 3 and
     * opens the camera directly afterwards. Any nonzero value also sends openPhotoPreview to the
     * picture-only screen.
     */
    private int retryCount = 0;

    /**
     * Message codes for messageHandler: a queued retry prompt and a delayed face-compare result.
     */
    private static final int WHAT_REFRESH_RETRY = 10;
    private static final int WHAT_REFRESH_FACE_COMPARE = 11;

    /**
     * 主线程handler
     */
    Handler messageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.obj is cast only for the face-compare code, where onFaceCompared always puts a
            // FaceCompareWrapper.
            if (msg.what == WHAT_REFRESH_RETRY) {
                retrySignIn();
            } else if (msg.what == WHAT_REFRESH_FACE_COMPARE) {
                onFaceCompareResult((FaceCompareWrapper) msg.obj);
            }
        }
    };
    /**
     * True while a GPS-based sign in doSign waits for a location. Cancelling the loading dialog
     * clears it, and signAtLocation and onLocateFailed stop early when it is false.
     */
    private boolean isLocating = false;
    /**
     * Armed by attachListeners. Any sign press clears it, so a manual press cancels a pending
     * automatic one.
     */
    private boolean autoSignPending;
    /**
     * Presses the check-in button with col set to true. onSignClick therefore returns early when
     * offline, or unless signMode is 1 or 3.
     */
    Runnable autoSignRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.d("CheckInModel", "一键签到");
            autoSignPending = false;
            onSignClick(activity.getCheckInButton(), null, true);
        }
    };

    //--------------------------------------------------------------------

    public CheckInModel(DailyAttendHomePageActivity activity, DailyAttendController homeView) {
        this.activity = activity;
        this.homeView = homeView;

        this.loadingCtrl = new CheckinResultHandler(activity);
        this.stateCtrl = new CheckinTipsController(this.activity, this.homeView);
        this.signModel = new DailyAttendSignData(activity);

        // The order matters. persistenceModel must exist before configModel and recordModel, and
        // configModel before faceModel, because each is passed into the next constructor.
        this.persistenceModel = new DailyAttendPersistenceModel(activity);
        this.configModel = new DailyAttendConfig(persistenceModel, this);

        //初始化Model
        this.recordModel = new DailySignListModel(activity, persistenceModel);
        // locationModel reports location updates and onElbs* results back here, and those drive
        // refreshSignState.
        this.locationModel = new DailyAttendSignInfo(activity, this);

        this.faceModel = new FaceEnrollManager(configModel);
    }

    //-------------private method----------start----------------

    private void saveCapturedPhoto(Intent data) {
        // Handles request 32, the in-range photo. It checks the file the camera wrote, falls back
        // to the result bitmap if needed, and opens the watermark screen with the resolved place
        // name. Nothing happens when no launch set photoFile.
        String path = getPhotoPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File photoFile = new File(path);
        String name = signPlaceName;
        if (TextUtils.isEmpty(name)) {
            name = CheckinHelper.selectFeature(locationModel, configModel);
        }
        //照片不存在，或者过小
        if (!photoFile.exists() || photoFile.length() < 1000) {
            // A missing file, or one under 1000 bytes, counts as not written. The "data" bitmap
            // extra of the capture result is then saved to the same path, and without that bitmap
            // the flow stops.
            if (data == null || !data.hasExtra("data")) {
                return;
            }
            Bitmap bitmap = data.getParcelableExtra("data");
            if (bitmap == null || bitmap.getByteCount() <= 0) {
                return;
            }
            ImageUtils.saveBitmap(bitmap, path);
        }
        // Reached with either the camera's own file or the saved bitmap. The watermark screen gets
        // the path and the place name.
        CheckinHelper.openWaterMarkPhoto(activity, path, name);
    }

    private void signWithPhoto(Intent data) {
        // Handles request 64. It sends a photo sign with the one watermarked attachment from the
        // intent, the stored sign coordinates and the resolved place. The replaced record id is
        // passed only in composite mode.
        if (data == null || !data.hasExtra("extra_sign_watermark_photo_source")) {
            Logger.d("CheckInModel", "signIn with photo fetch failed by no bundle.");
            return;
        }
        StatusAttachment imageUrl = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
        if (imageUrl == null) {
            return;
        }

        String removeId = configModel.isComposite() ? mRemoveRecordId : null;
        ArrayList<StatusAttachment> mAttachments = new ArrayList<>();
        mAttachments.add(imageUrl);

        String place = signPlaceName;
        if (TextUtils.isEmpty(place)) {
            place = CheckinHelper.selectFeature(locationModel, configModel);
        }

        // The pending record id is looked up the same way in every sign path, from the view, the
        // current POI id and the config.
        String recordId = CheckinHelper.getPendingRecordId(homeView, locationModel.getPoiId(), configModel);

        signModel.startSignInWithPhotos(removeId, latitude, longitude, place, mAttachments,
                configModel.getConfigId(), recordId, locationModel.getLocation());
    }

    private void openPhotoPreview(Intent data) {
        // Handles request 62. With a network and no earlier retry dialog, the photo goes to the
        // sign-and-upload screen; otherwise it goes to the picture-only screen. Both report back
        // under request 63.
        if (data == null) {
            return;
        }
        StatusAttachment imageUrl = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
        if (imageUrl != null) {
            ArrayList<StatusAttachment> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrl);
            if (CheckinDataUtils.isNetworkConnected() && retryCount <= 0) {
                MobileSignAndUploadPictureActivity.start(activity, imageUrlList, mRemoveRecordId, configModel.getConfigId(), 63);
            } else {
                MobileSignPictureActivity.start(activity, imageUrlList, 63);
            }
        }
    }

    private void openSignAndUploadPicture(Intent data) {
        // Handles request 61. The upload screen is always used here, whatever the network state or
        // retry count, and it also answers under request 63.
        if (data == null) {
            return;
        }
        StatusAttachment imageUrl = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
        if (imageUrl != null) {
            ArrayList<StatusAttachment> imageUrlList = new ArrayList<>();
            imageUrlList.add(imageUrl);
            MobileSignAndUploadPictureActivity.start(activity, imageUrlList, mRemoveRecordId, configModel.getConfigId(), 63);
        }
    }

    private void handleSignResult(Intent data) {
        // Handles request 30 from the location chooser. A cancel flag ends it. A sign_in result
        // signs at the returned coordinates. Otherwise a camera request is tried first, then an
        // out-of-range sign with a returned location.
        if (data == null || data.hasExtra("sign_cancel")) {
            return;
        }
        if (data.hasExtra("sign_in")) {
            double lat = data.getDoubleExtra("sign_in_lat", 0);
            double lon = data.getDoubleExtra("sign_in_lon", 0);
            // A coordinate equal to 0, which is also getDoubleExtra's default, counts as absent,
            // and the result is then dropped.
            if (lat != 0 && lon != 0) {
                signAtCoordinates(lat, lon);
            }
        } else {
            if (handleCaptureRequest(data)) {
                return;
            }
            if (handleOutdoorSign(data)) {
                Logger.d("CheckInModel", "外勤签到");
                return;
            }
        }
    }

    private void handleSignStateResult(Intent intent) {
        // Handles request 60. The state code defaults to 2 when absent, so such a result takes the
        // offline handler. Code 1 goes to the online handler, and any other code is ignored.
        if (intent == null) {
            return;
        }
        int code = intent.getIntExtra("mobile_newcheckin_sign_state", 2);
        if (code == 1) {
            CheckinHelper.handleSignResult(activity, homeView, pointList, configModel, intent, getSignMode());
        } else if (code == 2) {
            CheckinHelper.handleOfflineSign(homeView, mRemoveRecordId, intent, getSignMode());
        }
    }

    //外勤签到
    private boolean handleOutdoorSign(Intent data) {
        // Returns false when the intent carries no location. Otherwise it starts the out-of-range
        // sign, using the configured extra range as the search radius.
        YZJLocation mylocation = (YZJLocation) data.getSerializableExtra("location");
        if (mylocation == null) {
            return false;
        }
        double lat = mylocation.getLatitude(), lon = mylocation.getLongitude();
        String name = mylocation.getFeatureName();
        String address = mylocation.getAddress();
        // Example: a blank address with the feature name "Gate" sends "Gate" as both name and
        // address.
        address = ImageCaptureUtil.isBlankText(address) ? name : address;
        boolean isVIP = configModel.isCrmVip();
        boolean isExtra = configModel.isOpenExtraPicture();
        boolean hasSet = configModel.hasGpsSets();
        int searchRadius = configModel.getExtraRange();
        String removeId = configModel.isComposite() ? mRemoveRecordId : null;
        CheckinHelper.startSignOut(activity, lastLocateTime, configModel.getConfigId(), removeId,
                lat, lon, name, address, isVIP, hasSet, isExtra, searchRadius, false, mylocation);
        return true;
    }

    private boolean handleCaptureRequest(Intent data) {
        // Only the boolean extra "capyure" set to true opens the camera, through capture 31 or
        // permission request 51. Anything else returns false, so the caller tries the location
        // path next.
        String msg;
        if (data.getBooleanExtra("capyure", false)) {
            msg = ResourceUtils.getString2(R.string.mobilesign_locatefailed_opencamera_sign);
        } else {
            return false;
        }
        openCameraForSign(msg);
        return true;
    }

    private void handlePhotoCaptured(int resultCode, boolean watermark) {
        // A cancelled capture opens no watermark screen.
        if (resultCode == Activity.RESULT_CANCELED) return;
        // Shared by requests 31 (watermark true) and 33 (watermark false). It needs the path from
        // the latest launch and does nothing after a cancelled capture.
        String photoPath = getPhotoPath();
        if (TextUtils.isEmpty(photoPath)) {
            return;
        }
        CheckinHelper.openWaterMarkPhotoFromPath(activity, photoPath, watermark);
    }

    /**
     * 外勤签到或选择签到位置
     */
    private void submitSignIn(String removeId, boolean col) {
        // Stamped on every call, although only the direct branch passes the time on.
        lastLocateTime = System.currentTimeMillis();
        // With an extra range of 0 and a known location, the out-of-range sign starts at the
        // current location with search radius 0. Otherwise, including when no location exists yet,
        // the user picks a place from the GPS sets.
        if (configModel.getExtraRange() == 0 && locationModel.getLocation() != null) {

            YZJLocation mylocation = locationModel.getLocation();
            double lat = mylocation.getLatitude(), lon = mylocation.getLongitude();
            String name = mylocation.getFeatureName();
            String address = mylocation.getAddress();
            address = ImageCaptureUtil.isBlankText(address) ? name : address;

            boolean hasSet = configModel.hasGpsSets();
            boolean isVIP = configModel.isCrmVip();
            boolean isExtra = configModel.isOpenExtraPicture();

            CheckinHelper.startSignOut(activity, lastLocateTime, configModel.getConfigId(), removeId,
                    lat, lon, name, address, isVIP, hasSet, isExtra, 0, col, locationModel.getLocation());
        } else {
            CheckinHelper.gotoSelectLocation(activity, configModel.getGpsAttendanceSets(), locationModel.getLocation(), col);
        }
    }

    private void showShowSignTarget(final YZJLocation location, double lat, double lon) {
        // A null location or a zero coordinate skips the move. When the map reports the point
        // inside the company area, the GPS sets are drawn and the location state is shown with the
        // signMode current at callback time.
        if (location == null || lat == 0 || lon == 0) {
            return;
        }
        //设置中心点，移动
        LatLng my = new LatLng(lat, lon);
        homeView.showMapLocation(my, new DailyAttendAMapCtrl.OnCompanyInsideListener() {
            @Override
            public void onInsideChanged(boolean inside) {
                //在公司考勤范围内
                if (inside) {
                    showGpsPoints(configModel.getGpsAttendanceSets());
                    showLocationState(location, signMode);
                }
            }
        });
    }

    private void showSignTarget(String poiId, double lat, double lon) {
        // Switches to the in-range state. A true hasWifiSets takes precedence over a tagged attend
        // area, which takes precedence over the plain inner state. Tip 0 is then shown and the map
        // centre updated.
        signMode = 1;
        StateItem item;
        if (configModel.hasWifiSets()) {
            item = new WifiStateItem(workTitle);
            homeView.setSignView(item);
        } else if (configModel.isInAnyAttendArea(poiId)) {
            TaggedStateItem taggedItem = new TaggedStateItem(workTitle, new LocationInfo(poiId));
            homeView.setSignView(taggedItem);
        } else {
            item = new InnerStateItem(workTitle);
            homeView.setSignView(item);
        }
        stateCtrl.showPriorityTip(0, null);
        LatLng mCenterLatlng;
        // A 0,0 pair comes from showSignPoint when no GPS set index was found, for example with
        // Wi-Fi sets only. It clears the map centre instead of moving it.
        if (lat == 0 && lon == 0) {
            mCenterLatlng = null;
            homeView.onMapCenterChanged(mCenterLatlng);
        } else {
            mCenterLatlng = new LatLng(lat, lon);
            homeView.onMapCenterChanged(mCenterLatlng);
        }
        AppPrefs.setCheckinAmapFirstSignin(true);
    }

    private void showSignPoint(String poiId, List<DGpsAttendSetsBean> gpsSetsBeans, int i) {
        // The index comes from findGpsSetIndex in refreshSignInfo, and an empty list or a negative
        // index gives 0,0. Example: n = -1 with Wi-Fi sets calls showSignTarget(poiId, 0, 0).
        boolean flag = !ResourceUtils.isEmpty(gpsSetsBeans) && i >= 0;
        double lat = flag ? gpsSetsBeans.get(i).getLat() : 0;
        double lng = flag ? gpsSetsBeans.get(i).getLng() : 0;
        showSignTarget(poiId, lat, lng);
    }


    private void updateSignSettings(String mPoiId, List<DWifiAttendSetsBean> wifiSets, List<DGpsAttendSetsBean> gpsSets,
                                    List<DAttAidPosition> assitPositon, boolean hasWifiSets, boolean isInAnyGpsArea) {
        String result = CheckinHelper.selectFeature(locationModel, mPoiId, wifiSets, gpsSets, assitPositon, hasWifiSets, isInAnyGpsArea, true);
        // An empty lookup result keeps the previous place name rather than erasing it.
        if (!TextUtils.isEmpty(result)) {
            this.signPlaceName = result;
        }
    }

    //不在任何签到范围时，更新状态与提示
    private void updateSignStatus(List<DGpsAttendSetsBean> gpsSets, List<DWifiAttendSetsBean> wifiSets, boolean isVisible) {
        // First the state is chosen. Online without a valid location and not visible gives
        // locating (mode 0). Offline gives no-location (mode 5 or 7). Everything else gives
        // out-of-range (mode 3 or 7). Tips are then chosen by network, group and the kind of sets
        // configured, returning after the first blocking tip.
        if (CheckinDataUtils.isNetworkConnected() && !locationModel.hasValidLocation() && !isVisible) {
            showLocatingState();
        } else if (!CheckinDataUtils.isNetworkConnected()) {
            showNoLocationState();
        } else {
            showSignState();
        }
        // No in-range target exists on this path, so the map centre is always cleared.
        homeView.onMapCenterChanged(null);
        if (!CheckinDataUtils.isNetworkConnected()) {
            stateCtrl.showPriorityTip(2, null);
            return;
        }
        // A user preference can skip the group check. Without it, a config with no group shows tip
        // 3 and stops.
        if (!UserPrefs.isIgnoreConfigCheck() && configModel.isNoGroup()) {
            stateCtrl.showPriorityTip(3, null);
            return;
        }
        // Tips 12 and 13 are dismissed once a location has been received, and tip 5 once location
        // is available, before any new tip is shown.
        if (locationModel.isFixReceived()) {
            stateCtrl.dismissTip(12);
            stateCtrl.dismissTip(13);
        }
        if (LocationHelper.isLocationAvailable()) {
            stateCtrl.dismissTip(5);
        }
        boolean hasWifi = !ResourceUtils.isEmpty(wifiSets);
        boolean hasGps = !ResourceUtils.isEmpty(gpsSets);
        // Wi-Fi sets only. Not being on Wi-Fi gives tip 4. When hasWifiSets reports true, nothing
        // more is shown. Otherwise tip 9 appears when no SSID can be read and tip 10 when one can.
        if (hasWifi && !hasGps) {
            //仅WiFi考勤
            if (!ResourceUtils.Network.isWifiConnected()) {
                stateCtrl.showPriorityTip(4, null);
                return;
            }
            if (configModel.hasWifiSets()) {
                return;
            }
            if (TextUtils.isEmpty(CheckinDataUtils.getSsidName(CheckinDataUtils.getCurrentWifiInfo()))) {
                stateCtrl.showPriorityTip(9, null);
            } else {
                wifiSets.size();
                stateCtrl.showPriorityTip(10, null);
            }
        } else if (hasGps && !hasWifi) {
            //仅GPS考勤
            if (isVisible && !locationModel.hasValidLocation()) {
                // GPS sets only. With no valid location on a visible refresh, showWifiOrGpsTip
                // picks tip 12 or 5. Location off gives tip 5. A visible refresh with Wi-Fi
                // disabled adds tip 8.
                showWifiOrGpsTip();
                return;
            }
            if (!LocationHelper.isLocationAvailable()) {
                stateCtrl.showPriorityTip(5, null);
                return;
            }
            if (isVisible && !NetworkUtils.isWifiEnabled()) {
                stateCtrl.showPriorityTip(8, null);
            }
        } else if (!hasWifi) {
            // Neither kind of set is configured. Only location being off (tip 5) and, on a visible
            // refresh, the wait timeout (tip 12) are reported.
            Logger.d("CheckInModel", "Group has no gps/wifi sign.");
            if (!LocationHelper.isLocationAvailable()) {
                stateCtrl.showPriorityTip(5, null);
                return;
            }
            if (isVisible && locationModel.isWaitingTimeout()) {
                stateCtrl.showPriorityTip(12, null);
            }
        } else {
            //GPS与WiFi考勤
            boolean locationAvailable = LocationHelper.isLocationAvailable();
            boolean wifiEnabled = NetworkUtils.isWifiEnabled();
            // Both kinds of set. If only Wi-Fi is off, tip 6 shows; if only location is off, tip 7
            // shows. Both on with no valid location on a visible refresh defers to
            // showWifiOrGpsTip. Both off adds no tip.
            if (locationAvailable && !wifiEnabled) {
                stateCtrl.showPriorityTip(6, null);
            } else if (!locationAvailable && wifiEnabled) {
                stateCtrl.showPriorityTip(7, null);
            } else if (isVisible && !locationModel.hasValidLocation()) {
                showWifiOrGpsTip();
            }
        }
    }

    private void clearPointList() {
        // Empties the list in place, so holders of the reference returned by getPointList see it
        // emptied too.
        List<PointBean> pointList = this.pointList;
        if (pointList != null) {
            pointList.clear();
        }
    }

    private String getPhotoPath() {
        // Null until a camera launch has created photoFile. Callers treat an empty path as nothing
        // to do.
        File photoFile = this.photoFile;
        if (photoFile != null) {
            return photoFile.getAbsolutePath();
        }
        return null;
    }

    private void signAtCoordinates(double lat, double lon) {
        // Signs at coordinates chosen on the location screen. The coordinates are stored before
        // the network check, so the later face or photo steps still have them. Face verification
        // and the inner photo requirement each take over before startSignInOffline is reached.
        latitude = lat;
        longitude = lon;

        if (!CheckinDataUtils.isNetworkConnected()) {
            ToastUtils2.showToastText(MelvenixApplication.getContext(),
                    ResourceUtils.getString2(R.string.mobilesign_hasnot_network));
            return;
        }
        //检查人员刷脸
        if (checkFaceRecognition()) {
            return;
        }
        //打卡，拍照
        if (configModel.isNeedPhotoInner()) {
            checkPhotoSign();
            return;
        }

        String removeId = configModel.isComposite() ? mRemoveRecordId : null;

        String place = signPlaceName;
        if (TextUtils.isEmpty(place)) {
            place = CheckinHelper.selectFeature(locationModel, configModel);
        }

        String recordId = CheckinHelper.getPendingRecordId(homeView, locationModel.getPoiId(), configModel);

        signModel.startSignInOffline(removeId, latitude, longitude, place, configModel.getConfigId(), recordId, locationModel.getLocation());
    }

    private void showSignRecords(List<PointBean> points, List<DASignFinalData> netSignList) {
        // The list layout strategy is picked by getSignMode (0, 1 or 2) and fills the view through
        // this model.
        SignListStrategyFactory.create(getSignMode()).fillList(this, netSignList, points);
    }

    private void dispatchSign(String removeId) {
        // Routes by signMode: 3 to the out-of-range flow, 5 to a photo sign, 1 to the in-range
        // sign; 0 and 7 do nothing. Example: composite config, removeId "r1", mode 1 sets
        // mRemoveRecordId to "r1" and calls doSign("r1").
        mRemoveRecordId = configModel.isComposite() ? removeId : null;
        switch (signMode) {
            case 3://点外
                submitSignIn(removeId, false);
                break;
            case 5://外勤
                startPhotoSign();
                break;
            case 1://点内
                doSign(removeId);
                break;
        }

    }

    private void openCameraForSign(String tip) {
        // The three camera openers differ in request codes. This one uses permission 51 and
        // capture 31, openPhotoCamera uses 52 and 33, and openInnerPhotoCamera uses 50 and 32.
        // After a grant, onRequestPermissionsResult repeats the launch with the matching capture
        // code.
        ToastUtils.show(tip);
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(activity, 51, Manifest.permission.CAMERA);
        } else {
            photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
            ImageCaptureUtil.takePhoto(activity, 31, photoFile);
        }
    }

    private void openPhotoCamera(String tip) {
        // Logs the reason instead of showing it as a toast, unlike the other two openers.
        Logger.d("CheckInModel", "openPhotoCameraSignPhoto due to " + tip);
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(activity, 52, Manifest.permission.CAMERA);
        } else {
            photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
            ImageCaptureUtil.takePhoto(activity, 33, photoFile);
        }
    }

    private void openInnerPhotoCamera(String tip) {
        ToastUtils.show(tip);
        if (!PermissionUtils.hasPermission(activity, Manifest.permission.CAMERA)) {
            PermissionUtils.requestPermission(activity, 50, Manifest.permission.CAMERA);
        } else {
            photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
            ImageCaptureUtil.takePhoto(activity, 32, photoFile);
        }
    }

    private void doSign(String removeId) {
        //检查签到间隔
        if (!checkSignInterval()) {
            return;
        }
        latitude = locationModel.getLatitude();
        longitude = locationModel.getLongitude();
        if (!CheckinDataUtils.isNetworkConnected()) {
            ToastUtils2.showToastText(MelvenixApplication.getContext(),
                    ResourceUtils.getString2(R.string.mobilesign_hasnot_network));
            return;
        }
        // Set before the branch. The Wi-Fi path clears it at once, while the GPS path keeps it
        // until a location arrives or the loading dialog is cancelled.
        isLocating = true;
        // With Wi-Fi sets no new location is requested. After the face and photo checks, the
        // stored location and place are sent.
        if (configModel.hasWifiSets()) {
            isLocating = false;
            if (checkFaceRecognition()) {
                return;
            }
            if (configModel.isNeedPhotoInner()) {
                checkPhotoSign();
                return;
            }
            String place = signPlaceName;
            if (TextUtils.isEmpty(place)) {
                place = CheckinHelper.selectFeature(locationModel, configModel);
            }
            String recordId = CheckinHelper.getPendingRecordId(homeView, locationModel.getPoiId(), configModel);
            signModel.startSignInOffline(removeId, latitude, longitude, place,
                    configModel.getConfigId(), recordId, locationModel.getLocation());
        } else {
            //Gps企业，检查范围
            if (!configModel.isInGpsArea(latitude, longitude)) {
                submitSignIn(removeId, true);
                return;
            }

            loadingCtrl.showLoading(R.string.mobilesign_locating, false, new CheckinResultHandler.LoadingCancelListener() {
                @Override
                public void onLoadingCancelled() {
                    isLocating = false;
                }
            });

            if (locationModel.hasValidLocation()) {
                signAtLocation(locationModel.getLocation());
                return;
            }

            YZJLocation location = LocationLog.getInstance().getLastOnceLocation();
            if (location != null) {
                signAtLocation(location);
                return;
            }

            //获取最新的单次定位
            LocationConfig locationConfig = LocationConfig.getDefaultOnce();
            locationConfig.setCheckGlobalLocPerm(true);
            LocationLog.getInstance().requestOnceLocation(locationConfig, new OnceLocationListener() {
                @Override
                public void onError(int id, LocationConfig config, int errorCode, String msg) {
                    onLocateFailed();
                }

                @Override
                public void onReceivedOnceLocation(int id, LocationConfig config, YZJLocation location) {
                    // The screen may be gone by the time the location arrives, and nothing is
                    // touched then.
                    if (ActivityUtils.isActivityGone(activity)) {
                        return;
                    }
                    locationModel.stopContinuousLocation();
                    CheckinHelper.reportLocation(id, true, location, 0, null);
                    // signAtLocation returns false only after it has sent the sign, and only that
                    // case goes on to postRetryLocation.
                    if (signAtLocation(location)) {
                        return;
                    }
                    locationModel.postRetryLocation();
                }
            });
        }
    }
    //-------------private method----------end----------------

    private void requestPermission() {
        //检查权限：位置
        if (!PermissionUtils.hasPermission(MelvenixApplication.getContext(), PermissionConstants.LOCATION)) {
            // Location and storage are requested separately, under codes 100 and 101, and
            // onRequestPermissionsResult handles the outcome of each.
            PermissionUtils.requestPermission(activity, 100, PermissionConstants.LOCATION);
        }
        //检查权限：sd卡
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.STORAGE)) {
            PermissionUtils.requestPermission(activity, 101, PermissionConstants.STORAGE);
        }
    }


    private void onFaceEnrolled(int resultCode, Intent data) {
        // Handles request 101. The enrollment is stored only on RESULT_OK with a wrapper whose
        // data is set; any other result leaves the earlier enrollment in place.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT") != null) {
                FaceEnrollWrapper wrapper = ResourceUtils.cast(data.getSerializableExtra("EXTRA_FACE_ENROLL_RESULT"));
                if (wrapper != null && wrapper.data != null) {
                    faceModel.setEnrollWrapper(wrapper);
                }
            }
        }
    }

    //--------------public----------start---------------

    public List<PointBean> getPointList() {
        // Returns the live list, not a copy.
        return pointList;
    }

    void showLocatingState() {
        // While the mode stays 0, onResume refreshes sign info again.
        signMode = 0;
        LocationStateItem item = new LocationStateItem(null);
        homeView.setSignView(item);
    }

    private void refreshSignInfo(boolean wifiMode, boolean isVisible) {
        // The central state refresh. Offline, it shows tip 2, clears the place name and shows the
        // no-location state. Online, the user is in range when inside a GPS set, when hasWifiSets
        // is true, or when inside any attend area by POI id. In range shows the target and starts
        // the wait timeout; otherwise updateSignStatus picks the state and tips.
        if (!CheckinDataUtils.isNetworkConnected()) {
            stateCtrl.showPriorityTip(2, null);
            signPlaceName = "";
            showNoLocationState();
            return;
        }
        String poiId = locationModel.getPoiId();
        List<DWifiAttendSetsBean> wifiSets = configModel.getWifiAttendanceSets();
        List<DGpsAttendSetsBean> gpsSets = configModel.getGpsAttendanceSets();
        List<DAttAidPosition> aidPosition = configModel.getAttAidPositions();

        boolean hasWifiSets = configModel.hasWifiSets();
        // A non-negative index selects the set whose centre becomes the map centre. Example: n = 2
        // centres the map on gpsSets.get(2) through showSignPoint.
        int n = CheckinDataUtils.findGpsSetIndex(locationModel.getLatitude(), locationModel.getLongitude(), gpsSets);
        //是否在GPS区域
        boolean isInAnyGpsArea = (n >= 0);
        boolean isInAnyArea = configModel.isInAnyAttendArea(poiId);
        //在任意内勤范围
        boolean mapAutoCenter = isInAnyGpsArea || hasWifiSets || isInAnyArea;
        if (mapAutoCenter) {
            //更新签到地址
            updateSignSettings(poiId, wifiSets, gpsSets, aidPosition, hasWifiSets, isInAnyArea);
            showSignPoint(poiId, gpsSets, n);
            locationModel.startWaitingTimeout();
        } else {
            updateSignStatus(gpsSets, wifiSets, isVisible);
        }

        // signMode was just set above: 1 in range, otherwise 0, 3, 5 or 7. So with wifiMode false
        // the GPS points are redrawn only when out of range, and with wifiMode true they are
        // always redrawn.
        if (!wifiMode) {
            if ((signMode != 1 && mapAutoCenter) || (signMode != 2 && !mapAutoCenter)) {
                showGpsPoints(gpsSets);
            }
        } else {
            //更新地图考勤点
            showGpsPoints(gpsSets);
        }
        refreshSignButton();

        //检查是否需要刷脸（内勤）
        boolean showFaceProgress = false;
        // The face progress shows only in the in-range state when inner face recognition is
        // required; every other case hides it.
        if (configModel.isNeedFaceRecognitionInner() && signMode == 1) {
            showFaceProgress = true;
        }
        homeView.showProgress(showFaceProgress);
    }

    private void showNoLocationState() {
        // Mode 5 normally. When CheckinHelper.isSignOutDisabled() is true, the photo state (mode
        // 7) is used instead, and onSignClick then ignores presses.
        if (CheckinHelper.isSignOutDisabled()) {
            showPhotoState();
            return;
        }
        OuterStateItem item = new OuterStateItem(null);
        homeView.setSignView(item);
        signMode = 5;
    }

    private void showPhotoState() {
        LocationStateItem item = new LocationStateItem(null);
        homeView.setSignView(item);
        signMode = 7;
    }

    private void showSignState() {
        // Mode 3, or mode 7 under the same disable check as showNoLocationState.
        if (CheckinHelper.isSignOutDisabled()) {
            showPhotoState();
            return;
        }
        OutsideStateItem item = new OutsideStateItem(workTitle);
        homeView.setSignView(item);
        signMode = 3;
    }


    /**
     * 内勤人脸识别
     */
    private boolean checkFaceRecognition() {
        // Returns true whenever inner face recognition is required, and the caller must then stop;
        // the sign resumes later from onFaceCompareResult. Without a successful enrollment, the
        // result is fetched first and verification starts in the fetch callback.
        if (configModel.isNeedFaceRecognitionInner()) {
            if (!faceModel.isEnrollSuccess()) {
                faceModel.fetchEnrollResult(new Runnable() {
                    @Override
                    public void run() {
                        startFaceVerify();
                    }
                });
            } else {
                startFaceVerify();
            }
            return true;
        }
        return false;
    }

    private void startFaceVerify() {
        // A passed verify state launches recognition under request 102; otherwise the enroll check
        // runs under request 101.
        if (faceModel.isVerifyPassed()) {
            FaceEnrollLauncher.startFaceRecognize(activity, 300000L, null, 102);
        } else {
            FaceEnrollLauncher.checkAndEnroll(activity, 101);
        }
    }

    private void onLocateFailed() {
        // Runs on a one-shot location error. Loading dialogs close even when the flow was
        // cancelled. Only an active locate stops continuous location, queues the retry prompt
        // (unless out-of-range signing is disabled) and posts a location retry.
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
        loadingCtrl.dismissDialogs();
        if (!isLocating) {
            return;
        }
        locationModel.stopContinuousLocation();
        if (!CheckinHelper.isSignOutDisabled()) {
            messageHandler.sendEmptyMessage(WHAT_REFRESH_RETRY);
        }
        locationModel.postRetryLocation();
    }

    private boolean checkSignInterval() {
        // Blocks a sign while less than the team interval has passed since the last success.
        // Example: interval 60000 ms and last success 20000 ms ago shows the remaining 40000 ms
        // formatted and returns false. An elapsed time of 0 or less passes.
        long userSignInterval = TeamPrefs.getUserSignInInterval();
        long lastSignInSuccess = TeamPrefs.getLastSignInSuccessTime();
        long interval = System.currentTimeMillis() - lastSignInSuccess;
        if (interval < userSignInterval && interval > 0) {
            String formatInterval = CheckinHelper.formatSignInterval(userSignInterval - interval);
            ToastUtils2.showToastText(MelvenixApplication.getContext(), formatInterval);
            return false;
        }
        return true;
    }

    private void checkPhotoSign() {
        // The explanation dialog appears once. The flag is cleared before the dialog, and the
        // camera opens from the dialog's button.
        boolean prompt = TeamPrefs.isManagerInnerCheckInPhotoRequired();
        if (prompt) {
            TeamPrefs.setManagerInnerCheckInPhotoRequired(false);
            DialogUtils.showDialog(activity,
                    activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_title),
                    activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_content),
                    activity.getString(R.string.mobile_checkin_inner_checkin_take_photo_iknow),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View button) {
                            startInnerPhotoSign();
                        }
                    });
        } else {
            startInnerPhotoSign();
        }
    }

    private void startInnerPhotoSign() {
        Logger.d("CheckInModel", "签到->内勤拍照签到");
        openInnerPhotoCamera(ResourceUtils.getString2(R.string.mobile_check_in_need_take_photo));
    }

    private void startPhotoSign() {
        Logger.d("CheckInModel", "签到->拍照签到");
        openPhotoCamera(ResourceUtils.getString2(R.string.mobilesign_locatefailed_opencamera_sign));
    }

    //自动签到
    private void tryAutoSign() {
        // An earlier scheduled run is removed first, so the two load callbacks never queue two
        // presses. The press is posted 500 ms later only when it is armed and both loads are done.
        messageHandler.removeCallbacks(autoSignRunnable);
        if (autoSignPending && locationLoaded && signRecordLoaded) {
            messageHandler.postDelayed(autoSignRunnable, 500);
        }
    }

    //签到列表的显示模式
    private int getSignMode() {
        // List mode is 2 when face recognition is off, 1 for a composite config, 2 for the classic
        // version or at most one point, and 0 otherwise. Example: face on, not composite, not
        // classic, 3 points gives 0.
        if (!CheckinDataUtils.isFaceRecognitionEnabled()) {
            return 2;
        }
        if (configModel != null) {
            if (configModel.isComposite()) {
                return 1;
            } else if (configModel.isClassicVersion()
                    || isPointListSmall()) {
                return 2;
            }
        }
        return 0;
    }

    private boolean isPointListSmall() {
        return pointList == null || pointList.size() <= 1;
    }

    private void retrySignIn() {
        // The first three calls show a dialog offering the camera, and from the fourth call on the
        // camera opens directly. Each dialog raises retryCount.
        if (retryCount >= 3) {
            openPhotoCamera(ResourceUtils.getString2(R.string.mobilesign_badnetwork_opencamera_sign));
        } else {
            retryCount++;
            DialogUtils.showDialog(activity,
                    ResourceUtils.getString2(R.string.checkin_dialog_signin_error),
                    ResourceUtils.getString2(R.string.checkin_dialog_location_error_msg),
                    ResourceUtils.getString2(R.string.cancel),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View button) {
                            //NOTHING TODO
                        }
                    },
                    ResourceUtils.getString2(R.string.checkin_dialog_location_error_btn_right),
                    new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View button) {
                            openPhotoCamera(ResourceUtils.getString2(R.string.mobilesign_badnetwork_opencamera_sign));
                        }
                    });
        }
    }

    private void refreshPointList() {
        // Replaces pointList with the record model's points before rebuilding the list from the
        // fetched signs, so getSignMode sees the new size.
        pointList = recordModel.getPoints();
        List<DASignFinalData> netSignList = CheckinDataUtils.buildNetSignList(pointList, recordModel.getSigns());
        showSignRecords(pointList, netSignList);
    }

    private boolean checkLocationEnabled() {
        // With location off, it shows tip 5 and the no-location state and returns false, so
        // callers skip locating.
        if (!LocationHelper.isLocationAvailable()) {
            stateCtrl.showPriorityTip(5, null);
            showNoLocationState();
            return false;
        }
        return true;
    }

    private void onFaceCompareResult(FaceCompareWrapper wrapper) {
        // Continues a sign paused by checkFaceRecognition, and a failed compare sends nothing. The
        // location used is the valid current location, else LocationLog's last single location,
        // else the stored sign coordinates.
        if (wrapper.isAuthPassed()) {
            String recordId = CheckinHelper.getPendingRecordId(homeView, locationModel.getPoiId(), configModel);
            LatLng location = null;
            if (locationModel.hasValidLocation()) {
                location = new LatLng(locationModel.getLatitude(), locationModel.getLongitude());
            }
            if (location == null) {
                YZJLocation latestLocation = LocationLog.getInstance().getLastOnceLocation();
                if (latestLocation != null) {
                    location = new LatLng(latestLocation.getLatitude(), latestLocation.getLongitude());
                }
            }
            if (location == null) {
                location = new LatLng(latitude, longitude);
            }
            // Sends the compare file id and token. signPlaceName is sent as it stands, without the
            // selectFeature fallback the other paths use.
            signModel.startSignIn(mRemoveRecordId, location.latitude, location.longitude, signPlaceName,
                    wrapper.fileId, configModel.getConfigId(), recordId, wrapper.data.getToken(), locationModel.getLocation());
        }
    }

    private boolean signAtLocation(YZJLocation location) {
        // The return value tells the one-shot listener whether to skip postRetryLocation. It is
        // true when the flow was cancelled or handed to the face or photo steps, and false after
        // the sign request is sent.
        loadingCtrl.dismissDialogs();

        if (!isLocating) {
            return true;
        }

        // When the activity reports refresh suspended, the location is calibrated against the GPS
        // sets and overwritten in place before it is stored.
        if (activity.isRefreshSuspended()) {
            //如果需要标定
            LatLng source = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng target = CheckinLocationHelper.calibrate(configModel.getGpsAttendanceSets(), source, activity, false);
            location.setLatitude(target.latitude);
            location.setLongitude(target.longitude);
        }

        latitude = location.getLatitude();
        longitude = location.getLongitude();
        locationModel.updateLocation(location);

        //检查人脸
        if (checkFaceRecognition()) {
            return true;
        }

        if (configModel.isNeedPhotoInner()) {
            checkPhotoSign();
            return true;
        }

        final String removeId = configModel.isComposite() ? mRemoveRecordId : null;

        String place = signPlaceName;
        if (TextUtils.isEmpty(place)) {
            place = CheckinHelper.selectFeature(locationModel, configModel);
        }

        String recordId = CheckinHelper.getPendingRecordId(homeView, locationModel.getPoiId(), configModel);
        signModel.startSignInOffline(removeId, latitude, longitude, place, configModel.getConfigId(), recordId, locationModel.getLocation());
        return false;
    }

    private void showGpsPoints(List<DGpsAttendSetsBean> locations) {
        homeView.showGpsSets(locations);
    }

    private void showLocationState(YZJLocation location, int signMode) {
        // The first location after start, or after a location permission grant, opens the full
        // location state; later ones only update it.
        if (locationModel.isFirstLocation()) {
            //第一次
            homeView.showLocationState(true, location, signMode);
            locationModel.setFirstLocation(false);
        } else {
            //第n次
            homeView.onLocationChanged(location, signMode);
        }
    }
    //--------------public----------end---------------


    @Override
    public void onConfigFetched(int type, DASignConfigNetBean data) {
        // A positive extra range is saved as the out-of-range search radius. The sign list, face
        // enrollment and sign info are then refreshed, in that order.
        Logger.d("CheckInModel", "获取signConfig成功,type =" + type);
        if (data != null && data.getSignConfig() != null
                && data.getSignConfig().getExtraRange() > 0) {
            TeamPrefs.setSignOutSearchRadius(data.getSignConfig().getExtraRange());

        }
        //获取签到列表
        recordModel.getSignList(true);
        faceModel.fetchEnrollResult(null);
        refreshSignInfo(true, false);
    }

    @Override
    public void onLocationError(int id, LocationConfig config, int code, String errMsg) {
        Logger.d("DailyLocModel", "签到开启定位Gps定位失败：errCode:" + code + ",msg:" + errMsg);
    }

    @Override
    public void onLocationChanged(int id, LocationConfig config, YZJLocation location) {
        // Continuous-location callback. The location is calibrated when refresh is suspended,
        // stored, and marked as received. The first location always recentres the map; later ones
        // recentre it only when the activity has no map view.
        Logger.d("DailyLocModel", "签到开启GPS定位获取位置：lat:" + location.getLatitude() + " lon:" + location.getLongitude());
        //进行标定
        if (activity.isRefreshSuspended()) {
            LatLng source = new LatLng(location.getLatitude(), location.getLongitude());
            LatLng newAmapLatLng2 = CheckinLocationHelper.calibrate(configModel.getGpsAttendanceSets(), source, activity, false);
            location.setLocation(newAmapLatLng2.latitude, newAmapLatLng2.longitude);
        }
        //更新Location
        locationModel.setLocation(location);

        YZJLocation mLocation = locationModel.getLocation();
        double mLatitude = locationModel.getLatitude(), mLongitude = locationModel.getLongitude();

        //刚定位成功时，记录
        if (!locationModel.isFixReceived()) {
            locationModel.markFixReceived();
        }

        //刷新状态
        if (locationModel.isFirstLocation()) {
            Logger.d("CheckInModel", "签到开启定位第一次成功获取位置：lat:" + mLatitude + " lon:" + mLongitude);
            showShowSignTarget(mLocation, mLatitude, mLongitude);
            refreshSignState(true);
        } else {
            if (!activity.hasMapView()) {
                //更新中心点
                showShowSignTarget(mLocation, mLatitude, mLongitude);
            }
            //更新状态
            refreshSignState(false);
        }
        // The first location counts toward the automatic sign.
        if (!locationLoaded) {
            locationLoaded = true;
            tryAutoSign();
        }
    }

    @Override
    public void onSignError(int type, String errorMsg, PictureSignBean data) {
        // Picture sign results are handed to CheckinHelper with the current list mode.
        CheckinHelper.submitPictureSign(homeView, mRemoveRecordId, data, getSignMode());
    }

    @Override
    public void onSignSuccess(PictureSignBean data) {
        CheckinHelper.submitCompositeSign(homeView, pointList, signModel, data, getSignMode());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning screen clears the pending retry first, so onResume can refresh location
        // afterwards. Cameras answer as 31 to 33, picture screens as 61 to 64, the chooser as 30,
        // the state screen as 60, and face enrollment as 101.
        locationModel.clearRetryPending();
        switch (requestCode) {
            case 30:
                handleSignResult(data);
                break;
            case 60:
                handleSignStateResult(data);
                break;
            case 31:
                handlePhotoCaptured(resultCode, true);
                break;
            case 61:
                openSignAndUploadPicture(data);
                break;
            case 33:
                handlePhotoCaptured(resultCode, false);
                break;
            case 62:
                openPhotoPreview(data);
                break;
            case 63:
                CheckinHelper.handlePictureResult(configModel, homeView, signModel, data, getSignMode());
                break;
            case 32:
                saveCapturedPhoto(data);
                break;
            case 64:
                signWithPhoto(data);
                break;
            case 102:

                break;
            case 101:
                onFaceEnrolled(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onElbsError(int code, String errMsg) {
        Logger.d("DailyLocModel", "onELBSLocationError->>code:" + code + ",msg:" + errMsg);
    }

    @Override
    public void onElbsLocationSuccess(int locType, String addrStr, LocationData resultLocation) {
        // Applied only when no valid location exists yet, or when it places the user inside an
        // attend area while the mode is not already 1. In the condition, && binds tighter than ||.
        boolean isInPoint = configModel.isInAnyAttendArea(resultLocation.getPoiId());
        Logger.d("DailyLocModel", "onReceiveELBSLocationSuccess->> isMatchInner:" + isInPoint);
        if (!locationModel.hasValidLocation() || signMode != 1 && isInPoint) {
            locationModel.applyLocationData(resultLocation);
            locationModel.markFixReceived();
            //更新中心点
            showShowSignTarget(locationModel.getLocation(), locationModel.getLatitude(), locationModel.getLongitude());
            //更新状态
            refreshSignState(true);
        }
    }

    public void showSignResult(List<DASignFinalData> netSignList, List<PointBean> pointList, int buildNetDataError) {
        homeView.showSignList(netSignList, pointList, buildNetDataError, null);
    }

    public void deleteSignRecord(DASignFinalData sign) {
        // Offline records go through removeOfflineRecord, which also posts a refresh event. Other
        // records are deleted from persistence directly.
        if (sign.isSignOffline()) {
            removeOfflineRecord(sign.getRecordId());
        } else {
            persistenceModel.deleteSign(sign.getRecordId());
        }
    }

    public void attachListeners(boolean autoSignIn) {
        // Normal results go to signCallback and shortcut results to this object. The automatic
        // sign is armed here and read by tryAutoSign.
        signModel.setNormalListener(signCallback);
        signModel.setShortcutListener(this);
        recordModel.setCallback(this);
        autoSignPending = autoSignIn;
    }

    private AttendSignModel.SignCallback signCallback = new AttendSignModel.SignCallback() {
        @Override
        public void onResult(int code, String fileId, double latitude, double longitude, String signPlace, String wifiName, String wifiHardAddress, String signRemark, String remoteId, List<StatusAttachment> attachment, String emotionId, long signTime) {
            // Handles a finished normal sign. Codes 1004 and 1005 switch to the out-of-range flow,
            // or show a failure toast when that flow is disabled. The other listed codes show the
            // message. An empty emotion id then counts as failure and queues the retry prompt;
            // otherwise a record is built and shown.
            DAttendNetWrapBean signRet = signModel.getNormalSignResult();
            if (signRet != null && !signRet.isSuccess()) {
                int errorCode = signRet.getErrorCode();
                if (1004 == errorCode || 1005 == errorCode) {
                    if (CheckinHelper.isSignOutDisabled()) {
                        ToastUtils2.showToast(activity, R.string.daily_attend_fail_common);
                    } else {
                        submitSignIn(mRemoveRecordId, true);
                    }
                    return;
                } else if (1006 == errorCode) {
                    ToastUtils2.showToast(MelvenixApplication.getContext(),
                            R.string.mobilesign_time_wrong);
                    return;
                } else if (3333 == errorCode) {
                    //Toast
                    ToastUtils2.showToastText(MelvenixApplication.getContext(), signRet.getError());
                    return;
                } else if (2222 == errorCode) {
                    //Toast
                    ToastUtils2.showToastText(MelvenixApplication.getContext(), signRet.getError());
                    return;
                } else if (1111 == errorCode) {
                    CheckinHelper.showKnowDialog(activity, signRet.getError());
                    return;
                }
            }

            if (TextUtils.isEmpty(emotionId)) {
                if (CheckinHelper.isSignOutDisabled()) {
                    ToastUtils2.showToast(activity, R.string.daily_attend_fail_common);
                } else {
                    messageHandler.sendEmptyMessage(WHAT_REFRESH_RETRY);
                }
                return;
            }
            // The clock-in type is -1 when no result or no data came back.
            int type = signRet == null || signRet.getData() == null ? -1 : signRet.getData().getClockInType();
            //签到成功，刷新数据view
            DASignFinalData finalData = CheckinHelper.buildSignFinalData(fileId, type, signPlace, signRemark, attachment, emotionId, signTime);
            homeView.showSignError(finalData, mRemoveRecordId, getSignMode());
        }

        @Override
        public void onSignSuccess(DAttendNetWrapBean data) {
            // The success time stored next is what checkSignInterval measures from. A pending
            // sign-in guide takes precedence over the result dialog. The plain toast appears only
            // when handleAttendResult returns false.
            final int mode = getSignMode();
            final DASignFinalData finalData = CheckinDataUtils.buildSignFinalData(data, mode, pointList);
            homeView.showSignError(finalData, finalData.getRemoveRecordId(), mode);
            final DABonusNetBean mBonusResult = signModel.getBonusResult();

            //设置上次的签到时间
            TeamPrefs.setLastSignInSuccessTime(System.currentTimeMillis());
            if (UserPrefs.isNeedGuideSignIn()) {
                //清除标记
                UserPrefs.setNeedGuideSignIn(false);
                //弹出引导窗口
                CheckinResultHandler.showFaceEnrollGuide(activity, getFaceEnrollWrapper());
            } else if (!loadingCtrl.handleAttendResult(data, mBonusResult)) {
                ToastUtils2.showToast(MelvenixApplication.getContext(),
                        R.string.checkin_success, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onLoginExpired() {
            CheckinDataUtils.showUnauthorizedDialog(activity);
        }
    };

    @Override
    public void onSignRetry() {
        CheckinDataUtils.showUnauthorizedDialog(activity);
    }

    public void onSignClick(View view, String removeId, boolean col) {
        // Checks run in this order. Mode 7 ignores the press. Offline shows tip 2 and the
        // no-location state, then stops for an automatic press or a composite config. Location off
        // stops unless the mode is 5. An automatic press needs mode 1 or 3. Example: offline,
        // manual, not composite, out-of-range signing enabled gives mode 5, and dispatchSign opens
        // the camera.
        AnalyticsUtils.trackSignClick();

        autoSignPending = false;

        if (signMode == 7) {
            return;
        }

        // Set before the checks, so even a press that stops early leaves the replaced id in place.
        mRemoveRecordId = configModel.isComposite() ? removeId : null;
        if (!CheckinDataUtils.isNetworkConnected()) {
            stateCtrl.showPriorityTip(2, null);
            showNoLocationState();
            if (col) {
                return;
            }
            if (configModel.isComposite()) {
                ToastUtils2.showToast(activity, R.string.tip_not_support_offline_composite);
                return;
            }
        }

        if (!LocationHelper.isLocationAvailable() && signMode != 5) {
            stateCtrl.showPriorityTip(5, null);
            showNoLocationState();
            return;
        }

        if (col && signMode != 1 && signMode != 3) {
            return;
        }

        if (configModel.isComposite()) {
            final DASignFinalData signRecord = CheckinHelper.findCompositeData(activity.getSignRecords());
            // A composite record from the last 20 minutes (1,200,000 ms) raises the alert. Its
            // middle choice replaces that record and its right choice signs anew. A null view, as
            // from clickUpdateSignInRecord, skips the alert.
            boolean hasPrev = signRecord != null
                    && view != null
                    && System.currentTimeMillis() - signRecord.getlTime() <= 20 * 60 * 1000;//20分钟之间返回true

            if (hasPrev) {
                CheckinHelper.showRecordAlert(activity, view, new DAttendAlertWindow.AlertCallback() {
                    @Override
                    public void onClick(DAttendAlertWindow.BottomClickType clickType) {
                        if (clickType == DAttendAlertWindow.BottomClickType.middle) {
                            String removeRecordId = signRecord.getRecordId();
                            mRemoveRecordId = removeRecordId;
                            dispatchSign(removeRecordId);

                        } else if (clickType == DAttendAlertWindow.BottomClickType.right) {
                            dispatchSign(null);
                        }
                    }
                });
                return;
            }
        }

        dispatchSign(removeId);
    }

    public void clickUpdateSignInRecord(DASignFinalData sign) {
        Logger.d("CheckInModel", "clickUpdateSignInRecord removeId =" + sign.getRecordId());
        // Passes the record's id as removeId, which onSignClick keeps only in composite mode.
        onSignClick(null, sign.getRecordId(), false);
    }

    public void onFaceCompared(FaceCompareWrapper wrapper) {
        // Delays the result 500 ms through the main handler; onDestroy drops it if the screen
        // closes first.
        Message msg = messageHandler.obtainMessage(WHAT_REFRESH_FACE_COMPARE, wrapper);
        messageHandler.sendMessageDelayed(msg, 500);
    }

    //更新签到标题
    public void refreshSignButton() {
        // Composite only. No composite record, or a latest one whose point type is not START,
        // gives the "on work" title.
        if (configModel.isComposite()) {
            DASignFinalData signRecord = CheckinHelper.findCompositeData(activity.getSignRecords());
            boolean isOnWork = signRecord == null || !TextUtils.equals(signRecord.getPointType(), "START");
            updateTitle(isOnWork);
        }
    }

    @Override
    public void onResult(boolean isNetSuccess) {
        Logger.d("CheckInModel", "获取签到列表,从服务器更新成功：" + isNetSuccess);
        homeView.showSignSuccess();
        //更新签到记录
        if (isNetSuccess) {
            refreshPointList();
        }
        if (!signRecordLoaded) {
            signRecordLoaded = true;
            tryAutoSign();
        }
    }

    public void updateTitle(boolean need) {
        // Only modes 3 and 1 have titles; any other mode keeps the old title and shows nothing.
        int labelRes;
        if (signMode == 3) {
            labelRes = need ? R.string.title_outer_on_work : R.string.title_outer_off_work;
        } else if (signMode == 1) {
            labelRes = need ? R.string.title_inner_on_work : R.string.title_inner_off_work;
        } else {
            return;
        }
        this.workTitle = ResourceUtils.getString2(labelRes);
        homeView.showToast(workTitle);
    }

    public void onLocationSwitch(boolean isOpen) {
        // Turning location on restarts locating only when it is actually available. Turning it off
        // shows tip 2, the no-location state and hides the progress.
        if (isOpen) {
            if (checkLocationEnabled()) {
                //可以定位开始定位
                stateCtrl.dismissTip(2);
                locationModel.restartLocating();
            }
        } else {//关闭定位，显示关闭状态
            stateCtrl.showPriorityTip(2, null);
            showNoLocationState();
            homeView.showProgress(false);
        }
    }

    public void onWifiSwitch(boolean isOpen) {
        // Restarts locating when location is available and the network is connected.
        if (checkLocationEnabled()) {
            if (CheckinDataUtils.isNetworkConnected()) {
                //可以定位开始定位
                stateCtrl.dismissTip(2);
                locationModel.restartLocating();
            }
        }
    }

    public void onCreate() {
        // Permissions are requested first, then cached points are shown and sign info is refreshed
        // from the stored config, before the config version is checked for this domain and user.
        Logger.d("CheckInModel", "onCreate: >>> ");
        requestPermission();
        loadPointList();
        refreshSignInfo(true, false);
        String domain = AppConfig2.getUserDomain();
        String userId = Me.get().getUserId();
        configModel.validateConfigVersion(domain, userId);
    }

    public void onDestroy() {
        // Removing every handler callback also cancels a queued automatic sign, retry prompt or
        // face result.
        Logger.d("CheckInModel", "onDestroy: >>> ");
        clearPointList();
        messageHandler.removeCallbacksAndMessages(null);
        locationModel.onDestroy();
        faceModel.onRelease();
    }

    public void onPause() {
        locationModel.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Grants for 50, 51 and 52 repeat the matching camera launch with a new file. A location
        // grant (100) resets the first-location flag, so the next update shows the full state.
        PermissionUtils.onRequestResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> permission) {
                if (51 == requestCode) {
                    photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
                    ImageCaptureUtil.takePhoto(activity, 31, photoFile);
                } else if (50 == requestCode) {
                    photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
                    ImageCaptureUtil.takePhoto(activity, 32, photoFile);
                } else if (52 == requestCode) {
                    photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
                    ImageCaptureUtil.takePhoto(activity, 33, photoFile);
                } else if (100 == requestCode) {
                    if (LocationHelper.isLocationAvailable()) {
                        stateCtrl.dismissTip(5);
                        locationModel.setFirstLocation(true);
                    }
                }
            }

            @Override
            public void onDenied(int requestCode, List<String> permission) {
                if (100 == requestCode) {
                    stateCtrl.showPriorityTip(5, null);
                } else if (52 == requestCode) {
                    Logger.d("CheckInModel", "open camera failed: permission deny");
                } else if (101 == requestCode) {
                    Logger.d("CheckInModel", "Storage permission deny");
                }
            }
        });
    }

    public void onResume() {
        // Location is refreshed unless a retry is pending or location is off. Otherwise a mode
        // still at 0 gets a sign info refresh.
        Logger.d("CheckInModel", "onResume: >>> ");
        locationModel.onResume();
        if (!locationModel.isRetryPending() && checkLocationEnabled()) {
            locationModel.refreshLocation();
        } else if (signMode == 0) {
            refreshSignInfo(false, false);
        }
        SignShortcutHelper.showCommonTeamRemind(activity);
    }

    public DailyAttendPersistenceModel getPersistenceModel() {
        return persistenceModel;
    }

    public List<DWifiAttendSetsBean> getWifiSettings() {
        return configModel.getWifiAttendanceSets();
    }

    public void clearCache() {
        AppPrefs.incrementCheckinCount();
    }

    public void loadPointList() {
        // Shows today's cached signs against the cached points before any network result.
        // getSignMode is read after pointList is replaced, so its size check uses the cached
        // points.
        pointList = persistenceModel.getPointList();
        List<DASignData> cacheNetList = persistenceModel.getTodaySigns();
        List<DASignFinalData> signList = CheckinDataUtils.convertSignDataList(pointList, cacheNetList, getSignMode());
        showSignRecords(pointList, signList);
    }

    public void refreshConfig() {
        recordModel.getSignList(true);
    }

    public void refreshLocation() {
        locationModel.restartLocating();
    }

    public void onLocationAction() {
        // Needs location available and a stored location. The view checks it, and the callback
        // stores the chosen centre and refreshes as visible.
        if (!LocationHelper.isLocationAvailable()) {
            return;
        }
        YZJLocation lastLocation = locationModel.getLocation();
        if (lastLocation == null) {
            return;
        }
        homeView.checkLocation(lastLocation, signMode, new SignLocationCallback() {
            @Override
            public void onLocationResult(boolean inited, LatLng center) {
                locationModel.updateLatLng(center);
                refreshSignInfo(inited, true);
            }
        });
    }

    public void removeOfflineRecord(String removeId) {
        // After deleting, a ClearFlagEvent is posted so the local list is reloaded.
        persistenceModel.deleteOfflineSign(removeId);
        //刷新本地数据
        EventBus.getDefault().post(new ClearFlagEvent(101));
    }

    public void openSignRecord() {
        // 跳转至签到网站
        WebLauncher.openAppTitled(activity, "10097", ResourceUtils.getString2(R.string.mobilesign_checkin_record));
    }

    void showWifiOrGpsTip() {
        // Acts only when GPS sets exist. GPS alone gives tip 12 with location on, or tip 5 with it
        // off. GPS plus Wi-Fi gives tip 13 only when both location and Wi-Fi are on.
        List<DGpsAttendSetsBean> gpsAttendSetsBean = configModel.getGpsAttendanceSets();
        List<DWifiAttendSetsBean> wifis = configModel.getWifiAttendanceSets();
        boolean gpsNotEmpty = !ResourceUtils.isEmpty(gpsAttendSetsBean);
        if (gpsNotEmpty) {
            if (ResourceUtils.isEmpty(wifis)) {
                if (LocationHelper.isLocationAvailable()) {
                    stateCtrl.showPriorityTip(12, null);
                } else {
                    stateCtrl.showPriorityTip(5, null);
                }
            } else {
                if (LocationHelper.isLocationAvailable() && NetworkUtils.isWifiEnabled()) {
                    stateCtrl.showPriorityTip(13, null);
                }
            }
        }
    }

    void checkLocationSign() {
        // Skipped while a check is in progress. Otherwise it shows out-of-range with a network and
        // a valid location, and the no-location state in every other case.
        if (locationModel.isCheckInProgress()) {
            return;
        }
        if (CheckinDataUtils.isNetworkConnected() && locationModel.hasValidLocation()) {
            showSignState();
        } else {
            showNoLocationState();
        }
    }
    //--------------public----------end---------------

    public DAFaceEnrollWrapper getFaceEnrollWrapper() {
        // Null when either model is missing. Otherwise it combines the inner face requirement with
        // the stored enrollment.
        if (faceModel != null && configModel != null) {
            return DAFaceEnrollWrapper.make(configModel.isNeedFaceRecognitionInner(), faceModel.getEnrollWrapper());
        }
        return null;
    }

    @Override
    public void onInvalid() {
        CheckinDataUtils.showUnauthorizedDialog(activity);
    }

    //刷新地址状态
    void refreshSignState(boolean needRealMap) {
        // Always refreshes as visible, then updates the map location state with the mode just
        // chosen.
        refreshSignInfo(needRealMap, true);
        showLocationState(locationModel.getLocation(), signMode);
    }

    /**
     * 更新人脸录入信息
     *
     * @param event
     */
    public void updateFaceVerify(FaceEnrollEvent event) {
        // A null enrollment in the event leaves the stored one unchanged.
        if (faceModel != null) {
            if (event.faceEnrollWrapper != null) {
                faceModel.setEnrollWrapper(event.faceEnrollWrapper);
            }
        }
    }
}
