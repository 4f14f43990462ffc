/*
 * Starts audio recording for a JavaScript bridge request and reports the outcome later through the
 * inherited response. handle parses an optional duration and attaches a view-less lifecycle
 * fragment that aborts recording when the page pauses. On the UI thread it then registers this
 * operation with the shared RecordService and checks RECORD_AUDIO before startRecording passes the
 * work to a background task. Results arrive through onRecordFinish, onRecordError or the
 * fragment's onPause, and rejected paths unregister the listener.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.IRecordService;
import com.melvenix.android.bizservice.ServiceLocator;
import com.melvenix.android.bizservice.service.RecordService;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.utils.PermissionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class StartRecordOperation extends BaseAppOperation implements IRecordService.RecordListener {
    private Activity mActivity;
    /**
     * Duration from the request, multiplied by 60 before being used as the maximum duration; it
     * keeps its previous value when a request omits it.
     */
    private int duration;
    /**
     * Static so the static fragment classes can read the recording flag and stop recording; each
     * constructor call replaces it with the locator's service and sets its app id.
     */
    private static RecordService recordService;
    private Handler MAIN_HANDLER;
    /**
     * Payload built by onRecordFinish and kept in this package-visible field.
     */
    JSONObject jsonObject;

    public StartRecordOperation(final Activity activity, Object... args) {
        super(activity, args);
        MAIN_HANDLER = new Handler(Looper.getMainLooper());
        recordService = (RecordService) ServiceLocator.getRecordService();
        recordService.setAppId(getAppId());
        mActivity = activity;
    }

    /*
     * 绑定Fragment，页面暂停时中断录音
     */
    private Object attachFragmentToContext(Context context, final JsResponse response) {
        // Non-Activity contexts get no fragment, and handle ignores the returned object.
        Object result = null;
        if (context instanceof Activity) {
            if (context instanceof FragmentActivity) {
                result = attachSupportFragment((FragmentActivity) context,
                        response);
            } else {
                result = attachFragment((Activity) context, response);
            }
        }
        return result;
    }

    private Object attachFragment(Activity context, final JsResponse response) {
        final android.app.FragmentManager fragmentManager = context.getFragmentManager();
        // An existing fragment under this tag is reused and takes this request's response.
        LifeFragment lifeFragment = (LifeFragment) fragmentManager
                .findFragmentByTag("RECORD_LIFE_FRAG_TAG");
        // An existing fragment takes the response passed to handle. A new one is built with
        // this.response and is given the parameter only on the posted, off-main-thread path.
        if (lifeFragment != null) {
            lifeFragment.setResponse(response);
        }
        if (lifeFragment == null) {
            lifeFragment = new LifeFragment(this.response);
            final LifeFragment finalFragment = lifeFragment;
            // Commits directly on the main thread, otherwise posts the add through MAIN_HANDLER;
            // until the post runs, the tag lookup still returns null.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction()
                        .add(finalFragment, "RECORD_LIFE_FRAG_TAG")
                        .commitAllowingStateLoss();
            } else {
                finalFragment.setResponse(response);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction()
                                .add(finalFragment, "RECORD_LIFE_FRAG_TAG")
                                .commitAllowingStateLoss();
                    }
                });
            }
        }
        return lifeFragment;
    }

    private Object attachSupportFragment(FragmentActivity context,
                                         final JsResponse response) {
        final androidx.fragment.app.FragmentManager fragmentManager = context.getSupportFragmentManager();
        SupportLifeFragment lifeFragment = (SupportLifeFragment) fragmentManager
                .findFragmentByTag("RECORD_LIFE_FRAG_TAG");
        if (lifeFragment != null) {
            lifeFragment.setResponse(response);
        }
        if (lifeFragment == null) {
            lifeFragment = new SupportLifeFragment(this.response);
            final SupportLifeFragment finalFragment = lifeFragment;
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                fragmentManager.beginTransaction()
                        .add(finalFragment, "RECORD_LIFE_FRAG_TAG")
                        .commitAllowingStateLoss();
            } else {
                finalFragment.setResponse(response);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.beginTransaction()
                                .add(finalFragment, "RECORD_LIFE_FRAG_TAG")
                                .commitAllowingStateLoss();
                    }
                });
            }
        }
        return lifeFragment;
    }

    /**
     * Holds the response to fail when the page pauses during recording; a fragment built with the
     * empty constructor has a null response, so onPause does nothing extra.
     */
    public static class LifeFragment extends Fragment {

        JsResponse response;

        public LifeFragment() {
        }

        public LifeFragment(JsResponse response) {
            this.response = response;
        }

        public void setResponse(JsResponse response) {
            this.response = response;
        }

        @Override
        public void onPause() {
            if (response != null) {
                if (recordService != null) {
                    // Only an active recording is interrupted: the page gets error code 200, then
                    // stopRecording is called with false and the current time.
                    if (recordService.recording) {
                        Logger.w("StartRecordOperation", "onPause" + " 录音被中断");
                        response.setSuccess(false);
                        response.setError("录音被中断");
                        response.setErrorCode(200);
                        response.sendResult();

                        recordService.stopRecording(false, System.currentTimeMillis());
                    }
                }
            }
            // super.onPause runs last, after the result is sent and recording is stopped.
            super.onPause();
        }

    }

    /**
     * Same pause behavior as LifeFragment, for androidx hosts, under the same tag.
     */
    public static class SupportLifeFragment extends androidx.fragment.app.Fragment {

        JsResponse response;

        public SupportLifeFragment() {
        }

        public SupportLifeFragment(JsResponse response) {
            this.response = response;
        }

        public void setResponse(JsResponse response) {
            this.response = response;
        }

        @Override
        public void onPause() {
            if (response != null) {
                if (recordService != null) {
                    if (recordService.recording) {
                        Logger.w("StartRecordOperation", "onPause" + " 录音被中断");
                        response.setSuccess(false);
                        response.setError("录音被中断");
                        response.setErrorCode(200);
                        response.sendResult();

                        recordService.stopRecording(false, System.currentTimeMillis());
                    }
                }
            }
            super.onPause();
        }
    }

    private void startRecording(final long startTime, final int maxDuration) {
        // A request made while the shared service is already recording is rejected with code 101
        // and leaves the running recording untouched.
        if (recordService.recording) {
            response.setSuccess(false);
            response.setErrorCode(101);
            response.setError("录音中");
            response.sendResult();
            recordService.unregister(this);
            return;
        }
        // The result arrives later through onRecordFinish or onRecordError, so onSuccess is empty.
        // onFail reports the failure as a record error.
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            @Override
            public void onFail(Object o, AbsException e) {
                StartRecordOperation.this.onRecordError(IRecordService.ErrorType.OTHER_ERROR, e.getMessage(), true);
            }

            @Override
            public void onSuccess(Object o) {

            }

            @Override
            public void run(Object o) throws AbsException {
                // Runs off the main thread in this order: the maximum duration and output file are
                // set before recording starts. An AbsException thrown here arrives in onFail.
                recordService.setMaxDuration(maxDuration);
                recordService.prepareOutputFile(null);
                recordService.startRecording(startTime);
            }
        });
    }

    @Override
    public void onRecordError(IRecordService.ErrorType errorType, String message, boolean shouldBack) {
        response.setSuccess(false);
        response.setError(message);

        // Error-type mapping: permission gives 100, other gives 101, record gives 200; any other
        // type keeps whatever code was already set.
        switch (errorType) {
            case PERMISSION_ERROR:
                response.setErrorCode(100);
                break;
            case OTHER_ERROR:
                response.setErrorCode(101);
                break;
            case RECORD_ERROR:
                response.setErrorCode(200);
                break;
            default:
                break;
        }

        // When shouldBack is false, the error details are stored but not sent; the listener is
        // removed either way.
        if (shouldBack) {
            response.sendResult();
        }
        recordService.unregister(this);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        super.handle(request, response);
        final JSONObject params = request.getParams();
        // A null params object sets an error and returns before the fragment, the pending flag and
        // the permission check.
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            return;
        }

        final String duration = params.optString("duration");

        // Integer.parseInt throws NumberFormatException for non-integer text such as "1.5", which
        // leaves handle through its throws clause.
        if (!TextUtils.isEmpty(duration)) {
            this.duration = Integer.parseInt(duration);
        }

        // The start time is taken here, before the permission check and the hop to the UI thread,
        // and is passed unchanged to startRecording.
        final long startTime = System.currentTimeMillis();
        // Attached before the permission check; a pause during a permission prompt does nothing,
        // because onPause acts only while recording is running.
        attachFragmentToContext(mActivity, response);

        // 有可能需要权限确认, api使用异步返回
        this.response.setPending(true);
        // 需要在主线程中设置callback
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                recordService.register(StartRecordOperation.this);
                // From API 23 the runtime permission is checked. Without it, a request dialog is
                // shown and this call fails at once with 100, so the page has to call again after
                // the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionUtils.hasPermission(mActivity, android.Manifest.permission.RECORD_AUDIO)) {
                        // For example, a duration of "2" gives a maximum of 120; on a fresh
                        // operation with no duration the maximum is 0.
                        startRecording(startTime, StartRecordOperation.this.duration * 60);
                    } else {
                        PermissionUtils.requestPermissions(mActivity, 1, android.Manifest.permission.RECORD_AUDIO);
                        recordService.unregister(StartRecordOperation.this);
                        StartRecordOperation.this.response.setSuccess(false);
                        StartRecordOperation.this.response.setErrorCode(100);
                        StartRecordOperation.this.response.setError(ResourceUtils.getString2(R.string.no_permission));
                        StartRecordOperation.this.response.sendResult();
                    }
                    // The return skips the PermissionHelper path, which handles only releases
                    // below API 23.
                    return;
                }
                PermissionHelper.checkPermission(new PermissionHelper.PermissionCallback() {
                    @Override
                    public void onResult(boolean result) {
                        if (result) {
                            startRecording(startTime, StartRecordOperation.this.duration * 60);
                        } else {
                            recordService.unregister(StartRecordOperation.this);
                            StartRecordOperation.this.response.setSuccess(false);
                            StartRecordOperation.this.response.setErrorCode(100);
                            StartRecordOperation.this.response.setError(ResourceUtils.getString2(R.string.no_permission));
                            StartRecordOperation.this.response.sendResult();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onRecordFinish(String path, long len, String format, long size, boolean isTimeout, int duration) {
        jsonObject = new JSONObject();
        try {
            jsonObject.put("localId", path);
            jsonObject.put("len", len);
            jsonObject.put("format", format);
            jsonObject.put("size", size);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isTimeout) {
            String error = String.format(MelvenixApplication.getContext()
                    .getString(R.string.overtime_after_60s_return), duration);
            response.setSuccess(true);
            response.setError(error);
            response.setData(jsonObject);
            response.sendResult();
        }
        recordService.unregister(this);
    }
}
