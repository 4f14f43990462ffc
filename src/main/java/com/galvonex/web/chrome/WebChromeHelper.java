/*
 * Holds the state behind a WebChromeClient for one activity: file choosing, fullscreen custom
 * views, JavaScript dialogs, geolocation, and progress and title events. Each event is forwarded
 * to a public method here, which routes it to the image picker, the dialog helper, or a listener
 * set earlier through accept or the setters. Two pieces of state span calls. The pending file path
 * callback is answered when files are picked, when loading changes, or when a new chooser replaces
 * it. The fullscreen custom view is added to the activity's container and removed on hide or back
 * press.
 */
package com.galvonex.web.chrome;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.dornemex.xuntong.lightapp.runtime.sa.utils.AlertDialogHelper;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.LightAppImagePicker;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.log.Logger;
import com.galvonex.web.core.WebBridge;
import com.galvonex.web.core.WebLogHelper;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.ui.FullscreenHost;
import com.galvonex.web.view.JsMessageListener;
import com.galvonex.web.view.ProgressListener;

import java.util.List;

/**
 * (webChrome辅助类)
 */
public class WebChromeHelper implements ChromeClientDelegate {
    private static final String TAG = "b";

    private final LightAppImagePicker fileChooser;
    private final AlertDialogHelper dialogHandler;
    /**
     * Supplies the fullscreen container, the requested orientation and the window flags;
     * fullscreen works only when it implements FullscreenHost.
     */
    private final Activity activity;
    /**
     * 全屏播放
     */
    private int originalOrientation;
    private ViewGroup customViewContainer;
    private View customView;
    private CustomViewHiddenListener customViewCallback;

    /**
     * At most one chooser result is pending; it is answered once with URIs, or with null, and then
     * cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private JsMessageListener pageListener;
    private ProgressListener progressListener;
    private WebBridge jsBridge;

    public WebChromeHelper(Activity activity) {
        this.activity = activity;
        this.dialogHandler = new AlertDialogHelper(activity);
        this.fileChooser = new LightAppImagePicker(activity);
    }

    /**
     * 打开文件选择器
     */
    private void openFileChooser(String acceptTypes, boolean multi, boolean saveImageAllOrientation) {

        // The listener is attached before any dialog opens, so results from this call reach the
        // pending filePathCallback.
        fileChooser.setCallback(chooserListener);

        // With no accept type, a global WebManager setting chooses between the general file dialog
        // and the photo or gallery dialog.
        if (TextUtils.isEmpty(acceptTypes)) {
            if(WebManager.getInstance().isH5InputAccept()){
                fileChooser.showFileDialog(false, multi);
            } else {
                fileChooser.showPhotoOrGalleryDialog(false, multi);
            }
        } else {
            if (TextUtils.equals("file/*", acceptTypes)) {//支持所有文件格式

                fileChooser.showFileDialog(false, multi);
            } else if (acceptTypes.startsWith("video/")) {
                if(saveImageAllOrientation){
                    fileChooser.captureVideo(acceptTypes.startsWith("video/*"));
                } else {
                    fileChooser.showVideoDialog(multi, acceptTypes.startsWith("video/*"));
                }
            } else {
                // Every other type, for example "image/png", is treated as an image; the same flag
                // picks a direct photo over the choice dialog.
                if(saveImageAllOrientation){
                    fileChooser.takePhoto(false);
                } else {
                    fileChooser.showPhotoOrGalleryDialog(false, multi);
                }
            }
        }
    }

    @Override
    public void accept(WebBridge jsBridge) {
        this.jsBridge = jsBridge;
    }

