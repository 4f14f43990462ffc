/*
 * Fetches invoice details for a batch of cards. The constructor takes a source type and a list of
 * InvoiceCard, and getPureJSON sends them as
 * {"sourceType":...,"params":[{"cardId":...,"encryptCode":...}]}. parse returns the reply as a
 * JSONArray, or null when the reply is empty.
 */
package com.galvonex.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCardRequest extends PureJSONRequest<JSONArray> {

    private String sourceType;
    private List<InvoiceCard> invoiceCards;

    public InvoiceCardRequest(String sourceType ,List<InvoiceCard> invoiceCards, Response.ResponseCallback<JSONArray> callback) {
        super(UrlUtils.buildHostUrl("/api/workflow/invoiceapi/invoice/getInvoices"), callback);
        this.sourceType = sourceType;
        this.invoiceCards = invoiceCards;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("sourceType",sourceType);
        JSONArray array = new JSONArray();
        JSONObject json1 = null;
        // The list must not be null, because the loop dereferences it; an empty list sends an
        // empty params array. Each card becomes one entry, in list order.
        for (InvoiceCard card : invoiceCards) {
            json1 = new JSONObject();
            json1.put("cardId",card.getCardId());
            json1.put("encryptCode",card.getEncryptCode());
            array.put(json1);
        }
        object.put("params",array);

        return object.toString();
    }

    @Override
    protected JSONArray parse(String json) throws ParseException {
        // Null or empty text returns null before any parsing, so only non-empty replies can raise
        // ParseException.
        if(TextUtils.isEmpty(json)){
            return null;
        }else {
            try {
                return new JSONArray(json);
            }catch (Exception e){
                // Text that is not a JSON array, such as an object, fails to parse and is wrapped
                // here.
                throw new ParseException(e);
            }
        }
    }



    /**
     * Holds one card's values, filled through the setters. If a card is left unset, its null
     * values are removed by put, giving an empty object in params.
     */
    public static class InvoiceCard implements IProguardKeeper{
        private String cardId;
        private String encryptCode;

        public String getCardId() {
            return cardId;
        }

        public String getEncryptCode() {
            return encryptCode;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public void setEncryptCode(String encryptCode) {
            this.encryptCode = encryptCode;
        }
    }
}
