/*
 * Starts a card-recognition camera screen and answers the pending JS call when that screen
 * returns. handle marks the response pending and launches the screen on the UI thread with
 * REQUEST_CARD_RECOGNIZE. onActivityResult reads the recognized fields as JSON text and the
 * cropped image path from the result Intent. It adds the image as Base64 JPEG under "imgData" and
 * sends the result. A cancelled result, or one with another request code, is answered as a failure
 * with the localized card-recognize error.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.common.util.BitmapSaver;
import com.galvonex.log.Logger;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.utils.BitmapUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class CardRecognizeOperation extends BaseJsOperation implements ActivityResultListener {

    public CardRecognizeOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {
        // Marked pending because the answer is sent later, from onActivityResult, after the camera
        // screen finishes.
        response.setPending(true);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CameraFetureBizActivity.startCardForResult(mActivity, RequestCodes.REQUEST_CARD_RECOGNIZE);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == Activity.RESULT_OK && requestCode == RequestCodes.REQUEST_CARD_RECOGNIZE) {

            String jsonData = data.getStringExtra("INFO_CARD_JSON_DATA");
            // imgData stays "" when the cropped image file does not exist, so the answer still
            // carries an "imgData" key with an empty string.
            String imgData = "";
            String imgPath = data.getStringExtra("INFO_CARD_CUT_IMG_PATH");
            File file = new File(imgPath);
            if (file.exists()) {
                // The size is logged in whole kilobytes by integer division; for example, 2560
                // bytes logs as 2.
                Logger.w("asos", "imgPath = " + imgPath + " imgSize = " + file.length() / 1024);
                Bitmap bitmap = BitmapSaver.decodeFile(file);
                imgData = BitmapUtils.encodeToBase64Jpeg(bitmap);
            }

            response.setSuccess(true);
            response.setError("");
            // Error code 1 is set on this success path as well as on both failure paths below.
            response.setErrorCode(1);

            JSONObject dataObject = null;
            try {
                // If the recognized JSON text cannot be parsed, the catch below sends a failure
                // instead of partial data.
                dataObject = new JSONObject(jsonData);
                dataObject.put("imgData", imgData);
                response.setData(dataObject);
                response.sendResult();

            } catch (JSONException e) {
                response.setSuccess(false);
                response.setError(ResourceUtils.getString(R.string.card_recognize_error) + "：JSON parse error");
                response.setErrorCode(1);
                response.sendResult();

                e.printStackTrace();
            }
        } else {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.card_recognize_error));
            response.setErrorCode(1);
            response.sendResult();
        }

        // false is returned on every path, including the success path.
        return false;
    }
}
