/*
 * Declares a two-column table pairing a personId with a relatedPersonId; it has no index, so the
 * schema allows repeated pairs.
 */
package com.dornemex.eas.eclite.cache;

import com.dornemex.eas.eclite.commons.store.Store;

/**
 * 相关人员：某人与其相关人员的对应（登记在 StoreManager 中，目前没有代码读写它）
 */
public class RelatedPersonCacheItem extends Store {
    public static final RelatedPersonCacheItem DUMY = new RelatedPersonCacheItem();

    @Override
    public String getCreateSQL() {
        return "CREATE TABLE " + getStoreName() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "personId TEXT, relatedPersonId TEXT)";
    }
}
