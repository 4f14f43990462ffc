/*
 * A screen for editing the user's name card: it fetches the card from the server, shows it, and
 * lets the user change the photo, name, company and department, job title and phone. The photo
 * goes through camera or gallery and then a crop step, sharing the `file` and `localPicturePath`
 * fields. A name change is sent at once through its own request. The other edits only change the
 * row labels until the title bar's save button uploads any cropped photo and then sends a save
 * request built from those labels, `selectedEid` and a picture id.
 */
package com.galvonex.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.jgxxjs.yzj.R;
import com.galvonex.config.EnvConfig;
import com.melvenix.android.data.AppDataConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.melvenix.android.config.AppConfig;
import com.galvonex.contact.domain.PersonTeamInfo;
import com.galvonex.contact.request.GetCustomCardinfoRequest;
import com.galvonex.contact.request.SaveCustomCardRequest;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Receives its own row and button clicks and routes each to the matching editor, dialog or
 * activity; results come back through onActivityResult keyed by the request codes below.
 */
public class EditMyNameCardActivity extends SwipeBackActivity implements View.OnClickListener {

    private ImageView personPicture;
    private TextView nameText;
    private CommonListItem companyItem;
    private CommonListItem departmentItem;
    private CommonListItem jobTitleItem;
    private CommonListItem phoneItem;
    private CommonListItem emailItem;
    private ImageView editGroupName;
    private ImageView editHeadPicture;

    /**
     * Path of the last cropped photo; set only after a successful crop and read when saving and
     * when rebinding the picture.
     */
    private String localPicturePath;
    /**
     * Card data from the last successful load; null until then, or if the server returned none.
     */
    private PersonInfo personInfo;
    /**
     * Enterprise id sent with the save; taken from the loaded card and replaced when a company is
     * picked.
     */
    private String selectedEid;
    /**
     * Becomes true as soon as save is tapped, before the upload or save completes, so the caller
     * receives RESULT_OK.
     */
    private boolean hasChanged = false;

    /**
     * These are final ints set to constant expressions, so Java accepts them as case labels in
     * onActivityResult's switch even though they are instance fields.
     */
    public final int requestCapture = 10;
    public final int requestPickPhoto = 11;
    public final int requestCrop = 12;
    public final int requestCompany = 13;
    public final int requestJobTitle = 14;
    public final int requestPhone = 15;

    /**
     * Holds the image URI most recently returned by the gallery picker.
     */
    private Uri uri = null;
    /**
     * Output path shared by the capture and crop steps; each call to createImageFile replaces it.
     */
    File file;

    private void initViews() {
        personPicture = (ImageView) this.findViewById(R.id.im_setting_person_picture);
        editHeadPicture = (ImageView) this.findViewById(R.id.edit_head_picture);
        editGroupName = (ImageView) this.findViewById(R.id.edit_group_name);
        companyItem = (CommonListItem) this.findViewById(R.id.layout_namecard_company);
        departmentItem = (CommonListItem) this.findViewById(R.id.layout_namecard_department);
        jobTitleItem = (CommonListItem) this.findViewById(R.id.layout_namecard_jobtitle);
        phoneItem = (CommonListItem) this.findViewById(R.id.layout_namecard_phone);
        emailItem = (CommonListItem) this.findViewById(R.id.layout_namecard_email);
        nameText = (TextView) this.findViewById(R.id.tv_setting_person_name);

        editHeadPicture.setOnClickListener(this);
        editGroupName.setOnClickListener(this);
        companyItem.setOnClickListener(this);
        jobTitleItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);

