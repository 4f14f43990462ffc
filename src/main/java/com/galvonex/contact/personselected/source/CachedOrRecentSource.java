/*
 * For key "A", returns contact persons that Cache queries under "contact_select"; otherwise it
 * returns recent contacts with false passed. Unlike the TextUtils variants, a null key throws
 * NullPointerException.
 */
package com.galvonex.contact.personselected.source;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.List;

/**
 * 通讯录缓存库或常用联系人
 */
public class CachedOrRecentSource implements PersonSource {
    @Override
    public List<PersonDetail> loadPersons(String key) {
        return key.equals("A") ? Cache.queryContactPersons("contact_select", false) : RecentContactCacheItem
                .getRecentContactPersons(false);
    }
}
