/*
 * For key "A", returns contact persons that Cache queries under "contact_select". Any other key
 * gives the recent contacts, with a constant true passed to the recent-contacts call.
 */
package com.galvonex.contact.personselected.source;

import android.text.TextUtils;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.cache.RecentContactCacheItem;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;

import java.util.List;

public class CachedOrRecentAllSource implements PersonSource {
    private boolean includeAll;

    public CachedOrRecentAllSource(boolean includeAll) {
        this.includeAll = includeAll;
    }

    @Override
    public List<PersonDetail> loadPersons(String key) {
        // TextUtils.equals treats a null key as unequal to "A", so a null key leads to the recent
        // list.
        return TextUtils.equals("A", key) ? Cache.queryContactPersons("contact_select", false) : RecentContactCacheItem
                .getRecentContactPersons(true);
    }
}
