/*
 * Collects photos for a picture-based sign-in, along with a remark and an inner or outer sign
 * type, and hands them back to the caller as a PictureSignBean. A camera capture (request 8)
 * writes into photoFile, and that file is then sent to the watermark screen (request 5), whose
 * returned attachment is appended to the list. The preview screen (request 2) may return a changed
 * list. Each refreshAttachments call drops entries whose thumbnail file is missing, redraws the
 * grid, restarts the ten-minute window that submit enforces and updates the estimated size. The
 * photo file, the list and the start time are saved across recreation.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.StatusAttachment;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.AttachmentAdapter;
import com.melvenix.android.ui.view.GridViewFiller;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringHelper;
import com.melvenix.android.util.ToastHelper;
import com.melvenix.android.util.ToastUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.checkin.data.PictureSignBean;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MobileSignPictureActivity extends SwipeBackActivity {

    /**
     * The same list instance is handed to the adapter and to the preview screen, so it is only
     * changed in place (clear/addAll/add) and never reassigned.
     */
    private ArrayList<StatusAttachment> attachments = new ArrayList<>();

    /**
     * Target file of the current camera capture, created in launchCamera and read back when
     * request 8 returns; it is saved in the instance state so the path survives recreation while
     * the camera app is in front.
     */
    private File photoFile;

    private GridViewFiller photoGrid;
    private TextView signTypeText;
    private TextView sizeText;

    private EditText remarkEdit;
    private AttachmentAdapter attachmentAdapter;

    private LinearLayout sizeLayout;

    /**
     * 1 means inner and 2 means outer, matching the dialog's choices at index 0 and index 1; it is
     * sent as-is in the result bean.
     */
    private int signType = 2;

    /**
     * Reset on every refreshAttachments; submit rejects the photos once ten minutes have passed
     * since this moment.
     */
    private long startTime;

    /**
     * Refreshes even when no list was passed, so the size row starts hidden and startTime is set;
     * this must run after initViews because the refresh uses the adapter and the size views.
     */
    private void loadAttachmentsFromIntent() {
        Bundle bundle = getIntent().getExtras();
        ArrayList<StatusAttachment> info = bundle == null ? null : ResourceUtils.<ArrayList<StatusAttachment>>cast(bundle.getSerializable("mobile_sign_take_picture_pic_list_key"));
        if (info != null) {
            attachments.addAll(info);
        }
        refreshAttachments();
    }

    /**
     * With a null requestCode the screen is started without a result, so the PictureSignBean set
     * in returnResult reaches no caller.
     */
    public static void start(Activity activity, ArrayList<StatusAttachment> attachments, Integer requestCode) {
        Intent intent = new Intent(activity, MobileSignPictureActivity.class);
        if (attachments != null) {
            intent.putExtra("mobile_sign_take_picture_pic_list_key", attachments);
        }
        if (requestCode != null) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setSystemStatusBg(this);
        titleBar.setTitleBgColorAndStyle(R.color.fc5, false, false);
        titleBar.setLeftBtnText(getString(R.string.cancel));
        titleBar.setRightBtnText(getString(R.string.contact_submit));
        titleBar.setTopTitle(R.string.checkin_sign_pic_title);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }


    /**
     * Invalid entries are removed before the adapter is notified, so the grid never draws a
     * missing file; restarting startTime here means any change to the list restarts the timeout.
     */
    private void refreshAttachments() {
        removeInvalidAttachments(attachments);
        attachmentAdapter.notifyDataSetChanged();
        startTime = System.currentTimeMillis();
        updatePicSize();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every non-OK result, such as a cancelled camera or preview, leaves the list untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // Watermark result: the finished photo is appended and the switch falls through to the
            // refresh below.
            case 5: {
                StatusAttachment photo = ResourceUtils.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
                if (photo == null) {
                    return;
                }
                attachments.add(photo);
            }
            break;
            case 2: {
                if (data == null) {
                    return;
                }
                ArrayList<StatusAttachment> arrayList = ResourceUtils.cast(data.getSerializableExtra("sl"));

                if (arrayList == null) {
                    return;
                }
                int deletePosition = data.getIntExtra("mdp", -1);// 未返回删除位置时比较前后数量
                // The list is replaced when a delete position comes back or the size differs, e.g.
                // 3 photos before and 2 returned; when the position is -1 and both sizes are 3,
                // the method returns without a refresh.
                if (deletePosition >= 0 || attachments.size() != arrayList.size()) {
                    attachments.clear();
                    attachments.addAll(arrayList);
                } else {
                    return;
                }
            }
            break;
            // Camera result for the capture started in launchCamera; without photoFile (such as
            // after a restore that held no path) there is nowhere to read from, so a toast is
            // shown instead.
            case 8: {
                if (photoFile == null) {
                    ToastHelper.showMessage(this, ResourceUtils.getResString(R.string.checkin_sign_add_remark_toast_1));
                    return;
                }
                // handle the small image
                String filePath = photoFile.getAbsolutePath();

                // When the full-size file is missing or under 1000 bytes, the bitmap from the
                // "data" extra is written to the same path, so the watermark step always gets a
                // path to load.
                if ((!photoFile.exists() || photoFile.length() < 1000) && data != null && data.hasExtra("data")) {
                    Bitmap img = (Bitmap) data.getParcelableExtra("data");
                    if (img != null && img.getByteCount() > 0) {
                        ImageUtils.saveBitmap(img, filePath);
                    }
                }

                // No refresh here: the photo joins the list only once the watermark screen returns
                // under request 5.
                openWatermark(filePath);
                return;
            }
            default:
                return;
        }
        // Reached only through the break in cases 5 and 2; every other path has already returned.
        refreshAttachments();
    }

    /**
     * A fresh file name is used for each capture, and request code 8 ties the result to the camera
     * case in onActivityResult.
     */
    private void launchCamera() {
        String name = MediaFileUtils.buildImageName(null);
        photoFile = new File(PathUtils.getCheckinImageDir(), name);
        ImageCaptureUtil.takePhoto(this, 8, photoFile);
    }

    /**
     * The adapter is bound to the attachments field itself, so later list changes need only
     * notifyDataSetChanged; the type defaults to outer, matching signType's initial value.
     */
    private void initViews() {
        remarkEdit = (EditText) findViewById(R.id.et_mobilesign_takepicture);
        LinearLayout photoLayout = (LinearLayout) findViewById(R.id.capture_sign_layout);
        sizeLayout = (LinearLayout) findViewById(R.id.layout_picsign_size);
        photoGrid = new GridViewFiller(photoLayout);
        signTypeText = (TextView) findViewById(R.id.tv_type);
        sizeText = (TextView) findViewById(R.id.tv_picsign_size);
        attachmentAdapter = new AttachmentAdapter(getApplicationContext());
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
        attachmentAdapter.setAttachments(attachments);
        photoGrid.setColumnCount(5);
        photoGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        photoGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        photoGrid.setAdapter(attachmentAdapter);

        photoGrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The slot index comes from the clicked cell's tag and indexes the adapter's
                // items.
                int slot = (Integer) v.getTag();

                // 点击了开启相机
                StatusAttachment st = (StatusAttachment) attachmentAdapter.getItem(slot);
                if (st.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    // An UNKNOWN item goes through showErrorAndRetake, which opens the camera and
                    // shows the locate-failed message.
                    showErrorAndRetake(ResourceUtils.getResString(R.string.mobilesign_locatefailed_opencamera_sign));
                }

                // 点击预览
                else if (st.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    // Request code 2 routes the preview's result to the list-replacing case in
                    // onActivityResult.
                    ImageCaptureUtil.previewPictures(MobileSignPictureActivity.this, attachments, 2, slot);
                }
            }
        });

        findViewById(R.id.class_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSignTypeDialog();
            }
        });
        signTypeText.setText(getString(R.string.checkin_type_outer));
        signType = 2;
    }

    /**
     * The check is made on the thumbnail path, and removal goes through the iterator so the list
     * can change during the loop; however many entries go, one toast is shown.
     */
    private void removeInvalidAttachments(List<StatusAttachment> data) {
        if (data == null) {
            return;
        }
        Iterator<StatusAttachment> it = data.iterator();

        boolean changed = false;
        while (it.hasNext()) {
            StatusAttachment attachment = it.next();
            String filePath = attachment.getThumbUrl();
            if (!FileChecker.fileExists(filePath)) {
                it.remove();
                changed = true;
            }
        }

        if (changed) {
            ToastHelper.showMessageRes(this, R.string.checkin_image_process_fail);
        }
    }

    /**
     * startTime is saved so the ten-minute window keeps counting from the original moment after
     * recreation.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (photoFile != null) {
            outState.putSerializable("mobile_sign_pic_output_key", photoFile);
        }
        outState.putSerializable("mobile_sign_pic_list_state_key", attachments);
        outState.putLong("mobile_sign_pic_start_time_key", startTime);
        super.onSaveInstanceState(outState);
    }

    /**
     * This runs after onCreate, so the restored list replaces whatever the intent supplied;
     * refreshAttachments resets startTime, and only then is the saved value written over it, so
     * this order must be kept.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Serializable ser = savedInstanceState.getSerializable("mobile_sign_pic_output_key");
        if (ser != null) {
            photoFile = (File) ser;
        }
        ArrayList<StatusAttachment> saved = ResourceUtils.cast(savedInstanceState.getSerializable("mobile_sign_pic_list_state_key"));
        if (saved != null) {
            attachments.clear();
            attachments.addAll(saved);
            refreshAttachments();
            startTime = savedInstanceState.getLong("mobile_sign_pic_start_time_key", startTime);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void showSignTypeDialog() {
        // The dialog is not built once the activity is finishing or gone.
        if (ActivityUtils.isActivityGone(this)) {
            return;
        }
        final String[] items = new String[]{getString(R.string.checkin_type_inner),
                getString(R.string.checkin_type_outer)};

        // The checked row is index 0 only for inner (1); any other value shows outer as checked.
        int index = 0;
        if (signType != 1) {
            index = 1;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.checkin_sign_pic_dialog_title_type)
                .setSingleChoiceItems(items, index, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            signTypeText.setText(getString(R.string.checkin_type_inner));
                            signType = 1;
                        } else {
                            signTypeText.setText(getString(R.string.checkin_type_outer));
                            signType = 2;
                        }
                        dialog.dismiss();
                    }
                }).setNegativeButton(ResourceUtils.getResString(R.string.btn_dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * initViews must come before loadAttachmentsFromIntent, which refreshes through the adapter
     * and the size views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mobilesign_tackpicture);
        bindTitleBar(this);
        initViews();
        loadAttachmentsFromIntent();
    }


    @Override
    protected void onDestroy() {
        photoGrid.recycle();
        photoGrid = null;
        super.onDestroy();
    }

    /**
     * Checks run in order: at least one photo, then the time window, then a non-empty remark. For
     * example, with startTime at 0 and now at 600000 ms the photos are cleared and must be
     * retaken; the clear skips refreshAttachments, so startTime is not reset and the next submit
     * stops at the empty-list check.
     */
    private void submit() {
        if (attachments == null || attachments.isEmpty()) {
            ToastHelper.showMessage(this, getString(R.string.checkin_sign_pic_toast_least_one_photo));
        } else if ((System.currentTimeMillis() - startTime) >= 10 * 60 * 1000) {
            attachments.clear();
            attachmentAdapter.setHideAttachments(false);
            attachmentAdapter.notifyDataSetChanged();
            updatePicSize();
            ToastUtils2.showLongToastText(this, getString(R.string.checkin_sign_pic_toast_timeout));
        } else if (StringHelper.isEmpty(remarkEdit.getText().toString())) {
            ToastHelper.showMessage(this, getString(R.string.checkin_sign_pic_toast_remark_location));
        } else {
            returnResult();
        }
    }

    /**
     * Shows 70% of the summed sizes; photos of 1000000 and 500000 bytes give 1050000, which is
     * formatted as the estimate.
     */
    private void updatePicSize() {
        if (attachments == null || attachments.isEmpty()) {
            sizeLayout.setVisibility(View.GONE);
        } else {
            long originalSize = 0;
            for (int i = 0; i < attachments.size(); i++) {
                originalSize += attachments.get(i).getSize();
            }
            String sizeString = StringHelper.formatFileSize((long) (originalSize * 0.7));
            sizeText.setText(ResourceUtils.getFormattedString(R.string.checkin_sign_add_remark_add_pic_size, sizeString));
            sizeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each submission gets a new UUID record id and is flagged offline; the caller reads the bean
     * under the result key.
     */
    private void returnResult() {
        PictureSignBean bean = new PictureSignBean(attachments, remarkEdit.getText().toString(), signType, "");
        bean.setRecordId(ResourceUtils.getUUID());
        bean.setSignOffline(true);
        Intent intent = new Intent();
        intent.putExtra("mobile_sign_take_picture_result_key", bean);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * The camera is launched before the toast, so the message appears while the capture starts.
     */
    private void showErrorAndRetake(String msg) {
        launchCamera();
        ToastUtils.showToast(msg);
    }

    /**
     * The rotation read from the file is carried on the ImageUrl, and request code 5 routes the
     * watermarked photo back to the append case.
     */
    private void openWatermark(String path) {
        int degree = ImageUtils.readPictureDegree(path);
        ImageUrl mImageUrl = new StatusAttachment(path);
        mImageUrl.setThumbUrl(path);
        mImageUrl.setRotateDegree(degree);
        DAttendPhotoWaterMarkActivity.start(this, 300, "", mImageUrl, 5);
    }
}
