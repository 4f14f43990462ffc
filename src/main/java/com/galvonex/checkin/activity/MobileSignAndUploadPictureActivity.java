/*
 * Lets the user attach photos, enter a required remark and pick an inner or outer sign type, then
 * submits a photo sign. Photos come from the camera (request 8) and pass through a watermark
 * screen (request 5) before joining the list, and can be edited on a filter screen (request 2).
 * Every change to the list goes through refreshAttachments, which drops unreadable files, restarts
 * the ten-minute submit window and updates the size hint. Submitting uploads the photos one
 * request at a time, stores each returned file id on its attachment, then hands the joined ids to
 * DailyAttendSignData. Its callbacks either finish with an online result or, for some error codes,
 * fetch a clock token and finish with an offline result.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.view.GridViewFiller;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.StringResolver;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.data.DAttendClockTokenBean;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.checkin.homepage.control.CheckinController;
import com.galvonex.checkin.homepage.model.DailyAttendSignData;
import com.galvonex.checkin.homepage.model.PhotoSignPresenter;
import com.galvonex.checkin.utils.CheckinDataUtils;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.checkin.utils.ClockTokenHelper;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.SoundPlayer;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 拍照签到和无网络拍照签到
 */
public class MobileSignAndUploadPictureActivity extends SwipeBackActivity implements
        PhotoSignPresenter.SignCallback {

    /**
     * Remark input. Submit refuses an empty value, and the text is captured into mFeature.
     */
    private EditText remarkEdit;
    private GridViewFiller photoGrid;
    /**
     * Bound to the adapter in initViews and also read by the upload chain and saved instance
     * state. The code only mutates it in place (clear, addAll, add, remove) and never reassigns
     * it.
     */
    protected ArrayList<StatusAttachment> attachments = new ArrayList<>();
    private AttachmentAdapter attachmentAdapter;
    /**
     * Target file of the current camera capture. It is kept in saved instance state so the
     * request-8 branch of onActivityResult can still find it after the activity is recreated.
     */
    private File photoFile;
    private LinearLayout sizeLayout;
    private TextView signTypeText, sizeText;


    /**
     * Created in loadIntentData with this activity as its callback listener. submitSign sends the
     * sign request through it.
     */
    private DailyAttendSignData presenter;
    /**
     * The record and config ids come from the launching intent and are only passed through.
     * mFeature is the remark captured at submit time.
     */
    private String mRemoveRecordId, mConfigId, mFeature;
    /**
     * 1 means inner and 2 means outer. It defaults to 2 and is reset to 2 in initViews. The
     * results map it to types 5 and 6.
     */
    private int signType = 2;

    /**
     * Time of the last list refresh. submit rejects the photos once 600,000 ms have passed since
     * this value.
     */
    private long startTime;

    /**
     * Must run after initViews, because refreshAttachments uses the adapter and size views created
     * there. It refreshes even when no pictures were passed, so startTime is always set and the
     * size hint is hidden for an empty list.
     */
    private void loadIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            Serializable serializable = intent
                    .getSerializableExtra("mobile_sign_take_picture_pic_list_key");
            // When the extra is absent the cast result is null and nothing is added.
            ArrayList<StatusAttachment> picList = StringResolver.cast(serializable);
            mRemoveRecordId = intent.getStringExtra("mobile_remove_record_id");
            mConfigId = intent.getStringExtra("mobile_sign_config_id");
            if (picList != null) {
                attachments.addAll(picList);
            }
        }

        refreshAttachments();

        presenter = new DailyAttendSignData(this);
        presenter.setShortcutListener(this);
    }

    /**
     * The list extra is added only when a list is given. With a null requestCode the screen is
     * started without expecting a result, so the result extras set before finish do not reach the
     * caller.
     */
    public static void start(Activity activity, ArrayList<StatusAttachment> signPictureList,
                             String currentRemoveRecordId, String currentConfigId, Integer requestCode) {
        Intent intent = new Intent(activity,
                MobileSignAndUploadPictureActivity.class);

        if (signPictureList != null) {
            intent.putExtra("mobile_sign_take_picture_pic_list_key", signPictureList);
        }

        intent.putExtra("mobile_sign_config_id", currentConfigId);
        intent.putExtra("mobile_remove_record_id", currentRemoveRecordId);
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    /**
     * Invalid files are removed first so that the grid and the size hint only count files that
     * passed the check. startTime is reset on every call, so adding or editing a photo restarts
     * the ten-minute window.
     */
    private void refreshAttachments() {
        removeInvalidImages(attachments);
        attachmentAdapter.notifyDataSetChanged();
        startTime = System.currentTimeMillis();
        updateSizeHint();
    }

    /**
     * Each capture gets a new file in the photo directory. Request code 8 routes the result to the
     * camera branch of onActivityResult.
     */
    private void launchCamera() {

        String imageName = MediaFileUtils.buildImageName(null);
        photoFile = new File(PathUtils.getPhotoDir(), imageName);
        ImageCaptureUtil.takePhoto(this, 8,
                photoFile);
    }

    private void showSignTypeDialog() {
        String signInText = this.getString(R.string.checkin_type_inner);
        String signOutText = this.getString(R.string.checkin_type_outer);
        String[] typeArray = new String[]{signInText, signOutText};
        // Index 0 is inner (signType 1) and index 1 is outer. Any signType other than 1 preselects
        // outer.
        int checkedItem = 1;
        if (signType == 1) {
            checkedItem = 0;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.checkin_sign_pic_dialog_title_type)
                .setSingleChoiceItems(typeArray, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Keeps the label and signType in step: choice 0 gives 1 (inner)
                                // and any other choice gives 2 (outer).
                                if (which == 0) {
                                    signTypeText.setText(getString(R.string.checkin_type_inner));
                                    signType = 1;

                                } else {
                                    signTypeText.setText(getString(R.string.checkin_type_outer));
                                    signType = 2;
                                }
                                dialog.dismiss();
                            }

                        }
                )
                .setNegativeButton(StringResolver.getStr(R.string.btn_dialog_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }
                )
                .create().show();
    }

    /**
     * Hidden when the list is empty. Otherwise the attachment sizes are summed and shown as 70
     * percent.
     */
    private void updateSizeHint() {
        if (null == attachments || attachments.isEmpty()) {
            sizeLayout.setVisibility(View.GONE);
            return;
        }

        long size = 0;
        for (int i = 0; i < attachments.size(); i++) {
            size += attachments.get(i).getSize();
        }
        // The compound assignment on a long truncates the result. For example, 1,500,001 bytes
        // times 0.7 is 1,050,000.7, which is stored as 1,050,000.
        size *= 0.7;
        String sizeStr = StringUtils2.formatFileSize(size);
        sizeText.setText(StringResolver.getFormattedString(
                R.string.checkin_sign_add_remark_add_pic_size, sizeStr));
        sizeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Checks run in order: at least one photo, window not expired, then remark not empty. Only
     * after all three pass is the upload started.
     */
    private void submit() {
        if (null == attachments || attachments.isEmpty()) {
            ToastUtils2.showMessage(MobileSignAndUploadPictureActivity.this,
                    getString(R.string.checkin_sign_pic_toast_least_one_photo));
            return;
        } else {
            // photos expire ten minutes after they were collected
            if (System.currentTimeMillis() - startTime >= 10 * 60 * 1000) {
                this.attachments.clear();
                attachmentAdapter.setHideAttachments(true);
                attachmentAdapter.notifyDataSetChanged();
                updateSizeHint();
                ToastHelper.show(this, getString(R.string.checkin_sign_pic_toast_timeout));
                return;
            }
        }

        mFeature = remarkEdit.getText().toString();
        if (StringUtils2.isEmptyText(mFeature)) {
            String message = getString(R.string.checkin_sign_pic_toast_remark_location);
            ToastUtils2.showMessage(MobileSignAndUploadPictureActivity.this, message);
            return;
        }

        // 网络连接状态和上传图片时的提示
        if (attachments.size() > 0 && ActivityUtils.isNetworkConnected(MobileSignAndUploadPictureActivity.this)) {
            LoadingDialogHelper.getInstance().show(this, MelvenixApplication.getContext().getString(R.string.checkin_pic_upload_solving));
        }

        uploadPictures();
    }

    /**
     * Index of the attachment whose upload is in flight. The upload callback uses it to know where
     * to store the returned file id.
     */
    private int uploadIndex = 0;

    /**
     * Sends only the first attachment that still lacks a file id, and re-enters itself after each
     * success. Example with ids [x, empty, empty]: paths gets item 1's thumb path and uploadIndex
     * is 1. On success item 1 receives its id, and the next call picks item 2 with uploadIndex 2.
     * Once all items have ids, the sign request is submitted.
     */
    private void uploadPictures() {
        ArrayList<String> paths = new ArrayList<String>();
        //本地图片有一张没上传成功时，重新提交时只开始上传没上传成功的那张（每上传成功一张uploadIndex++）
        uploadIndex = 0;
        for (StatusAttachment attachment : attachments) {
            if (TextUtils.isEmpty(attachment.getFileId())) {
                paths.add(attachment.getThumbUrl());
                break;
            }
            uploadIndex++;
        }

        // No attachment lacks a file id, so the upload phase is over.
        if (paths.size() <= 0) {
            submitSign();
            return;
        }

        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {

            @Override
            protected void onSuccess(List<KdFileInfo> data) {
                onUploaded(data);
            }

            @Override
            protected void onError(NetworkException error) {
                onUploadFailed();
            }

            protected void onUploaded(List<KdFileInfo> data) {
                // Only the first returned file info is used. Its id goes onto the attachment at
                // uploadIndex.
                if (CheckinHelper.hasFileId(data)) {
                    // If the list now has uploadIndex or fewer entries, the response is treated as
                    // a failure instead of indexing past the end.
                    if (attachments != null && attachments.size() > uploadIndex) {
                        StatusAttachment statusAttachment = attachments.get(uploadIndex);
                        statusAttachment.setFileId(data.get(0).getFileId());
                        uploadPictures();//上传下一张
                    } else {
                        onUploadFailed();
                    }
                } else {
                    onUploadFailed();
                }
            }
        }, MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "attendance"));

        String bizType = "attendance";
        request.setFilePaths(paths);
        request.setTag(request.toString());
        request.setBizType(bizType);

        NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Ids are joined with a trailing comma, so ids a and b give "a,b,". Uploaded originals are
     * handled by deleteCachedFiles before the sign request is sent, whatever its outcome.
     */
    private void submitSign() {
        LoadingDialogHelper.getInstance().dismiss();
        StringBuilder builder = new StringBuilder();
        for (StatusAttachment attachment : attachments) {
            builder.append(attachment.getFileId());
            builder.append(",");
        }

        deleteCachedFiles(attachments);
        // The device clock at submit time is sent as the sign time. The offline path uses the
        // clock token's time instead.
        long time = System.currentTimeMillis();

        presenter.startSignByPhoto(mRemoveRecordId, builder.toString(), signType, mFeature, mConfigId, time);
    }

    /**
     * Only dismisses and toasts. Attachments keep any file ids already received, so the next
     * submit skips them.
     */
    private void onUploadFailed() {
        LoadingDialogHelper.getInstance().dismiss();
        ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.checkin_pic_upload_failed);
    }

    /**
     * Vibrates for 200 ms. A missing vibrator service is skipped.
     */
    private void vibrate() {
        Vibrator vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator != null) {
            vibrator.vibrate(200);
        }
    }

    /**
     * Plays a sound through SoundPlayer. It is called only from onSignSuccess.
     */
    private void stopLocation() {
        SoundPlayer.getInstance().playCalypso();
    }

    /**
     * Builds a five-column grid backed by the shared attachments list. It also wires the sign-type
     * row and sets the initial outer type.
     */
    private void initViews() {
        remarkEdit = (EditText) findViewById(R.id.et_mobilesign_takepicture);

        LinearLayout gridviewTarget = (LinearLayout) findViewById(R.id.capture_sign_layout);
        sizeLayout = (LinearLayout) findViewById(R.id.layout_picsign_size);

        photoGrid = new GridViewFiller(gridviewTarget);

        signTypeText = (TextView) findViewById(R.id.tv_type);

        sizeText = (TextView) findViewById(R.id.tv_picsign_size);

        attachmentAdapter = new AttachmentAdapter(getApplicationContext());
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);

        attachmentAdapter.setAttachments(this.attachments);
        photoGrid.setColumnCount(5);
        photoGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        photoGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        photoGrid.setAdapter(attachmentAdapter);
        photoGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The grid stores the adapter position in each item view's tag.
                final int position = (Integer) view.getTag();
                StatusAttachment attachment = (StatusAttachment) attachmentAdapter
                        .getItem(position);

                // An UNKNOWN-typed item launches the camera with a prompt. An IMAGE item opens the
                // filter screen with the whole list and its position under request 2.
                if (attachment.getType() == StatusAttachment.AttachmentType.UNKNOWN) {

                    showCameraPrompt(StringResolver
                            .getStr(R.string.mobilesign_locatefailed_opencamera_sign));
                } else if (attachment.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    ImageCaptureUtil.openPhotoFilter(MobileSignAndUploadPictureActivity.this,
                            attachments, 2, position);
                }
            }
        });

        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignTypeDialog();
            }
        });

        // Label and field are set together so they agree with the dialog's preselection.
        signTypeText.setText(getString(R.string.checkin_type_outer));
        signType = 2;
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setSystemStatusBg(this);
        mTitleBar.setTitleBgColorAndStyle(R.color.fc5, false, false);
        mTitleBar.setLeftBtnText(getString(R.string.cancel));
        mTitleBar.setRightBtnText(getString(R.string.contact_submit));
        mTitleBar.setTopTitle(R.string.checkin_sign_pic_title);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    /**
     * Uses the iterator's remove so entries can be dropped while looping. Validity is judged on
     * the thumb path, and one toast is shown however many entries are removed.
     */
    private void removeInvalidImages(List<StatusAttachment> attachmentList) {
        if (attachmentList == null) {
            return;
        }

        boolean showToast = false;
        Iterator<StatusAttachment> iterator = attachmentList.iterator();
        while (iterator.hasNext()) {
            StatusAttachment attachment = iterator.next();
            if (!FileChecker.isValidFile(attachment.getThumbUrl())) {
                iterator.remove();
                showToast = true;
            }
        }

        if (showToast) {
            ToastUtils2.showToast(this, R.string.checkin_image_process_fail);
        }
    }

    /**
     * Acts only on attachments that have a file id, meaning they were uploaded. Their original
     * path is passed to saveImageToAlbum and then to deleteFile. Attachments without an id keep
     * their local file, which matters because the offline result sends their thumb path.
     */
    private void deleteCachedFiles(List<StatusAttachment> attachments) {
        if (StringResolver.isEmpty(attachments)) {
            return;
        }

        Iterator<StatusAttachment> iterator = attachments.iterator();
        while (iterator.hasNext()) {
            StatusAttachment attachment = iterator.next();
            if (!TextUtils.isEmpty(attachment.getFileId())) {
                CheckinHelper.saveImageToAlbum(attachment.getOriginalUrl());
                FileUtils2.deleteFile(attachment.getOriginalUrl());
            }
        }
    }


    /**
     * Builds the offline result. Type is 5 for inner and 6 for outer, offline is true, a fresh
     * UUID is the record id, and token and time come from the clock token.
     */
    private void finishWithResult(String photoIds, String token, long time) {
        PictureSignBean bean = new PictureSignBean(attachments);
        bean.setPhotoIds(photoIds);
        bean.setFeature(mFeature);
        bean.setConfigId(mConfigId);
        bean.setTime(time);
        bean.setToken(token);
        bean.setType(signType == 1 ? 5 : 6);
        bean.setSignOffline(true);
        bean.setRecordId(StringResolver.getUUID());
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_take_picture_result_key", bean);
        setResult(RESULT_OK, intent);
        finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_tackpicture);

        initActionBar(this);

        initViews();
        loadIntentData();
    }

    @Override
    protected void onDestroy() {
        // The grid is recycled and dropped before the base class tears down.
        photoGrid.recycle();
        photoGrid = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CheckinController.onActivityPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Object out = savedInstanceState
                .getSerializable("mobile_sign_pic_output_key");
        if (out != null) {
            photoFile = (File) out;
        }
        ArrayList<StatusAttachment> saved = StringResolver.cast(savedInstanceState.getSerializable("mobile_sign_pic_list_state_key"));
        if (saved != null) {
            attachments.clear();
            attachments.addAll(saved);
            refreshAttachments();
            startTime = savedInstanceState.getLong("mobile_sign_pic_start_time_key", startTime);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // 保存用户值用于拍照完后的回调取图
        if (photoFile != null) {
            outState.putSerializable("mobile_sign_pic_output_key", photoFile);
        }
        // The list and window start are saved even when the list is empty. This pairs with the
        // restore above.
        outState.putSerializable("mobile_sign_pic_list_state_key", attachments);
        outState.putLong("mobile_sign_pic_start_time_key", startTime);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results from any of the three screens are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 8:
                if (photoFile == null) {
                    String str = StringResolver
                            .getStr(R.string.checkin_sign_add_remark_toast_1);
                    ToastUtils2.showMessage(
                            MobileSignAndUploadPictureActivity.this, str);
                    return;
                }

                String photoPath = photoFile.getAbsolutePath();

                // If the capture file is missing or under 1000 bytes and the intent carries a
                // "data" bitmap, that bitmap is written to the same path. For example, a 0-byte
                // file with a thumbnail bitmap gets the bitmap saved.
                if ((!photoFile.exists() || photoFile.length() < 1000) && data != null && data.hasExtra("data")) {
                    Bitmap bitmap = data.getParcelableExtra("data");
                    if (bitmap != null && bitmap.getByteCount() > 0) {
                        ImageUtils.saveImage(bitmap, photoPath);
                    }
                }
                // Camera shots are not added directly. They come back as an attachment from the
                // watermark screen under request 5.
                openWatermarkPhoto(photoPath);
                break;

            case 2:
                if (data == null) {
                    return;
                }

                // 遍历图片滤镜界面传回的图片列表移除旧收集图片，并添加至到新收集的图片到结果集中
                Serializable serializableFilter = data
                        .getSerializableExtra("sl");
                List<StatusAttachment> imageResults = (List<StatusAttachment>) StringResolver
                        .cast(serializableFilter);
                if (imageResults != null) {
                    // mdp defaults to -1. When it is negative and the returned list has the same
                    // size, the list is left untouched. Example: 3 photos and 3 returned without
                    // mdp is ignored, while 2 returned replaces the list.
                    int mdp = data.getIntExtra(
                            "mdp", -1);

                    if (mdp < 0 && attachments.size() == imageResults.size()) {
                        return;
                    }

                    attachments.clear();
                    attachments.addAll(imageResults);
                } else {
                    return;
                }
                refreshAttachments();
                break;

            case 5:
                // The watermark screen returns one attachment, which is appended and refreshed.
                Serializable imageSrc = data.getSerializableExtra("extra_sign_watermark_photo_source");
                StatusAttachment photoSrc = StringResolver.cast(imageSrc);
                if (photoSrc == null) {
                    return;
                }
                attachments.add(photoSrc);
                refreshAttachments();
                break;
            default:
                break;
        }
    }

    // 图片打开水印打卡界面
    private void openWatermarkPhoto(String photoPath) {
        // The file's rotation is read and stored on a new attachment so the watermark screen can
        // account for it. Its result returns under request 5.
        int degrees = ImageUtils.readPictureDegree(photoPath);
        ImageUrl imageUrl = new StatusAttachment(photoPath);
        imageUrl.setThumbUrl(photoPath);
        imageUrl.setRotateDegree(degrees);

        DAttendPhotoWaterMarkActivity.start(this, 300, "",
                imageUrl,
                5);
    }

    /**
     * Starts the camera first and then shows the prompt as a toast.
     */
    private void showCameraPrompt(String promptText) {
        launchCamera();
        ToastUtils.show(promptText);
    }


    @Override
    public void onSignError(int errCode, String errMsg, PictureSignBean pictureSignBean) {
        if (errCode == 1006) {
            LoadingDialogHelper.getInstance().dismiss();
            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.mobilesign_time_wrong);
        } else if (errCode == 1111 || errCode == 2222 || errCode == 1004 || errCode == 1005 || errCode == -2) {
            LoadingDialogHelper.getInstance().dismiss();
            ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.checkin_dialog_signin_error);
        } else {
            ClockTokenHelper.requestClockToken(new ClockTokenHelper.TokenCallback() {

                @Override
                public void onTokenSuccess(DAttendClockTokenBean clockTokenBean) {
                    LoadingDialogHelper.getInstance().dismiss();
                    // A missing or empty token aborts the offline path, leaving photos and the
                    // screen in place.
                    if (clockTokenBean == null || TextUtils.isEmpty(clockTokenBean.getToken())) {
                        ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.checkin_dialog_signin_error);
                        return;
                    }

                    StringBuilder builder = new StringBuilder();
                    // Uploaded photos contribute their file id, and photos never uploaded
                    // contribute their local thumb path.
                    for (StatusAttachment attachment : attachments) {
                        String fileInfo = TextUtils.isEmpty(attachment.getFileId())
                                ? attachment.getThumbUrl() : attachment.getFileId();
                        builder.append(fileInfo);
                        builder.append(",");
                    }
                    deleteCachedFiles(attachments);
                    finishWithResult(builder.toString(), clockTokenBean.getToken(), clockTokenBean.getTime());
                }

                @Override
                public void onTokenError(NetworkException e) {
                    LoadingDialogHelper.getInstance().dismiss();
                    ToastUtils2.showToast(MelvenixApplication.getContext(), R.string.checkin_dialog_signin_error);
                }
            });
        }
    }

    @Override
    public void onSignSuccess(PictureSignBean imageSignModel) {
        LoadingDialogHelper.getInstance().dismiss();
        if (imageSignModel != null) {
            if (imageSignModel.getType() == 1) {
                imageSignModel.setType(5);
            } else if (imageSignModel.getType() == 2) {
                imageSignModel.setType(6);
            }
            imageSignModel.setSignOffline(false);
            imageSignModel.setRemoveRecordId(mRemoveRecordId);
            vibrate();
            stopLocation();
            Intent intent = new Intent();
            intent.putExtra("mobile_sign_take_picture_result_key",
                    imageSignModel);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onSignRetry() {
        LoadingDialogHelper.getInstance().dismiss();
        CheckinDataUtils.resetSignData(this);
    }
}
