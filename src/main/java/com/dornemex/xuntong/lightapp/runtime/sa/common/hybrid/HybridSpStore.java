/*
 * Keeps per-item HybridSpItem records as one JSON map stored in a single TeamPrefs string. Every
 * call parses the whole string, and saveItem writes the whole map back. Missing or unparsable JSON
 * is treated as an empty map.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid;

import com.google.gson.JsonSyntaxException;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSP;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridSpItem;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;

import java.util.HashMap;

public class HybridSpStore {

    /**
     * The existing map is parsed first, so other ids' entries survive; an earlier record under the
     * same id is replaced.
     */
    public static void saveItem(String dataItemId, HybridSpItem item) {
        String spContent = TeamPrefs.getHybridAppSp();
        HybridSP tmpSpContent = null;
        try {
            tmpSpContent = GsonHolder.getNullSerializingGson().fromJson(spContent, HybridSP.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (tmpSpContent == null) tmpSpContent = new HybridSP();
        if (tmpSpContent.mAppInfoMap == null) tmpSpContent.mAppInfoMap = new HashMap<>();
        tmpSpContent.mAppInfoMap.put(dataItemId, item);
        TeamPrefs.setHybridAppSp(GsonHolder.getNullSerializingGson().toJson(tmpSpContent));
    }

    /**
     * Never returns null: a missing or null entry yields a new HybridSpItem. The placeholder put
     * into the map is not saved, because nothing is written back to TeamPrefs.
     */
    public static HybridSpItem getItem(String dataItemId) {
        String spContent = TeamPrefs.getHybridAppSp();
        HybridSP sp = null;
        try {
            sp = GsonHolder.getNullSerializingGson().fromJson(spContent, HybridSP.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (sp == null) sp = new HybridSP();
        if (sp.mAppInfoMap == null) {
            sp.mAppInfoMap = new HashMap<>();
        }
        if (!sp.mAppInfoMap.containsKey(dataItemId)) {
            sp.mAppInfoMap.put(dataItemId, new HybridSpItem());
        }
        HybridSpItem spItem = sp.mAppInfoMap.get(dataItemId);
        if (spItem == null) {
            spItem = new HybridSpItem();
        }
        return spItem;
    }

}
