/*
 * Base page for audio and video meetings; subclasses supply the view model, the title, and hooks
 * for permission grant, view setup and exit. requestPermissions asks for microphone, camera and
 * phone state. A denial closes the view model and finishes the page, and a grant calls
 * onPermissionGranted. Once both the primary root view and the render view array are set, they are
 * merged with the primary first and attached. The view model observers are then rebound, the
 * call-state listener is registered and onSetupViews runs. Observers handle updates, dialogs,
 * messages, exit and connection loss, while a ringing call pauses the live stream and going idle
 * resumes it.
 */
package com.galvonex.meeting.av.home;

import android.Manifest;
import android.app.Service;
import android.arch.lifecycle.Observer;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.ToastUtils2;
import com.tencent.ilivesdk.view.ILiveRootView;
import com.galvonex.audio.AudioFocusControllerFactory;
import com.galvonex.meeting.av.R;
import com.galvonex.meeting.av.helper.main.AVViewHelper;
import com.galvonex.meeting.common.flow.AbsFlowActivity;
import com.galvonex.meeting.common.permission.PermissionCallback;
import com.galvonex.meeting.common.permission.PermissionHelper;
import com.galvonex.ui.dialog.MeetingDialogFragment;

/**
 * 音视频会议基础页面
 */
public abstract class AbsAVMeetingActivity extends AbsFlowActivity implements MeetingView {
    private static final String TAG = "AbsAVMeetingActivity";
    private ILiveRootView rootView;
    private ILiveRootView[] rootViews;
    /**
     * Kept in a field because it is added with observeForever and must be removed by the same
     * instance in onDestroy.
     */
    private Observer<Boolean> finishObserver = new FinishObserver();
    private PermissionHelper permissionHelper;

    /**
     * Created once on first use; the callback and the tip are set only then, and the tip uses the
     * title text at that moment.
     */
    private PermissionHelper getPermissionHelper() {
        if (permissionHelper == null) {
            permissionHelper = new PermissionHelper(this);
            permissionHelper.setCallback(new PermissionCallback() {
                @Override
                public void onGranted() {
                    onPermissionGranted();
                }

                @Override
                public void onDenied() {
                    getViewModel().close();
                    finish();
                }
            });
            permissionHelper.setPermissionTip(StringResUtils.formatString(R.string.meeting_av_format_permission_tip, getTitleText()));
        }
        return permissionHelper;
    }

    @Override
    public void closeMeeting() {
        getViewModel().close();
        finish();
    }

