/*
 * Collects the public accounts from the reply's data field, read either as the array itself or as
 * the list array inside a data object. Each entry is parsed on its own, so one bad entry does not
 * stop the rest.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.publicaccount.PublicAccount;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The public accounts listed for me; entries that do not parse are skipped.
 */
public class PublicAccountListResponse extends NetResponse {

    public List<PublicAccount> publicAccounts = new ArrayList<>();

    @Override
    protected void decodeBody(JSONObject json) throws Exception {
        JSONArray array = json.optJSONArray("data");
        if (array == null && json.optJSONObject("data") != null) {
            array = json.optJSONObject("data").optJSONArray("list");
        }
        // No array in either shape leaves publicAccounts empty.
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            // Entries that are not JSON objects, such as a bare string, are skipped.
            if (item == null) {
                continue;
            }
            try {
                // A failed parse is logged and dropped: three entries with the second failing
                // leave two accounts.
                publicAccounts.add(PublicAccount.parse(item));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
