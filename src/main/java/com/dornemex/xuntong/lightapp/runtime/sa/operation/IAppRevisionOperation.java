/*
 * Opens a signing screen for an electronic signature or annotation, passing the pen, stamp, size,
 * orientation and record fields from the request, and returns the drawn image as base64 together
 * with its size. handle parses the params into requestParams and starts SignActivity with
 * SIGN_REQUEST_CODE on the UI thread. onActivityResult fills responseParams and serializes it with
 * a Gson that writes null fields. A cancelled screen fails with user_cancel, and any other non-OK
 * code fails with an empty message.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.jsparams.SignParams;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.dornemex.xuntong.lightapp.runtime.sa.listener.ActivityResultListener;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.endorse.SignActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description ：电子签批或批注
 */
public class IAppRevisionOperation extends BaseJsOperation implements ActivityResultListener {
    /**
     * Set in handle and read while the signing screen is being launched.
     */
    private SignParams.RequestParams requestParams;
    final int maxWidth = 1080;
    final int maxHeight = 1080;
    private String signerName = "Consult";
    /**
     * A single instance serves each operation object and is filled in onActivityResult. An OK
     * result with no Intent leaves the values from any earlier result in place.
     */
    private SignParams.ResponseParams responseParams = new SignParams.ResponseParams();

    public IAppRevisionOperation(final Activity activity) {
        super(activity);
    }

    @Override
    public void handle(final BridgeRequest request, final JsResponse response) throws Exception {
        final JSONObject params = request.getParams();
        if (params == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }
        requestParams = this.fromJson(params.toString(), SignParams.RequestParams.class);
        if (requestParams == null) {
            response.setSuccess(false);
            response.setError(ResourceUtils.getString2(R.string.js_bridge_2));
            response.setErrorCode(1);
            response.sendResult();
            return;
        }
        // The response stays pending because the answer comes from onActivityResult.
        this.response.setPending(true);

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //打开签名
                Intent intent = new Intent();
                intent.setClass(mActivity, SignActivity.class);
                intent.putExtra("extra_max_width", requestParams.getMaxWidth());
                intent.putExtra("extra_max_height", requestParams.getMaxHeight());
                intent.putExtra("extra_pen_type", requestParams.getPenType());
                intent.putExtra("extra_pen_color", requestParams.getPenColor());
                intent.putExtra("extra_pen_width", requestParams.getPenWidth());
                intent.putExtra("extra_add_stamp", requestParams.isAddStamp());
                intent.putExtra("extra_stamp_string", requestParams.getStampString());
                intent.putExtra("extra_web_width", requestParams.getWebWidth());
                intent.putExtra("extra_web_height", requestParams.getWebHeight());
                intent.putExtra("extra_orientation", requestParams.getOrientation());
                intent.putExtra("extra_url", requestParams.getUrl());
                intent.putExtra("extra_user_name", requestParams.getUserName());
                intent.putExtra("extra_record_id", requestParams.getRecordId());
                intent.putExtra("extra_field_name", requestParams.getFieldName());
                mActivity.startActivityForResult(intent, RequestCodes.SIGN_REQUEST_CODE);
            }
        });
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RequestCodes.SIGN_REQUEST_CODE) {
            JSONObject object;
            // An OK result with null data still responds with whatever responseParams holds, and a
            // missing width or height extra reads as 0.
            if (resultCode == Activity.RESULT_OK) {
                if (null != data) {
                    String imageString = data.getStringExtra("extra_base64");
                    int width = data.getIntExtra("extra_width", 0);
                    int height = data.getIntExtra("extra_height", 0);
                    responseParams.setBitmap(imageString);
                    responseParams.setHeight(height);
                    responseParams.setWidth(width);
                }
                try {
                    // The null-serializing Gson keeps unset fields, so a missing image string is
                    // sent as a null value and not dropped.
                    object = new JSONObject(GsonHolder.getNullSerializingGson()
                            .toJson(responseParams));
                } catch (JSONException e) {
                    // A JSON parse failure reports json_format_error and returns before anything
                    // is sent with respond.
                    response.failSilently(ResourceUtils.getString2(R.string.json_format_error));
                    return false;
                }
                response.respond(object);
            } else {
                String errorMessage;
                // RESULT_CANCELED gives the user_cancel text, and any other code gives an empty
                // message.
                if (resultCode == Activity.RESULT_CANCELED) {
                    errorMessage = ResourceUtils.getString2(R.string.user_cancel);
                } else {
                    errorMessage = "";
                }
                response.failSilently(errorMessage);

            }

        }
        return false;
    }
}