    @Override
    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    @Override
    public void setJsMessageListener(JsMessageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Asks for location permission with request code 100 when it is missing, without waiting for
     * the answer. It then invokes the callback with allow true and retain false.
     */
    public final void handleGeolocationPermission(String string, final GeolocationCallback geolocationCallback) {
        if (!PermissionUtils.hasPermission(activity, PermissionConstants.LOCATION)) {
            PermissionUtils.requestPermission(activity, 100, PermissionConstants.LOCATION);
        }
        geolocationCallback.invoke(string, true, false);
    }

    /**
     * Returns false when the activity is not a FullscreenHost or has no container. If a view is
     * already showing, the new view is not added, its callback is told at once that it was hidden,
     * and the method returns true. Otherwise it saves the orientation, switches to the user's
     * orientation, and sets the fullscreen and keep-screen-on flags; hideCustomView reverses each
     * of these steps.
     */
    public final boolean showCustomView(View view, CustomViewHiddenListener customViewCallback) {
        if (!(activity instanceof FullscreenHost)) {
            return false;
        } else {
            customViewContainer = ((FullscreenHost) activity).getFullscreenContainer();
            if (customViewContainer == null) {
                return false;
            }
            if(customView != null){
                customViewCallback.onCustomViewHidden();
                return true;
            }
            customViewContainer.setVisibility(View.VISIBLE);
            customViewContainer.addView(view);
            this.customView = view;
            originalOrientation = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            this.customViewCallback = customViewCallback;
            return true;
        }
    }

    /**
     * An earlier callback that is still pending is answered with null before it is replaced. Only
     * the first accept type is used, and multiple selection is on only for MODE_OPEN_MULTIPLE. The
     * method always returns true.
     */
    public final boolean showFileChooser(ValueCallback<Uri[]> filePathCallback, String[] acceptTypes,
                                         int fileChooserMode, boolean saveImageAllOrientation) {
        Logger.i(TAG, "onShowFileChooser: ");
        if (this.filePathCallback != null) {
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        openFileChooser(acceptTypes != null && acceptTypes.length > 0 ? acceptTypes[0] : null,
                fileChooserMode == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE,
                saveImageAllOrientation);
        return true;
    }

    /**
     * The dialog's answer maps to confirm or cancel, and any input text is ignored. The result
     * arrives later through the callback, while the method itself always returns true.
     */
    public final boolean handleJsConfirm(String url, final JsConfirmCallback jsConfirmCallback) {
        dialogHandler.showConfirmDialog(url, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onResult(boolean success, String input) {
                if (success) {
                    jsConfirmCallback.confirm();
                } else {
                    jsConfirmCallback.cancel();
                }
            }
        });
        return true;
    }

    public final boolean handleJsPrompt(String message, String defaultValue,
                                        final JsPromptCallback callback) {
        Logger.i(TAG, "onJsPrompt\nmessage:" + message);
        // Prompts double as the bridge channel: a message the bridge parses is confirmed without a
        // dialog, and only other messages reach the input dialog. jsBridge must be set through
        // accept before the first prompt, since it is used without a null check.
        if (jsBridge.parse(message)) {
            callback.confirm();
            return true;
        } else {
            dialogHandler.showInputDialog(message, defaultValue, new AlertDialogHelper.DialogCallback() {
                @Override
                public void onResult(boolean success, String value) {
                    if (success) {
                        callback.confirm(value);
                    } else {
                        callback.cancel();
                    }
                }
            });
            return true;
        }
    }

    /**
     * Logs every progress step, and forwards it only when a listener has been set.
     */
    public final void reportProgress(String url, int newProgress) {
        WebLogHelper.logMessage(("onProgressChanged=" + newProgress + " |url=" + url), true);
        if(progressListener != null) {
            progressListener.onProgressChanged(newProgress);
        }
    }

    /**
     * Always returns true after logging the message together with its line and URL.
     */
    public final boolean logConsoleMessage(String message, int line, String url) {

        WebLogHelper.log(message + " -- From line "
                + line + " of "
                + url);
        return true;
    }

    /**
     * js alert 拦截
     */
    public final boolean handleJsAlert(String url, final JsConfirmCallback callback) {
        // Either outcome answers the callback exactly once, through confirm or cancel.
        dialogHandler.showAlertDialog(url, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onResult(boolean success, String input) {
                if (success) {
                    callback.confirm();
                } else {
                    callback.cancel();
                }
            }
        });
        return true;
    }

    /**
     * Back is consumed only while a custom view is showing, which it closes; otherwise false lets
     * normal back handling run.
     */
    @Override
    public boolean handleBackPressed() {
        if(customView == null) return false;
        hideCustomView();
        return true;
    }

    /**
     * 全屏播放
     */
    public final boolean hideCustomView() {
        // Returns false if no container was ever obtained, and true with no change when nothing is
        // showing. Otherwise it removes the view, hides the container, restores the saved
        // orientation, clears both flags, then notifies the callback stored at show time.
        if(customViewContainer == null) return false;
        if(customView == null) return true;
        customViewContainer.removeView(customView);
        customViewContainer.setVisibility(View.GONE);
        customView = null;
        activity.setRequestedOrientation(originalOrientation);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
        }
        return true;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * 通知标题
     */
    public final void notifyTitle(String url) {
        // Forwards the title event as a JS message, only when a page listener is set.
        if(pageListener != null) {
            pageListener.onJsMessage(url);
        }

    }
    /**
     * 全屏播放声明周期
     */
    public interface CustomViewHiddenListener {
        void onCustomViewHidden();
    }
    /**
     * 确认，取消
     */
    public interface JsConfirmCallback {
        void confirm();

        void cancel();
    }

    public interface JsPromptCallback extends JsConfirmCallback {
        void confirm(String result);
    }

    public interface GeolocationCallback {

        void invoke(String origin, boolean allow, boolean retain);
    }

    /**
     * Created once with the helper and handed to the picker on every chooser open; as an inner
     * class it reads and clears the outer filePathCallback.
     */
    private final LightAppImagePicker.PickerListener chooserListener = new ChooserListener();

    @Override
    public boolean onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // The picker claims results for its own requests; true means the result was consumed here.
        if(fileChooser.onActivityResult(requestCode, resultCode, data)){
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        dialogHandler.dismissDialog();
    }

    private class ChooserListener implements LightAppImagePicker.PickerListener {


        /**
         * Picked URIs go to the pending callback, which is then cleared so the next chooser starts
         * fresh. An empty list gives a zero-length array, and results that arrive with no pending
         * callback are dropped.
         */
        @Override
        public void onFilesPicked(List<Uri> fileUrls) {
            if (filePathCallback != null) {
                Uri[] uris = fileUrls.toArray(new Uri[fileUrls.size()]);
                filePathCallback.onReceiveValue(uris);
                filePathCallback = null;
            }
        }

        @Override
        public void onCameraPermissionDenied() {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
            // Any loading change, true or false, answers the pending callback with null and clears
            // it, which the WebView takes as a cancelled choice.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
                filePathCallback = null;
            }
        }
    }

}
