/*
 * Lets a JS page pick invoice cards in the WeChat client, hands the picked cards to the server and
 * answers with the invoice ids the server returns. handle marks the response pending, registers a
 * local broadcast receiver and fetches a card signature. When all five sign fields are present, it
 * starts the WeChat chooser. The choice arrives as a local broadcast with action
 * com.galvonex.bridge.invoice. The receiver parses it into card id and encrypt code pairs and
 * enqueues an InvoiceCardRequest, whose callback gives the final reply. Both early-return branches
 * in handle unregister the receiver, and the receiver unregisters itself on its first broadcast.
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
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.request.InvoiceCardRequest;
import com.galvonex.request.InvoiceCardSignRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceOperation extends BaseJsOperation {

    public InvoiceOperation(Activity context, Object... params) {
        super(context, params);
    }

    private BroadcastReceiver invoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removed before any check, so one registration handles one broadcast even when that
            // broadcast reports a failure.
            unregisterInvoiceReceiver();

            if (intent == null || !"com.galvonex.bridge.invoice".equals(intent.getAction())) {
                return;
            }
            // Without a success extra this is false, and the error extra is returned as the
            // failure message.
            boolean success = intent.getBooleanExtra("success", false);
            if (!success) {
                InvoiceOperation.this.response.failSilently(intent.getStringExtra("error"));
                return;
            }
            // The server request receives the source type carried by the broadcast, not the one
            // handle read from the params.
            String sourceType = intent.getStringExtra("sourceType");
            String invoiceCardResult = intent.getStringExtra("invoiceCardResult");

            List<WXInvoiceResult> selectedInvoices;
            try {
                // Malformed JSON throws and fails the request; a null parse result is answered
                // with an empty object, and the server is not contacted.
                selectedInvoices = new Gson().fromJson(invoiceCardResult,
                        new TypeToken<List<WXInvoiceResult>>() {
                        }.getType());
                Logger.i("InvoiceOperation", "微信客户端返回：" + invoiceCardResult);
            } catch (Exception e) {
                Logger.e("InvoiceOperation", e.getMessage());
                InvoiceOperation.this.response.failSilently(e.getMessage());
                return;
            }
            if (selectedInvoices == null) {
                InvoiceOperation.this.response.respond(new JSONObject());
                return;
            }
            // Copies only card_id and encrypt_code into request cards; an empty selection still
            // sends a request with an empty list.
            List<InvoiceCardRequest.InvoiceCard> invoiceCardList = new ArrayList<>();
            for (WXInvoiceResult s : selectedInvoices) {
                InvoiceCardRequest.InvoiceCard invoiceCard = new InvoiceCardRequest.InvoiceCard();
                invoiceCard.setCardId(s.getCardId());
                invoiceCard.setEncryptCode(s.getEncryptCode());
                invoiceCardList.add(invoiceCard);
            }
            // Enqueued rather than awaited, so onReceive returns at once and the reply comes from
            // this callback.
            NetworkManager.getInstance().enqueue(new InvoiceCardRequest(sourceType, invoiceCardList, new Response.ResponseCallback() {
                @Override
                protected void onSuccess(Object result) {
                    // The success result is cast to JSONArray and answered as {"invoiceIds":
                    // array}.
                    respondInvoiceIds((JSONArray) result);
                }

                @Override
                protected void onFail(NetworkException e) {
                    InvoiceOperation.this.response.failSilently(e.getErrorMessage());
                }

                protected void respondInvoiceIds(JSONArray array) {
                    try {
                        JSONObject result = new JSONObject();
                        result.put("invoiceIds", array);
                        InvoiceOperation.this.response.respond(result);
                    } catch (JSONException e) {
                        Logger.e("InvoiceOperation", e.getMessage());
                        InvoiceOperation.this.response.failSilently(e.getMessage());
                    }
                }
            }));
        }
    };

    /**
     * Gson model of one picked card. The SerializedName keys match the client's snake_case JSON,
     * and appId is kept but not forwarded.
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
     * Uses mActivity's LocalBroadcastManager, so only in-process broadcasts sent through it reach
     * the receiver.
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
        // Set to pending first because the answer comes later, from the receiver or the network
        // callback.
        response.setPending(true);
        JSONObject jsonObject = request.getParams();
        // Falls back to INVOICE_WECHAT when params are null or lack sourceType.
        String sourceType = ((jsonObject != null && jsonObject.has("sourceType")) ? jsonObject.getString("sourceType") : "INVOICE_WECHAT");
        // Registered before the sign request and the launch; each early return below unregisters
        // it.
        registerInvoiceReceiver();
        // Waits for the sign Response; a failure returns the server's message.
        Response res = NetworkManager.getInstance().performRequest(new InvoiceCardSignRequest(sourceType, null));
        if (!res.isSuccess()) {
            response.failSilently(res.getError().getErrorMessage());
            unregisterInvoiceReceiver();
            return;
        }
        InvoiceCardSignRequest.Result result = (InvoiceCardSignRequest.Result) res.getResult();
        // Any null among the five chooser arguments fails the request with a localized message and
        // logs the result.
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
        // handle returns with the response still pending; on success nothing here answers it.
        wxInvoice.chooseInvoice(
                result.getAppId(),
                result.getCardSign(),
                result.getTimestamp(),
                result.getCardType(),
                result.getNonceStr()
        );
    }
}
