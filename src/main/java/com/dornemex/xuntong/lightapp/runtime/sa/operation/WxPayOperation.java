/*
 * Starts a payment through SharedToWx with the request's parameters and reports the outcome when a
 * broadcast with action "com.galvonex.share.invitejoingroup" arrives. The constructor registers
 * the receiver and records the newest instance in a static weak reference. It unregisters the
 * previous instance's receiver, so at most one instance tracked there keeps listening. The
 * receiver maps the broadcast's error code, fills the response and sends it, then unregisters
 * itself.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.lang.ref.WeakReference;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.SharedToWx;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;

import org.json.JSONObject;

/**
 * 微信支付
 */
public class WxPayOperation extends BaseJsOperation {
    private String partnerId;
    private String prepayId;
    private long timestamp;
    private String nonceStr;
    private String pkg;
    private String signType;
    private String paySign;
    /**
     * Static so a new operation can reach the previous one. Weak so holding it doesn't keep an old
     * operation alive.
     */
    private static WeakReference<WxPayOperation> sPending;




    /**
     * Registers for the pay result broadcast as soon as the operation is built, so a result
     * arriving after handle() returns still reaches this instance. The receiver stays registered
     * until a result arrives or another pay operation is built.
     */
    public WxPayOperation(Activity activity, Object... args) {
        super(activity, args);
        WxPayOperation previous = sPending == null ? null : sPending.get();
        if (previous != null) {
            // The previous operation's response then gets no broadcast result.
            previous.unregisterShareReceiver();
        }
        sPending = new WeakReference<>(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvonex.share.invitejoingroup");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later the receiver must be registered with an export flag; not
            // exported keeps other apps' broadcasts out. shareReceiver is already set here because
            // field initializers run before the rest of the constructor body.
            activity.registerReceiver(shareReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            activity.registerReceiver(shareReceiver,intentFilter);
        }
    }

    private void unregisterShareReceiver() {
        // Clears the static only if it still points here, so a newer operation's entry isn't lost.
        if (sPending != null && sPending.get() == this) {
            sPending = null;
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is ignored, so a second call does no harm.
            mActivity.unregisterReceiver(shareReceiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered
        }
    }
    @Override
    public void handle(BridgeRequest request, JsResponse response) throws Exception {
        JSONObject data = request.getParams();
        if(data == null){
            response.setSuccess(false);
            response.setError(ResourceUtils.getString(R.string.js_bridge_2));
            // Missing parameters fail with error code -1.
            response.setErrorCode(-1);
            response.failSilently(ResourceUtils.getString(R.string.js_bridge_2));
            return;
        }
        // opt getters return "" or 0 for missing keys, so requestPay still runs with empty values.
        // The "package" key goes into pkg.
        partnerId = data.optString("partnerId");
        prepayId = data.optString("prepayId");
        timestamp = data.optLong("timestamp");
        nonceStr = data.optString("nonceStr");
        pkg = data.optString("package");
        signType = data.optString("signType");
        paySign = data.optString("paySign");

        // The fields are written on the calling thread and read inside the posted runnable on the
        // UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SharedToWx(mActivity).requestPay(partnerId,prepayId,timestamp,nonceStr,pkg,signType,paySign);
            }
        });


    }
    /**
     * 接收微信支付结果广播
     */
    private BroadcastReceiver shareReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.galvonex.share.invitejoingroup".equals(intent.getAction())) {
                if(intent==null){
                    return ;
                }
                // A missing extra gives -1. For example, 0 means success with code 0, -2 becomes
                // 40102, and -1 or any other value becomes 40101.
                int errorCode = intent.getIntExtra("extra_errCode", -1);
                boolean isSuccess = false;
                switch (errorCode) {
                    case 0:
                        errorCode=0;
                        isSuccess=true;
                        break;
                    case -2:
                        errorCode=40102;
                        break;
                    default:
                        errorCode=40101;
                        break;
                }
                if(isSuccess){
                    response.setSuccess(true);
                    // Only success sets an error text; failures carry only the mapped code.
                    response.setError(mActivity.getResources().getString(R.string.errcode_success_pay));
                    response.setErrorCode(0);
                }else{
                    response.setSuccess(false);
                    response.setErrorCode(errorCode);
                }
                // The first matching broadcast sends the result and unregisters the receiver.
                response.sendResult();
                unregisterShareReceiver();
            }
        }
    };
}
