/*
 * Collects the data for a check-in (photos, a remark and, for CRM VIP users, one visit type) and
 * returns it to the caller as the activity result. Camera shots go through a watermark page before
 * they join the attachment grid, and the photo viewer can send back an edited list. On confirm,
 * pictures without a file id are uploaded one per request, and each success starts the next. When
 * none remain, the location, remark, attachments and checked visit go back through setResult.
 * Whether the visit list shows comes from an intent flag or from a CrmVipPresenter lookup made on
 * each resume.
 */
package com.galvonex.checkin.mobilesign;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig2;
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
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.activity.DAttendPhotoWaterMarkActivity;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.common.util.FileUtils2;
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
import java.util.Map;

/**
 * 备注
 *
 */
@Deprecated
public class MobileSignAddRemarkActivity extends SwipeBackActivity implements MobileSignContract.View2{
    private AttachmentAdapter attachmentAdapter;
    private VisitAdapter visitAdapter;

    private TextView locationText;
    private TextView addressText;
    private GridViewFiller photoGrid;
    private EditText remarkEdit;

    private TextView addRemarkText;
    private ListView visitListView;
    /**
     * Holds the two fixed visit options built in initVisits; the click listener keeps at most one
     * of them checked.
     */
    private List<Visit> visits;

    //创建签到所需数据
    private File photoFile;
    /**
     * This one list is shared by the grid adapter, the upload loop and the result intent; case 2
     * of onActivityResult clears and refills it in place rather than replacing it.
     */
    private ArrayList<StatusAttachment> attachments = new ArrayList<StatusAttachment>();
    private LinearLayout captureLayout;
    private LinearLayout picSizeLayout;
    private TextView picSizeText;
    private MobileSignContract.Presenter presenter;

    //是否是新签到
    private boolean isNewCheckin = false;
    /**
     * Starts from the intent extra, and onCrmVipChanged overwrites it; its final value goes back
     * in the result intent.
     */
    private boolean isCrmVip = false;

    /**
     * Position in attachments of the picture being uploaded. The scan in uploadPendingPictures
     * sets it, and the upload callback reads it to know which attachment receives the returned
     * file id.
     */
    private int uploadIndex = 0;

