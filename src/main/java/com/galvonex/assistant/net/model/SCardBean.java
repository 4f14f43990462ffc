/*
 * Holds a card's type string and its raw JSON data, and turns them on demand into a typed card
 * object. `getContent` chooses a bean class by type and parses with the shared default Gson from
 * `GsonHolder`. It then keeps the result in the `card` field, so the parsing runs until it first
 * yields a non-null card.
 */
package com.galvonex.assistant.net.model;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.request.IProguardKeeper;

import java.util.ArrayList;
import java.util.List;

public class SCardBean implements IProguardKeeper {

    private String type;
    private JsonElement data;

    /**
     * Cache for `getContent`. It is null until a branch produces a non-null card.
     */
    private SCardTypeDataBase card;

    /**
     * Once `card` is set, later calls to `setType` or `setData` do not change what this returns.
     * If the type matches no branch, `card` stays null and every call returns null after checking
     * the branches again.
     */
    public SCardTypeDataBase getContent() {
        if (card == null) {
            if (TextUtils.equals(type, "button")) {
                card = GsonHolder.getDefaultGson().fromJson(data, SCardTypeBtnBean.class);
            } else if (TextUtils.equals(type, "info")) {
                // The "info" branch treats `data` as a JSON array and parses each element on its
                // own into `SFeatureInfo`. A null or empty array still produces a card whose list
                // is empty, not a null card.
                JsonArray jsonArray = (JsonArray) data;
                SCardTypeInfoListBean infoListBean = new SCardTypeInfoListBean();
                List<SCardTypeInfoListBean.SFeatureInfo> list = new ArrayList<>();
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonElement jsonElement = jsonArray.get(i);
                        list.add(GsonHolder.getDefaultGson().fromJson(jsonElement, SCardTypeInfoListBean.SFeatureInfo.class));
                    }
                }
                infoListBean.setData(list);
                card = infoListBean;
            } else if (TextUtils.equals(type, "list")) {
                // Mirrors the "info" branch, but parses each element into `CardClickTextBean` for
                // a text list card. An empty or null array gives a text list card with an empty
                // list.
                JsonArray jsonArray = (JsonArray) data;
                SCardTypeTextListBean textListBean = new SCardTypeTextListBean();
                List<CardClickTextBean> list = new ArrayList<>();
                if (jsonArray != null && jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JsonElement jsonElement = jsonArray.get(i);
                        list.add(GsonHolder.getDefaultGson().fromJson(jsonElement, CardClickTextBean.class));
                    }
                }
                textListBean.setData(list);
                card = textListBean;
            } else if (TextUtils.equals(type, "billInfo")) {
                // This branch and the two after it map the whole `data` element onto one bean
                // class instead of walking an array.
                card = GsonHolder.getDefaultGson().fromJson(data, SCardTypeFlowBean.class);
            } else if (TextUtils.equals(type, "report1")) {
                card = GsonHolder.getDefaultGson().fromJson(data, SCardTypeReportBean.class);
            } else if (TextUtils.equals(type, "faq1")) {
                card = GsonHolder.getDefaultGson().fromJson(data, SCardTypeSmartFaqBean.class);
            }
        }
        return card;
    }

    public JsonElement getData() {
        return data;
    }

    public String getType() {
        return type;
    }

    public void setData(JsonObject data) {
        this.data = data;
    }

    public void setType(String type) {
        this.type = type;
    }
}
