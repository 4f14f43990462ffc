/*
 * Collects the personal and organisation details needed for an enterprise authentication request,
 * then uploads the identity and organisation pictures and submits everything in one background
 * task. Two pages are held in a ViewPager, with the company page at index 0 and the applicant page
 * at index 1, and the shared mCurrentIndex decides what the next button, the title-bar back button
 * and the back key do. Each picture goes from camera or gallery to PhotoFilterActivity, and then
 * back into onActivityResult. uploadType records which of the three pictures is being chosen. The
 * chooseType extra hides some company rows and swaps labels and industry lists for government and
 * social-organisation applicants.
 */
package com.melvenix.android.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.attosoft.imagechoose.compat.ImageDownloader;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.EnterpriseAuthConstants;
import com.melvenix.android.domain.ImageUrl;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.message.openserver.AddOrgMembersResponse;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.dornemex.emp.net.message.mcloud.EnterpriseAuthRequest;

import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.request.SendShareLocalFileRequest;
import com.galvonex.utils.FileUriUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.web.ui.WebLauncher;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.Picture;

/**
 * Listens for clicks on every tappable view of both pages and on the next button, and dispatches
 * them by view id in onClick.
 */
public class EnterpriseAuthInputActivity extends SwipeBackActivity implements View.OnClickListener {

    // 个人信息
    private EditText personNameInput;
    /**
     * Applicant fields live on the page at index 1, which bindPersonViews binds.
     */
    private EditText personIdInput;
    /**
     * Tapping it opens the source dialog when no ID picture exists, otherwise reopens the filter
     * on the current picture.
     */
    private ImageView personIdImage;
    /**
     * Made visible once an ID picture has been through the filter, so the user can replace it.
     */
    private TextView personReuploadText;
    // 企业信息
    private EditText companyNameInput;
    /**
     * Business-licence picture slot (uploadType 1), whose results come back under request codes 3,
     * 7 and 5.
     */
    private ImageView licenseImage;
    /**
     * Shows the industry chosen from industryOptions; validateInput reads its text back as
     * companyIndustry.
     */
    private TextView industryText;
    /**
     * Shows the size chosen from scaleOptions; validateInput reads its text back as companySize.
     */
    private TextView scaleText;
    private EditText addressInput;
    private TextView licenseReuploadText;
    /**
     * Its text is replaced for government and social-organisation types in initViews.
     */
    private TextView companyNameLabel;
    /**
     * Required by validateInput only while orgCodeRow is visible.
     */
    private EditText orgCodeInput;
    private EditText orgNameInput;
    private EditText legalPersonInput;
    /**
     * Its visibility is the switch validateInput uses to decide whether the org code text and the
     * licence picture are required; initViews hides it for the government and social-organisation
     * types.
     */
    private View orgCodeRow;
    /**
     * Third picture slot (uploadType 2), which uses request codes 9, 10 and 8; validateInput
     * always requires a picture here.
     */
    private ImageView orgCodeImage;
    private TextView orgCodeReuploadText;
    /**
     * Checked by default in bindPersonViews, and tested on both pages before moving on or
     * submitting.
     */
    private CheckBox agreeCheckBox;
    private TextView typeLabel;
    private TextView scaleLabel;
    private TextView orgCodeTipsText;
    private TextView businessLicenseTipsText;
    private TextView picHeaderText;
    private TextView orgPicTipsText;

    /**
     * Starts a one-shot location lookup whose province and city can fill addressInput.
     */
    private ImageView locationButton;

    /**
     * Scrolled by 500 pixels when the agreement box is unchecked on the first page.
     */
    private ScrollView scrollView;

    /**
     * Value of the "choose_type" extra, compared in initViews against the government and
     * social-organisation constants; any other value keeps the layout defaults.
     */
    private String chooseType;

    /**
     * The following strings are snapshots of the inputs taken by validateInput and the next-button
     * handler; submitAuthInfo sends these snapshots, not the live views, and onSaveInstanceState
     * stores them.
     */
    private String personName;
    private String personIdNo;
    private String companyName;
    private String companyAddress;
    private String companyIndustry;
    private String companySize;
    private String organCode;
    /**
     * Base address of the authorisation letter page; the protocol link appends name and idcard
     * query parameters to it.
     */
    private String letterUrl = AppConfig.host + "/manage/enterpriseAuthentication/view/letter.html";
    private String orgName;
    private String legalPersonName;

    /**
     * Committed picture paths, each taken from the filter's result; validation checks them and
     * submitAuthInfo uploads them.
     */
    private String personIdPicPath;
    private String licensePicPath;
    private String orgCodePicPath;

    /**
     * Working paths: the camera output file while a capture is in progress, then a copy of the
     * committed path once the filter succeeds; cancelled steps set them to null.
     */
    private String personIdTempPath;
    private String licenseTempPath;
    private String orgCodeTempPath;

    private Button nextButton;
    private List<View> pageViews;
    private ViewPager pager;
    /**
     * 0 while the company page is showing and 1 for the applicant page; setPrimaryItem keeps it in
     * step with swipes as well as button presses.
     */
    private int mCurrentIndex = 0;
    /**
     * Set by onClick before showImageSourceDialog runs, and read inside the dialog to pick the
     * temp-path field and the request code.
     */
    private int uploadType = 0; // 0:身份证 1:营业执照 2:工商准册信息

    /**
     * Same instance as this; listeners and callbacks use it as the Context for toasts and dialogs.
     */
    private Activity thisActivity;

