/*
 * Runs the outdoor sign-out screen. It takes the position, place name and sign settings from the
 * launching intent, lets the user pick a visit type, attach watermarked photos and add a remark,
 * and then submits through DailyAttendSignData. Confirming first checks the location's age, the
 * place name, the network and the photo rules. It then uploads pending photos one at a time: each
 * upload stores its file id and calls the upload step again until none are left, and then the
 * comma-joined ids go to startFaceSign. The presenter answers through the SignOutCallback methods,
 * which close the screen with state 1 on success, state 2 for an offline record carrying a photo
 * id, or a cancelled result on failure; a stale location closes it with state 3.
 */
package com.galvonex.checkin.mobilesign;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps2d.model.LatLng;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.domain.Visit;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.adapter.VisitAdapter;
import com.melvenix.android.ui.view.GridViewFiller;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.activity.DAttendPhotoWaterMarkActivity;
import com.galvonex.checkin.data.DAttendNetWrapBean;
import com.galvonex.checkin.homepage.model.DailyAttendPersistenceModel;
import com.galvonex.checkin.homepage.model.DailyAttendSignData;
import com.galvonex.checkin.homepage.model.SignOutModel;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.CheckinLocationHelper;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.NetworkUtils;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The result intent's mobile_newcheckin_sign_state extra tells the caller how the screen ended;
 * success and offline results also carry the checked visit from visitAdapter.
 */