    /**
     * 权限申请
     */
    protected void requestPermissions() {
        // All three permissions are requested together, and the callback reports a single grant or
        // denial.
        getPermissionHelper().requestPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * 授权通过
     */
    protected abstract void onPermissionGranted();

    /**
     * 视频界面信息初始化
     */
    protected abstract void onSetupViews();

    /**
     * 界面公共数据操作处理类
     */
    protected abstract IAVViewModel getViewModel();

    /**
     * @return 返回标题
     */
    protected abstract String getTitleText();

    /**
     * 会议页面退出
     */
    protected abstract void onMeetingExit();

    @Override
    public void setRootViews(ILiveRootView[] rootViews) {
        this.rootViews = rootViews;
        updateRootViews();
    }

    public void setRootView(ILiveRootView rootView) {
        this.rootView = rootView;
        updateRootViews();
    }

    /**
     * rootView放在所有渲染View列表的第一个
     */
    private void updateRootViews() {
        // Until both the primary view and the array are present, nothing is attached and no
        // observers are bound.
        if (this.rootViews == null || this.rootView == null) {
            return;
        }
        // For example, an array of two render views r0 and r1 becomes the three-element array
        // [rootView, r0, r1].
        ILiveRootView[] rootViews = new ILiveRootView[this.rootViews.length + 1];
        rootViews[0] = this.rootView;
        System.arraycopy(this.rootViews, 0, rootViews, 1, this.rootViews.length);
        bindRootViews(rootViews);
    }

    /**
     * 来电通知监听
     */
    private CallStateListener phoneListener;

    private void registerPhoneListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        // The null check on phoneListener keeps repeated binds from registering a second listener.
        if (telephonyManager != null && phoneListener == null) {
            phoneListener = new CallStateListener();
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Service.TELEPHONY_SERVICE);
        if (telephonyManager != null && phoneListener != null) {
            // LISTEN_NONE stops callbacks, but the field is kept, so this instance never registers
            // a new listener later.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * 绑定所有视频渲染页面，内部执行观察监听处理
     */
    private void bindRootViews(ILiveRootView[] rootViews) {
        AVViewHelper.getInstance().attachRootViews(rootViews);
        // Observers from an earlier bind are removed before new ones are added. Observers tied to
        // this lifecycle are dropped automatically on destroy.
        getViewModel().getBaseDataInstance().getUpdateData().removeObservers(this);
        getViewModel().getBaseDataInstance().getCommonDialogEvent().removeObservers(this);
        getViewModel().getBaseDataInstance().getMessageData().removeObservers(this);
        getViewModel().getBaseDataInstance().getExitData().removeObservers(this);
        // On each data update the same merged array is attached again before the view model
        // refreshes.
        getViewModel().getBaseDataInstance().getUpdateData().observe(this, new Observer<Boolean>() {

            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                //监听数据更新
                AVViewHelper.getInstance().attachRootViews(rootViews);
                getViewModel().update();
            }
        });
        // Not tied to the lifecycle, so it survives destruction until onDestroy removes it;
        // LiveData ignores a repeat observeForever of the same instance, so rebinding adds no
        // duplicate.
        getViewModel().getBaseDataInstance().getConnectionData().observeForever(finishObserver);
        // The pair's first and second values choose and fill the dialog, which is shown under
        // MeetingDialogFragment.TAG.
        getViewModel().getBaseDataInstance().getCommonDialogEvent().observe(this, new Observer<Pair<AbsAVDataInstance.CommonDialogType, String>>() {
            @Override
            public void onChanged(@Nullable Pair<AbsAVDataInstance.CommonDialogType, String> param) {
                //监听弹窗操作
                CommonDialogFactory.create(param.first, param.second, getViewModel(), getTitleText())
                        .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });
        getViewModel().getBaseDataInstance().getMessageData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String content) {
                //信息提示
                if (TextUtils.isEmpty(content)) {
                    // A null or empty message dismisses any toast now showing instead of showing a
                    // new one.
                    if (ToastUtils2.getInstance().isShowing()) {
                        ToastUtils2.getInstance().dismiss();
                    }
                } else {
                    ToastUtils2.getInstance().show(AbsAVMeetingActivity.this, content);
                }
            }
        });
        // Exit finishes the page, releases audio focus, then calls the subclass hook, whatever
        // Boolean was posted.
        getViewModel().getBaseDataInstance().getExitData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean exit) {
                //通知退出
                finish();
                AudioFocusControllerFactory.createController().release();
                onMeetingExit();
            }
        });
        registerPhoneListener();
        onSetupViews();
    }

    @Override
    public void onBackPressed() {
        //触发关闭流程
        getViewModel().readyClose();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterPhoneListener();
        // Removal is needed here because an observeForever observer would otherwise keep this
        // activity referenced after it is destroyed.
        getViewModel().getBaseDataInstance().getConnectionData().removeObserver(finishObserver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Creates the helper on the first resume if needed, and forwards every resume to it.
        getPermissionHelper().onResume();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the release in the exit and finish observers, not with onDestroy: a meeting
        // moved to the float ball outlives this page.
        AudioFocusControllerFactory.createController().requestFocus();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Configuration changes are delegated to the view model with this activity passed in.
        getViewModel().onConfigurationChanged(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getViewModel().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        getViewModel().onNewIntent();
    }

    private class FinishObserver implements Observer<Boolean> {

        @Override
        public void onChanged(@Nullable Boolean networkDisconnect) {
            finish();
            AudioFocusControllerFactory.createController().release();
        }
    }

    private class CallStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            // Only idle and ringing are handled; an off-hook state leaves the live stream as it
            // is.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    Log.d(TAG, "onCallStateChanged: onResumeView");
                    //挂机
                    getViewModel().resumeLive();
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    //响铃
                    Log.d(TAG, "onCallStateChanged: onPauseView");
                    getViewModel().pauseLive();
                    break;
            }
        }
    }
}