    private double mLatitude = 0;
    private double mLongitude = 0;
    private String mFeature = "";
    private String featureDetail = "";
    /**
     * Main-looper handler that addAttachments posts to, so list changes run after the current
     * onActivityResult call has returned.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.checkin_type_outer);
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.act_mobile_sign_add_remark_btn_remark_confirm_text));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        titleBar.setSystemStatusBg(this);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobile_sign_add_remark);
        bindTitleBar(this);
        initVisits();
        initViews();
        initData();
        setListeners();


        // Created after the views exist, because onResume, which follows onCreate, may call
        // loadCrmVip, and the answer updates visitListView and addRemarkText.
        presenter = new CrmVipPresenter(this);
    }

    private void initViews() {
        addressText = (TextView) this.findViewById(R.id.tv_add_remark_address);
        locationText = (TextView) this.findViewById(R.id.add_remark_tv_location);
        remarkEdit = (EditText) this.findViewById(R.id.add_remark_et_remark);
        picSizeText = (TextView) this.findViewById(R.id.tv_add_remark_size);
        captureLayout = (LinearLayout) this.findViewById(R.id.capture_sign_layout);
        picSizeLayout = (LinearLayout) this.findViewById(R.id.layout_addremark_size);
        photoGrid = new GridViewFiller(captureLayout);
        addRemarkText = (TextView) this.findViewById(R.id.tv_addremark);
        visitListView = (ListView) this.findViewById(R.id.lv_visit);
    }

    private void setListeners() {
        photoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each cell is tagged with its position. A cell whose attachment type is UNKNOWN
                // starts the camera, while IMAGE cells open the viewer at that position.
                int position = (Integer) v.getTag();
                StatusAttachment attachment = (StatusAttachment) attachmentAdapter.getItem(position);
                //添加照片
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    AnalyticsUtils.trackTakePhoto();
                    takePhotoWithTip(getString(R.string.checkin_sign_add_remark_camera_tip));
                    AnalyticsUtils.traceEvent("signin_photo");
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    //浏览照片
                    ImageCaptureUtil.openPhotoFilter(MobileSignAddRemarkActivity.this, attachments, 2, position);
                }
            }
        });

        visitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Single-choice toggle: the tapped row flips and every other row is cleared, so
                // tapping a checked row leaves none checked. With rows [follow-up, shop tour] and
                // follow-up checked, tapping shop tour gives [false, true].
                for (int i = 0; i < visits.size(); i++) {
                    Visit visit = visits.get(i);
                    if (position == i) {
                        visit.setIsCheck(!visit.isCheck());
                        Map<String, String> param = new HashMap<>();
                        // The analytics parameter is keyed by the visit title, with the choose or
                        // cancel string as its value depending on the new state.
                        param.put(visit.getTitle(), visit.isCheck() ? ResourceUtils.getString2(R.string.choose) : ResourceUtils.getString2(R.string.cancel));
                        AnalyticsUtils.traceEventWithParams("sign_visit", param);
                    } else {
                        visit.setIsCheck(false);
                    }
                }
                visitAdapter.notifyDataSetChanged();
            }
        });
    }

    private void takePhotoWithTip(String tip) {
        launchCamera();
        ToastUtils.showMessage(tip);
    }

    private void launchCamera() {
        // A fresh file is made for every shot and kept in photoFile, because case 1 of
        // onActivityResult reads the picture back from this path.
        photoFile = new File(PathUtils.getCheckinImageDir(), MediaFileUtils.buildImageName(null));
        ImageCaptureUtil.takePhoto(this, 1, photoFile);
    }

    private void initVisits() {
        visits = new ArrayList<>();
        Visit visit1 = new Visit();
        visit1.setTitle(getString(R.string.checkin_sign_add_remark_shop_tour));
        visit1.setType("LOOK_STORE");
        Visit visit2 = new Visit();
        visit2.setTitle(getString(R.string.checkin_sign_add_remark_customer_follow_up));
        visit2.setType("CUSTOMER_VISIT");
        // Customer follow-up is added before shop tour, so it is the first row of the list.
        visits.add(visit2);
        visits.add(visit1);

        mLatitude = getIntent().getDoubleExtra("mobile_sign_latitude", 0);
        mLongitude = getIntent().getDoubleExtra("mobile_sign_longitude", 0);

        // Only the presence of this extra counts; its value is never read.
        if (getIntent().hasExtra("mobile_sign_newcheckin")) {
            isNewCheckin = true;
        }

        // isCrmVip keeps its false default when the extra is absent.
        if (getIntent().hasExtra("mobile_sign_newcheckin_crmvip")) {
            isCrmVip = getIntent().getBooleanExtra("mobile_sign_newcheckin_crmvip", false);
        }
    }

    private void initData() {
        mFeature = getIntent().getStringExtra("mobile_sign_feature_name");
        featureDetail = getIntent().getStringExtra("mobile_sign_address");
        locationText.setText(mFeature);
        addressText.setText(featureDetail);
        attachmentAdapter = new AttachmentAdapter(getApplicationContext());
        visitAdapter = new VisitAdapter(getApplicationContext(), visits);
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        attachmentAdapter.setAttachments(attachments);
        photoGrid.setColumnCount(5);
        photoGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        photoGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        photoGrid.setAdapter(attachmentAdapter);
        visitListView.setAdapter(visitAdapter);

        // Both views start INVISIBLE, which keeps their layout space, until onCrmVipChanged or
        // onResume shows them.
        addRemarkText.setVisibility(View.INVISIBLE);
        visitListView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCrmVipChanged(boolean isCRMVip) {
        isCrmVip = isCRMVip;
        // The list and its label are toggled together from the same flag.
        visitListView.setVisibility(isCrmVip ? View.VISIBLE : View.INVISIBLE);
        addRemarkText.setVisibility(isCrmVip ? View.VISIBLE : View.INVISIBLE);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    if (photoFile != null) {
                        if (attachmentAdapter != null) {
                            attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                        }
                        String path = photoFile.getAbsolutePath();
                        // If the camera left no file, or one under 1000 bytes, the thumbnail
                        // Bitmap from the result's "data" extra is written to photoFile instead.
                        // path was taken before this and names the same file, so the watermark
                        // page opens whichever image ended up there.
                        if (!photoFile.exists() || photoFile.length() < 1000) {//文件不可用时，用返回的缩略图保存
                            if (data != null && data.hasExtra("data")) {
                                Bitmap b = (Bitmap) data.getParcelableExtra("data");
                                if (b != null && b.getByteCount() > 0) {
                                    ImageUtils.saveBitmap(b, photoFile.getAbsolutePath());
                                }
                            }
                        }
                        openWatermarkPage(path);
                    } else {
                        // photoFile is null when no shot was started from this instance and none
                        // was restored from saved state.
                        ToastUtils2.showText(this, getString(R.string.checkin_sign_add_remark_toast_1));
                    }
                    break;
                case 2:
                    ArrayList<StatusAttachment> returnAttachments = (ArrayList<StatusAttachment>) ResourceUtils.cast(data.getSerializableExtra("sl"));
                    // The returned list replaces the current one only when the mdp extra is zero
                    // or more, or when the count has changed; otherwise the current attachments
                    // are kept.
                    if (returnAttachments != null && (data.getIntExtra("mdp", -1) >= 0 || attachments.size() != returnAttachments.size())) {
                        attachments.clear();
                        addAttachments(returnAttachments);
                    }
                    break;

                case 5:
                    // The watermark page returns one attachment. It is saved to the album through
                    // its original url and then appended to the grid.
                    StatusAttachment photoSource = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
                    if (photoSource != null) {
                        //保存到相册
                        CheckinHelper.saveImageToAlbum(photoSource.getOriginalUrl());
                        ArrayList<StatusAttachment> tempAttachments = new ArrayList<StatusAttachment>();
                        tempAttachments.add(photoSource);
                        addAttachments(tempAttachments);
                    }
                    break;
            }
        }
    }

    private void addAttachments(final ArrayList<StatusAttachment> newAttachments) {
        // The list change, the adapter refresh and the size update run as one posted task on the
        // main looper.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                attachments.addAll(newAttachments);
                // The adapter's hide flag is cleared while there are fewer than five attachments;
                // at five or more it is left as it was.
                if (attachments.isEmpty() || attachments.size() < 5) {
                    attachmentAdapter.setHideAttachments(false);
                }
                attachmentAdapter.notifyDataSetChanged();
                refreshPicSize();
            }
        });
    }

    private void openWatermarkPage(String path) {
        // Reads the picture's rotation from the file, so the watermark page gets the photo with
        // that degree, using the same path as the original and the thumbnail.
        int degree = ImageUtils.readPictureDegree(path);
        ImageUrl photoPath = new StatusAttachment(path);
        photoPath.setThumbUrl(path);
        photoPath.setRotateDegree(degree);
        DAttendPhotoWaterMarkActivity.start(this,
                200,
                locationText.getText().toString(), photoPath, 5);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keeps the camera target file across recreation, so a shot taken while the activity was
        // destroyed can still be found in case 1 of onActivityResult.
        if (photoFile != null) {
            outState.putSerializable("mobilecheckinaddremarkimgoutputkey", photoFile);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable ser = savedInstanceState.getSerializable("mobilecheckinaddremarkimgoutputkey");
        if (ser != null) {
            photoFile = (File) ser;
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 添加照片后更新图片大小
     */
    private void refreshPicSize() {
        // An empty list hides the size row entirely.
        if (attachments == null || attachments.isEmpty()) {
            picSizeLayout.setVisibility(View.GONE);
            return;
        }

        //先计算大小
        long size = 0;
        // Adds up getSize of every attachment, then scales the total to 60 percent. Three photos
        // of 500000 bytes each sum to 1500000 and show as 900000 bytes before formatting.
        for (int i = 0; i < attachments.size(); i++) {
            StatusAttachment attachment = attachments.get(i);
            size += attachment.getSize();
        }
        //大小估计比实际缩小40%
        size = (long) (size * 0.6);

        String sizeString = StringUtils2.formatFileSize(size);
        picSizeText.setText(getString(R.string.checkin_sign_add_remark_add_pic_size, sizeString));
        picSizeLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // An existing check-in asks the server on every resume. A new check-in relies only on the
        // flag from the intent and never calls the presenter.
        if (!isNewCheckin) {
            presenter.loadCrmVip();
        } else if (isCrmVip) {
            visitListView.setVisibility(View.VISIBLE);
            addRemarkText.setVisibility(View.VISIBLE);
        }
    }

