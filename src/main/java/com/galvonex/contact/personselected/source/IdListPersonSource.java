/*
 * Looks people up by ids given as a JSON array string. It parses the array into idList and passes
 * the ids to PersonCacheHelper.getByOids. An empty string, an empty array or invalid JSON gives
 * null.
 */
package com.galvonex.contact.personselected.source;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.contract.PersonSource;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 通过id列表获取人员
 */
public class IdListPersonSource implements PersonSource {
    /**
     * Rebuilt by loadPersons whenever the array has at least one element.
     */
    List<String> idList;

    private String idsJson;

    public IdListPersonSource(String ids) {
        idsJson = ids;
    }

    @Override
    public List<PersonDetail> loadPersons(String key) {
        if (StringUtils2.isEmpty(idsJson)) {
            return null;
        }
        try {

            JSONArray jsonArray = new JSONArray(idsJson);
            if (jsonArray.length() > 0) {
                idList = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString gives the string form of each element, so the number 12 becomes
                    // "12".
                    idList.add(jsonArray.optString(i));
                }
            }
            if (idList != null && idList.size() > 0) {
                List<PersonDetail> personDetails = PersonCacheHelper.getInstance().getByOids(idList);
                return personDetails;
            }
        } catch (Exception e) {
            // Any parse or lookup error is logged, and the method falls through to return null.
            Logger.d(e.toString());
        }
        return null;
    }
}
