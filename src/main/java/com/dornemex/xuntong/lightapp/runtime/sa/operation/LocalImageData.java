/*
 * Returns the image stored under a local id as base64-encoded PNG data. handle checks the params
 * and localId, and resolves the file through FileOpener for this app id. It then decodes and
 * encodes the file on an io thread and answers on the main thread with {"localData": ...}. Missing
 * parameters fail with js_bridge_2, a missing file fails with local_file_not_exist, and an empty
 * encoding ends in failSilently(null).
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.filemanager.icon.FileOpener;
import com.galvonex.utils.BitmapUtils;

import java.io.File;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * 获取图片的localData
 *
 */
public class LocalImageData extends BaseAppOperation {

    public LocalImageData(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse resp) throws Exception {
        super.handle(request, resp);
        resp.setPending(true);
        final JSONObject params = request.getParams();
        if (params == null) {
            resp.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        // has is checked first because getString throws when the key is absent. An empty value is
        // rejected the same way as a missing one.
        if (!params.has("localId") || TextUtils.isEmpty(params.getString("localId"))) {
            resp.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }

        final String localId = params.getString("localId");
        final File localFile = FileOpener.findLocalFile(this.getAppId(), localId);
        // The file's existence is checked before any work is scheduled, so a missing file is
        // answered synchronously.
        if (!localFile.exists()) {
            resp.failSilently(ResourceUtils.getString(R.string.local_file_not_exist));
        } else {
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    // The result of encoding the decoded file is mapped from null to "" so the
                    // stream always emits one value. The subscriber treats "" as a failure.
                    String localData = BitmapUtils.encodeToBase64(
                            BitmapFactory.decodeFile(localFile.getAbsolutePath()), Bitmap.CompressFormat.PNG);
                    emitter.onNext(localData == null ? "" : localData);
                    emitter.onComplete();
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<String>() {
                        @Override
                        public void accept(String localData) throws Exception {
                            if (!TextUtils.isEmpty(localData)) {
                                JSONObject data = new JSONObject();
                                data.put("localData", localData);
                                response.respond(data);
                            } else {
                                response.failSilently(null);
                            }
                        }
                    });
        }
    }
}
