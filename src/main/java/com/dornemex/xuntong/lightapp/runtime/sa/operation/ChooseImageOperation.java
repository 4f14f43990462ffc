/*
 * Lets a light app pick or take one image and returns it to the page as Base64 JPEG data. handle
 * marks the response pending and opens the picker on the UI thread. The picker's result comes back
 * through onActivityResult, and ImagePickCallback then decodes the first chosen file on an IO
 * thread and answers through the shared response. The app id set by the base class is passed to
 * the picker and is used again when the image is prepared.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.dornemex.eas.eclite.ui.utils.Base64Codec;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.LightAppImagePicker;
import com.galvonex.common.util.TextCodec;
import com.galvonex.log.Logger;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.json.JSONObject;

public class ChooseImageOperation extends BaseAppOperation implements ActivityResultListener {
    private static final String TAG = "cu";
    /**
     * One picker serves each operation; it is created with the activity, and its callback is
     * replaced on each handle call.
     */
    private LightAppImagePicker imagePicker;

    public ChooseImageOperation(Activity activity) {
        super(activity);
        this.imagePicker = new LightAppImagePicker(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse jsResponse) throws Exception {
        // Must run first, so that getAppId below holds the id for this request.
        super.handle(request, jsResponse);
        this.imagePicker.setLightAppId(getAppId());
        JSONObject params = request.getParams();
        boolean needCut = false;
        // Defaults apply when params are absent: type "all" and no cropping.
        String type = "all";
        if (params != null) {
            type = params.optString("type", "all");
            needCut = params.optBoolean("needCut", false);
        }
        // The answer is sent later from the callback, so the response is held open here.
        jsResponse.setPending(true);
        final String pickType = type;
        final boolean cropImage = needCut;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChooseImageOperation.this.imagePicker.setCallback(new ImagePickCallback());
                // Matching ignores case, so "Camera" takes a photo; any other value, e.g. "video",
                // falls through to the choice dialog just as "all" does.
                if (!"all".equalsIgnoreCase(pickType)) {
                    if ("camera".equalsIgnoreCase(pickType)) {
                        ChooseImageOperation.this.imagePicker.takePhoto(cropImage);
                        return;
                    }
                    if ("photo".equalsIgnoreCase(pickType)) {
                        ChooseImageOperation.this.imagePicker.pickPhotos(cropImage);
                        return;
                    }
                }
                ChooseImageOperation.this.imagePicker.showPhotoDialog(cropImage);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker decides whether the result belongs to it and reports that back.
        return this.imagePicker.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each callback path ends the request, either through respond or through failSilently with the
     * same message.
     */
    private class ImagePickCallback implements LightAppImagePicker.PickerListener {
        @Override
        public void onCameraPermissionDenied() {
            ChooseImageOperation.this.response.failSilently(ResourceUtils.getString(R.string.js_bridge_1));
        }

        @Override
        public void onFilesPicked(List<Uri> uris) {
            // The decode and encode run on an IO thread. If the list is empty, nothing is emitted,
            // so respond is never called and the page gets no answer.
            RxThreads.subscribeOnIo(new ObservableOnSubscribe<JSONObject>() {
                @Override
                public void subscribe(ObservableEmitter<JSONObject> emitter) throws Exception {
                    // Only the first picked image is returned, as Base64-encoded data
                    if (CollectionUtils.isNotEmpty(uris)) {
                        Uri uri = uris.get(0);
                        try {
                            // The chain resolves the Uri to a file path under the image directory,
                            // prepares the image for this app id, decodes a bitmap with default
                            // options, takes its bytes and Base64-encodes them.
                            String fileData = Base64Codec.encode(ImageUitls.bitmapToBytes(ImageUtils.decodeBitmap(ImageUtils.prepareImage(TextCodec.uriToPath(ChooseImageOperation.this.mActivity,
                                    uri, CommonConstants.IMAGE_DIR), ChooseImageOperation.this.getAppId()),
                                    (BitmapFactory.Options) null)));
                            JSONObject result = new JSONObject();
                            result.put("fileExt", "jpg");
                            result.put("fileData", fileData);
                            Logger.i(ChooseImageOperation.TAG, "subscribe: ");
                            emitter.onNext(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Logger.i(ChooseImageOperation.TAG, "subscribe: Exception");
                            // After a failure the emitter still completes without a value, so
                            // respond is not called as well.
                            ChooseImageOperation.this.response.failSilently(ResourceUtils.getString(R.string.js_bridge_1));
                        }
                    }
                    emitter.onComplete();
                }
            }, new Consumer<JSONObject>() {
                @Override
                public void accept(JSONObject result) throws Exception {
                    Logger.i(ChooseImageOperation.TAG, "accept: ");
                    ChooseImageOperation.this.response.respond(result);
                }
            });
        }

        @Override
        public void onLoadingChanged(boolean failed) {
            // The page gets a failure for either value of the flag.
            ChooseImageOperation.this.response.failSilently(ResourceUtils.getString(R.string.js_bridge_1));
        }
    }
}
