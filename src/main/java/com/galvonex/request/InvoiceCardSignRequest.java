/*
 * Fetches the signing data for invoice cards. The constructor stores the source type, and
 * getParams sends it as the only parameter. parse maps the JSON reply onto Result with Gson, whose
 * getters expose the ticket, app id, signature, card type, nonce string and timestamp.
 */
package com.galvonex.request;

import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class InvoiceCardSignRequest extends Request<InvoiceCardSignRequest.Result>{

    private String sourceType;

    public InvoiceCardSignRequest(String sourceType,Response.ResponseCallback<Result> callback) {
        super(0, UrlUtils.buildHostUrl("/api/workflow/invoiceapi/invoice/getCardSign"), callback);
        this.sourceType = sourceType;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String,String> params = new HashMap<>();
        // A null sourceType is still put into the map, as a null value.
        params.put("sourceType",sourceType);
        return params;
    }

    @Override
    protected Result parse(String json) throws ParseException {
        try {
            // Gson writes the private fields directly by matching key names, which is why Result
            // needs no setters. A missing key leaves its field null, and an empty reply gives
            // null.
            return new Gson().fromJson(json,Result.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }

    /**
     * Every value, timestamp included, is a String, and only getters are exposed, so callers
     * cannot change a parsed result through this class.
     */
    public static class Result implements IProguardKeeper{
        private String apiTicket;
        private String appId;
        private String cardSign;
        private String cardType;
        private String nonceStr;
        private String timestamp;

        public String getApiTicket() {
            return apiTicket;
        }

        public String getAppId() {
            return appId;
        }

        public String getCardSign() {
            return cardSign;
        }

        public String getCardType() {
            return cardType;
        }

        public String getNonceStr() {
            return nonceStr;
        }

        public String getTimestamp() {
            return timestamp;
        }
    }
}
