/*
 * Opens the QR scanning screen for a JS call and, when a result is asked for, returns the scanned
 * text. handle reads needResult, closeWebView and isShowAlbum. With needResult 1 it starts the
 * scanner for REQUEST_SCAN_QRCODE; otherwise it only opens the scanner. onActivityResult routes
 * that request code to handleScanResult, which answers with {"qrcode_str": text} or with a
 * failure.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.scan.CameraFetureBizActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanQrCodeBasicOperation extends BaseJsOperation implements ActivityResultListener {
    public ScanQrCodeBasicOperation(Activity activity) {
        super(activity);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse resp) throws Exception {
        JSONObject params = request.getParams();
        // Without params, the pending call is answered at once with the localized js_bridge_2
        // message.
        resp.setPending(true);
        if (params == null) {
            resp.setSuccess(false);
            resp.setError(ResourceUtils.getString(R.string.js_bridge_2));
            resp.sendResult();
            return;
        }
        // A missing needResult reads as 0, so the scanner opens without a request code and this
        // class sends no answer for that call.
        int needResult = params.optInt("needResult");
        int closeWebView = params.optInt("closeWebView", 0);
        boolean isShowAlbum = params.optBoolean("isShowAlbum", true);// 是否显示从相册识别
        if (needResult == 1) {
            Bundle bundle = new Bundle();
            bundle.putString("intent_is_from_type_key",
                    "is_from_lightapp");
            bundle.putBoolean("intent_is_show_album", isShowAlbum);
            ActivityIntentTools.openActivityWithBundleForResult(mActivity, CameraFetureBizActivity.class,
                    bundle, RequestCodes.REQUEST_SCAN_QRCODE);
        } else {
            ActivityIntentTools.openActivity(mActivity, CameraFetureBizActivity.class);
        }
        // Finishing happens after the scanner has been started, in either mode.
        if (closeWebView == 1) {
            mActivity.finish();
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.REQUEST_SCAN_QRCODE) {
            handleScanResult(resultCode, data);
        }
        // false is returned even when the scan request code was handled.
        return false;
    }

    private void handleScanResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            String qrcodeStr = data.getStringExtra("qrcode_string_data");
            // An empty scan result reports failure so the JS call completes.
            if (StringUtils2.isEmpty(qrcodeStr)) {
                response.setSuccess(false);
                response.sendResult();
                return;
            }
            try {
                JSONObject obj = new JSONObject();
                obj.put("qrcode_str", qrcodeStr);
                response.setData(obj);
                response.setSuccess(true);
                response.sendResult();
                return;
            } catch (JSONException e) {
                // After fail, control falls through to the final sendResult below.
                response.fail(e.getMessage());
            }
        } else {
            // Any result code other than RESULT_OK is answered by the sendResult below with error
            // code 1 and success false.
            response.setErrorCode(1);
            response.setSuccess(false);
        }
        response.sendResult();
    }
}
