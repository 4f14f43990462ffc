/*
 * Captures the bridge host view as a bitmap and saves it as a PNG named by the current time in
 * milliseconds under the directory from PathUtils.getAppDir(getAppId()). It responds with
 * {"localId": file name} or fails silently. handle marks the response pending, checks that
 * parameters exist and that the host is an Android View, then runs the capture in an Observable.
 * The subscriber sends the result through the shared response field.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageUtils;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.bridge.BridgeHost;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.utils.PathUtils;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

/**
 * 截取当前页面并保存为图片，返回图片的localId
 */

public class SaveScreenshotOperation extends BaseAppOperation {
    public SaveScreenshotOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        super.handle(request, response);
        // Pending stops BaseJsOperation.execute from dispatching after handle returns; the
        // subscriber below reports instead.
        response.setPending(true);
        // Parameters must be present even though no value from them is read.
        if(null == request.getParams()){
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        Object view = getView();
        // Only a host that is an Android View can be captured; any other host fails silently.
        if(view instanceof View){
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    BridgeHost host = getView();
                    String localId = "";
                    if(host != null){
                        Bitmap bitmap = ImageUtils.captureView((View) getView());
                        // Only the file name is reported as localId, for example "12345.png" when
                        // the time in milliseconds is 12345.
                        String imageFileName = System.currentTimeMillis() + ".png";
                        // A failed save leaves localId empty, which the subscriber reports as a
                        // silent failure.
                        boolean success = BitmapSaver.save(bitmap, PathUtils.getAppDir(getAppId()) + imageFileName, Bitmap.CompressFormat.PNG, true);
                        if(success){
                            localId  = imageFileName;
                        }
                    }
                    emitter.onNext(localId);
                    emitter.onComplete();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer() {
                @Override
                public void accept(Object o) throws Exception {
                    respondWithLocalId((String) o);
                }

                public void respondWithLocalId(String localId) throws Exception {
                    if(!TextUtils.isEmpty(localId)){
                        JSONObject object = new JSONObject();
                        object.put("localId",localId);
                        // This is the same response object execute passed to handle.
                        SaveScreenshotOperation.this.response.respond(object);
                    }else{
                        SaveScreenshotOperation.this.response.failSilently(null);
                    }
                }
            });
        }else{
            this.response.failSilently(null);
        }
    }
}
