/*
 * Collects a text reason and optional photos for a check-in, submits them, and returns RESULT_OK
 * to the caller only when the server reports success. Callers launch it through start, passing a
 * check-in id, a feedback type and a list of tags. Tapping a tag copies its text into the edit
 * box. Tapping the grid's placeholder item takes a photo (request 10), which passes through a
 * watermark screen (request 5) before being appended to the attachments. Tapping an image opens a
 * preview (request 2) whose result may replace the list. Submitting uploads every attachment image
 * first and then sends the feedback with the comma-joined file ids; with no attachments the
 * feedback is sent directly.
 */
package com.galvonex.checkin.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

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
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.StringResolver;
import com.melvenix.android.config.AppConfig;
import com.galvonex.checkin.request.DAttendFeedbackRequest;
import com.galvonex.checkin.widget.DAFeedbackTagsView;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MobileCheckInFeedbackActivity extends SwipeBackActivity {
    private static final String TAG = "MobileCheckInFeedbackActivity";

    private static final String INTENT_TYPE = "type";
    private static final String INTENT_CHECKIN_ID = "checkin_id";
    private static final String INTENT_TAGS = "tags";

    /**
     * Id of the most recently enqueued request. The upload overwrites it, then the feedback
     * request overwrites it again, so onDestroy cancels only whichever request is latest; "-1"
     * stays if nothing was sent.
     */
    private String requestId = "-1";

    private AttachmentAdapter attachmentAdapter;

    private GridViewFiller attachmentGrid;

    private EditText feedbackEdit;

    /**
     * The same list object is handed to the adapter and to the upload callback, so every add and
     * clear must go through this field.
     */
    private ArrayList<StatusAttachment> attachments = new ArrayList<>();

    private String feedbackType = "";

    /**
     * The tags must arrive as a Serializable ArrayList because initViews reads them back with
     * getSerializableExtra; requestCode is what the caller's onActivityResult sees.
     */
    public static void start(Activity activity, String checkinId, String type, ArrayList<String> tags, int requestCode) {
        Intent intent = new Intent(activity, MobileCheckInFeedbackActivity.class);
        intent.putExtra(INTENT_TYPE, type);
        intent.putExtra(INTENT_CHECKIN_ID, checkinId);
        intent.putExtra(INTENT_TAGS, tags);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Read from the launching intent and sent unchanged with the feedback; it stays null if the
     * intent carries none.
     */
    private String checkinId;

    /**
     * Must run after setContentView because it looks up views by id; without an intent,
     * feedbackType stays "" and checkinId stays null.
     */
    private void initViews() {
        attachmentAdapter = new AttachmentAdapter(this);
        attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin);
        attachmentAdapter.setAttachments(attachments);
        feedbackEdit = findViewById(R.id.et_feedback);
        DAFeedbackTagsView tagsView = findViewById(R.id.tags_view);
        Intent data = getIntent();
        if (data != null) {
            feedbackType = data.getStringExtra(INTENT_TYPE);
            checkinId = data.getStringExtra(INTENT_CHECKIN_ID);
            tagsView.setTags(StringResolver.cast(data.getSerializableExtra(INTENT_TAGS)));
        }
        tagsView.setOnTagChangeListener(new DAFeedbackTagsView.OnTagChangeListener() {
            @Override
            public void onTagChanged(DAFeedbackTagsView self, String text, boolean isChecked) {
                // Each tag change replaces the whole text rather than appending to it, then moves
                // the cursor to the end.
                feedbackEdit.setText(text);
                feedbackEdit.setSelection(feedbackEdit.getText().toString().length());
            }
        });
        attachmentGrid = new GridViewFiller((LinearLayout) findViewById(R.id.capture_sign_layout));
        attachmentGrid.setColumnCount(5);
        attachmentGrid.setHorizontalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz1));
        attachmentGrid.setVerticalSpacing((int) getResources().getDimension(R.dimen.common_margin_dz5));
        attachmentGrid.setAdapter(attachmentAdapter);
        attachmentGrid.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each grid child's tag holds its adapter position as an Integer.
                int position = (Integer) v.getTag();
                StatusAttachment attach = (StatusAttachment) attachmentAdapter.getItem(position);
                // The placeholder item opens the camera, real images open the preview
                if (attach.getType() == StatusAttachment.AttachmentType.UNKNOWN) {
                    launchCamera();
                } else if (attach.getType() == StatusAttachment.AttachmentType.IMAGE) {
                    // Request code 2 routes the preview's result to case 2 of onActivityResult.
                    ImageCaptureUtil.openPhotoFilter(MobileCheckInFeedbackActivity.this,
                            attachments, 2, position);
                }
            }
        });
    }

    /**
     * Target file of the last camera launch, read when request 10 returns; it is null if
     * launchCamera never ran on this instance.
     */
    private File pendingPhotoFile;

    private void launchCamera() {
        String cameraImagePath = MediaFileUtils.buildImageName(null);
        // The photo is placed under the photo dir, and that directory is the root that the upload
        // callback checks before deleting local originals.
        pendingPhotoFile = new File(PathUtils.getPhotoDir(), cameraImagePath);
        ImageCaptureUtil.takePhoto(this, 10, pendingPhotoFile);
    }

    /**
     * Passes the picture's rotation degree to the watermark screen; its result comes back through
     * request code 5.
     */
    private void openWatermarkEditor(String newImagePath) {
        int degree = ImageUtils.readPictureDegree(newImagePath);
        ImageUrl attachment = new StatusAttachment(newImagePath);
        attachment.setThumbUrl(newImagePath);
        attachment.setRotateDegree(degree);
        DAttendPhotoWaterMarkActivity.start(this, 400, feedbackType, attachment, 5);
    }

    /**
     * An exception while adding is logged and shown as an image-processing toast instead of
     * crashing the result handling.
     */
    private void addAttachments(ArrayList<StatusAttachment> addList) {
        try {
            attachments.addAll(addList);
            attachmentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
            ToastUtils2.showToast(this, R.string.image_processing_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(R.string.checkin_feedback_title);
        mTitleBar.setRightBtnText(R.string.contact_submit);
        mTitleBar.setTitleBgColorAndStyle(R.color.fc5, false, true);
        mTitleBar.setSystemStatusBg(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results for all three request codes are ignored, so backing out of the camera
        // leaves the list untouched.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 2: {
                ArrayList<StatusAttachment> selectedList = StringResolver
                        .cast(data.getSerializableExtra("sl"));
                if (selectedList == null) {
                    break;
                }
                // The list is replaced only if the preview reports a deleted position (-1 means
                // none) or the count differs. For example, with 3 attachments and a preview that
                // returns 2 with no "mdp", the sizes differ, so the list becomes those 2.
                int deletePosition = data.getIntExtra("mdp", -1);
                if (deletePosition >= 0 || attachments.size() != selectedList.size()) {
                    attachments.clear();
                    addAttachments(selectedList);
                }
                break;
            }
            case 5: {
                StatusAttachment imageUrl = StringResolver.cast(data.getSerializableExtra("extra_sign_watermark_photo_source"));
                if (imageUrl == null) {
                    break;
                }
                ArrayList<StatusAttachment> list = new ArrayList<>();
                list.add(imageUrl);
                addAttachments(list);
                break;
            }
            case 10: {
                if (pendingPhotoFile == null) {
                    ToastUtils2.showText(MelvenixApplication.getContext(), getString(R.string.toast_87));
                    break;
                }
                if (attachmentAdapter != null) {
                    // Once a photo has been taken, the placeholder icon switches to its add
                    // variant.
                    attachmentAdapter.setIconId(R.drawable.login_btn_photo_normal_checkin_add);
                }
                openWatermarkEditor(pendingPhotoFile.getAbsolutePath());
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_check_in_feedback);
        initActionBar(this);

        initViews();

        getTitleBar().setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reason is trimmed, so whitespace-only input counts as empty.
                validateAndSubmit(feedbackEdit.getText().toString().trim());
            }
        });
    }

    /**
     * The loading dialog shown here stays up until one of the upload or submit callbacks dismisses
     * it.
     */
    private void validateAndSubmit(String reason) {
        if (reason == null || reason.isEmpty()) {
            ToastUtils2.showShort(this, R.string.checkin_feedback_toast_reason_empty);
            return;
        }

        LoadingDialogHelper.getInstance().showLoading(this, R.string.checkin_feedback_submitting);

        if (attachments.isEmpty()) {
            submit(reason, null);
            return;
        }

        // Upload the images first; the feedback is submitted once their file ids are known
        AttachmentUploadCallback callBack = new AttachmentUploadCallback();
        // The callback keeps this list so that onSuccess can match uploaded file names back to
        // their local originals.
        callBack.setAttachments(attachments);
        String target = MixcloudManager.getInstance()
                .getUploadHost(AppConfig.isMixed(), "attendance");
        SendShareLocalFileRequest request =
                new SendShareLocalFileRequest(callBack, target);
        ArrayList<String> images = new ArrayList<>();
        for (StatusAttachment attachment : attachments) {
            // Thumb paths are what get uploaded; for camera photos openWatermarkEditor set the
            // thumb to the file path itself.
            images.add(attachment.getThumbUrl());
        }

        request.setFilePaths(images);
        request.setBizType("attendance");
        requestId = NetworkManager.getInstance().enqueue(request);
    }

    /**
     * Returns the originalUrl of the first attachment whose thumbUrl contains the uploaded file
     * name and whose originalUrl starts with localRoot. Entries with empty URLs are skipped. For
     * example, name "a.jpg" with thumb "/x/a.jpg" and an original under the photo dir returns that
     * original. A null result means there is nothing to delete.
     */
    private String findUploadedOriginalUrl(String filename, List<StatusAttachment> attachments, String localRoot) {
        if (StringResolver.isEmpty(attachments)) {
            return null;
        }
        for (StatusAttachment attachment : attachments) {
            String originalUrl = attachment.getOriginalUrl();
            String thumbUrl = attachment.getThumbUrl();
            if (TextUtils.isEmpty(originalUrl)) {
                continue;
            }
            if (TextUtils.isEmpty(thumbUrl)) {
                continue;
            }
            if (!thumbUrl.contains(filename)) {
                continue;
            }
            if (TextUtils.isEmpty(localRoot)) {
                continue;
            }
            // Only files under the app's photo dir qualify, so images picked from elsewhere are
            // never deleted.
            if (originalUrl.startsWith(localRoot)) {
                return originalUrl;
            }
        }
        return null;
    }

    /**
     * Every item gets a trailing comma: ["a","b"] yields "a,b,", while an empty or null list
     * yields "".
     */
    private String joinWithComma(ArrayList<String> list) {
        if (list == null) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (String item : list) {
            result.append(item);
            result.append(",");
        }
        return result.toString();
    }

    /**
     * Handles the image upload. On success it deletes the matched local originals and chains into
     * submit with the file ids; on failure it dismisses the loading dialog and shows a toast.
     */
    public final class AttachmentUploadCallback extends Response.ResponseCallback {

        private List<StatusAttachment> uploadedAttachments;

        @Override
        protected void onFail(NetworkException networkException) {
            ToastUtils2.showShort(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
            LoadingDialogHelper.getInstance().dismissLoading();
        }

        @Override
        protected void onSuccess(Object result) {
            // The upload result is cast to a list of file infos, one per uploaded file.
            List<KdFileInfo> list = (List<KdFileInfo>) result;
            ArrayList<String> fileIds = new ArrayList<>();
            String localRoot = PathUtils.getPhotoDir();
            for (KdFileInfo fileInfo : list) {
                // A file id is collected for every entry, even when no local file is found to
                // delete.
                fileIds.add(fileInfo.getFileId());
                String filename = fileInfo.getFileName();
                if (TextUtils.isEmpty(filename)) {
                    continue;
                }
                String originalUrl = findUploadedOriginalUrl(filename, uploadedAttachments, localRoot);
                if (TextUtils.isEmpty(originalUrl)) {
                    continue;
                }
                // The local original is removed once its upload has succeeded.
                FileUtils2.deleteFile(originalUrl);
            }
            // The edit box is reread here, so any text typed during the upload is what gets sent.
            submit(feedbackEdit.getText().toString().trim(), joinWithComma(fileIds));
        }

        @Override
        protected boolean isCanceled() {
            // Once the activity is finishing, callbacks are cancelled, so no toast or submit runs
            // after the screen has closed.
            return ActivityUtils.isActivityFinishing(MobileCheckInFeedbackActivity.this);
        }

        void setAttachments(List<StatusAttachment> attachments) {
            this.uploadedAttachments = attachments;
        }
    }

    /**
     * fileString is null when there are no attachments. Storing requestId lets onDestroy cancel
     * this request.
     */
    private void submit(String feedback, String fileString) {
        DAttendFeedbackRequest request = new DAttendFeedbackRequest(new Response.ResponseCallback() {
            // A missing result or a false "success" flag both count as failure. If reading
            // "success" throws, the exception is logged and the failure toast is shown; the
            // loading dialog has already been dismissed.
            protected void onResult(JSONObject result) {
                LoadingDialogHelper.getInstance().dismissLoading();
                try {
                    if (result == null || !result.getBoolean("success")) {
                        ToastUtils2.showShort(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
                    } else {
                        ToastUtils2.showShort(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_success);
                        // RESULT_OK tells the caller of start that the feedback was accepted.
                        MobileCheckInFeedbackActivity.this.setResult(RESULT_OK);
                        MobileCheckInFeedbackActivity.this.finish();
                    }
                } catch (Exception e) {
                    Logger.e(TAG, e.getMessage());
                    ToastUtils2.showShort(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
                }
            }

            @Override
            protected void onFail(NetworkException e) {
                ToastUtils2.showShort(MelvenixApplication.getContext(), R.string.checkin_feedback_submit_fail);
                LoadingDialogHelper.getInstance().dismissLoading();
            }

            @Override
            protected boolean isCanceled() {
                return ActivityUtils.isActivityFinishing(MobileCheckInFeedbackActivity.this);
            }

            @Override
            protected void onSuccess(Object result) {
                // Delegates to onResult, which does the success check; a result that is not a
                // JSONObject throws here, outside onResult's try.
                onResult((JSONObject) result);
            }
        });
        request.setParams(feedbackType, feedback, checkinId, fileString);
        requestId = NetworkManager.getInstance().enqueue(request);
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: recycle the grid, cancel the latest request, then dismiss any loading
        // dialog left by a pending callback.
        attachmentGrid.recycle();
        attachmentGrid = null;
        NetworkManager.getInstance().cancel(requestId);
        LoadingDialogHelper.getInstance().dismissLoading();
        super.onDestroy();
    }
}
