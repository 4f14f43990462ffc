/*
 * Lets the user set a display name and a profile photo, then closes with RESULT_OK once the name
 * change succeeds. Tapping the photo offers camera or gallery. onActivityResult then routes both
 * sources through a crop screen that writes into the shared `file` field, and uploadPhoto sends
 * that file and stores the returned URL on the current user. The name is trimmed and checked by
 * submitName, and changeUserName sends it. On success it updates the cached user and Me. The
 * extras must be read before initViews, which pre-fills the photo and name from them.
 */
package com.galvonex.account.login.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.core.content.FileProvider;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.CommonUtil;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.dornemex.emp.prefs.EmpAccount;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.ChangeUserPhotoRequest;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.io.IOException;

/**
 * 姓名
 */

public class SetNameAndPhotoActivity extends SwipeBackActivity {

    private View rootView;
    private EditText nameInput;
    private ImageView photoView;
    private Button confirmButton;
    private String userName;
    private String photoUrl;
    /**
     * The current image file, shared by the camera, crop and upload steps. createTempFile replaces
     * it with a new empty file each time it runs.
     */
    File file;
    /**
     * Request codes that onActivityResult switches on to tell gallery, camera and crop results
     * apart.
     */
    private final int requestPickImage = 0;
    private final int requestTakePhoto = 1;
    private final int requestCropPhoto = 2;
    private EmpAccount empManager = EmpAccount.getInstance();
    /**
     * The picked gallery image, kept in a field so the callback's onSuccess can pass it to the
     * crop intent.
     */
    private Uri uri = null;

    private void openGallery() {
        // When no pick intent is returned, nothing is started and the tap has no effect.
        Intent intent = ImageCaptureUtil.createPickImageIntent(this);
        if (intent != null) {
            startActivityForResult(intent, requestPickImage);
        }
    }

    private void openCamera() {
        // A fresh empty file is created first so the camera has a target to write into.
        createTempFile();
        ImageCaptureUtil.takePhoto(this, requestTakePhoto, file);
    }

    private void cachePhoto(File photo) {
        if (photo == null)
            return;
        ImageUtils.cacheImage(photo.getAbsolutePath(), null);
    }