        // Department and email rows get no click listener, so their arrows are hidden; the phone
        // arrow is hidden later, once card data is bound.
        departmentItem.getSingleHolder().setRightArrowVisibility(View.INVISIBLE);
        emailItem.getSingleHolder().setRightArrowVisibility(View.INVISIBLE);
    }

    private void showNameEditDialog() {
        DialogUtils.showEditDialog(this, ResourceUtils.getString2(R.string.input_team_name), "",
                nameText.getText().toString(), ResourceUtils.getString2(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        ActivityUtils.hideKeyboard(EditMyNameCardActivity.this);
                    }
                }, ResourceUtils.getString2(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    public void onBtnClick(View view) {
                        ActivityUtils.hideKeyboard(EditMyNameCardActivity.this);
                        // The edit dialog passes the entered text through the confirm button
                        // view's tag.
                        String text = (String) view.getTag();
                        // A blank name is rejected with a dialog and the current name is kept.
                        if (ImageCaptureUtil.isBlankText(text)) {
                            DialogUtils.showConfirmDialog(EditMyNameCardActivity.this, null, getString(R.string.contact_edit_namecard_name_error),
                                    ResourceUtils.getString2(R.string.confirm), null);
                            return;
                        }
                        // An unchanged name sends no request; any other name is saved on the
                        // server right away, separately from the save button.
                        if (!nameText.getText().toString().equals(text)) {
                            changeUserName(text);
                        }
                    }
                }, false);

    }


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(getResources().getString(R.string.contact_edit_namecard_title));
        titleBar.setRightBtnText(getString(R.string.contact_edit_namecard_save));
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        // Save always goes through uploadHeadPicture, which still saves the card when no new photo
        // was cropped.
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hasChanged = true;
                uploadHeadPicture(localPicturePath);
            }
        });
    }

    /**
     * With null it falls back to the fields of Me.get(), showing raw values with no "not set"
     * placeholder; with data, each empty field shows the navorg_unsetting text instead.
     */
    private void bindPersonInfo(PersonInfo personInfo) {
        if (null == personInfo) {
            if (null != Me.get()) {
                ImageLoaderUtils.displayImageForActivity(this, Me.get().photoUrl, personPicture, R.drawable.common_img_people);

                String userName = StringUtils2.isEmpty(Me.get().name) ? Me.get().defaultPhone : Me.get().name;
                nameText.setText(userName);
                companyItem.getSingleHolder().setRightText(Me.get().getCurrentCompanyName());
                departmentItem.getSingleHolder().setRightText(Me.get().department);
                jobTitleItem.getSingleHolder().setRightText(Me.get().jobTitle);
                phoneItem.getSingleHolder().setRightText(Me.get().defaultPhone);
                emailItem.getSingleHolder().setRightText(Me.get().email);
            }
        } else {
            // A cropped local photo wins over the server picture, so reloading after a phone
            // change keeps the new photo on screen.
            String url = TextUtils.isEmpty(localPicturePath)
                    ? YzjRemoteUrlAssembler.getDownloadUrl(personInfo.picId, YzjRemoteUrlAssembler.DownloadType.NONE, "xuntong")
                    : localPicturePath;
            ImageLoaderUtils.displayImageForActivity(this, url, personPicture, R.drawable.common_img_people);
            // An empty name shows the default phone instead, for example name "" with phone
            // "138..." displays the phone number.
            String userName = StringUtils2.isEmpty(personInfo.name) ? personInfo.defaultPhone : personInfo.name;
            nameText.setText(userName);
            companyItem.getSingleHolder().setRightText(TextUtils.isEmpty(personInfo.eName) ? getString(R.string.navorg_unsetting) : personInfo.eName);
            departmentItem.getSingleHolder().setRightText(TextUtils.isEmpty(personInfo.department) ? getString(R.string.navorg_unsetting) : personInfo.department);
            jobTitleItem.getSingleHolder().setRightText(TextUtils.isEmpty(personInfo.jobTitle) ? getString(R.string.navorg_unsetting) : personInfo.jobTitle);
            phoneItem.getSingleHolder().setRightText(TextUtils.isEmpty(personInfo.defaultPhone) ? getString(R.string.navorg_unsetting) : personInfo.defaultPhone);
            phoneItem.getSingleHolder().setRightArrowVisibility(View.INVISIBLE);
            emailItem.getSingleHolder().setRightText(TextUtils.isEmpty(personInfo.email) ? getString(R.string.navorg_unsetting) : personInfo.email);
        }
    }

    /**
     * RESULT_OK goes back only after save was tapped; otherwise no result is set before finishing.
     */
    private void finishWithResult() {
        if (hasChanged) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        this.finish();
    }

    /**
     * Sends the card request; a failure binds the fallback values, and a success stores the card
     * and binds it.
     */
    private void loadCustomCardInfo() {
        GetCustomCardinfoRequest request = new GetCustomCardinfoRequest(new Response.ResponseCallback<PersonInfo>() {

            @Override
            protected void onSuccess(PersonInfo data) {
                handleCardInfo(data);
            }

            @Override
            protected void onFail(NetworkException exception) {
                bindPersonInfo(null);
            }

            // A null response still reaches bindPersonInfo(null), which shows the fallback values,
            // and leaves selectedEid unchanged.
            protected void handleCardInfo(PersonInfo data) {
                personInfo = data;
                if (personInfo != null) {
                    selectedEid = personInfo.selectEid;
                }
                bindPersonInfo(personInfo);
            }
        });
        NetworkManager.getInstance().execute(request);
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.edit_head_picture:
                showPhotoChooser(this);
                break;
            case R.id.edit_group_name:
                showNameEditDialog();
                break;
            case R.id.layout_namecard_company:
                intent = new Intent();
                intent.setClass(EditMyNameCardActivity.this,
                        ShowCurrentPersonCompanyListActivity.class);
                // The company list gets the current label so it can mark the present choice; its
                // pick comes back under requestCompany.
                intent.putExtra("intent_from_current_companyname",
                        companyItem.getSingleHolder().getRightTextValue());
                startActivityForResult(intent, requestCompany);
                break;
            case R.id.layout_namecard_jobtitle:
                openJobTitleEditor();
                break;
            case R.id.layout_namecard_phone:
                openPhoneEditor();
                break;
            default:
                break;
        }
    }

    private void openJobTitleEditor() {
        Intent intent = new Intent(this, SetMyJobActivity.class);
        intent.putExtra("extra_setjob", jobTitleItem.getSingleHolder().getRightTextValue());
        // The job screen is asked only to return the new title; the label is updated from
        // "intent_job_result".
        intent.putExtra("intent_only_need_result", true);
        startActivityForResult(intent, requestJobTitle);
    }

    private void openPhoneEditor() {
        Intent intent = new Intent(this, MobileBindReplacePhoneActivity.class);
        // Whatever the outcome, returning from this screen reloads the whole card, because the
        // phone change is made there.
        intent.putExtra("MobileBindPhoneNumber", phoneItem.getSingleHolder().getRightTextValue());
        startActivityForResult(intent, requestPhone);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_mynamecard);
        initActionBar(this);
        initViews();
        // The card is fetched after the views exist, since binding writes straight into them.
        loadCustomCardInfo();
    }

    /**
     * 拍照
     */
    private void takePhoto() {
        createImageFile();//生成文件地址
        // takePhoto receives the fresh path, so the camera writes into the same file that
        // startCropFromCamera later reads.
        ImageCaptureUtil.takePhoto(this, requestCapture, file);
    }


    /**
     * 拍照裁剪
     */
    private void startCropFromCamera() {
        // The captured file is scanned so it appears in the media store before cropping.
        scanMediaFile(file);
        Intent intent;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            intent = ImageCaptureUtil.createCropIntent(getApplicationContext(), file, FileProvider.getUriForFile(this, "com.jgxxjs.yzj.fileprovider", file), true);
        } else {
            // On older versions the capture is renamed to a .tmp file and a fresh output path is
            // made, so the crop reads from one file and writes to another.
            File tmp = new File(file.getAbsolutePath() + ".tmp");
            file.renameTo(tmp);
            createImageFile();
            intent = ImageCaptureUtil.createCropIntent(this, file, Uri.fromFile(tmp), true);
        }
        startActivityForResult(intent, requestCrop);
    }

    private void showPhotoChooser(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String[] choices;
        choices = new String[2];
        choices[0] = context.getString(R.string.contact_takepicture);
        choices[1] = context.getString(R.string.contact_choose_picture);

        // Index 0 starts the camera path and index 1 the gallery path; both end in a requestCrop
        // result.
        builder.setTitle(context.getString(R.string.contact_please_choose_operation)).setItems(choices, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0: {
                        takePhoto();
                        break;
                    }
                    case 1: {
                        // A null intent means no picker could be offered, and then nothing is
                        // started.
                        Intent intent = ImageCaptureUtil.createPickImageIntent(context);
                        if (intent != null) {
                            startActivityForResult(intent, requestPickPhoto);
                        }
                        break;
                    }
                }
            }
        });

        builder.create().show();
    }

    /**
     * On success the new name is written to the saved user, Me.get().userName, the sensitive
     * store, the cached PersonDetail if present, and the label; on failure only a toast with the
     * server message is shown.
     */
    private void changeUserName(final String newName) {
        AnalyticsUtils.trackEvent("settings_personal_name");
        ChangeUserNameRequest request = new ChangeUserNameRequest(new Response.ResponseCallback<Void>() {

            @Override
            protected void onSuccess(Void data) {
                // The saved user may be absent; then only the other copies are updated.
                User user = UserPrefs.getCurrentUser();
                if (user != null) {
                    user.userName = newName;
                    UserPrefs.saveUser(user);
                }
                Me.get().userName = newName;
                AppDataConfig.SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name", newName);
                PersonDetail detail = Cache.getPersonDetail(Me.get().id);
                if (detail != null) {
                    detail.userName = newName;
                    Cache.updatePersonCache(detail);
                }
                nameText.setText(newName);
            }

            @Override
            protected void onFail(NetworkException exception) {
                ToastUtils.showToastText(EditMyNameCardActivity.this, exception.getErrorMessage());
            }
        });
        request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(), EnvConfig.envName(), newName, Me.get().open_eid);
        NetworkManager.getInstance().execute(request);
    }


    /**
     * Picks a path in the image directory named IMG_yyyyMMdd_HHmmss_i.jpg, trying i from 0 to 99
     * and stopping at the first name with no file yet; it reserves only the path and creates
     * nothing on disk.
     */
    public void createImageFile() {
        File file = null;

        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        String name = dateFormat.format(date);

        String dir = PathUtils.getImageDir();

        // Two photos in the same second give _0 and then _1; if all 100 names exist, the _99 path
        // is kept.
        for (int i = 0; i < 100; i++) {
            String tail = "_" + i;
            String fileName = name + tail;
            file = new File(dir, fileName + ".jpg");
            if (!file.exists()) {
                break;
            }

        }

        // Assigns the field only after the loop, since the local file variable shadows it.
        this.file = file;
    }

    /**
     * A null file is ignored, so the media scan is called only with a real path.
     */
    private void scanMediaFile(File destFile) {
        if (destFile == null) {
            return;
        }
        ImageUtils.scanImageFile(destFile.getAbsolutePath(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // A cancelled capture stops here and no crop starts.
            case requestCapture:
                if (resultCode != RESULT_OK)
                    return;
                startCropFromCamera();
                break;
            case requestPickPhoto: {
                if (null == data || resultCode != RESULT_OK) {
                    return;
                }
                // A picked image gets its own new output file, and the crop reads from the
                // picker's URI.
                createImageFile();
                uri = data.getData();
                Intent intent = ImageCaptureUtil.createCropIntent(getApplicationContext(), file, uri, false);
                startActivityForResult(intent, requestCrop);
                break;
            }
            case requestCrop: {
                if (resultCode != RESULT_OK)
                    return;
                // After a successful crop, `file` holds the result; its path is stored and shown
                // as a circle but is uploaded only when save is tapped.
                if (file != null) {
                    String str = file.getAbsolutePath();
                    if (!TextUtils.isEmpty(str)) {
                        localPicturePath = str;
                        ImageLoaderUtils.displayCenterCropCircle(this, str, personPicture
                                , R.drawable.common_img_people, true);
                    }
                }
                break;
            }
            case requestCompany: {
                if (data != null && resultCode == RESULT_OK) {

                    // The company screen returns a PersonTeamInfo whose company, department and
                    // eId replace the labels and selectedEid; empty names show the placeholder.
                    PersonTeamInfo personTeamInfo = (PersonTeamInfo) data.getSerializableExtra("intent_result_back_teaminfo");
                    if (personTeamInfo != null) {
                        String currentCompanyName = personTeamInfo.getCompanyName();
                        String currentDepartmentName = personTeamInfo.getDepartment();
                        selectedEid = personTeamInfo.geteId();
                        if (!TextUtils.isEmpty(currentCompanyName)) {
                            companyItem.getSingleHolder().setRightText(currentCompanyName);
                        } else {
                            companyItem.getSingleHolder().setRightText(getString(R.string.navorg_unsetting));
                        }

                        if (!TextUtils.isEmpty(currentDepartmentName)) {
                            departmentItem.getSingleHolder().setRightText(currentDepartmentName);
                        } else {
                            departmentItem.getSingleHolder().setRightText(getString(R.string.navorg_unsetting));
                        }
                    }

                }
                break;
            }
            // An empty returned title resets the label to the placeholder rather than keeping the
            // old one.
            case requestJobTitle: {
                if (data != null && resultCode == RESULT_OK) {
                    String job = data.getStringExtra("intent_job_result");
                    if (!TextUtils.isEmpty(job)) {
                        jobTitleItem.getSingleHolder().setRightText(job);
                    } else {
                        jobTitleItem.getSingleHolder().setRightText(getString(R.string.navorg_unsetting));
                    }
                }
                break;
            }

            case requestPhone:
                loadCustomCardInfo();
                break;
            default:
                break;

        }
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
        super.onBackPressed();
    }

    /**
     * Shows a loading dialog that only saveCustomCard's callbacks close, so every path here has to
     * end in saveCustomCard.
     */
    private void uploadHeadPicture(String localPicturePath) {
        LoadingDialogHelper.getInstance().showLoadingMessage(this, "");
        // With no cropped photo nothing is uploaded, and the empty id makes saveCustomCard keep
        // the existing picture.
        if (StringUtils2.isEmpty(localPicturePath)) {
            saveCustomCard("");
            return;
        }

        List<String> filePaths = new ArrayList<>();
        if (!TextUtils.isEmpty(localPicturePath)) {
            filePaths.add(localPicturePath);
        }
        // The upload host depends on whether the app runs in mixed mode and on the "xuntong"
        // business type also set below.
        String uploadUrl = MixcloudManager.getInstance().getUploadHost(AppConfig.isMixed(), "xuntong");
        SendShareLocalFileRequest request = new SendShareLocalFileRequest(new Response.ResponseCallback<List<KdFileInfo>>() {

            protected void onSuccess(List<KdFileInfo> data) {
                handleUploadResult(data);
            }

            @Override
            protected void onFail(NetworkException exception) {
                saveCustomCard("");
            }

            protected void handleUploadResult(List<KdFileInfo> data) {
                // The file id of the first uploaded entry becomes the picture id; an empty list or
                // a failed upload falls back to the existing picture.
                if (data != null && data.size() > 0) {
                    String picId = data.get(0).getFileId();
                    saveCustomCard(picId);
                } else {
                    saveCustomCard("");
                }
            }
        }, uploadUrl);
        request.setFilePaths(filePaths);
        request.setBizType("xuntong");
        NetworkManager.getInstance().execute(request);

    }

    private void saveCustomCard(String picId) {
        // An empty id is replaced by the loaded card's picId, or by Me.get().photoId when no card
        // was loaded, so the save does not drop the current photo.
        if (TextUtils.isEmpty(picId)) {
            if (null != personInfo) {
                picId = personInfo.picId;
            } else {
                if (null != Me.get()) {
                    picId = Me.get().photoId;
                }
            }
        }

        SaveCustomCardRequest request = new SaveCustomCardRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void data) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(EditMyNameCardActivity.this, getString(R.string.contact_edit_extperson_save_cardinfo_success));
            }

            @Override
            protected void onFail(NetworkException exception) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToast(EditMyNameCardActivity.this, exception.getErrorMessage());
            }
        });

        // The values sent are read back from the row labels, so the labels are the single source
        // of what is saved.
        String company = companyItem.getSingleHolder().getRightTextValue();
        String department = departmentItem.getSingleHolder().getRightTextValue();
        String jobTitle = jobTitleItem.getSingleHolder().getRightTextValue();
        // A label that is empty or equals the contact_edit_namecard_undesign text is sent as an
        // empty string.
        if (TextUtils.isEmpty(company) || company.equals(getString(R.string.contact_edit_namecard_undesign)))
            company = "";
        if (TextUtils.isEmpty(department) || department.equals(getString(R.string.contact_edit_namecard_undesign)))
            department = "";
        if (TextUtils.isEmpty(jobTitle) || jobTitle.equals(getString(R.string.contact_edit_namecard_undesign)))
            jobTitle = "";
        request.setCompanyName(company);
        request.setDepartment(department);
        request.setExtEid(Me.get().open_eid);
        request.setPicId(picId);
        request.setJobTitle(jobTitle);
        // selectedEid comes from the loaded card or the last company pick, and it may still be
        // null if neither has set it.
        request.setSelectEid(selectedEid);
        NetworkManager.getInstance().execute(request);
    }

}
