/*
 * Lets a JS page pick invoice cards in the WeChat client and answers with each card's id and
 * encrypt code. handle marks the response pending, registers a local broadcast receiver and
 * fetches a card signature from the server. When all five sign fields are present, it starts the
 * WeChat chooser. The choice comes back later as a local broadcast with action
 * com.galvonex.bridge.invoice, which the receiver turns into the JS reply. The receiver is
 * registered before the server call and the launch, so it is already listening while the chooser
 * is up; both early-return branches in handle unregister it.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.WXInvoice;
import com.dornemex.xuntong.lightapp.runtime.sa.message.BridgeRequest;
import com.dornemex.xuntong.lightapp.runtime.sa.message.JsResponse;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.request.InvoiceCardSignRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWxInvoiceCardsOperation extends BaseJsOperation {

    public GetWxInvoiceCardsOperation(Activity context, Object... params) {
        super(context, params);
    }

    private BroadcastReceiver invoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before any check, so each registration serves one broadcast, whatever
            // its outcome.
            unregisterInvoiceReceiver();

            if (intent == null || !"com.galvonex.bridge.invoice".equals(intent.getAction())) {
                return;
            }
            boolean success = intent.getBooleanExtra("success", false);
            // A missing success extra reads as false and is reported as a failure carrying the
            // error extra.
            if (!success) {
                GetWxInvoiceCardsOperation.this.response.failSilently(intent.getStringExtra("error"));
                return;
            }
            String sourceType = intent.getStringExtra("sourceType");
            String invoiceCardResult = intent.getStringExtra("invoiceCardResult");

            List<WXInvoiceResult> selectedInvoices;
            try {
                // Parses a JSON array whose snake_case keys map onto WXInvoiceResult. Malformed
                // text throws and fails the request, while a null parse result is answered with an
                // empty object below.
                selectedInvoices = new Gson().fromJson(invoiceCardResult,
                        new TypeToken<List<WXInvoiceResult>>() {
                        }.getType());
                Logger.i("InvoiceOperation", "微信客户端返回：" + invoiceCardResult);
            } catch (Exception e) {
                Logger.e("InvoiceOperation", e.getMessage());
                GetWxInvoiceCardsOperation.this.response.failSilently(e.getMessage());
                return;
            }
            if (selectedInvoices == null) {
                GetWxInvoiceCardsOperation.this.response.respond(new JSONObject());
                return;
            }
            try {
            	JSONObject result = new JSONObject();
            	JSONArray invoiceCards = new JSONArray();
            	// Example: [{"card_id":"a","encrypt_code":"b","app_id":"x"}] becomes
            	// {"wxInvoiceCards":[{"cardId":"a","encryptCode":"b"}]}. app_id is dropped, and an
            	// empty list yields an empty array.
            	for(WXInvoiceResult invoiceResult : selectedInvoices) {
            		JSONObject invoiceCard = new JSONObject();
            		invoiceCard.put("cardId", invoiceResult.getCardId());
            		invoiceCard.put("encryptCode", invoiceResult.getEncryptCode());
            		invoiceCards.put(invoiceCard);
            	}
            	result.put("wxInvoiceCards", invoiceCards);
                GetWxInvoiceCardsOperation.this.response.respond(result);
            } catch (JSONException e) {
                e.printStackTrace();
                GetWxInvoiceCardsOperation.this.response.failSilently(e.getMessage());
            }
        }
    };

    /**
     * One entry of the client's selection as parsed by Gson; only cardId and encryptCode reach the
     * reply, and appId appears only in toString.
     */
    public static class WXInvoiceResult implements IProguardKeeper {
        @SerializedName("card_id")
        private String cardId;

        @SerializedName("encrypt_code")
        private String encryptCode;

        @SerializedName("app_id")
        private String appId;

        public String getAppId() {
            return appId;
        }

        public String getCardId() {
            return cardId;
        }

        public String getEncryptCode() {
            return encryptCode;
        }

        @Override
        public String toString() {
            return "WXInvoiceResult{" +
                    "cardId='" + cardId + '\'' +
                    ", encryptCode='" + encryptCode + '\'' +
                    ", appId='" + appId + '\'' +
                    '}';
        }
    }


    /**
     * Registers with the LocalBroadcastManager of mActivity, so only broadcasts sent through that
     * in-process manager arrive.
     */
    private void registerInvoiceReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.galvonex.bridge.invoice");
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(invoiceReceiver, intentFilter);
    }

    private void unregisterInvoiceReceiver() {
        LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(invoiceReceiver);
    }

    @Override
    public void handle(BridgeRequest request, final JsResponse response) throws Exception {
        // Marked pending first, since the success answer is given later from the receiver rather
        // than before handle returns.
        response.setPending(true);
        JSONObject jsonObject = request.getParams();
        // Uses INVOICE_WECHAT when params are null or have no sourceType key.
        String sourceType = ((jsonObject != null && jsonObject.has("sourceType")) ? jsonObject.getString("sourceType") : "INVOICE_WECHAT");
        registerInvoiceReceiver();
        // Runs the sign request and waits for its Response before going on; on failure the
        // server's message is returned and the receiver removed.
        Response res = NetworkManager.getInstance().performRequest(new InvoiceCardSignRequest(sourceType, null));
        if (!res.isSuccess()) {
            response.failSilently(res.getError().getErrorMessage());
            unregisterInvoiceReceiver();
            return;
        }
        InvoiceCardSignRequest.Result result = (InvoiceCardSignRequest.Result) res.getResult();
        // True when any of the five values the chooser needs is null; in that case a localized
        // error is returned, the result is logged and the receiver is removed.
        boolean flag = result.getAppId() == null ||
                result.getCardSign() == null ||
                result.getCardType() == null ||
                result.getTimestamp() == null ||
                result.getNonceStr() == null;
        if (flag) {
            response.failSilently(ResourceUtils.getString2(R.string.js_bridge_2));
            Logger.e("InvoiceOperation", result.toString());
            unregisterInvoiceReceiver();
            return;
        }
        //拉起微信客户端
        WXInvoice wxInvoice = new WXInvoice(mActivity);
        // handle returns here with the response still pending, and the receiver stays registered
        // until the client's broadcast arrives.
        wxInvoice.chooseInvoice(
                result.getAppId(),
                result.getCardSign(),
                result.getTimestamp(),
                result.getCardType(),
                result.getNonceStr()
        );
    }
}