public class CheckinSignOutActivity extends SwipeBackActivity implements TextWatcher,
        SignOutModel.SignOutCallback, MobileSignContract.View2 {
    private V9LoadingDialog loadingDialog;
    private DailyAttendSignData signPresenter;

    private EditText remarkEditText;
    private EditText addressEditText;
    private View fixedAddressLayout;
    private TextView locationTextView;
    private TextView addressTextView;
    private ImageView relocateImageView;
    private GridViewFiller captureSignLayout;
    private TextView captureTipsTextView;
    private TextView addRemarkTextView;
    private AttachmentAdapter attachmentAdapter;
    private VisitAdapter visitAdapter;
    private ListView visitListView;
    private List<Visit> visitList;
    /**
     * Target file of the last camera launch; it is read back when the camera returns and kept
     * across recreation by onSaveInstanceState and onRestoreInstanceState.
     */
    private File photoFile;
    /**
     * Coordinates come only from the intent, 0 when absent; relocating changes location, mFeature
     * and featureDetail but not these two values, which go unchanged to startFaceSign.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    /**
     * Place name shown and submitted; it becomes null when the intent lacks the extra, which every
     * check here handles through TextUtils.isEmpty. An empty value blocks both adding photos and
     * confirming.
     */
    private String mFeature = "";
    private String featureDetail = "";
    private String mConfigId = "";
    /**
     * Counts upload failures across the whole batch and is reset only in onConfirmClick, so one
     * retry is allowed per confirm, not per photo.
     */
    private int uploadFailCount = 0;
    private String mRemoveRecordId;
    public DailyAttendPersistenceModel persistenceModel;
    /**
     * When true, onResume shows the visit list and its label, which setupViews starts as
     * invisible.
     */
    private boolean crmVip;
    private String tipText;
    /**
     * When true, a sign-out needs at least one photo and the capture tip is shown.
     */
    private boolean openExtraPicture;
    /**
     * Any non-zero value hides the relocate button.
     */
    private int mExtraRange;
    private TextView picSizeTextView;
    private View picSizeLayout;
    /**
     * Latest full location object, first taken from the intent and then replaced by each
     * successful relocate; it goes to startFaceSign alongside the plain coordinates.
     */
    private YZJLocation location;

    /**
     * Backing list for attachmentAdapter, set in setupViews; it is changed in place so the adapter
     * keeps seeing the same instance.
     */
    ArrayList<StatusAttachment> attachments = new ArrayList<>();
    View.OnClickListener relocateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onRelocateClick();
        }
    };

    /**
     * Position in attachments of the photo being uploaded; it equals the number of leading
     * attachments that already have a file id.
     */
    private int uploadIndex = 0;
    /**
     * Time in milliseconds of the location handed over by the intent; 0 turns off the staleness
     * check in onConfirmClick.
     */
    private long lastLocationTime = 0;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.checkin_type_outer);
        titleBar.setRightBtnText(ResourceUtils
                .getString2(R.string.act_mobile_sign_add_remark_btn_remark_confirm_text));
        titleBar.setRightBtnStatus(0);
        titleBar.setTopTextColor(R.color.black);
        titleBar.setRightBtnTextColor(R.color.black);
        titleBar.setTitleDivideLineVisibility(View.GONE);
        titleBar.setActionBarBackgroundDrawableId(R.color.checkin_title_gray);
        titleBar.setSystemStatusBg(this);
        // The right-hand title button is the submit action for the whole screen.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_checkin_signout);
        bindTitleBar(this);
        // Order matters: the extras and the visit list must exist before setupViews builds its
        // adapters over visitList and reads openExtraPicture, mExtraRange and tipText.
        loadIntentExtras();
        bindViews();
        setupViews();
        setListeners();
    }

    @Override
    protected void onDestroy() {
        // Releases the photo grid and stops any pending one-shot location request, so its listener
        // no longer reaches this screen's views.
        captureSignLayout.recycle();
        captureSignLayout = null;
        LocationLog.getInstance().stopLocating();
        super.onDestroy();
    }

    /**
     * 处理前页intent传过来的信息
     */
    private void loadIntentExtras() {
        // Visits are built first because setupViews hands visitList to the VisitAdapter.
        initVisits();
        Intent intent = getIntent();
        if (intent != null) {
            mLatitude = intent.getDoubleExtra("mobile_sign_latitude", 0);
            mLongitude = intent.getDoubleExtra("mobile_sign_longitude", 0);
            mFeature = intent.getStringExtra("mobile_sign_feature");
            featureDetail = intent
                    .getStringExtra("mobile_sign_featuredetail");
            mConfigId = intent.getStringExtra("mobile_sign_newcheckin_configid");
            crmVip = intent.getBooleanExtra("mobile_sign_newcheckin_crmvip",
                    false);
            mRemoveRecordId = intent.getStringExtra("mobile_remove_record_id");
            openExtraPicture = intent.getBooleanExtra("mobile_sign_open_extra_picture", false);
            mExtraRange = intent.getIntExtra("mobile_sign_extra_range", 0);
            lastLocationTime = intent.getLongExtra("mobile_sign_lastlocationtime", 0);
            tipText = intent.getStringExtra("mobile_sign_newcheckin_tip");
            // ResourceUtils.cast yields the serialized location, which stays null when the extra
            // is missing.
            location = (YZJLocation) ResourceUtils.cast(intent.getSerializableExtra("mobile_sign_extra_location"));
        }
        signPresenter = new DailyAttendSignData(this);
        persistenceModel = new DailyAttendPersistenceModel(this);
        // The presenter is created after the extras are read and reports back to this activity
        // through its callback interfaces.
        signPresenter.setPhotoListener(this);
    }

    /**
     * 绑定id
     **/
    private void bindViews() {
        fixedAddressLayout = findViewById(R.id.rl_fixed_address);
        addressEditText = (EditText) findViewById(R.id.et_input_address);
        addressTextView = (TextView) findViewById(R.id.tv_add_remark_address);
        locationTextView = (TextView) findViewById(R.id.tv_add_remark_location);
        relocateImageView = (ImageView) findViewById(R.id.iv_sign_relocation);
        captureTipsTextView = (TextView) findViewById(R.id.tv_capture_sign_tips);
        remarkEditText = (EditText) findViewById(R.id.add_remark_et_remark);
        picSizeTextView = (TextView) findViewById(R.id.tv_add_remark_size);

        LinearLayout captureArea = (LinearLayout) findViewById(R.id.capture_sign_layout);
        picSizeLayout = findViewById(R.id.layout_addremark_size);
        // GridViewFiller wraps the plain LinearLayout and fills it from the adapter set in
        // setupViews.
        captureSignLayout = new GridViewFiller(captureArea);
        addRemarkTextView = (TextView) findViewById(R.id.tv_addremark);
        visitListView = (ListView) findViewById(R.id.lv_visit);
        relocateImageView.setOnClickListener(relocateClickListener);
    }

    /**
     * 注册监听器
     */
    private void setListeners() {
        captureSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each grid cell's tag holds its adapter position.
                int index = (Integer) v.getTag();
                // Photos can only be added once a place name exists; the watermark page is given
                // the shown place text.
                if (TextUtils.isEmpty(mFeature)) {
                    ToastUtils2.showToastRes(CheckinSignOutActivity.this,
                            R.string.tip_please_input_sign_out_location);
                    return;
                }

                StatusAttachment attachment = (StatusAttachment) attachmentAdapter.getItem(index);
                // An UNKNOWN attachment is the add slot, so tapping it starts the camera; an IMAGE
                // cell opens the photo viewer with the full attachments list at that index.
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    AnalyticsUtils.trackCameraTap();
                    showCameraTip(getString(R.string.checkin_sign_add_remark_camera_tip));
                    AnalyticsUtils.trackEvent("signin_photo");
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    CheckinSignOutActivity activity = CheckinSignOutActivity.this;
                    ImageCaptureUtil.openPhotoFilter(activity, attachments, 2, index);
                }
            }
        });
        visitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single choice with toggle: the tapped row flips its check and every other row is
                // cleared. Example: with row 0 checked, tapping it again leaves no row checked;
                // tapping row 1 checks it and unchecks row 0.
                for (int i = 0; i < visitList.size(); i++) {
                    Visit visit = visitList.get(i);
                    if (position == i) {
                        visit.setIsCheck(!visit.isCheck());
                        HashMap<String, String> map = new HashMap<>();
                        String status = visit.isCheck() ? ResourceUtils
                                .getString2(R.string.choose)
                                : ResourceUtils.getString2(R.string.cancel);
                        // The analytics event records the visit title against whether it was just
                        // chosen or cancelled.
                        map.put(visit.getTitle(), status);
                        AnalyticsUtils.trackEventWithParams("sign_visit", map);
                    } else {
                        visit.setIsCheck(false);
                    }
                }
                visitAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Offline result, state 2, for a sign that failed but still produced a photo id. featureType
     * is stored under the _photoids key and photoFileId under the _token key, so the caller must
     * read them by those keys.
     */
    private void returnOfflineResult(String recordId, String feature, String detail, String featureType, String configId, String photoFileId, long datetime) {
        Intent data = new Intent();
        data.putExtra("mobile_newcheckin_sign_state", 2);
        data.putExtra("mobile_sign_feature", feature);
        data.putExtra("mobile_sign_featuredetail", detail);
        data.putExtra("mobile_sign_newcheckin_configid", configId);
        data.putExtra("mobile_sign_newcheckin_photoids", featureType);
        data.putExtra("mobile_sign_newcheckin_token", photoFileId);
        data.putExtra("mobile_sign_newcheckin_time", datetime);
        data.putExtra("mobile_sign_newcheckin_offline", true);
        data.putExtra("mobile_sign_failrecordid", recordId);
        data.putExtra("mobile_sign_visit", visitAdapter.getCheckedVisit());
        setResult(Activity.RESULT_OK, data);
        finish();

    }

    /**
     * 重新定位按钮的点击事件
     */
    public void onRelocateClick() {
        // Relocating needs a network; without one a toast is shown and no dialog opens.
        if (!CheckinDataUtils.isNetworkConnected()) {
            ToastUtils2.showToast(this, getString(R.string.ext_159));
            return;
        }
        loadingDialog = new V9LoadingDialog(this, R.style.v9DialogStyle);
        loadingDialog.setMessage(getString(R.string.ext_160));
        // Touching outside does not close the dialog; it ends on back, which cancels it, or when a
        // location callback dismisses it.
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        requestLocation();
    }

    /**
     * 发起新的地址请求
     */
    private void requestLocation() {
        // Sets the global-permission check on the shared default one-shot config before the
        // request is made.
        LocationConfig.getDefaultOnce().setCheckGlobalLocPerm(true);
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
            @Override
            public void onError(int from, LocationConfig config, int statusCode,
                                String errorString) {
                // The callback can arrive after the screen has closed; returning early keeps it
                // from touching destroyed views.
                if (ActivityUtils.isActivityGone(CheckinSignOutActivity.this)) {
                    return;
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    // On error the previous place name and address stay as they were; only the
                    // dialog closes.
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onReceivedOnceLocation(int from, LocationConfig config, YZJLocation location) {
                if (ActivityUtils.isActivityGone(CheckinSignOutActivity.this)) {
                    return;
                }
                Logger.log("SignOutActivity", location.toString());
                CheckinSignOutActivity.this.location = location;
                // Each field is replaced only by a non-empty value, so a result with a place name
                // but no address keeps the old address.
                if (!TextUtils.isEmpty(location.getFeatureName())) {
                    mFeature = location.getFeatureName();
                    locationTextView.setText(mFeature);
                }
                if (!TextUtils.isEmpty(location.getAddress())) {
                    featureDetail = location.getAddress();
                    addressTextView.setText(featureDetail);
                }
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }

        });

    }

    @Override
    public void onCrmVipChanged(boolean isAdded) {
        if (isAdded) {
            visitListView.setVisibility(View.VISIBLE);
            addRemarkTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSignError(int code, String recordId, double lat, double lng, String feature, String detail, String isInBlueFence, String featureType, String configId, String photoFileId, long datetime) {

        // Code 1006 shows the time-error message and cancels without trying the offline path.
        // Other errors return an offline result when a photo file id came back; otherwise they
        // show the failure toast and cancel.
        if (1006 == code) {
            ToastUtils2.showToastRes(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
            cancelAndFinish();
        } else {
            if (!TextUtils.isEmpty(photoFileId)) {
                returnOfflineResult(recordId, feature, detail, featureType, configId, photoFileId, datetime);
                return;
            }
            showSignOutFailed();
        }
    }

    @Override
    public void onSignResult(DAttendNetWrapBean recordResult) {
        finishWithBean(recordResult);
    }

    @Override
    public void onNetworkUnavailable() {
        // A network problem reported by the presenter is shown through CheckinDataUtils'
        // unauthorized dialog, not a toast.
        CheckinDataUtils.showUnauthorizedDialog(this);
    }

    /**
     * 方法描述：更新上传照片header UI
     */
    private void addAttachments(ArrayList<StatusAttachment> results) {
        // Appends rather than replaces; a caller that needs replacement clears the list first, as
        // the viewer branch of onActivityResult does.
        attachments.addAll(results);
        attachmentAdapter.notifyDataSetChanged();
        refreshPicSize();
    }

    private void refreshPicSize() {
        // Shows an estimated upload size rather than the raw size, and hides the label when there
        // are no photos.
        if (attachments != null && !attachments.isEmpty()) {
            long totalSize = 0;
            for (int i = 0; i < attachments.size(); i++) {
                totalSize += attachments.get(i).getSize();
            }

            double compressScale = 0.6; // 图片压缩成约60%
            // The compound assignment multiplies as a double and truncates back to long. Example:
            // three photos of 1,000,000 bytes give 3,000,000, and 1,800,000 is passed to
            // formatSize.
            totalSize *= compressScale;

            String x = StringUtils2.formatSize(totalSize);

            picSizeTextView.setText(getString(R.string.checkin_sign_add_remark_add_pic_size, x));
            picSizeLayout.setVisibility(View.VISIBLE);
        } else {
            picSizeLayout.setVisibility(View.GONE);
        }
    }

    private void refreshAddressViews() {
        // The fixed display needs both a place name and an address. If either is missing, the user
        // types the place into the input field instead, and afterTextChanged copies that text into
        // mFeature.
        if (!TextUtils.isEmpty(mFeature) && !TextUtils.isEmpty(featureDetail)) {
            fixedAddressLayout.setVisibility(View.VISIBLE);
            addressEditText.setVisibility(View.GONE);
            locationTextView.setText(mFeature);
            addressTextView.setText(featureDetail);
        } else {
            addressEditText.setVisibility(View.VISIBLE);
            addressEditText.addTextChangedListener(this);
            fixedAddressLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The checks run in a fixed order, and the first one that fails stops the confirm.
     */
    private void onConfirmClick() {
        // 超时不给签退
        if (lastLocationTime != 0 && (System.currentTimeMillis() - lastLocationTime > 5 * 60 * 1000)) {
            ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.mobilesign_relocate));
            finishWithRelocate();
            return;
        } else if (TextUtils.isEmpty(mFeature)) {
            ToastUtils2.showToastRes(CheckinSignOutActivity.this,
                    R.string.tip_please_input_sign_out_location);
            return;
        } else if (!CheckinDataUtils.isNetworkConnected()) {
            ToastUtils2.showToastResDuration(this, R.string.checkin_pic_upload_failed_notnetwork, Toast.LENGTH_SHORT);
            return;
        } else if (openExtraPicture) {
            // When photos are required, an empty list only shows a tip; otherwise the loading
            // dialog appears and control falls through to the upload.
            if (attachments.size() == 0) {
                ToastUtils2.showToastResDuration(this, R.string.checkout_take_photo_tip, Toast.LENGTH_SHORT);
                return;
            } else {
                if (!ActivityUtils.isActivityGone(this)) {
                    LoadingDialogHelper.getInstance().showLoadingMessage(
                            this,
                            MelvenixApplication.getContext().getString(
                                    R.string.checkin_pic_upload_solving));
                }
            }
        } else {
            // When photos are not required and none are attached, the sign goes out at once with
            // an empty photo id string and no upload.
            if (attachments.size() <= 0) {
                String remark = remarkEditText.getText().toString().trim();
                remark = StringUtils2.isValidText(remark) ? remark : "";
                signPresenter.startFaceSign(mRemoveRecordId, mLatitude, mLongitude, "", mFeature, featureDetail,
                        remark, mConfigId, location);
                return;
            } else {
                if (!ActivityUtils.isActivityGone(CheckinSignOutActivity.this)) {
                    LoadingDialogHelper.getInstance().showLoadingMessage(
                            CheckinSignOutActivity.this,
                            MelvenixApplication.getContext().getString(
                                    R.string.checkin_pic_upload_solving));
                }
            }
        }
        // Reset here so the single retry in uploadPendingPhotos applies to this confirm.
        uploadFailCount = 0;
        uploadPendingPhotos();
    }

    private void finishWithRelocate() {
        // State 3 asks the caller to locate again; no other extras are set.
        Intent intent = new Intent();
        intent.putExtra("mobile_newcheckin_sign_state", 3);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 开始进行签退请求
     */
    private void submitSignOut() {
        String remark = remarkEditText.getText().toString().trim();
        remark = StringUtils2.isValidText(remark) ? remark : "";
        // Ids are joined with a trailing comma; for example, ids a and b give "a,b,".
        StringBuilder photoIds = new StringBuilder();

        for (StatusAttachment photo : attachments) {
            photoIds.append(photo.getFileId()).append(",");
        }
        // The local copies of uploaded photos are saved to the album and deleted before the sign
        // request is sent. The attachments keep their file ids, so a later confirm goes straight
        // to submitting.
        deleteCachedFiles(attachments);
        signPresenter.startFaceSign(mRemoveRecordId, mLatitude, mLongitude,
                photoIds.toString(), mFeature, featureDetail, remark, mConfigId, location);
    }

    /**
     * 方法描述：上传附件
     */
    private void uploadPendingPhotos() {
        // The loop stops at the first attachment without a file id, so list holds at most one path
        // and each request uploads one photo. Example: with ids on photos 0 and 1 and none on 2,
        // uploadIndex ends at 2 and only photo 2's thumbnail path is sent.
        ArrayList<String> list = new ArrayList<>();
        uploadIndex = 0;
        for (StatusAttachment at : attachments) {
            if (TextUtils.isEmpty(at.getFileId())) {
                list.add(at.getThumbUrl());
                break;
            }
            uploadIndex++;
        }

        // With no pending photo left, the loading dialog is closed (it was shown only when photos
        // existed) and the sign request is made.
        if (list.size() <= 0) {
            if (attachments.size() > 0) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }
            submitSignOut();
            return;
        }

        // The upload host for the attendance business comes from MixcloudManager and depends on
        // whether the app runs in mixed mode.
        String host = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance");
        SendShareLocalFileRequest requestObject = new SendShareLocalFileRequest(new Response.ResponseCallback() {
            @Override
            protected void onSuccess(Object result) {
                List<KdFileInfo> fileInfos = (List<KdFileInfo>) result;
                handleUploadResult(fileInfos);
            }

            protected void handleUploadResult(List<KdFileInfo> fileInfos) {
                // A result counts only if it carries a file id and uploadIndex is still inside the
                // list; the id is stored on that attachment and the next pending photo is
                // uploaded.
                if (CheckinHelper.hasFileId(fileInfos) && attachments != null && attachments.size() > uploadIndex) {
                    attachments.get(uploadIndex).setFileId(fileInfos.get(0).getFileId());
                    uploadPendingPhotos();
                } else {
                    uploadFailCount++;
                    // This shares the counter with onFail: the first failure in a confirm retries
                    // the same photo, and the second stops and shows the upload failure. Example:
                    // photo 0 fails and then succeeds (count 1), then photo 1 fails (count 2), so
                    // uploading ends there.
                    if (uploadFailCount > 1) {
                        showUploadFailed();
                    } else {
                        uploadPendingPhotos();
                    }
                }
            }

            @Override
            protected void onFail(NetworkException exception) {
                uploadFailCount++;
                if (uploadFailCount > 1) {
                    showUploadFailed();
                } else {
                    uploadPendingPhotos();
                }
            }
        }, host);
        requestObject.setFilePaths(list);
        requestObject.setTag(requestObject.toString());
        requestObject.setBizType("attendance");
        Logger.log("checkin", "send share local file request: filePath:" + list);
        NetworkManager.getInstance().execute(requestObject);
    }

    private void showUploadFailed() {
        // Closes the loading dialog and shows a toast while the screen stays open; ids already
        // uploaded are kept, so confirming again sends only the remaining photos.
        LoadingDialogHelper.getInstance().dismissLoading();
        ToastUtils2.showToastRes(MelvenixApplication.getContext(), R.string.checkin_pic_upload_failed);
    }

    private void showSignOutFailed() {
        // The message depends on the current connectivity; either way the screen closes as
        // cancelled.
        if (!NetworkUtils.isConnected()) {
            ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.mobilesign_hasnot_network));
        } else {
            ToastUtils2.showToast(MelvenixApplication.getContext(), ResourceUtils.getString2(R.string.mobile_signout_failed));
        }
        cancelAndFinish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Only typing in the visible input counts; while the fixed address views are shown,
        // mFeature comes from location results.
        if (View.VISIBLE == addressEditText.getVisibility()) {
            mFeature = s.toString().trim();
        }
    }

    /**
     * Update UI state for selected photos
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Camera result for the file prepared in startCamera.
                case 1:
                    if (photoFile != null) {
                        if (attachmentAdapter != null) {
                            // After a capture, the add cell switches to the alternative add icon.
                            attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                        }
                        String imagePath = photoFile.getAbsolutePath();
                        // If the camera left no file, or one under 1000 bytes, the thumbnail
                        // bitmap in the data extra is written to the same path. The path goes to
                        // the watermark page either way.
                        if (!photoFile.exists() || photoFile.length() < 1000) {
                            if (data != null && data.hasExtra("data")) {
                                Bitmap bm = (Bitmap) data.getParcelableExtra("data");
                                if (bm != null) {
                                    if (bm.getByteCount() > 0) {
                                        ImageUtils.saveBitmap(bm, imagePath);
                                    }
                                }
                            }
                        }
                        openWatermarkPhoto(imagePath);

                    } else {
                        ToastUtils2.showToast(CheckinSignOutActivity.this, ResourceUtils
                                .getString2(R.string.checkin_sign_add_remark_toast_1));
                    }
                    break;
                case 2:
                    // The list under sl replaces attachments when mdp holds an index of 0 or more
                    // or when the count changed; a list of the same size with no index leaves the
                    // current list untouched. Example: 3 attachments, 2 returned and index -1
                    // means the list is replaced.
                    ArrayList<StatusAttachment> phtotoUrl = (ArrayList<StatusAttachment>) ResourceUtils.cast(data.getSerializableExtra("sl"));
                    int imageIndex = data.getIntExtra("mdp", -1);
                    if (phtotoUrl != null && (imageIndex >= 0 || attachments.size() != phtotoUrl.size())) {
                        attachments.clear();
                        addAttachments(phtotoUrl);
                    }
                    break;
                case 5: {
                    // The watermarked photo comes back as a single attachment and is appended.
                    StatusAttachment imageUrl = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
                    if (null != imageUrl) {
                        ArrayList<StatusAttachment> photos = new ArrayList<>();
                        photos.add(imageUrl);
                        addAttachments(photos);
                    }
                }
                break;
            }
        }
    }

    private void deleteCachedFiles(List<StatusAttachment> attachments) {
        // Only attachments that already have a file id are copied to the album and deleted; photos
        // not yet uploaded keep their local files.
        if (!ResourceUtils.isEmpty(attachments)) {
            for (StatusAttachment at : attachments) {
                if (!TextUtils.isEmpty(at.getFileId())) {
                    CheckinHelper.saveImageToAlbum(at.getOriginalUrl());
                    FileUtils2.deleteFile(at.getOriginalUrl());
                }
            }
        }
    }

    /**
     * 保存图片
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target path so the capture can still be found if the activity is
        // recreated while the camera is open.
        if (photoFile != null) {
            outState.putSerializable("mobilecheckinaddremarkimgoutputkey", photoFile);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * 恢复图片
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable serializable = savedInstanceState
                .getSerializable("mobilecheckinaddremarkimgoutputkey");
        if (serializable != null) {
            photoFile = (File) serializable;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the visit views appear whenever the intent set crmVip.
        if (crmVip) {
            visitListView.setVisibility(View.VISIBLE);
            addRemarkTextView.setVisibility(View.VISIBLE);
        }
    }

    private void finishWithBean(DAttendNetWrapBean bean) {
        // State 1 carries the server result bean and the checked visit.
        Intent intent = new Intent();
        intent.putExtra("mobile_newcheckin_sign_state", 1);
        intent.putExtra("mobile_newcheckin_sign_bean", bean);
        intent.putExtra("mobile_sign_visit", visitAdapter.getCheckedVisit());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }


    // 开启水印拍照页面
    private void openWatermarkPhoto(String photopuath) {
        // The rotation is read from the captured file and carried on the attachment, and the shown
        // place text is passed to the watermark page.
        final int rotateDegree = ImageUtils.readPictureDegree(photopuath);
        ImageUrl imageUrl = new StatusAttachment(photopuath);
        imageUrl.setThumbUrl(photopuath);
        imageUrl.setRotateDegree(rotateDegree);
        DAttendPhotoWaterMarkActivity.start(this, 200,
                locationTextView.getText().toString(), imageUrl, 5);
    }

    private void showCameraTip(String message) {
        // The camera is launched before the tip toast is shown.
        startCamera();
        ToastUtils.showToast(message);
    }

    private void startCamera() {
        // Each capture writes a new file in the check-in image directory, named by MediaFileUtils.
        photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
        ImageCaptureUtil.takePhoto(this, 1, photoFile);
    }

    /**
     * 地址为空时按经纬度重新获取地址
     */
    private void locateFeature() {
        // Runs only when the intent gave no place name. The intent coordinates are resolved, and
        // if a place name comes back, both the place name and the address are replaced and the
        // address views redrawn.
        if (TextUtils.isEmpty(mFeature)) {
            CheckinLocationHelper.locate(this, 2000, new LatLng(mLatitude, mLongitude),
                    new CheckinLocationHelper.LocationCallback() {
                        @Override
                        public void onLocated(YZJLocation location, LatLng outOfFence) {
                            if (location != null && !TextUtils.isEmpty(location.getFeatureName())) {
                                mFeature = location.getFeatureName();
                                featureDetail = location.getAddress();
                                refreshAddressViews();
                            }
                        }
                    });
        }
    }


    private void cancelAndFinish() {
        // An empty intent with RESULT_CANCELED; the failure paths here close the screen this way.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    private void initVisits() {
        visitList = new ArrayList<>();

        Visit visit1 = new Visit();
        visit1.setTitle(getString(R.string.checkin_sign_add_remark_shop_tour));
        visit1.setType("LOOK_STORE");

        Visit visit2 = new Visit();
        visit2.setTitle(getString(R.string.checkin_sign_add_remark_customer_follow_up));
        visit2.setType("CUSTOMER_VISIT");

        // Customer follow-up (type CUSTOMER_VISIT) is added before shop tour (LOOK_STORE), so it
        // is the first row.
        visitList.add(visit2);
        visitList.add(visit1);
    }

    /**
     * 初始化界面
     */
    private void setupViews() {
        // The address views are set before locateFeature runs, so an empty place name first shows
        // the input field.
        refreshAddressViews();
        attachmentAdapter = new AttachmentAdapter(getApplicationContext());
        visitAdapter = new VisitAdapter(getApplicationContext(), visitList);
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        attachmentAdapter.setAttachments(attachments);
        // Five photo cells per row.
        this.captureSignLayout.setColumnCount(5);
        captureSignLayout
                .setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        captureSignLayout.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        captureSignLayout.setAdapter(attachmentAdapter);
        visitListView.setAdapter(visitAdapter);
        // The visit views start invisible but keep their space, and they appear only through
        // onResume or onCrmVipChanged.
        addRemarkTextView.setVisibility(View.INVISIBLE);
        visitListView.setVisibility(View.INVISIBLE);
        captureTipsTextView.setVisibility(openExtraPicture ? View.VISIBLE : View.GONE);
        relocateImageView.setVisibility(mExtraRange != 0 ? View.GONE : View.VISIBLE);

        locateFeature();
        // An optional tip from the caller is shown once as a toast.
        if (!TextUtils.isEmpty(tipText)) {
            ToastUtils2.showToast(this, tipText);
        }
    }

}
