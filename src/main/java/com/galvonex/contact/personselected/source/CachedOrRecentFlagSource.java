/*
 * For key "A", returns contact persons that Cache queries under "contact_select". Any other key,
 * including null, gives the recent contacts, passing includeAll; the factory sets includeAll to
 * true only when args is exactly "true".
 */
package com.galvonex.contact.personselected.source;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.List;

public class CachedOrRecentFlagSource implements PersonSource {

    private boolean includeAll;

    public CachedOrRecentFlagSource(boolean includeAll) {
        this.includeAll = includeAll;

    }

    @Override
    public List<PersonDetail> loadPersons(String key) {
        return TextUtils.equals("A", key) ? Cache.queryContactPersons("contact_select", false) : RecentContactCacheItem
                .getRecentContactPersons(includeAll);
    }
}
