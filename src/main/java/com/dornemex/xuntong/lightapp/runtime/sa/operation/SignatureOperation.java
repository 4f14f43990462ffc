/*
 * Lets a light-app page capture a handwritten signature. handle opens SignaturePadActivity for a
 * result, passing pen, color and transparency options from params, and leaves the response
 * pending. onActivityResult later matches the request code and reads the saved image file off the
 * main thread. It then encodes the image as PNG base64 and answers on the main thread. Any result
 * other than OK answers with an error code instead.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.ui.activity.app.SignaturePadActivity;
import com.galvonex.utils.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

public class SignatureOperation extends BaseJsOperation implements ActivityResultListener {

    public SignatureOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The result arrives later through onActivityResult, which answers through response.
        response.setPending(true);

        JSONObject params = request.getParams();
        if (params == null) {
            // Missing params end the request through failSilently, so the pad is never opened.
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        SignaturePadActivity.Parameter parameter = new SignaturePadActivity.Parameter();
        parameter.bgTransparent = params.optBoolean("bgTransparent");
        // Color and pen default to 1 when params omits them, and bgTransparent defaults to false.
        parameter.color = params.optInt("selectedColor", 1);
        parameter.pen = params.optInt("selectedPen", 1);

        Intent intent = new Intent();
        intent.setClass(mActivity, SignaturePadActivity.class);
        intent.putExtra("parameter", parameter);
        // REQUEST_SIGNATURE is the code that onActivityResult checks, so the two must stay the
        // same.
        mActivity.startActivityForResult(intent, RequestCodes.REQUEST_SIGNATURE);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Results for other request codes are ignored, and the method returns false in every case.
        if (requestCode == RequestCodes.REQUEST_SIGNATURE) {
            if (resultCode == Activity.RESULT_OK) {
                // 后台线程读取签名图片并转为 base64，主线程回传结果
                Observable
                        .create(new ObservableOnSubscribe<String>() {
                            @Override
                            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                                // The image path is read from the "bitmap_file" extra. A missing
                                // path and a file that cannot be decoded both emit an empty
                                // string.
                                String imagePath = data.getStringExtra("bitmap_file");
                                if (TextUtils.isEmpty(imagePath)) {
                                    emitter.onNext("");
                                    emitter.onComplete();
                                    return;
                                }
                                Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                                if (bitmap != null) {
                                    String resultString = BitmapUtils.encodeToBase64(bitmap, Bitmap.CompressFormat.PNG);
                                    emitter.onNext(resultString);
                                } else {
                                    emitter.onNext("");
                                }
                                emitter.onComplete();
                            }
                        })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<String>() {
                            @Override
                            public void accept(String base64Image) throws Exception {
                                // This runs on the main thread because of observeOn, after the
                                // file read and encoding have run on an io thread.
                                sendSignatureBase64(base64Image);
                            }

                            public void sendSignatureBase64(String base64Image) throws Exception {
                                final JSONObject result = new JSONObject();
                                // An empty string yields a reply with no base64 key.
                                if (!TextUtils.isEmpty(base64Image)) {
                                    result.put("base64", base64Image);
                                }
                                response.respond(result);
                            }
                        });
            } else {
                response.setSuccess(false);
                // Any result other than RESULT_OK, including a cancel, is reported with error code
                // 19301 and sent straight away.
                response.setErrorCode(19301);
                response.sendResult();
            }
        }
        return false;
    }

}
