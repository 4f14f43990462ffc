/*
 * For key "A", returns Cache.loadContactPersons for "contact_select"; otherwise it returns recent
 * contacts with false passed. A null key throws NullPointerException.
 */
package com.galvonex.contact.personselected.source;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.List;

public class CachedPersonSource implements PersonSource {
    @Override
    public List<PersonDetail> loadPersons(String key) {
        return key.equals("A") ? Cache.loadContactPersons("contact_select") : RecentContactCacheItem
                .getRecentContactPersons(false);
    }
}
