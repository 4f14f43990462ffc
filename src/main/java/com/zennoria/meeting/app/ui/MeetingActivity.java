/*
 * Activity that hosts a meeting. It builds the view model from either the launching intent or the
 * controller's current meeting, then requests audio, camera and phone-state permissions; a grant
 * starts the meeting and a denial exits and finishes. It then reacts to view-state LiveData: it
 * finishes, shows error, notice and convert-failure dialogs or toasts, opens the host-out sheet,
 * and swaps the main fragment among the normal, file-share and screen-share views with the
 * matching orientation. In onCreate the permission helper is built before the view model is
 * checked, because onResume uses the helper even when setup fails. Pause and resume are forwarded
 * to MeetingController.
 */
package com.zennoria.meeting.app.ui;

import com.galvonex.livedata.ThreadMutableLiveData;
import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.view.WindowManager;

import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarHelper;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.ToastUtils;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.permission.PermissionCallback;
import com.galvonex.meeting.common.permission.PermissionHelper;
import com.galvonex.ui.dialog.MeetingDialogFragment;
import com.galvonex.utils.ScreenOrientationHelper;
import com.zennoria.meeting.app.R;
import com.zennoria.meeting.app.helper.MeetingController;
import com.zennoria.meeting.app.loading.LoadingHelper;
import com.zennoria.meeting.app.request.MeetingCtoModel;
import com.zennoria.meeting.app.ui.main.PortraitNormalFragment;
import com.zennoria.meeting.app.ui.share.file.ShareFileFragment;
import com.zennoria.meeting.app.ui.share.screen.ShareScreenFragment;

/**
 * 页面作为各类的容器
 */
public class MeetingActivity extends MelveNixFragmentActivity {
    private static final String TAG = MeetingActivity.class.getSimpleName();
    private PermissionHelper permissionHelper;
    private MeetingViewModel viewModel;
    /**
     * Set from the "Create" extra in initViewModel and passed on to the view model.
     */
    boolean isCreate;
    private Fragment currentFragment;

