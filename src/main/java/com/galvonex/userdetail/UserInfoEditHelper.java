/*
 * Drives editing of the signed-in user's own name, avatar and gender on a host activity's screen.
 * The constructor binds the views and registers this object as their click listener, and onClick
 * sends each tap to a dialog or a permission check. A confirmed change is sent as a request
 * through NetworkManager. Its success callback then writes the new value into Me, UserPrefs, the
 * person-detail Cache and the visible views. All three flows share one progress dialog, and the
 * host must forward onActivityResult so the avatar picker can hand its file to uploadPhoto.
 */
package com.galvonex.userdetail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.SensitiveInfoStore;
import com.melvenix.android.domain.User;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.FileChecker;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.galvonex.account.login.dao.LoginPersonStore;
import com.galvonex.contact.utils.TextLengthUtils;
import com.galvonex.event.AvatarChangeEvent;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.ChangeUserNameRequest;
import com.galvonex.request.ChangeUserPhotoRequest;
import com.galvonex.request.SaveMyGenderRequest;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.userdetail.source.remote.CanModifyPhotoRequest;
import com.galvonex.utils.PathUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.AvatarPickHelper;
import com.galvonex.utils.helper.ContactFieldChecks;
import com.galvonex.utils.helper.YzjRemoteUrlAssembler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class UserInfoEditHelper implements View.OnClickListener {

    /**
     * Labels are read from resources once, when the class loads, and are compared by string
     * equality in showGenderDialog to map a chosen row back to a gender code.
     */
    private static final String MAN = ResourceUtils.getString(R.string.edit_colleague_info_male);
    private static final String FEMALE_LABEL = ResourceUtils.getString(R.string.edit_colleague_info_female);
    private static final String UNKNOWN_GENDER_LABEL = ResourceUtils.getString(R.string.act_add_sondepartment_tv_dept_manager_text);

    // 头像图片选择器
    private AvatarPickHelper photoPicker;

    /**
     * Shows the current gender label and opens the gender chooser; its text is set in the
     * constructor and refreshed after a successful save.
     */
    private CommonListItem genderItem;
    // 编辑后的昵称
    protected String editedName = "";
    private TextView nameText;
    private ImageView editNameIcon;
    private ImageView avatarView;
    private ImageView editHeadIcon;
    /**
     * May be null; name and avatar success callbacks then skip updating and persisting it but
     * still update Me and the cache.
     */
    private User user;
    //上下文
    private Activity activity;
    // 是否为管理员（管理员可直接修改性别）
    private boolean isAdmin = false;
    //请求等待框。
    private ProgressDialog progressDialog = null;
    /**
     * Created lazily on first gender tap and reused for later taps.
     */
    private DialogBottom bottomDialog = null;
    //员工权限
    private final Map<String, Boolean> permissionMap;

    public UserInfoEditHelper(Activity activity, User user, Map<String, Boolean> permissionMap, boolean isAdmin) {
        this.activity = activity;
        photoPicker = new AvatarPickHelper(activity);
        genderItem = this.activity.findViewById(R.id.layout_user_gender);

        nameText = this.activity.findViewById(R.id.tv_setting_person_name);
        editNameIcon = this.activity.findViewById(R.id.edit_group_name);
        avatarView = this.activity.findViewById(R.id.im_setting_person_picture);
        editHeadIcon = this.activity.findViewById(R.id.edit_head_picture);
        genderItem.setOnClickListener(this);
        editNameIcon.setOnClickListener(this);
        editHeadIcon.setOnClickListener(this);
        // Gender codes are 0 unknown, 1 male, 2 female; any code other than 0 or 1 falls through
        // to the female label.
        genderItem.getSingleHolder().setValueText(Me.get().gender == 0 ? UNKNOWN_GENDER_LABEL : Me.get().gender == 1 ? MAN : FEMALE_LABEL);
        this.user = user;
        this.isAdmin = isAdmin;
        this.permissionMap = permissionMap;
    }

    /**
     * 上报设置的修改点击
     *
     * @param operation 名称，头像，或者性别 字段
     */
    private void reportOperation(final String operation) {
        // Sends one analytics event, settings_me_open_set, whose single parameter value names the
        // field that was changed.
        HashMap<String, String> eventParams = new HashMap<>();
        eventParams.put(activity.getResources().getString(R.string.userinfo_operate_key),
                operation);
        AnalyticsUtils.trackEventWithParams("settings_me_open_set", eventParams);
    }

    private void showEditNameDialog() {
        // Prefills the dialog with the name currently on screen, which is also the value later
        // compared against to decide whether a request is needed.
        editedName = nameText.getText().toString();
        DialogUtils.showEditDialog(activity, activity.getString(R.string.contact_input_nickname), "", editedName, ResourceUtils.getString(R.string.timeline_menu_cancel),
                new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View v) {
                ActivityUtils.hideSoftInput(activity);
            }
        }, ResourceUtils.getString(R.string.btn_dialog_ok), new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View v) {

                // The dialog passes the typed text back through the button's view tag.
                editedName = (String) v.getTag();
                //检查长度
                if (TextLengthUtils.getLength(editedName) > 100) {
                    ToastUtils2.showToast(activity, activity.getString(R.string.contact_name_length_100));
                    return;
                }
                ActivityUtils.hideSoftInput(activity);
                // A blank name is rejected with a confirm dialog and nothing is sent.
                if (ImageCaptureUtil.isBlankText(editedName)) {
                    showEmptyNameDialog();
                    return;
                }

                // An unchanged name sends no request; for example, confirming the prefilled text
                // unedited does nothing.
                if (!nameText.getText().toString().equals(editedName)) {
                    changeUserName(editedName);
                }
            }
        }, false);
    }

    private void dismissProgress() {
        // Skips dismissal while the activity is finishing, so callbacks arriving late do not touch
        // a dialog whose window is going away.
        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showGenderDialog() {
        if (bottomDialog == null) {
            bottomDialog = new DialogBottom(activity);
        }
        // Row order here fixes the index that onItemClick receives: 0 male, 1 female, 2 unknown.
        final ArrayList<String> items = new ArrayList<>();
        items.add(MAN);
        items.add(FEMALE_LABEL);
        items.add(UNKNOWN_GENDER_LABEL);
        bottomDialog.show(items, new DialogBottom.OnItemClickListener() {
            @Override
            public void onItemClick(int index) {
                String str = items.get(index);
                // Starts at 0, so a label matching none of the three also saves as unknown.
                int gender = 0;
                if (MAN.equals(str)) {
                    gender = 1;
                } else if (FEMALE_LABEL.equals(str)) {
                    gender = 2;
                } else if (UNKNOWN_GENDER_LABEL.equals(str)) {
                    gender = 0;
                }

                // Re-selecting the current gender sends no request.
                if (gender != Me.get().gender) {
                    saveGender(gender);
                }
            }
        });
    }

    private void showEmptyNameDialog() {
        DialogUtils.showConfirmDialog(activity, null, ResourceUtils
                        .getString(R.string.edit_colleague_info_5),
                ResourceUtils.getString(R.string.btn_dialog_ok), null);
    }

    private void saveAvatarFile(String userUrl, File newFile) {
        // Names the cached file by a base-36 MD5 of the avatar URL, so the freshly uploaded file
        // is filed under the new URL's key.
        String md5 = FileChecker.md5Base36(userUrl);
        File cacheFile = new File(PathUtils.getAvatarCacheDir(), md5);
        newFile.renameTo(cacheFile);
    }

    private void changeUserName(String name) {
        AnalyticsUtils.trackEvent("settings_personal_name");
        // The progress dialog stays up until either callback dismisses it.
        showProgress(ResourceUtils.getString(R.string.edit_colleague_info_3));
        ChangeUserNameRequest request = new ChangeUserNameRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onFail(NetworkException exception) {
                dismissProgress();
                ToastHelper.show(activity, exception.getErrorMessage());
            }

            @Override
            protected void onSuccess(Void aVoid) {
                dismissProgress();
                reportOperation(activity.getResources().getString(R.string.userinfo_operate_name));
                if (user != null) {
                    // Uses the editedName field, not the name argument, so the value written is
                    // whatever the field holds when the response arrives.
                    user.userName = editedName;
                    UserPrefs.saveUser(user);
                }
                Me.get().userName = editedName;
                // Also stores the name in the sensitive store under xt_me_user_name, alongside Me
                // and UserPrefs.
                SensitiveInfoStore.getSensitiveStore().encode("xt_me_user_name", editedName);

                // Updates the cached detail record for the current user only if one is already
                // cached; none is created.
                PersonDetail detail = Cache.getPersonDetail(Me.get().id);
                if (detail != null) {
                    detail.userName = editedName;
                    Cache.updatePersonCache(detail);
                }
                nameText.setText(editedName);

            }
        });

        // Authenticates with the saved token pair and app key and addresses the user by Me's
        // open_eid.
        request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(),
                AppConfig.appKey, name,
                Me.get().open_eid);

        NetworkManager.getInstance().enqueue(request);
    }

    private void showProgress(String status) {
        // Reuses one dialog across all flows, so each call only replaces the message and shows it
        // again.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
        }
        progressDialog.setMessage(status);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void uploadPhoto(final File file) {
        showProgress(ResourceUtils.getString(R.string.update_user_info));
        ChangeUserPhotoRequest request = new ChangeUserPhotoRequest(new Response.ResponseCallback<String>() {
            @Override
            public void onFail(NetworkException exception) {
                String errorString = exception.getErrorMessage();
                if (StringUtils2.isBlank(errorString)) {
                    errorString = ResourceUtils
                            .getString(R.string.request_server_error);
                }
                ToastHelper.show(activity, errorString);
                // Toasts the server message, or a generic server-error string when it is blank,
                // before closing the progress dialog.
                dismissProgress();
            }

            @Override
            public void onSuccess(String userUrl) {
                reportOperation(activity.getResources().getString(R.string.userinfo_operate_icon));
                if (user != null) {

                    // Turns the server's returned value into a download URL, which becomes both
                    // user.profileImageUrl and Me.photoUrl.
                    String avatar = YzjRemoteUrlAssembler.getDownloadUrl(userUrl,
                            YzjRemoteUrlAssembler.DownloadType.NONE,
                            "avatar");
                    user.profileImageUrl = avatar;
                    Me.get().photoUrl = user.profileImageUrl;
                    UserPrefs.saveUserIfNotNull(user);
                    LoginPersonStore store = new LoginPersonStore();
                    // Records the new avatar URL for this user id in the login-person store as
                    // well.
                    store.updateProfile(user.id, user.profileImageUrl);
                    saveAvatarFile(user.profileImageUrl, file);
                    // Loads the new avatar into the view only while the activity is alive,
                    // requesting the 180 size variant.
                    if (!activity.isFinishing()) {

                        String url = ImageUtils.appendSpec180(user.profileImageUrl);
                        ImageLoaderUtils.displayImageWithDefault(activity, url, avatarView, R.drawable
                                .common_img_people);
                    }
                }
                // Runs even when user is null, in which case it re-stores the unchanged photo URL.
                Me.putPhotoUrl(Me.get().photoUrl);
                PersonDetail detail = Cache.getPersonDetail(Me.get().id);
                if (detail != null && user != null) {
                    detail.photoUrl = user.profileImageUrl;
                    Cache.updatePersonCache(detail);
                }

                // Posts the same change event on two separate buses so listeners on either one are
                // notified.
                BusProvider.postOnMain(new AvatarChangeEvent());
                EventBus.getDefault().post(new AvatarChangeEvent());
                dismissProgress();
            }
        });

        request.setParams(UserPrefs.getToken(), UserPrefs.getTokenSecret(),
                AppConfig.appKey,
                Me.get().open_eid, file.getAbsolutePath());
        NetworkManager.getInstance().enqueue(request);

    }

    public void setUser(User user) {
        this.user = user;
    }

    /**
     * 刷新ui 展示的信息
     */
    public void refreshUserInfo() {
        // Uses the 180 size variant of Me's photo URL, with a default people image when loading
        // fails.
        String url = ImageUtils.appendSpec180(Me.get().photoUrl);
        ImageLoaderUtils.displayImageWithDefault(activity, url, avatarView, R.drawable
                .common_img_people);
        // Shows userName when it is not blank, otherwise falls back to Me's name.
        nameText.setText(StringUtils2.isBlank(Me.get().userName) ? Me
                .get().name : ("" + Me.get().userName));

    }

    public void onEditNameClick() {
        showEditNameDialog();
    }

    public void onEditHeadClick() {
        // Asks the server before opening the picker whether this user may change the avatar.
        CanModifyPhotoRequest request = new CanModifyPhotoRequest(new Response.ResponseCallback<Boolean>() {
            @Override
            protected void onSuccess(Boolean result) {
                checkPermission(result);
            }

            @Override
            protected void onFail(NetworkException exception) {
                // On failure only a toast is shown and the picker stays closed.
                if (exception != null) {
                    Toast.makeText(activity, exception.getErrorMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }

            protected void checkPermission(final Boolean result) {
                // Guards against the response arriving after the screen has closed.
                if (activity == null || activity.isFinishing()) {
                    return;
                }

                if (result) {
                    openPhotoPicker();
                } else {
                    // When the server refuses, the toast names the current company so the user
                    // knows whose admin set the restriction.
                    String companyName = Me.get().getCurrentCompanyName();
                    Toast.makeText(activity,
                            String.format("你所在团队(%s)管理员已设置不允许用户自行修改头像，请联系管理员", companyName),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }

    public void openPhotoPicker() {
        // The picker hands over the chosen or captured file asynchronously, and it goes straight
        // to upload.
        photoPicker.showPickerDialog(new AvatarPickHelper.PhotoCallback() {
            @Override
            public void onFileReady(File file) {
                uploadPhoto(file);
            }
        });
        // The analytics event fires as soon as the picker opens, whether or not a photo is then
        // chosen.
        AnalyticsUtils.trackEvent("settings_personal_headpicture");
    }

    /**
     * 是否有性别设置的权限
     */
    public void setAdmin(boolean isAdmin) {
        // Admins skip the per-field permission check when tapping gender.
        this.isAdmin = isAdmin;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes only the request code and data on; the result code is not forwarded.
        photoPicker.handleActivityResult(requestCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_user_gender://性别
                // Non-admins reach the chooser only when checkChangeSupported accepts the gender
                // permission from permissionMap.
                if (isAdmin || ActivityIntentTools.checkChangeSupported(activity, ContactFieldChecks.isGenderEnabled(permissionMap))) {
                    showGenderDialog();
                }
                break;
            case R.id.edit_group_name: //修改名称
                onEditNameClick();
                break;
            case R.id.edit_head_picture://修改头像
                onEditHeadClick();
                break;
        }
    }


    /**
     * 更新性别到服务器
     */
    public void saveGender(int gender) {
        // Shows its own progress message before sending; the dialog is closed in both callbacks.
        showProgress(ResourceUtils.getString(R.string.edit_colleague_info_13));
        SaveMyGenderRequest request = new SaveMyGenderRequest(new Response.ResponseCallback<Void>() {

            @Override
            public void onFail(NetworkException exception) {
                String errorString = exception
                        .getErrorMessage();
                if (StringUtils2.isBlank(errorString)) {
                    errorString = ResourceUtils
                            .getString(R.string.request_server_error);
                }
                ToastHelper.show(activity, errorString);
                dismissProgress();
            }

            @Override
            public void onSuccess(Void result) {
                reportOperation(activity.getResources().getString(R.string.userinfo_operate_gender));
                // Updates Me in memory, persists the gender, and patches the cached detail record
                // if present, before refreshing the label.
                Me.get().gender = gender;
                Me.putGender(gender);
                PersonDetail detail = Cache.getPersonDetail(Me.get().id);
                if (detail != null) {
                    detail.gender = gender;
                    Cache.updatePersonCache(detail);
                }
                if (!activity.isFinishing()) {
                    // Refreshes the label with the same code-to-label mapping the constructor
                    // uses, skipping it when the activity is finishing.
                    genderItem.getSingleHolder().setValueText(Me.get().gender == 0 ? UNKNOWN_GENDER_LABEL : Me.get().gender == 1 ? MAN : FEMALE_LABEL);
                }

                dismissProgress();
            }
        });
        request.setGender(gender);
        NetworkManager.getInstance().enqueue(request);
    }
}