    public void uploadPhoto(File file) {
        // The local file is shown at once as a circular preview. onError puts the default
        // placeholder back if the upload fails.
        ImageLoaderUtils.displayCircleFileImage(this, file.getAbsolutePath(), photoView, R.drawable.common_img_people, true);
        ChangeUserPhotoRequest request = new ChangeUserPhotoRequest(new Response.ResponseCallback() {

            @Override
            protected void onError(NetworkException error) {
                String errorMessage = error.getErrorMessage();
                // A null or empty server message falls back to the generic request_server_error
                // text.
                if (StringUtils2.isNullOrEmpty(errorMessage)) {
                    errorMessage = ResourceUtils.getString2(R.string.request_server_error);
                }
                ToastUtils.showToastText(SetNameAndPhotoActivity.this, errorMessage);
                //restore default avatar
                ImageLoaderUtils.displayCenterCropCircle(
                        SetNameAndPhotoActivity.this, "", photoView, R.drawable.common_img_people, false);
            }

            @Override
            protected boolean isCanceled() {
                // The request reports itself as canceled once the activity is finishing.
                return SetNameAndPhotoActivity.this.isFinishing();
            }

            // The raw returned URL is saved on the user in UserPrefs and in LoginPersonStore,
            // while only the resolved form is displayed. A null URL changes nothing, so the local
            // preview stays.
            protected void onUploaded(String photoUrl) {
                if (photoUrl != null) {
                    String displayUrl = ImageUtils.resolveImageUrl(photoUrl);
                    User currentUser = UserPrefs.getCurrentUser();
                    currentUser.profileImageUrl = photoUrl;
                    UserPrefs.saveUserIfNotNull(currentUser);
                    new LoginPersonStore().updateProfile(currentUser.id, currentUser.profileImageUrl);
                    ImageLoaderUtils.displayCenterCropCircle(
                            SetNameAndPhotoActivity.this, displayUrl, photoView, R.drawable.common_img_people, false);
                }
            }

            @Override
            protected void onSuccess(Object result) {
                onUploaded((String) result);
            }
        });
        // Parameter order is token, token secret, environment name, open_eid, then the local file
        // path.
        request.setParams(UserPrefs.getToken(),
                UserPrefs.getTokenSecret(),
                AppConfig.envName,
                Me.get().open_eid,
                file.getAbsolutePath());
        NetworkManager.getInstance().execute(request);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        this.titleBar.setTopTitle(ResourceUtils.getString2(R.string.add_person_info));
        // The right button is hidden, but it still gets a label and the same submitName action as
        // the confirm button.
        titleBar.setRightBtnStatus(View.GONE);
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.act_enterprise_auth_input_btn_next_text));
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });
    }

    protected void initViews() {
        rootView = findViewById(R.id.root_view);
        nameInput = (EditText) findViewById(R.id.inputPassword);
        photoView = (ImageView) findViewById(R.id.photo);
        confirmButton = (Button) findViewById(R.id.finish_person_info_confirm);

        // photoUrl and userName come from the intent extras read in onCreate, so they are set by
        // the time this runs.
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageLoaderUtils.displayPeopleImage(SetNameAndPhotoActivity.this, ImageUtils.resolveImageUrl(photoUrl), photoView);
        }
        if (!TextUtils.isEmpty(userName)) {
            nameInput.setText(userName);
            // Puts the cursor after the pre-filled name so typing continues at the end.
            CommonUtil.moveCursorToEnd(nameInput);
        }
    }

    protected void setListeners() {

        // Tapping empty space outside the fields hides the soft keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.hideKeyboard(SetNameAndPhotoActivity.this);
            }
        });
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(SetNameAndPhotoActivity.this);
                String[] array = new String[]{ResourceUtils.getString2(R.string.multexpression_item_camera),
                        ResourceUtils.getString2(R.string.contact_choose_picture),
                        ResourceUtils.getString2(R.string.cancel)};
                builder.setTitle(ResourceUtils.getString2(R.string.ext_173)).setItems(array,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Index 0 is the camera and 1 is the gallery. Index 2 (cancel)
                                // matches no case, so the dialog just closes.
                                switch (which) {
                                    case 0:
                                        openCamera();
                                        break;
                                    case 1:
                                        openGallery();
                                        break;
                                }
                            }
                        });
                builder.create().show();
                AnalyticsUtils.trackEvent("settings_personal_headpicture");
            }
        });

        CommonUtil.autoScrollOnKeyboard((ScrollView) findViewById(R.id.setting_photoname_scroll));

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitName();
            }
        });

    }

    public void createTempFile() {
        // Each call points `file` at a new name in the image directory. Any existing file with
        // that name is deleted, then an empty one is created.
        file = new File(PathUtils.getImageDir(), MediaFileUtils.buildImageName(null));
        if (file.exists()) {
            file.delete();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            // A creation failure is only printed, and `file` still refers to the new path.
            e.printStackTrace();
        }
    }

    public void submitName() {
        // Whitespace-only input counts as empty: "  " trims to "" and shows the
        // edit_colleague_info_4 toast instead of sending.
        if (isInputEmpty(nameInput)) {
            ToastUtils.showToastText(this, ResourceUtils.getString2(R.string.edit_colleague_info_4));
            return;
        }
        changeUserName(nameInput.getText().toString().trim());
    }

    protected boolean isInputEmpty(EditText input) {
        String text = input.getText().toString().trim();
        // Trimming first means a name is accepted only if it has at least one non-space character.
        if (text == null || text.length() <= 0) return true;
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result, such as a cancelled picker or crop, ends here before any case runs.
        if (resultCode != RESULT_OK) return;
        // The gallery and camera cases build a callback that runs at the end. The crop case and
        // unknown codes return before that point.
        BackgroundTask.NetworkTaskCallback callback = null;
        switch (requestCode) {
            case requestPickImage:
                if (resultCode != RESULT_OK) return;
                uri = data.getData();
                callback = new BackgroundTask.NetworkTaskCallback<Object>() {
                    @Override
                    public void run(Object arg) throws AbsException {
                        // A new empty file is made to receive the crop output. onSuccess then
                        // crops from the picked URI into it.
                        createTempFile();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        Intent intent = ImageCaptureUtil.createCropIntent(getApplicationContext(), file, uri, false);
                        startActivityForResult(intent, requestCropPhoto);
                    }

                    @Override
                    public void onError(Object arg, AbsException e) {
                    }
                };
                break;
            case requestTakePhoto:
                if (resultCode != RESULT_OK) return;
                callback = new BackgroundTask.NetworkTaskCallback<Object>() {
                    File tempFile = null;

                    @Override
                    public void run(Object arg) throws AbsException {
                        // The camera wrote into `file`. It is cached, renamed to the same path
                        // plus ".tmp" (e.g. a.jpg becomes a.jpg.tmp), and then `file` is replaced
                        // by a new empty file for the crop output.
                        cachePhoto(file);
                        tempFile = new File(file.getAbsolutePath() + ".tmp");
                        file.renameTo(tempFile);
                        createTempFile();
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // Skips starting the crop if the activity is already finishing.
                        if (SetNameAndPhotoActivity.this == null || SetNameAndPhotoActivity.this.isFinishing()) {
                            return;
                        }
                        Context context = getApplicationContext();
                        Uri outputUri;
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                            context = getApplicationContext();
                            outputUri = FileProvider.getUriForFile(SetNameAndPhotoActivity.this, "com.jgxxjs.yzj.fileprovider", tempFile);
                        } else {
                            context = getApplicationContext();
                            outputUri = Uri.fromFile(tempFile);
                        }
                        // Crops from the .tmp copy of the captured photo into the new `file`.
                        Intent intent = ImageCaptureUtil.createCropIntent(context,
                                file, outputUri, true);
                        startActivityForResult(intent, requestCropPhoto);

                    }

                    @Override
                    public void onError(Object arg, AbsException e) {
                    }
                };
                break;
            case requestCropPhoto:
                if (resultCode == RESULT_OK) {
                    // The crop result is in `file`, which is uploaded directly. This case returns,
                    // so no background callback runs.
                    if (file != null)
                        uploadPhoto(file);
                }
                return;
            default:
                return;
        }
        // Runs the callback chosen above, passing a null argument.
        BackgroundTask.execute(null, callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_setting_photoname);
        initTitleBar(this);
        // Both extras may be absent, in which case initViews leaves the photo and the name field
        // unchanged.
        photoUrl = getIntent().getStringExtra("BUNDLE_AVATAR_URL");
        userName = getIntent().getStringExtra("BUNDLE_USERNAME");
        initViews();
        setListeners();
    }

    public void changeUserName(String newName) {
        // On success the new name is set on the cached current user and on Me, and the screen
        // closes with RESULT_OK. On error the server message is shown in a toast.
        ChangeUserNameRequest request = new ChangeUserNameRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onError(NetworkException error) {
                ToastUtils.showToastText(SetNameAndPhotoActivity.this, error.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void pojo) {
                UserPrefs.getCurrentUser().screenName = newName;
                Me.get().name = newName;
                SetNameAndPhotoActivity.this.setResult(RESULT_OK);
                SetNameAndPhotoActivity.this.finish();
            }
        });
        // Unlike the photo request, the new name comes before open_eid in this parameter list.
        request.setParams(UserPrefs.getToken(),
                UserPrefs.getTokenSecret(),
                AppConfig.envName,
                newName,
                Me.get().open_eid);
        NetworkManager.getInstance().execute(request);

    }

}