    /**
     * 启动会议Activity
     */
    public static void start(Context context, boolean isCreate, MeetingCtoModel receiversBean) {
        Intent intent = new Intent(context, MeetingActivity.class);
        // Setting "Resume" to false makes initViewModel read this serialized model instead of the
        // controller's current meeting.
        intent.putExtra("Model", receiversBean);
        intent.putExtra("Create", isCreate);
        intent.putExtra("Resume", false);
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void initPermissionHelper() {
        permissionHelper = new PermissionHelper(this);
        permissionHelper.setCallback(new PermissionCallback() {
            @Override
            public void onGranted() {
                // Runs only after all requested permissions are granted, and viewModel has been
                // assigned by then because requestPermissions is called after initViewModel
                // succeeds.
                viewModel.start();
            }

            @Override
            public void onDenied() {
                // A denial ends the meeting session before the activity closes.
                viewModel.exit();
                finish();
            }
        });
        permissionHelper.setPermissionTip(StringResUtils.formatString(R.string.meeting_format_permission_tip, R.string.meeting_video_new));
    }

    private void observeViewModel() {
        // Any emitted value finishes the activity, including false, because the value is ignored.
        viewModel.getViewStates().getFinishData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean finish) {
                finish();
            }
        });
        viewModel.getViewStates().getErrorData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                showErrorDialog(message);
            }

            // The dialog has a single button and back is disabled, so the only way out is the sure
            // button, which exits and finishes.
            private void showErrorDialog(@Nullable final String message) {
                MeetingDialogFragment.Builder builder = new MeetingDialogFragment.Builder()
                        .setTitle(message)
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .setSure(R.string.meeting_dialog_i_known)
                        .setOnSureClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                viewModel.exit();
                                MeetingActivity.this.finish();
                            }
                        })
                        .setDisableBack(true);
                builder.create().show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        viewModel.getViewStates().getToastData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String message) {
                showToast(message);
            }

            private void showToast(@Nullable String message) {
                ToastUtils.show(MeetingActivity.this, message);
            }
        });
        viewModel.getViewStates().getDialogData().observe(this, new Observer<MeetingViewStates.DialogModel>() {
            @Override
            public void onChanged(final MeetingViewStates.DialogModel dialogModel) {
                MeetingDialogFragment.Builder builder = new MeetingDialogFragment.Builder()
                        .setTitle(dialogModel.getTitle())
                        .setTip(dialogModel.getMsg())
                        .setProcessType(MeetingDialogFragment.ProcessType.SINGLE)
                        .setOnSureClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                // The sure button ends the meeting only when the model asks for
                                // it; otherwise the click takes no action here.
                                if (dialogModel.isFinish()) {
                                    viewModel.exit();
                                    MeetingActivity.this.finish();
                                }
                            }
                        })
                        .setDisableBack(dialogModel.isDisableBack());
                builder.create().show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        viewModel.getViewStates().getShareData().observe(this, new Observer<MeetingViewStates.ShareModel>() {
            @Override
            public void onChanged(MeetingViewStates.ShareModel shareModel) {
                Fragment fragment;
                // The normal view is created with false here, unlike the true used in onCreate. A
                // model that is neither normal, file nor screen returns early and leaves the
                // current fragment in place.
                if (shareModel.isNormal()) {
                    fragment = PortraitNormalFragment.newInstance(false);
                } else {
                    if (shareModel.isFile()) {
                        fragment = ShareFileFragment.newInstance(shareModel.getFileInfo(), shareModel.getIndex(), shareModel.isPortrait());
                    } else {
                        if (shareModel.isScreen()) {
                            fragment = ShareScreenFragment.newInstance(shareModel.getScreenInfo(), shareModel.isPortrait());
                        } else {
                            return;
                        }
                    }
                }
                replaceFragment(fragment, shareModel.isPortrait());
            }
        });

        viewModel.getViewStates().getHostOutData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean result) {
                // The emitted value is ignored; each emission shows a new sheet.
                HostOutDialogFragment.newInstance().show(getSupportFragmentManager(), HostOutDialogFragment.TAG);
            }
        });

        viewModel.getViewStates().getConvertFailData().observe(this, new ThreadMutableLiveData.EntityObserver<String>() {
            @Override
            protected void onNonNullChanged(@NonNull String object) {
                showConvertError(object);
            }

            protected void showConvertError(@NonNull String msg) {
                MeetingDialogFragment.Builder builder = new MeetingDialogFragment.Builder()
                        .setTitle(R.string.meeting_toast_convert_fail)
                        .setRight(R.string.meeting_toast_convert_fail_retry)
                        .setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                            @Override
                            public void onClick(MeetingDialogFragment dialog) {
                                // Retry hands conversion back to the file share helper, with this
                                // activity as its argument.
                                viewModel.getFileShareHelper().retryConvert(MeetingActivity.this);
                            }
                        });
                builder.create().show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });

    }

    private void replaceFragment(Fragment fragment, boolean isPortrait) {
        Logger.d(TAG, "replaceFragment: ");

        // Orientation and window flags change only when the requested orientation differs.
        // Portrait clears fullscreen, and landscape adds fullscreen and applies
        // ScreenOrientationHelper.
        if (isPortrait) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                Window window = getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        } else {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

                ScreenOrientationHelper orientationHelper = new ScreenOrientationHelper(this);
                orientationHelper.apply();
            }
        }

        // Allowing state loss lets a share change that arrives after the state is saved still swap
        // the fragment instead of throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.meeting_act_main_fra, fragment).commitAllowingStateLoss();
        currentFragment = fragment;
    }

    /**
     * 初始化View数据
     */
    private boolean initViewModel() {
        MeetingCtoModel receiversBean;
        // The default of true means an intent without the extra is treated as a resume. start()
        // sets it to false and buildResumeIntent sets it to true.
        boolean isResume = getIntent().getBooleanExtra("Resume", true);
        if (isResume) {
            receiversBean = MeetingController.getInstance().getMeetingModel();
        } else {
            receiversBean = (MeetingCtoModel) getIntent().getSerializableExtra("Model");
        }
        // With no model, the controller is destroyed and onCreate finishes the activity without
        // registering observers.
        if (null == receiversBean) {
            MeetingController.getInstance().destroy();
            return false;
        }
        isCreate = getIntent().getBooleanExtra("Create", false);
        viewModel = MeetingViewModel.create(this, isCreate, isResume, receiversBean);
        return true;
    }

    public static void startResume(Context context) {
        context.startActivity(buildResumeIntent(context));
    }

    /**
     * Builds a resume launch, so the model is taken from MeetingController rather than from the
     * intent.
     */
    public static Intent buildResumeIntent(Context context) {
        Intent intent = new Intent(context, MeetingActivity.class);
        intent.putExtra("Create", false);
        intent.putExtra("Resume", true);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the view model after the framework handles them.
        viewModel.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back does not close the activity here; it is handed to the view model's overlay
        // permission request.
        viewModel.requestOverlayPermission(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_act_main);
        // From Android M on, the status bar is drawn transparent over full-screen content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarHelper.setFullScreenBar(this);
            StatusBarHelper.setStatusBarColor(this, android.R.color.transparent, false);
        }
        // Dismisses any loading indicator left from before the meeting screen opened.
        LoadingHelper.getInstance().dismiss();
        initPermissionHelper();
        if (initViewModel()) {
            observeViewModel();
            requestPermissions();
            // The screen is kept awake for the whole meeting while this window is shown.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // The initial content is the portrait normal view, created with true.
            replaceFragment(PortraitNormalFragment.newInstance(true), true);
        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MeetingController.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwarded to the permission helper before the controller resumes.
        permissionHelper.onResume();
        MeetingController.getInstance().onResume();
    }

    private void requestPermissions() {
        // All three permissions go in one request, and the helper answers through the granted or
        // denied callback.
        permissionHelper.request(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }
}
