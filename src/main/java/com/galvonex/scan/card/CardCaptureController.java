/*
 * Connects business-card capture on a camera that is already open to the scan screen. The camera
 * is wrapped in a CameraManager and given to a CardRecognizePresenter, which gets this controller
 * as its view. Capture and image recognition calls go straight to the presenter. The presenter's
 * callbacks for loading, the moment before capture and the crop size are answered through the
 * loading dialog helper or the screen's CardCaptureCallback.
 */
package com.galvonex.scan.card;

import android.app.Activity;
import android.hardware.Camera;

import com.galvonex.scan.card.callback.CardCaptureCallback;
import com.google.zxing.camera.CameraManager;
import com.melvenix.android.ui.view.CardViewfinderView;
import com.melvenix.android.util.LoadingDialogHelper;

/**
 * Business-card capture on the scan screen's open camera: hands the shot or a picked image to
 * {@link CardRecognizePresenter} and the presenter's view calls back to the screen.
 */
public class CardCaptureController implements CardScanView.Callback {
    private final Activity activity;
    private final CardCaptureCallback callback;
    private final CardRecognizePresenter presenter;

    public CardCaptureController(Camera camera, Activity activity, CardCaptureCallback callback,
                                 CardViewfinderView viewfinder, int fromType) {
        this.activity = activity;
        this.callback = callback;
        // The presenter is created and held here, and it calls back through this object rather
        // than through the activity.
        this.presenter = new CardRecognizePresenter(new CameraManager(camera), activity, this, viewfinder, fromType);
    }

    public void takePicture() {
        presenter.takePicture();
    }

    public void recognizeImage(String path, boolean deleteAfter) {
        presenter.recognizeImage(path, deleteAfter);
    }

    public void startTipAnimation() {
        callback.startTipAnimation();
    }

    public void stopTipAnimation() {
        callback.stopTipAnimation();
    }

    /**
     * The loading dialog is shown on the activity passed at construction, with an empty message.
     */
    @Override
    public void showLoading() {
        LoadingDialogHelper.getInstance().showLoadingMessage(activity, "");
    }

    @Override
    public void hideLoading() {
        LoadingDialogHelper.getInstance().dismissLoading();
    }

    @Override
    public void onBeforeCapture() {
        callback.stopTipAnimation();
        callback.hideBottomLayout();
    }

    @Override
    public int[] getCropSize() {
        return callback.getPreviewSize();
    }
}
