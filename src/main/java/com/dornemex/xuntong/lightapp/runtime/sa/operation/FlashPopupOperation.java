/*
 * Shows or hides a loading popup for a light-app page, depending on the boolean "show" in the
 * request params. To show it, the title and the two cancel flags are read from params, the dialog
 * is built on the UI thread, and the request is answered only when that dialog is dismissed. To
 * hide it, the current loading dialog is dismissed on the UI thread.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.DialogInterface;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class FlashPopupOperation extends BaseJsOperation {
    public FlashPopupOperation(Activity activity, Object... args) {
        super(activity, args);
    }

    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        // The response is marked pending before either branch, so the reply is expected later from
        // the dismiss listener rather than when handle returns.
        response.setPending(true);
        //是否显示
        Boolean isShow = false;
        if (request.getParams() != null) {
            // optBoolean gives false when "show" is absent or is not a boolean, so a request
            // without it takes the hide branch.
            isShow = request.getParams().optBoolean("show");
        }
        if (isShow) {
            String title;
            boolean isCancelable = true;
            boolean isCanceledOnTouchOutside = true;

            // The default title applies when params is null or has no "title".
            if (request.getParams() != null) {
                title = request.getParams().optString("title", ResourceUtils.getString(R.string.loading_wait));
            } else {
                title = ResourceUtils.getString(R.string.loading_wait);
            }

            if (request.getParams() != null) {
                // The true defaults above last only while params is null; when params is present
                // but the key is missing, optBoolean returns false.
                isCancelable = request.getParams().optBoolean("isCancelable");
            }

            if (request.getParams() != null) {
                isCanceledOnTouchOutside = request.getParams().optBoolean("isCanceledOnTouchOutside");
            }

            // These final copies let the anonymous Runnable below capture the values read above.
            final boolean finalIsCancelable = isCancelable;
            final boolean finalIsCanceledOnTouchOutside = isCanceledOnTouchOutside;
            final String finalTitle = title;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The listener fires whenever this dialog is dismissed, and only then is the
                    // pending request answered.
                    LoadingDialogHelper.getInstance().showLoading(mActivity, finalTitle, finalIsCancelable, finalIsCanceledOnTouchOutside, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            JSONObject result = new JSONObject();
                            try {
                                // The flag is sent as the string "true", not as a JSON boolean.
                                result.put("onFlashPopDismiss", String.valueOf(true));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            response.respond(result);
                        }
                    });

                }
            });

        } else {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialogHelper.getInstance().dismissLoading();
                }
            });

        }
    }
}
