/*
 * Holds one server ad block: an id, a module name and its ads. getAdList turns a JSON array into
 * these blocks, and the two lookups pick blocks by module. Module names are compared without
 * regard to case, so "Message" matches MODULE_MESSAGE.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonAdList implements IProguardKeeper, Serializable {

    private static final long serialVersionUID = 1L;
    public static final String MODULE_MESSAGE = "message";
    public static final String MODULE_CONTACT = "contact";
    public static final String MODULE_POP = "pop";

    public String id;
    public String module;
    public List<CommonAd> ads = new ArrayList<>();

    public CommonAdList() {
    }

    /**
     * A null json leaves id and module null and ads as an empty list. Otherwise ads becomes
     * whatever CommonAd.getAds returns for this module.
     */
    public CommonAdList(JSONObject json) {
        if (json != null) {
            this.id = json.optString("id");
            this.module = json.optString("module");
            this.ads = CommonAd.getAds(this.module, json.optJSONArray("ads"));
        }
    }

    /**
     * Returns null for a null or empty array, not an empty list. Entries that are not objects are
     * skipped, so for [1, {...}] the result holds one block.
     */
    public static List<CommonAdList> getAdList(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() > 0) {
            List<CommonAdList> adList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject json = jsonArray.optJSONObject(i);
                if (json != null) {
                    adList.add(new CommonAdList(json));
                }
            }
            return adList;
        }
        return null;
    }

    /**
     * Gathers non-null ads from every block whose module matches, in list order. It returns null
     * for an empty module or list, but an empty list when nothing matches.
     */
    public static List<CommonAd> getAllCommonAdsByModule(List<CommonAdList> commonAdsModuleList, String module) {
        if (TextUtils.isEmpty(module)) {
            return null;
        }

        if (commonAdsModuleList == null || commonAdsModuleList.isEmpty()) {
            return null;
        }

        List<CommonAd> adList = new ArrayList<>();
        for (CommonAdList common : commonAdsModuleList) {
            if (module.equalsIgnoreCase(common.module)) {
                if (common.ads != null && !common.ads.isEmpty()) {
                    for (int i = 0; i < common.ads.size(); i++) {
                        CommonAd commonAd = common.ads.get(i);
                        if (commonAd != null) {
                            adList.add(commonAd);
                        }
                    }
                }
            }
        }
        return adList;
    }


    /**
     * Returns the ads list of the first matching block itself, not a copy, so changes to the
     * result change that block. Later blocks with the same module are ignored, and null means no
     * match.
     */
    public static List<CommonAd> getCommonAdsByModule(List<CommonAdList> commonAdsModuleList, String module) {
        if (TextUtils.isEmpty(module)) {
            return null;
        }

        if (commonAdsModuleList == null || commonAdsModuleList.isEmpty()) {
            return null;
        }

        for (CommonAdList common : commonAdsModuleList) {
            if (module.equalsIgnoreCase(common.module)) {
                return common.ads;
            }
        }

        return null;
    }
}
