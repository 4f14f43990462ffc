package com.dornemex.eas.eclite.model;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One advertisement of a module (splash "index", "message", "contact", "pop"): its picture, the
 * page it opens, where it shows, whether it may be closed and the time it is active.
 */
public class CommonAd implements IProguardKeeper, Serializable {

    private static final long serialVersionUID = 1L;

    public String key;
    public String module;
    public String location;
    public String title;
    public String pictureUrl;
    public String detailUrl;
    public boolean canClose;
    /** 1: closing hides this ad for good. */
    public int closeType;
    public boolean bFullScreen;
    public long startTime;
    public long endTime;

    public CommonAd() {
    }

    public CommonAd(String module, JSONObject json) {
        this.module = module;
        this.key = json.optString("key");
        this.location = json.optString("location");
        this.title = json.optString("title");
        this.pictureUrl = json.optString("pictureUrl");
        this.detailUrl = json.optString("detailUrl");
        this.canClose = json.optBoolean("canClose");
        this.closeType = json.optInt("closeType");
        this.bFullScreen = json.optBoolean("bFullScreen");
        this.startTime = json.optLong("startTime");
        this.endTime = json.optLong("endTime", Long.MAX_VALUE);
    }

    public static List<CommonAd> getAds(String module, JSONArray jsonArray) {
        List<CommonAd> ads = new ArrayList<>();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    ads.add(new CommonAd(module, json));
                }
            }
        }
        return ads;
    }
}
