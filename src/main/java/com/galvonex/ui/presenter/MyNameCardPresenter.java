/*
 * Shows the current user's name card: it fills a NameCardView with profile details, draws a QR
 * code for a card link, and handles the view's three click actions (share a snapshot, forward a
 * saved snapshot, or open a bottom menu). start() shows locally known details and a QR code at
 * once, then asks for a short link. However that request ends, the card details are fetched and
 * the QR code is redrawn from the final cardUrl, and each finished QR render sends a
 * profile-permission request. The shared fields cardUrl, personInfo and bitmap are overwritten as
 * these network callbacks arrive. bindView must run before start, because start writes to the
 * bound view at once.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.attosoft.imagechoose.compat.ImageChooserCompat;
import com.attosoft.imagechoose.compat.DefaultImageChooserCompat;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SharedUtil;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.account.login.LoginContact;
import com.galvonex.contact.EditMyNameCardActivity;
import com.galvonex.contact.request.GetCustomCardinfoRequest;
import com.galvonex.domain.ExtProfile;
import com.galvonex.im.forward.activity.ForwardingSelectActivity;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GenerateshortlinkRequest;
import com.galvonex.request.GetUserExtProfileRequest;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.scan.qr.QrCodeGenerator;
import com.galvonex.scan.callback.QrCodeCallback;
import com.galvonex.scan.callback.ScanTask;
import com.galvonex.ui.contract.ActivityViewContract;
import com.galvonex.ui.view2.NameCardView;
import com.galvonex.utils.BlurUtils;
import com.galvonex.utils.MediaFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyNameCardPresenter implements ActivityViewContract {
    private Context context;
    /**
     * Starts as the full invite page URL carrying the user id, network id and ext id, built once
     * when the presenter is constructed. shortenUrl later replaces it with the short link plus the
     * profile suffix, or keeps it on failure, so the QR code and the image cache key both follow
     * whichever value is current.
     */
    private String cardUrl = AppConfig.host + "/invite/views/partner/partner.html?inviterId=" + Me.get().getUserId() + "&networkId=" + UserPrefs.getNetworkId() + "&yzjfuntion=profile&id=" + Me.get().getExtId();
    private NameCardView view;
    /**
     * Created on the first share click and reused afterwards.
     */
    private SharedUtil sharedUtil;

    public MyNameCardPresenter(Context context) {
        this.context = context;
    }

    @Override
    public void bindView(NameCardView view) {
        this.view = view;
    }

    @Override
    public void start() {
        // The local card and its QR code appear before any network reply. shortenUrl then starts
        // the chain: short link, card info, redrawn QR code, ext profile.
        showLocalCard();
        shortenUrl(cardUrl);
    }

    /**
     * Copies the fields from Me into a fresh PersonInfo with an empty official phone, then renders
     * the QR code from cardUrl as it is at that moment, which is the long URL when called from
     * start.
     */
    private void showLocalCard() {
        personInfo = new PersonInfo();
        personInfo.name = Me.get().name;
        personInfo.defaultPhone = Me.get().defaultPhone;
        personInfo.department = Me.get().department;
        personInfo.company = Me.get().getCurrentCompanyName();
        personInfo.email = Me.get().email;
        personInfo.jobTitle = Me.get().jobTitle;
        personInfo.photoUrl = Me.get().photoUrl;
        view.showPersonInfo(personInfo, "");
        generateQrCode(cardUrl, null);
    }

    /**
     * Last card details shown, replaced by showLocalCard, by each loadCardInfo reply, or by its
     * fallback.
     */
    PersonInfo personInfo = null;
    /**
     * Most recent QR bitmap from generateQrCode. The blur step reads it, so a blur can only apply
     * to a QR code that has already rendered.
     */
    Bitmap bitmap = null;
    /**
     * Turns the card URL plus orientation into the cached image file name; the forward and save
     * actions share this instance, so both resolve to the same file.
     */
    ImageChooserCompat fileNamer = new DefaultImageChooserCompat();

    /**
     * Asks whether the user may be added. The answer is stored in UserPrefs, where onThirdClick
     * reads it to decide whether the save item is offered, and it also toggles the follow control.
     * On failure follow stays enabled and nothing is stored, so any earlier stored value remains.
     */
    private void loadExtProfile() {
        GetUserExtProfileRequest profileRequest = new GetUserExtProfileRequest(new Response.ResponseCallback<ExtProfile>() {
            @Override
            protected void onSuccess(ExtProfile extProfile) {
                handleExtProfile(extProfile);
            }

            @Override
            protected void onFail(NetworkException e) {
                view.setFollowEnabled(true);
            }

            protected void handleExtProfile(ExtProfile extProfile) {
                if (extProfile != null) {
                    UserPrefs.setXtUserExtProfilePermission(extProfile.isCanAdd());
                    view.setFollowEnabled(extProfile.isCanAdd());
                    // When adding is not allowed, the QR bitmap already on the view is replaced by
                    // a blurred copy.
                    if (!extProfile.isCanAdd()) {
                        showBlurredBackground();
                    }
                }
            }
        });
        NetworkManager.getInstance().enqueue(profileRequest);
    }

    /**
     * Blurs the bitmap field with radius 24 in a BackgroundTask and shows the result only if one
     * was produced. A null bitmap after a failed QR render leaves the view unchanged, and errors
     * are ignored.
     */
    private void showBlurredBackground() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            Bitmap resultBitmap = null;

            @Override
            public void run(Object o) throws AbsException {
                if (bitmap != null) {
                    resultBitmap = BlurUtils.blur(context, bitmap, 24.0F);
                }
            }

            @Override
            public void success(Object o) {
                if (resultBitmap != null) {
                    view.setAvatar(resultBitmap);
                }
            }

            @Override
            public void fail(Object o, AbsException e) {

            }
        });
    }


    /**
     * Fetches the server's card details. A non-null reply is shown with the official phone taken
     * from its contacts. A null reply or a failure falls back to the details from Me with an empty
     * phone. Every path then regenerates the QR code from the current cardUrl, which by now holds
     * the short link if shortening succeeded.
     */
    private void loadCardInfo() {
        view.showPersonDetail();
        GetCustomCardinfoRequest cardinfoRequest = new GetCustomCardinfoRequest(new Response.ResponseCallback<PersonInfo>() {
            @Override
            protected void onSuccess(PersonInfo data) {
                handlePersonInfo(data);
            }

            @Override
            protected void onFail(NetworkException e) {
                // Failure uses the same local fallback as showLocalCard.
                personInfo = new PersonInfo();
                personInfo.name = Me.get().name;
                personInfo.defaultPhone = Me.get().defaultPhone;
                personInfo.department = Me.get().department;
                personInfo.company = Me.get().getCurrentCompanyName();
                personInfo.email = Me.get().email;
                personInfo.jobTitle = Me.get().jobTitle;
                personInfo.photoUrl = Me.get().photoUrl;
                view.showPersonInfo(personInfo, "");
                generateQrCode(cardUrl, null);
            }

            protected void handlePersonInfo(PersonInfo data) {
                if (data != null) {
                    personInfo = data;
                    view.showPersonInfo(personInfo, getOfficialPhone(personInfo));
                } else {
                    personInfo = new PersonInfo();
                    personInfo.name = Me.get().name;
                    personInfo.defaultPhone = Me.get().defaultPhone;
                    personInfo.department = Me.get().department;
                    personInfo.company = Me.get().getCurrentCompanyName();
                    personInfo.email = Me.get().email;
                    personInfo.jobTitle = Me.get().jobTitle;
                    personInfo.photoUrl = Me.get().photoUrl;
                    view.showPersonInfo(personInfo, "");
                }
                generateQrCode(cardUrl, null);
            }
        });
        NetworkManager.getInstance().enqueue(cardinfoRequest);
    }

    /**
     * Renders content as a QR code of 180dp by 180dp, converted to pixels for the device density,
     * with an optional logo bitmap that every call here passes as null. Success and error both
     * hide the progress and call loadExtProfile, so each render, including the two during start,
     * sends a profile request. On error the view gets null while the field keeps its previous
     * bitmap.
     */
    private void generateQrCode(String content, Bitmap logoUrl) {
        ScanTask task = QrCodeGenerator.createQrCode(context, ImageCaptureUtil.dip2px(context, 180.0F), ImageCaptureUtil.dip2px(context, 180.0F), content, logoUrl);
        task.setCallback(new QrCodeCallback() {
            @Override
            public void onResult(int resultType, Object result) {
                // Stored so that showBlurredBackground can blur this exact QR image later.
                bitmap = (Bitmap) result;
                view.setAvatar(bitmap);
                view.hideProgress();
                loadExtProfile();
            }

            @Override
            public void onError(String errorMsg) {
                view.setAvatar(null);
                view.hideProgress();
                loadExtProfile();
            }

            @Override
            public void onFinish() {

            }
        });
        task.execute();
    }


    /**
     * Returns the value of the first contact whose type is "P" and whose name contains the
     * localized official-phone label. A null person, a null contact list or no match gives an
     * empty string. For example, a list with an email contact followed by a "P" contact named with
     * that label and valued 123 returns 123.
     */
    private String getOfficialPhone(PersonInfo personInfo) {
        if (personInfo == null)
            return "";
        List<LoginContact> loginContactList = personInfo.mLoginContacts;
        if (null != loginContactList) {
            for (int i = 0; i < loginContactList.size(); i++) {
                LoginContact loginContact = loginContactList.get(i);
                if ("P".equals(loginContact.type) && loginContact.name.contains(context.getString(R.string.contact_offical_phone))) {
                    return loginContact.value;
                }
            }
        }
        return "";
    }

    /**
     * Requests a short link for url. A non-empty reply becomes cardUrl with
     * "?yzjfuntion=profile&id=" and the ext id appended. An empty reply or a failure restores url.
     * Either way loadCardInfo runs next, so the card details and the redrawn QR code wait until
     * cardUrl is settled.
     */
    private void shortenUrl(final String url) {
        GenerateshortlinkRequest request = new GenerateshortlinkRequest(new Response.ResponseCallback<String>() {
            @Override
            protected void onSuccess(String data) {
                handleShortUrl(data);
            }

            @Override
            protected void onFail(NetworkException e) {
                cardUrl = url;
                loadCardInfo();
            }

            protected void handleShortUrl(String data) {
                if (!StringUtils2.isEmpty(data)) {
                    cardUrl = (data + "?yzjfuntion=profile&id=" + Me.get().getExtId());
                } else {
                    cardUrl = url;
                }
                loadCardInfo();
            }
        });
        request.setUrl(url);
        NetworkManager.getInstance().enqueue(request);
    }

    @Override
    public void onFirstClick(final View view) {
        if (sharedUtil == null) {
            sharedUtil = new SharedUtil(context);
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            private Bitmap shareBitmap;

            @Override
            public void run(String o) throws AbsException {
                loadViewBitmap(o);
            }

            public void loadViewBitmap(String o) throws AbsException {
                shareBitmap = ImageUtils.getViewBitmap(view);
            }

            @Override
            public void success(String o) {
                shareQrImage(o);
            }

            public void shareQrImage(String o) {
                if (shareBitmap == null || shareBitmap.isRecycled()) {
                    Logger.e("GroupQRCodeActivity  shareQrImageToWX() 获取bitmap失败");
                    ToastUtils2.show(context, context.getString(R.string.contact_error_share));
                } else {
                    sharedUtil.shareBitmapToWeChat(context, false, shareBitmap);
                }
            }

            @Override
            public void fail(String o, AbsException e) {
                shareFailed(o, e);
            }

            public void shareFailed(String o, AbsException e) {
                ToastUtils2.show(context, context.getString(R.string.contact_error_share));
            }
        });
    }

    @Override
    public void onSecondClick(final View view) {
        if (view == null) {
            return;
        }
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            // As a field initializer this snapshot is taken when the callback object is built, on
            // the calling thread, before run executes.
            Bitmap qrBitmap = ImageUtils.getViewBitmap(view);
            File imageFile;
            boolean fileExists;
            boolean permissionGranted = true;
            String savedPath;

            @Override
            public void run(String o) throws AbsException {
                prepareImageFile(o);
            }

            public void prepareImageFile(String o) throws AbsException {
                // The returned flag records whether storage permission was available. When it is
                // false, the success step returns without any toast.
                permissionGranted = MediaFileUtils.runWithStoragePermission(context, new Runnable() {
                    @Override
                    public void run() {
                        // The key is cardUrl plus the Configuration orientation number: portrait
                        // (1) and landscape (2) produce different names, so each orientation maps
                        // to its own file.
                        String name = fileNamer.getCacheFileName(cardUrl + context.getResources().getConfiguration().orientation);
                        String imageDirectory = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                        savedPath = imageDirectory + name + ".jpg";
                        imageFile = new File(savedPath);
                        // An existing file for this key is forwarded as it is, and the new
                        // snapshot is not written.
                        if (imageFile.exists()) {
                            fileExists = true;
                            return;
                        }
                        if (qrBitmap == null) {
                            imageFile = null;
                            return;
                        }
                        // Writes at quality 90. An empty returned path means the write failed, so
                        // imageFile becomes null and the success step reports a share failure.
                        // After the write the snapshot is recycled.
                        String result = ImageUtils.saveBitmapToCamera(name, 90, qrBitmap);
                        imageFile = StringUtils2.isEmpty(result) ? null : new File(result);
                        qrBitmap.recycle();
                    }
                });
            }

            @Override
            public void success(String o) {
                shareQrImage(o);
            }

            public void shareQrImage(String o) {
                if (!permissionGranted) {
                    return;
                }
                if (imageFile == null) {
                    Logger.d("QrCodeShare", ResourceUtils.getString(R.string.share_qr_code_error));
                    ToastUtils2.show(context, context.getString(R.string.contact_qrcode_share_fail));
                } else {
                    // The stream Uri points at the saved or reused file. The custom type string
                    // marks the content for the forwarding screen as coming from a QR code share.
                    Intent intent = new Intent(context, ForwardingSelectActivity.class);
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(imageFile));
                    intent.putExtra("intent_extra_extfriend", true);// 设置是否为外部联系人推荐
                    intent.setType("intent_type_form_share_qrcode");
                    context.startActivity(intent);
                }
            }

            @Override
            public void fail(String o, AbsException e) {
                onShareFailed(o, e);
            }

            public void onShareFailed(String o, AbsException e) {
                // Logs the exception message after the failure text, then shows the same failure
                // toast as an empty imageFile does.
                Logger.d("QrCodeShare", context.getString(R.string.contact_qrcode_share_fail) + e.getMessage());
                ToastUtils2.show(context, context.getString(R.string.contact_qrcode_share_fail));
            }
        });
    }

    private DialogBottom bottomDialog = null;

    @Override
    public void onThirdClick(final View anchorView) {
        if (anchorView == null) {
            return;
        }
        // 底部弹框
        bottomDialog = new DialogBottom(context);
        // 构造数据
        List<Integer> dataList = new ArrayList<>();
        if (UserPrefs.isXtUserExtProfilePermission()) {
            dataList.add(R.string.qrcode_save);
        }
        dataList.add(R.string.contact_edit_namecard_title);
        dataList.add(R.string.qrcode_scan);
        dataList.add(R.string.qrcode_cancel);
        bottomDialog.showItems(dataList, new DialogBottom.OnItemClickListener() {
            @Override
            public void onItemClick(int res) {
                bottomDialog.dismiss();
                switch (res) {
                    case R.string.qrcode_save:
                        saveQrImage(anchorView);
                        break;
                    case R.string.contact_edit_namecard_title:
                        Intent editNameCardAct = new Intent();
                        editNameCardAct.setClass(context, EditMyNameCardActivity.class);
                        ((Activity) context).startActivityForResult(editNameCardAct, 1);
                        break;
                    case R.string.qrcode_scan:
                        Intent intent = new Intent(context, CameraFetureBizActivity.class);
                        ((Activity) context).startActivity(intent);
                        break;
                    case R.string.qrcode_cancel:
                        // The dialog was already dismissed above, so cancel has nothing further to
                        // do.
                        if (bottomDialog != null) {
                            bottomDialog.dismiss();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Shows a loading dialog, snapshots view and stores it under the same cached file name that
     * onSecondClick uses. An existing file is not rewritten; its EXIF date is stamped and it is
     * reported as already present.
     */
    public void saveQrImage(final View view) {
        // Because the orientation number is appended, the tested string is never null or
        // zero-length.
        if (view == null || StringUtils2.isEmpty(cardUrl + context.getResources().getConfiguration().orientation)) {
            return;
        }
        LoadingDialogHelper.getInstance().showLoading(context, context.getString(R.string.contact_saving_picture));
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<String>() {
            Bitmap qrBitmap = ImageUtils.getViewBitmap(view);
            boolean fileExists = false;
            boolean saved = false;
            boolean permissionGranted = true;

            @Override
            public void run(String o) throws AbsException {
                saveImage(o);
            }

            public void saveImage(String o) throws AbsException {
                permissionGranted = MediaFileUtils.runWithStoragePermission(context, new Runnable() {
                    @Override
                    public void run() {
                        String name = fileNamer.getCacheFileName(cardUrl + context.getResources().getConfiguration().orientation);
                        String imageDirectory = Environment.getExternalStorageDirectory() + File.separator + "DCIM" + File.separator + "Camera" + File.separator;
                        File textInputFile = new File(imageDirectory + name + ".jpg");
                        if (textInputFile.exists()) {
                            MediaFileUtils.stampExifDate(textInputFile.getAbsolutePath());
                            fileExists = true;
                            saved = true;
                            return;
                        }
                        if (qrBitmap == null) {
                            saved = false;
                            return;
                        }
                        // After a successful write, the EXIF date is stamped on the expected
                        // DCIM/Camera path built above, not on the returned path.
                        String path = ImageUtils.saveBitmapToCamera(name, 90, qrBitmap);
                        if (StringUtils2.isEmpty(path)) {
                            saved = false;
                        } else {
                            saved = true;
                            MediaFileUtils.stampExifDate(textInputFile.getAbsolutePath());
                        }
                        qrBitmap.recycle();
                    }
                });
            }

            @Override
            public void success(String o) {
                onSaveFinished(o);
            }

            public void onSaveFinished(String o) {
                LoadingDialogHelper.getInstance().dismissLoading();
                if (!permissionGranted) {
                    return;
                }
                // Saved and already present gives the already-exists text. Saved and new gives the
                // success text. Otherwise the failure text is shown.
                ToastUtils2.show(context, saved ?
                        (fileExists ? context.getString(R.string.contact_picture_exist) :
                                context.getString(R.string.contact_picture_save_success)) :
                        context.getString(R.string.contact_picture_save_fail));
            }

            @Override
            public void fail(String o, AbsException e) {
                onSaveFailed(o, e);
            }

            public void onSaveFailed(String o, AbsException e) {
                // The loading dialog is dismissed here as well as on success, so both outcomes
                // close it.
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.show(context, context.getString(R.string.contact_error_picture_save));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 1 from the edit screen is handled. Card details are fetched again when
        // it returns RESULT_OK with data, which also redraws the QR code and sends the profile
        // request again.
        switch (requestCode) {
            case 1:
                Activity activity = (Activity) context;
                if (resultCode == Activity.RESULT_OK && data != null) {
                    loadCardInfo();
                }
                break;
            default:

                break;
        }
    }
}