    private void uploadPendingPictures() {
        final ArrayList<String> filePath = new ArrayList<String>();
        // The scan stops at the first attachment with no file id, and uploadIndex counts the ones
        // skipped before it. With ids [set, empty, empty] it ends at 1 and only the second picture
        // is queued. If all have ids, uploadIndex equals the list size and filePath stays empty.
        uploadIndex = 0;
        // 每次只上传第一张未上传的图片
        for (StatusAttachment attach : attachments) {
            if (TextUtils.isEmpty(attach.getFileId())) {
                // The thumbnail path is what gets uploaded; the original file is deleted later,
                // and only once a non-empty file id comes back.
                filePath.add(attach.getThumbUrl());
                break;
            }
            ++uploadIndex;
        }

        // Nothing is left to upload, which covers both the no-photo case and the end of the upload
        // chain. It returns the collected data to the caller and closes the screen.
        if (filePath.size() <= 0) {
            // onConfirm shows the loading dialog only when there are attachments, so it is
            // dismissed under the same condition.
            if (attachments.size() > 0) {
                LoadingDialogHelper.getInstance().dismissLoading();
            }
            Intent intent = new Intent();
            String remark = remarkEdit.getText().toString().trim();
            // A blank remark is sent as an empty string.
            if (!StringUtils2.isNotBlank(remark)) {
                remark = "";
            }
            intent.putExtra("mobile_sign_latitude", mLatitude);
            intent.putExtra("mobile_sign_longitude", mLongitude);
            intent.putExtra("mobile_sign_feature", mFeature);
            intent.putExtra("mobile_sign_featuredetail", featureDetail);
            intent.putExtra("mobile_sign_statusment", attachments);
            intent.putExtra("mobile_sign_remark", remark);
            intent.putExtra("mobile_sign_visit", visitAdapter.getCheckedVisit());
            intent.putExtra("mobile_sign_newcheckin_crmvip", isCrmVip);
            setResult(RESULT_OK, intent);
            finish();
            return;
        }

        // The upload host comes from MixcloudManager for the "attendance" business type, depending
        // on AppConfig.isMixed().
        String url = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance");
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {
            @Override
            protected void onSuccess(List<KdFileInfo> kdFileInfos) {
                onUploaded(kdFileInfos);
            }

            @Override
            protected void onFail(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showShort(MobileSignAddRemarkActivity.this, R.string.checkin_pic_upload_failed);
            }

            // Each success writes the first returned file id onto attachments[uploadIndex] and
            // calls uploadPendingPictures again, which rescans from the start for the next picture
            // without an id. An empty response or an index past the list ends the chain with the
            // failure toast.
            protected void onUploaded(List<KdFileInfo> fileInfos) {
                if (fileInfos != null && fileInfos.size() > 0 && attachments != null && attachments.size() > uploadIndex) {
                    StatusAttachment statusAttachment = attachments.get(uploadIndex);
                    String fileId = fileInfos.get(0).getFileId();
                    statusAttachment.setFileId(fileId);
                    if (!TextUtils.isEmpty(fileId)) {
                        FileUtils2.deleteFile(statusAttachment.getOriginalUrl());
                    }
                    uploadPendingPictures();
                } else {
                    LoadingDialogHelper.getInstance().dismissLoading();
                    ToastUtils2.showShort(MobileSignAddRemarkActivity.this, R.string.checkin_pic_upload_failed);
                }
            }
        }, url);
        request.setFilePaths(filePath);
        request.setTag(request.toString());
        request.setBizType("attendance");
        Logger.log("checkin", "amendcheckin sendsharelocalfilerequest: filePath:" + filePath);
        NetworkManager.getInstance().enqueue(request);
    }

    private void onConfirm() {
        // Without a network no upload is tried and the screen stays open.
        if (!AppConfig2.isNetworkAvailable()) {
            ToastUtils2.show(MobileSignAddRemarkActivity.this,
                    R.string.checkin_pic_upload_failed_notnetwork, Toast.LENGTH_LONG);
            return;
        }
        if (attachments.size() > 0) {
            LoadingDialogHelper.getInstance().showLoadingMessage(MobileSignAddRemarkActivity.this, MelvenixApplication.getContext().getString(
                    R.string.checkin_pic_upload_solving));
        }
        // With no attachments this goes straight to returning the result, without any request.
        uploadPendingPictures();
    }

    @Override
    protected void onDestroy() {
        photoGrid.recycle();
        photoGrid = null;
        super.onDestroy();
    }
}