    /**
     * Handle returned by BackgroundTask.execute, used by onDestroy to cancel a submission still
     * running.
     */
    private int requestId;

    /**
     * Resolved through ResourceUtils when the activity object is constructed, before onCreate; the
     * size dialog shows these entries and copies the chosen one into scaleText.
     */
    private String[] scaleOptions = {
            ResourceUtils.getString(R.string.contact_less_50),
            ResourceUtils.getString(R.string.contact_50_to_100),
            ResourceUtils.getString(R.string.contact_100_to_500),
            ResourceUtils.getString(R.string.contact_500_to_100),
            ResourceUtils.getString(R.string.contact_1000_to_5000),
            ResourceUtils.getString(R.string.contact_5000_to_10000),
            ResourceUtils.getString(R.string.contact_morethan_10000)
    };

    /**
     * Starts as the enterprise list; initViews may replace it with the government or
     * social-organisation list before the industry dialog reads it.
     */
    private String[] industryOptions = EnterpriseAuthConstants.ENTERPRISE_INDUSTRIES;

    private void loadData() {

    }

    /**
     * Checks the company page and returns false at the first failure, after a toast and, for some
     * fields, a focus request. Each value is stored in its field before it is tested, so later
     * steps see what was checked. The applicant name and ID number are only captured here; they
     * are checked later on the applicant page.
     */
    private boolean validateInput() {
        personName = personNameInput.getText().toString();
        personIdNo = personIdInput.getText().toString();

        companyName = companyNameInput.getText().toString();
        if (TextUtils.isEmpty(companyName)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_name));
            companyNameInput.requestFocus();
            return false;
        }
        orgName = orgNameInput.getText().toString();
        if (TextUtils.isEmpty(orgName)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_number));
            orgNameInput.requestFocus();
            return false;
        }

        organCode = orgCodeInput.getText().toString();
        // With the row hidden (government and social-organisation types), an empty org code
        // passes.
        if (orgCodeRow.getVisibility() == View.VISIBLE && TextUtils.isEmpty(organCode)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_license));
            return false;
        }

        legalPersonName = legalPersonInput.getText().toString();
        if (TextUtils.isEmpty(legalPersonName)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_lawer));
            return false;
        }

        companyIndustry = industryText.getText().toString();
        if (TextUtils.isEmpty(companyIndustry)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_type));
            return false;
        }

        companySize = scaleText.getText().toString();
        if (TextUtils.isEmpty(companySize)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_scale));
            return false;
        }
        companyAddress = addressInput.getText().toString();
        if (TextUtils.isEmpty(companyAddress)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_address));
            addressInput.requestFocus();
            return false;
        }
        // The licence picture is required only for types that keep orgCodeRow visible.
        if (orgCodeRow.getVisibility() == View.VISIBLE && TextUtils.isEmpty(licensePicPath)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_company_business_licence));
            return false;
        }
        // This picture is required for every type.
        if (TextUtils.isEmpty(orgCodePicPath)) {
            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_navorg_license));
            return false;
        }
        return true;
    }

    /**
     * Asks for the camera permission under request code 1002 before anything else. The whole
     * source dialog waits on that grant, so choosing the gallery also needs it; a denial only
     * shows a toast.
     */
    private void showImageSourceDialog() {
        requestPermissionsOrRun(1002, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> permissions) {
                AlertDialog.Builder builder = new AlertDialog.Builder(thisActivity);
                final String[] items = new String[]{getString(R.string.contact_takepicture), getString(R.string.contact_choose_picture)};
                builder.setTitle(R.string.contact_please_choose_operation).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is 0 for the capture entry and 1 for the gallery entry, matching
                        // the order of items.
                        switch (which) {
                            // The camera writes to a file named here, and onActivityResult later
                            // reads that file path back from the matching temp field.
                            case 0: {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                Uri uri = null;
                                if (uploadType == 0) {
                                    // A System.nanoTime prefix gives each capture its own file
                                    // name; the field is then overwritten with the absolute path
                                    // of the file under IMAGE_DIR.
                                    personIdTempPath = System.nanoTime() + "-org.xtimg";
                                    File file = new File(CommonConstants.IMAGE_DIR, personIdTempPath);
                                    uri = FileUriUtils.fromFile(file);
                                    personIdTempPath = file.getAbsolutePath();
                                } else if (uploadType == 1) {
                                    licenseTempPath = System.nanoTime() + "-org.xtimg";
                                    File file = new File(CommonConstants.IMAGE_DIR, licenseTempPath);
                                    uri = FileUriUtils.fromFile(file);
                                    licenseTempPath = file.getAbsolutePath();
                                } else if (uploadType == 2) {
                                    orgCodeTempPath = System.nanoTime() + "-org.xtimg";
                                    File file = new File(CommonConstants.IMAGE_DIR, orgCodeTempPath);
                                    uri = FileUriUtils.fromFile(file);
                                    orgCodeTempPath = file.getAbsolutePath();
                                }
                                // EXTRA_OUTPUT makes the camera write the full image to the file,
                                // and the read-URI grant lets the camera app open the URI built by
                                // FileUriUtils.
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                intent.putExtra("return-data", false);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                // Request codes 2, 3 and 9 mark camera results for the ID, licence
                                // and third picture slots in onActivityResult.
                                if (uploadType == 0) {
                                    startActivityForResult(intent, 2);
                                    AnalyticsUtils.trackEvent("EnterpriseAuthentication_ID");

                                } else if (uploadType == 1) {
                                    startActivityForResult(intent, 3);
                                    AnalyticsUtils.trackEvent("EnterpriseAuthentication_licence");

                                } else if (uploadType == 2) {
                                    startActivityForResult(intent, 9);
                                }
                                break;
                            }
                            case 1: {
                                // A null intent means no picker is available, and the dialog
                                // closes without starting anything.
                                Intent intent = ImageCaptureUtil.createPickImageIntent(thisActivity);
                                if (null == intent) {
                                    break;
                                }
                                // Gallery results use 6, 7 or 10 for the three slots, defaulting
                                // to the ID code when uploadType is 0.
                                int requestCode = 6; // 身份证
                                if (uploadType == 1) {
                                    requestCode = 7; // 营业执照
                                } else if (uploadType == 2) {
                                    requestCode = 10; // 工商准册信息
                                }
                                startActivityForResult(intent, requestCode);
                                break;
                            }
                            default:
                                break;
                        }
                    }

                });
                builder.create().show();
            }

            @Override
            public void onDenied(int requestCode, List<String> permissions) {
                ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_open_camera_authority));
            }
        }, Manifest.permission.CAMERA);
    }

    /**
     * 提交企业认证信息
     */
    private void submitAuthInfo() {
        // The loading dialog stays up until onSuccess or onFail dismisses it.
        LoadingDialogHelper.getInstance().showLoading(thisActivity, getString(R.string.contact_inputing_please_waiting));

        // The callback's two response fields carry state from run to onSuccess, so
        // handleSubmitResult can tell an upload failure from a rejected submission.
        BackgroundTask.NetworkTaskCallback callback = new BackgroundTask.NetworkTaskCallback() {

            // Filled by NetRequestSender.send in run; it is only examined when the file upload
            // succeeded.
            private AddOrgMembersResponse addMembersResponse = new AddOrgMembersResponse();
            // Replaced by an error response in run when the returned file list does not match the
            // uploaded paths, which sends handleSubmitResult down its reupload branch.
            private Response<List<KdFileInfo>> fileResponse;

            @Override
            public void run(Object tag) throws AbsException {
                // Only non-empty URLs join the upload list, so its length is 2 or 3 when all three
                // slots or only two of them hold pictures.
                String personIdUrl = ImageUtils.getDefaultImageUrl(personIdPicPath);
                String licenseUrl = ImageUtils.getDefaultImageUrl(licensePicPath);
                String orgCodeUrl = ImageUtils.getDefaultImageUrl(orgCodePicPath);
                List<String> filePaths = new ArrayList<String>();
                if (!TextUtils.isEmpty(personIdUrl)) {
                    filePaths.add(personIdUrl);
                }
                if (!TextUtils.isEmpty(licenseUrl)) {
                    filePaths.add(licenseUrl);
                }
                if (!TextUtils.isEmpty(orgCodeUrl)) {
                    filePaths.add(orgCodeUrl);
                }

                // Uploads all pictures in a single request to the "common" business type on the
                // host chosen by MixcloudManager.
                String uploadUrl = MixcloudManager.getInstance()
                        .getUploadHost(AppConfig.isMixed(), "common");
                SendShareLocalFileRequest request = new SendShareLocalFileRequest(
                        null, uploadUrl);
                request.setFilePaths(filePaths);
                request.setBizType("common");
                // performRequest returns within run, so the file ids are available for the second
                // request in the same task.
                fileResponse = NetworkManager.getInstance().performRequest(request);
                List<KdFileInfo> infos = fileResponse.getResult();
                final int fileSize = filePaths.size();
                // The returned file ids are matched to the uploads by position, so the counts have
                // to agree.
                if (fileResponse.isSuccess() && infos != null && fileSize == infos.size()) {
                    // With three files the order is ID, licence, third slot (indices 0, 1, 2).
                    // With two files, index 1 is taken as the third slot's id and the licence id
                    // becomes empty; for example, ID plus third picture gives idCardFileId from
                    // infos[0], orgCodeFileId from infos[1], licenseFileId "".
                    String personIdFileId = infos.get(0).getFileId();
                    String licFileId = infos.get(1).getFileId();
                    String orgCodeFileId = "";
                    if (fileSize > 2) {
                        orgCodeFileId = infos.get(2).getFileId();
                    } else if (fileSize == 2) {
                        orgCodeFileId = infos.get(1).getFileId();
                        licFileId = "";
                    }

                    // Copies the snapshots taken by validateInput and the next-button handler,
                    // along with the file ids, into the authentication request.
                    EnterpriseAuthRequest request2 = EnterpriseAuthRequest.create();
                    request2.address = companyAddress;
                    request2.applicantName = personName;
                    request2.companyName = companyName;
                    request2.identification = personIdNo;
                    request2.idCardFileId = personIdFileId;
                    request2.industry = companyIndustry;
                    request2.licenseFileId = licFileId;
                    request2.size = companySize;
                    request2.organCode = organCode;
                    request2.orgName = orgName;
                    request2.legalPersonName = legalPersonName;
                    request2.orgCodeFileId = orgCodeFileId;
                    // Sends within run and writes the outcome into addMembersResponse for
                    // handleSubmitResult to read.
                    NetRequestSender.send(request2, addMembersResponse);
                } else {
                    // The message records whether the list was missing or the wrong length; only
                    // the resulting error state is used later.
                    String error = infos == null ? "infos == null" : "infos.size() != file size, infos.size() = " + infos.size();
                    fileResponse = Response.error(new NetworkException(error));
                }
            }

            @Override
            public void onFail(Object tag, AbsException e) {
                // tag is whatever execute received, null here, so the cast leaves null and the
                // helpers ignore it.
                showSubmitFailure((String) tag, e);
            }

            @Override
            public void onSuccess(Object tag) {
                handleSubmitResult((String) tag);
            }

            // Any failure reported for the task gets the same generic toast after the loading
            // dialog closes.
            private void showSubmitFailure(String tag, AbsException e) {
                LoadingDialogHelper.getInstance().dismissLoading();
                ToastUtils2.showToastRes(thisActivity, R.string.contact_submit_fail_please_wait);
            }

            private void handleSubmitResult(String tag) {
                LoadingDialogHelper.getInstance().dismissLoading();

                // Checked first because addMembersResponse keeps its initial state when the upload
                // failed and the authentication request was never sent.
                if (!fileResponse.isSuccess()) {
                    ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_reupload_picture));
                    return;
                }

                if (!addMembersResponse.isOk()) {
                    String error = getString(R.string.contact_submit_fail_please_wait);
                    // Prefers the server's own error text, and falls back to the generic message
                    // when that text is blank.
                    if (!StringUtils2.isBlank(addMembersResponse.getError())) {
                        error = addMembersResponse.getError();
                    }
                    ToastUtils2.showToast(thisActivity, error);
                } else {
                    // When the activity was opened through start, the caller receives RESULT_OK
                    // under request code 5.
                    ToastUtils2.showToast(thisActivity, getString(R.string.contact_submit_success));
                    setResult(RESULT_OK); // 提交成功后跳回之前页面
                    EnterpriseAuthInputActivity.this.finish();
                }
            }

        };

        // Passing null as the tag is why the callbacks receive a null tag.
        requestId = BackgroundTask.execute(null, callback);
    }

    /**
     * Sends a single picture to PhotoFilterActivity in the "sl" extra, with its rotation read from
     * the file. The filter's result comes back under requestContent and is read from the same "sl"
     * key. Returns without launching when path is null or empty, for example a gallery pick that
     * gave no path.
     */
    private void openPhotoFilter(Activity activity, String path, int requestContent) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        ArrayList<ImageUrl> photos = new ArrayList<ImageUrl>();
        int orientation = ImageUtils.readPictureDegree(path);
        ImageUrl url = new ImageUrl(path);
        url.setThumbUrl(path);
        url.setRotateDegree(orientation);
        photos.add(url);
        Intent intent = new Intent();
        intent.setClass(thisActivity, PhotoFilterActivity.class);
        intent.putExtra("sl", photos);
        // The result goes to activity, which every caller in this class passes as thisActivity.
        activity.startActivityForResult(intent, requestContent);
    }

    /**
     * Entry point for callers: the type goes into "choose_type", which onCreate reads, and the
     * result comes back under request code 5.
     */
    public static void start(Activity activity, String chooseType) {
        Intent intent = new Intent(activity, EnterpriseAuthInputActivity.class);
        intent.putExtra("choose_type", chooseType);
        activity.startActivityForResult(intent, 5);
    }

    /**
     * Reloads the nine text snapshots under the keys onSaveInstanceState wrote; the bind methods
     * later copy the non-null ones into the inputs. A null state leaves every field as it was.
     */
    private void restoreFromBundle(Bundle state) {
        if (state != null) {
            personName = state.getString("personName");
            personIdNo = state.getString("personIdNo");
            // Key names must match onSaveInstanceState exactly, spelling included.
            companyName = state.getString("enterpriseNmae");
            companyAddress = state.getString("enterpriseAdd");
            companyIndustry = state.getString("enterpriseType");
            companySize = state.getString("enterpriseSize");
            organCode = state.getString("companyOrganCode");
            orgName = state.getString("zzjgName");
            legalPersonName = state.getString("fddbrName");
        }
    }

    /**
     * Opens MultiImagesFrameActivity on a one-item list at position 0 with extra buttons turned
     * off; the sample buttons pass drawable-scheme URIs here.
     */
    private void previewImage(String path) {
        Picture p = new Picture();
        p.original_pic = path;
        p.contentType = "image/jpg";

        ArrayList<Picture> pictures = new ArrayList<Picture>(1);
        pictures.add(p);

        Intent intent = new Intent(getApplicationContext(), MultiImagesFrameActivity.class);
        intent.putExtra("click_positon", 0);
        intent.putExtra("pictures", pictures);
        intent.putExtra("extra_buttons", false);
        startActivity(intent);
    }

    /**
     * Must run after chooseType and the saved state are loaded, because the bind methods and the
     * type branches read them.
     */
    private void initViews() {
        nextButton = (Button) findViewById(R.id.btn_next);
        pager = (ViewPager) findViewById(R.id.vPager);

        LayoutInflater inflater = LayoutInflater.from(this);
        View view1 = inflater.inflate(R.layout.act_enterprise_auth_input1, pager, false); // 个人
        View view2 = inflater.inflate(R.layout.act_enterprise_auth_input2, pager, false); // 企业
        // bindCompanyViews ends by focusing the company name input.
        bindCompanyViews(view2);
        bindPersonViews(view1);

        // Company page first, so index 0 is the company form and index 1 the applicant form;
        // onClick and setPrimaryItem rely on this order.
        pageViews = new ArrayList<View>();
        pageViews.add(view2);
        pageViews.add(view1);

        PageViewsAdapter adapter = new PageViewsAdapter(pageViews);
        pager.setAdapter(adapter);

        nextButton.setOnClickListener(this);

        // The government type hides the org code row and the licence section, and swaps in
        // government labels, hints and industries.
        if (EnterpriseAuthConstants.TYPE_GOVERNMENT.equals(chooseType)) {
            industryOptions = EnterpriseAuthConstants.GOVERNMENT_INDUSTRIES;
            companyNameLabel.setText(R.string.contact_navorg_name);
            orgCodeRow.setVisibility(View.GONE);//隐藏组织机构代码
            view2.findViewById(R.id.line_input_company_organCode).setVisibility(View.GONE);
            view2.findViewById(R.id.ll_yyzz_layout).setVisibility(View.GONE);

            view2.findViewById(R.id.tv_yyzz_pic_tips).setVisibility(View.GONE);//营业执照提示
            view2.findViewById(R.id.tv_gszz_tips).setVisibility(View.GONE);
            businessLicenseTipsText.setVisibility(View.GONE);

            companyNameInput.setHint(R.string.contact_please_input_company_fullname);
            typeLabel.setText(R.string.contact_navorg_type);
            scaleLabel.setText(R.string.contact_navorg_scale);
            industryText.setHint(R.string.contact_please_choose_navorg_type);
            scaleText.setHint(R.string.contact_please_choose_navorg_scale);
            picHeaderText.setText(R.string.contact_please_upload_navorg_information);
            orgPicTipsText.setText(R.string.enterprise_auth_org_pic_tips_zz);
            orgCodeTipsText.setText(R.string.contact_please_input_navorg_license_code);

        } else if (EnterpriseAuthConstants.TYPE_SOCIAL_ORGANIZATION.equals(chooseType)) {
            industryOptions = EnterpriseAuthConstants.SOCIAL_ORGANIZATION_INDUSTRIES;
            companyNameInput.setHint(R.string.contact_please_input_navorg_regiseter_fullname);
            companyNameLabel.setText(R.string.contact_navorg_orgaanization_name);
            orgCodeRow.setVisibility(View.GONE);//隐藏组织机构代码
            view2.findViewById(R.id.line_input_company_organCode).setVisibility(View.GONE);
            view2.findViewById(R.id.ll_yyzz_layout).setVisibility(View.GONE);
            view2.findViewById(R.id.tv_yyzz_pic_tips).setVisibility(View.GONE);//营业执照提示
            view2.findViewById(R.id.tv_gszz_tips).setVisibility(View.GONE);

            industryText.setHint(R.string.contact_navorg_choose_organization_type);
            businessLicenseTipsText.setVisibility(View.GONE);
            typeLabel.setText(R.string.contact_navorg_organization_type);
            scaleText.setHint(R.string.contact_navorg_choose_organization_scale);
            scaleLabel.setText(R.string.contact_navorg_organization_scale);
            picHeaderText.setText(R.string.contact_upload_organization_information);
            orgCodeTipsText.setText(R.string.contact_please_input_navorg_license_code);
            orgPicTipsText.setText(R.string.enterprise_auth_org_pic_tips_jg);
        }
    }

    /**
     * Looks up the applicant page views, attaches this activity as click listener, and fills the
     * name and ID inputs from any restored snapshots.
     */
    private void bindPersonViews(View personView) {
        personNameInput = (EditText) personView.findViewById(R.id.et_person_name);
        personIdInput = (EditText) personView.findViewById(R.id.et_id_no);
        personIdImage = (ImageView) personView.findViewById(R.id.iv_person_uploaded);
        personReuploadText = (TextView) personView.findViewById(R.id.tv_person_reupload);
        ImageView shiliImage = (ImageView) personView.findViewById(R.id.iv_person_shili);
        agreeCheckBox = (CheckBox) personView.findViewById(R.id.cb_agree);
        // Starts checked, so the agreement checks on both pages pass unless the user unticks it.
        agreeCheckBox.setChecked(true);
        agreeCheckBox.setOnClickListener(this);

        TextView protoalText = (TextView) personView.findViewById(R.id.tv_gonghan);
        SpannableString text = new SpannableString(getString(R.string.contact_i_have_read_yzj_protocol));
        // Makes the protocol phrase inside the agreement sentence clickable, tinted with
        // R.color.fc5.
        ActivityUtils.setClickableText(this, protoalText, text, getString(R.string.contact_yzj_auth_protocol), new UrlClickableSpan.SpanClickListener() {
            @Override
            public void onClick(String url) {
                AnalyticsUtils.trackEvent("EnterpriseAuthentication_certification");

                // 拼接信息
                String letterWithParams = letterUrl + "?name=" + Uri.encode(personNameInput.getText().toString())
                        + "&idcard=" + Uri.encode(personIdInput.getText().toString());
                // Uri.encode escapes the typed values, so a name such as "A B" is sent as "A%20B".
                WebLauncher.openUrl(EnterpriseAuthInputActivity.this, letterWithParams);
            }
        }, R.color.fc5);

        personIdImage.setOnClickListener(this);
        shiliImage.setOnClickListener(this);
        personReuploadText.setOnClickListener(this);

        if (personName != null) {
            personNameInput.setText(personName);
        }
        if (personIdNo != null) {
            personIdInput.setText(personIdNo);
        }
    }

    /**
     * Looks up the company page views and routes their clicks to onClick; every restored non-null
     * snapshot is written back into its input, so rotation or process restore keeps the company
     * text.
     */
    private void bindCompanyViews(View companyView) {
        companyNameInput = (EditText) companyView.findViewById(R.id.et_name);
        licenseImage = (ImageView) companyView.findViewById(R.id.iv_uploaded);
        industryText = (TextView) companyView.findViewById(R.id.tv_hangye);
        scaleText = (TextView) companyView.findViewById(R.id.tv_guimo);
        licenseReuploadText = (TextView) companyView.findViewById(R.id.tv_reupload);
        companyNameLabel = (TextView) companyView.findViewById(R.id.tv_enterprise_name);

        orgNameInput = (EditText) companyView.findViewById(R.id.et_zzjg);
        legalPersonInput = (EditText) companyView.findViewById(R.id.et_fddbr);
        orgCodeRow = companyView.findViewById(R.id.rl_input_company_organCode);
        orgCodeImage = (ImageView) companyView.findViewById(R.id.iv_uploaded_zzjg);
        orgCodeReuploadText = (TextView) companyView.findViewById(R.id.tv_reupload_zzjg);
        typeLabel = (TextView) companyView.findViewById(R.id.tv_type);
        scaleLabel = (TextView) companyView.findViewById(R.id.tv_size);

        orgCodeTipsText = (TextView) companyView.findViewById(R.id.tv_zzjg_tips);
        businessLicenseTipsText = (TextView) companyView.findViewById(R.id.tv_gszz_tips);
        picHeaderText = (TextView) companyView.findViewById(R.id.tv_pic_header);
        orgPicTipsText = (TextView) companyView.findViewById(R.id.tv_zzjg_pic_tips);

        ImageView shiliImage = (ImageView) companyView.findViewById(R.id.iv_shili);
        ImageView shiliImage_zzjg = (ImageView) companyView.findViewById(R.id.iv_shili_zzjg);

        locationButton = (ImageView) companyView.findViewById(R.id.iv_my_location);
        addressInput = (EditText) companyView.findViewById(R.id.tv_address);

        orgCodeInput = (EditText) companyView.findViewById(R.id.et_company_organCode);
        scrollView = (ScrollView) companyView.findViewById(R.id.scroll_view);

        locationButton.setOnClickListener(this);
        licenseImage.setOnClickListener(this);
        orgCodeImage.setOnClickListener(this);

        shiliImage.setOnClickListener(this);
        shiliImage_zzjg.setOnClickListener(this);

        licenseReuploadText.setOnClickListener(this);
        orgCodeReuploadText.setOnClickListener(this);

        // These rows open the size and industry choice dialogs in onClick.
        companyView.findViewById(R.id.rl_guimo).setOnClickListener(this);
        companyView.findViewById(R.id.rl_hangye).setOnClickListener(this);

        if (companyName != null) {
            companyNameInput.setText(companyName);
        }
        if (companyAddress != null) {
            addressInput.setText(companyAddress);
        }
        if (companyIndustry != null) {
            industryText.setText(companyIndustry);
        }
        if (companySize != null) {
            scaleText.setText(companySize);
        }
        if (organCode != null) {
            orgCodeInput.setText(organCode);
        }
        if (orgName != null) {
            orgNameInput.setText(orgName);
        }
        if (legalPersonName != null) {
            legalPersonInput.setText(legalPersonName);
        }
        companyNameInput.requestFocus();
    }

    /**
     * Requests one location fix and offers the province followed by the city as the address in a
     * confirm dialog; errors are ignored.
     */
    private void requestLocation() {
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {

            @Override
            public void onReceivedOnceLocation(int code, LocationConfig config, YZJLocation yzjLocation) {
                // The fix can arrive after the activity is gone, and then no dialog is shown.
                if (ActivityUtils.isActivityDestroyed(thisActivity)) {
                    return;
                }
                final String locationText = yzjLocation.getProvince() + yzjLocation.getCity();
                DialogUtils.showDialog(thisActivity, null, getString(R.string.contact_current_location) + locationText, getString(R.string.contact_back), null, getString(R.string.extfriend_recommend_confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        addressInput.setText(locationText);
                        // Puts the cursor after the inserted text, for example position 5 for a
                        // five-character place name.
                        addressInput.setSelection(StringUtils2.isEmpty(locationText) ? 0 : locationText.length());
                    }
                });
            }

            @Override
            public void onError(int code, LocationConfig config, int appId, String message) {
            }
        });
    }

    /**
     * Sets up the title bar; its back button steps from the applicant page to the company page and
     * finishes only from the first page.
     */
    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setRightBtnStatus(View.INVISIBLE);
        titleBar.setTopTitle(R.string.contact_company_auth);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentIndex > 0) {
                    pager.setCurrentItem(--mCurrentIndex);
                } else {
                    finish();
                }
            }

        });
    }

    /**
     * Routes picture results by request code. Camera results (2, 3, 9) and gallery results (6, 7,
     * 10) both lead to the filter under 4, 5 or 8. The filter's results then commit or clear the
     * picture path for their slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // onClick also passes the literal 8 when reopening the third picture, so the two values
        // must stay equal.
        final int REQUEST_CODE_UPLOAD = 8;
        ArrayList<ImageUrl> list;
        String filePath;
        switch (requestCode) {
            case 2://身份证
                // A cancelled capture drops the temp path, so the next capture creates a new file.
                if (RESULT_OK != resultCode) {
                    personIdTempPath = null;
                    return;
                }
                openPhotoFilter(thisActivity, personIdTempPath, 4);
                break;
            case 3://营业执照
                if (RESULT_OK != resultCode) {
                    licenseTempPath = null;
                    return;
                }
                openPhotoFilter(thisActivity, licenseTempPath, 5);
                break;
            case 4: {  // 身份证返回
                // A cancelled filter keeps the committed picture and redraws it, falling back to
                // the placeholder.
                if (RESULT_OK != resultCode || data == null) {
                    personReuploadText.setVisibility(View.VISIBLE);
                    personIdTempPath = null;
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + personIdPicPath, personIdImage, R.drawable.authentication_img_placeholder);
                    return;
                }
                list = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
                // The first returned item's thumb URL becomes the committed path that validation
                // checks and submission uploads.
                if (list != null && list.size() > 0) {
                    ImageUrl imageUrl = list.get(0);
                    personIdPicPath = imageUrl.getThumbUrl();
                    personIdTempPath = personIdPicPath;
                    personReuploadText.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + personIdPicPath, personIdImage, R.drawable.authentication_img_placeholder);
                } else {
                    personIdPicPath = null;
                    personIdTempPath = null;
                    personIdImage.setImageResource(R.drawable.authentication_img_placeholder);
                }
                break;
            }
            case 5: {//营业执照返回
                if (RESULT_OK != resultCode || data == null) {
                    licenseTempPath = null;
                    licenseReuploadText.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + licensePicPath, licenseImage, R.drawable.authentication_img_placeholder);
                    return;
                }
                list = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
                if (list != null && list.size() > 0) {
                    ImageUrl imageUrl = list.get(0);
                    licensePicPath = imageUrl.getThumbUrl();
                    licenseTempPath = licensePicPath;
                    licenseReuploadText.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + licensePicPath, licenseImage, R.drawable.authentication_img_placeholder);
                } else {
                    licensePicPath = null;
                    licenseTempPath = null;
                    licenseImage.setImageResource(R.drawable.authentication_img_placeholder);
                }
                break;
            }
            case 6: {//身份证相册
                if (RESULT_OK != resultCode || data == null) {
                    return;
                }
                // The gallery URI is converted to a file path, because the filter accepts only a
                // path.
                filePath = ImageCaptureUtil.getPathFromUri(thisActivity, data.getData());
                if (StringUtils2.isNotEmpty(filePath)) {
                    openPhotoFilter(thisActivity, filePath, 4);
                } else {
                    ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_rechoose_idcard_picture));
                }
                break;
            }
            case 7: {//营业执照相册
                if (RESULT_OK != resultCode || data == null) {
                    return;
                }
                filePath = ImageCaptureUtil.getPathFromUri(thisActivity, data.getData());
                if (StringUtils2.isNotEmpty(filePath)) {
                    openPhotoFilter(thisActivity, filePath, 5);
                } else {
                    ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_rechoose_business_picture));
                }
                break;
            }
            case 9: // 拍摄 工商准册信息
                if (RESULT_OK != resultCode) {
                    orgCodeTempPath = null;
                    return;
                }
                openPhotoFilter(thisActivity, orgCodeTempPath, REQUEST_CODE_UPLOAD);
                break;
            case 10: // 从相册选择 工商准册信息
                if (RESULT_OK != resultCode || data == null) {
                    return;
                }
                filePath = ImageCaptureUtil.getPathFromUri(thisActivity, data.getData());
                if (StringUtils2.isNotEmpty(filePath)) {
                    openPhotoFilter(thisActivity, filePath, REQUEST_CODE_UPLOAD);
                } else {
                    ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_rechoose_organization_picture));
                }
                break;
            case REQUEST_CODE_UPLOAD: // 编辑 工商准册信息
                if (RESULT_OK != resultCode || data == null) {
                    orgCodeTempPath = null;
                    orgCodeReuploadText.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + orgCodePicPath, orgCodeImage, R.drawable.authentication_img_placeholder);
                    return;
                }
                list = (ArrayList<ImageUrl>) data.getSerializableExtra("sl");
                if (list != null && list.size() > 0) {
                    ImageUrl imageUrl = list.get(0);
                    orgCodePicPath = imageUrl.getThumbUrl();
                    orgCodeTempPath = orgCodePicPath;
                    orgCodeReuploadText.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImage(thisActivity, "file://" + orgCodePicPath, orgCodeImage, R.drawable.authentication_img_placeholder);
                } else {
                    orgCodePicPath = null;
                    orgCodeTempPath = null;
                    orgCodeImage.setImageResource(R.drawable.authentication_img_placeholder);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Single handler for every registered view, dispatched on view id.
     */
    @Override
    public void onClick(View view) {
        AlertDialog.Builder builder;
        switch (view.getId()) {
            case R.id.cb_agree:
                AnalyticsUtils.trackEvent("EnterpriseAuthentication_agree");
                break;

            case R.id.iv_my_location:
                requestLocation();
                break;

            // Tapping an empty slot starts a new pick, while tapping a filled slot reopens the
            // filter on the existing picture.
            case R.id.iv_person_uploaded:
                uploadType = 0;
                if (TextUtils.isEmpty(personIdPicPath)) {
                    showImageSourceDialog();
                } else {
                    openPhotoFilter(thisActivity, personIdPicPath, 4);
                }
                break;
            case R.id.iv_uploaded:
                uploadType = 1;
                if (TextUtils.isEmpty(licensePicPath)) {
                    showImageSourceDialog();
                } else {
                    openPhotoFilter(thisActivity, licensePicPath, 5);
                }
                break;
            case R.id.iv_uploaded_zzjg:
                uploadType = 2;
                if (TextUtils.isEmpty(orgCodePicPath)) {
                    showImageSourceDialog();
                } else {
                    openPhotoFilter(thisActivity, orgCodePicPath, 8);
                }
                break;
            // Reupload links always start a new pick, even when a picture is already present.
            case R.id.tv_person_reupload:
                uploadType = 0;
                showImageSourceDialog();
                break;
            case R.id.tv_reupload:
                uploadType = 1;
                showImageSourceDialog();
                break;
            case R.id.tv_reupload_zzjg:
                uploadType = 2;
                showImageSourceDialog();
                break;
            // Sample buttons preview drawable resources wrapped in the image loader's drawable
            // scheme.
            case R.id.iv_person_shili:
                previewImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.authentication_img_ex1)));
                break;
            case R.id.iv_shili: {
                previewImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.authentication_img_ex2)));
                break;
            }
            case R.id.iv_shili_zzjg: {
                previewImage(ImageDownloader.Scheme.DRAWABLE.wrap(String.valueOf(R.drawable.authentication_img_ex3)));
                break;
            }
            case R.id.btn_next:
                // On the applicant page the checks run in order (name, 18-character ID number, ID
                // picture, agreement), and then the submission starts; a 17-character number stops
                // at the length toast.
                if (mCurrentIndex == 1) {  // 维护人员信息
                    AnalyticsUtils.trackEvent("EnterpriseAuthentication_nextstep\t");
                    {
                        personName = personNameInput.getText().toString();
                        if (TextUtils.isEmpty(personName)) {
                            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_applyer_name));
                            personNameInput.requestFocus();
                            return;
                        }
                        personIdNo = personIdInput.getText().toString();
                        if (TextUtils.isEmpty(personIdNo)) {
                            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_applyer_idcard_number));
                            personIdInput.requestFocus();
                            return;
                        }
                        if (personIdNo.length() != 18) {
                            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_input_exactly_idcard_number));
                            personIdInput.requestFocus();
                            return;
                        }
                        if (TextUtils.isEmpty(personIdPicPath)) {
                            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_upload_idcard_picture));
                            return;
                        } else {
                            if (!agreeCheckBox.isChecked()) {
                                ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_read_yzj_protoal_first));
                                return;
                            }
                            submitAuthInfo();
                        }
                    }
                } else {
                    // On the company page, a valid form with the agreement ticked moves to the
                    // applicant page.
                    AnalyticsUtils.trackEvent("EnterpriseAuthentication_complete");

                    if (validateInput()) {
                        // 检查是否已经同意
                        if (!agreeCheckBox.isChecked()) {
                            // Scrolls the company form down by 500 pixels, then reports that the
                            // agreement is needed.
                            scrollView.scrollBy(0, 500);
                            ToastUtils2.showToast(thisActivity, getString(R.string.contact_please_read_yzj_protoal_first));
                            return;
                        }

                        // The pre-increment moves to index 1; setPrimaryItem then confirms the
                        // index and switches the button text.
                        pager.setCurrentItem(++mCurrentIndex);
                    }
                }
                break;
            case R.id.rl_guimo:
                // The selected index maps straight into scaleOptions.
                builder = DialogUtils.createDialogBuilder(thisActivity).setItems(scaleOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        scaleText.setText(scaleOptions[which]);
                    }
                });
                builder.show();
                break;
            case R.id.rl_hangye:
                // Reads industryOptions when the dialog is built, so a replacement made by
                // initViews is used.
                builder = DialogUtils.createDialogBuilder(thisActivity).setItems(industryOptions, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        industryText.setText(industryOptions[which]);
                    }
                });
                builder.show();
                break;

            default:
                break;
        }
    }


    /**
     * Reads the type and restores snapshots before initViews, which depends on both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enterprise_auth_input);
        chooseType = getIntent().getStringExtra("choose_type");
        restoreFromBundle(savedInstanceState);
        thisActivity = this;
        initActionBar(this);

        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cancels the submission task if one is still running, so its callbacks cannot reach a
        // finished activity.
        BackgroundTask.getInstance().getTaskManager().cancel(requestId, true);

        // Stops any location request started by the location button.
        LocationLog.getInstance().stopLocating();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key on the applicant page returns to the company page and is consumed; on the
        // first page it falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mCurrentIndex > 0) {
                pager.setCurrentItem(--mCurrentIndex);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Only the nine text snapshots are stored; picture paths, temp paths, uploadType and the page
     * index are not. The values are the ones last captured by validation or restore, not read from
     * the inputs here.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putString("personName", personName);
        outState.putString("personIdNo", personIdNo);
        outState.putString("enterpriseNmae", companyName);
        outState.putString("enterpriseAdd", companyAddress);
        outState.putString("enterpriseType", companyIndustry);
        outState.putString("enterpriseSize", companySize);
        outState.putString("companyOrganCode", organCode);
        outState.putString("zzjgName", orgName);
        outState.putString("fddbrName", legalPersonName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Serves the two prebuilt page views in list order and keeps mCurrentIndex and the button
     * label in step with the visible page.
     */
    class PageViewsAdapter extends PagerAdapter {
        public List<View> views;

        public PageViewsAdapter(List<View> views) {
            super();
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Leaves the view attached, which instantiateItem expects because the views are created
         * once and reused.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        /**
         * POSITION_NONE marks every item as changed when the data set is reported changed.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Adds the stored view to the pager and returns that same view as the key, which
         * isViewFromObject compares by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void finishUpdate(View container) {
        }


        /**
         * Runs whenever the shown page settles. It writes the position into mCurrentIndex, used by
         * the back handlers and the next button, and shows "next" on page 0 and "submit" on page
         * 1.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            mCurrentIndex = position;
            if (mCurrentIndex == 0) {
                nextButton.setText(R.string.contact_next);
            } else {
                nextButton.setText(R.string.contact_submit);
            }
        }

    }

}
