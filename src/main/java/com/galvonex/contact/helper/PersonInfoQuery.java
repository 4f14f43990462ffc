package com.galvonex.contact.helper;

import android.content.Context;

import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.PersonListResponse;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONArray;

import java.util.List;

/**
 * Looks up the people behind phone numbers or ids of the phone's address book. openId names the
 * source of the lookup (for example "TEL"); the people found go to the callback, which hears
 * nothing when the lookup fails.
 */
public class PersonInfoQuery {

    public interface ResultCallback {
        void onPersonInfos(List<PersonInfo> persons);
    }

    private final String openId;
    private final ResultCallback callback;

    /**
     * oId names the authorisation the lookup runs under; the signed request carries the open
     * token instead, so it is not sent.
     */
    public PersonInfoQuery(Context context, String openId, String oId, ResultCallback callback) {
        this.openId = openId;
        this.callback = callback;
    }

    /**
     * Each non-empty key (a phone number or a person id) is looked up once.
     */
    public void query(String... keys) {
        JSONArray ids = new JSONArray();
        for (String key : keys) {
            if (key != null && !key.isEmpty() && !ids.toString().contains("\"" + key + "\"")) {
                ids.put(key);
            }
        }
        if (ids.length() == 0) {
            return;
        }
        PersonInfoRequest request = new PersonInfoRequest();
        request.setOpenId(openId);
        request.setToken(EmpAccountManager.getInstance().getOpenToken());
        request.ids = ids.toString();
        final PersonListResponse response = new PersonListResponse();
        NetClient.send(request, response, new NetCallback<NetResponse>() {
            @Override
            public void onResult(NetResponse result) {
                if (result != null && result.isOk() && callback != null) {
                    callback.onPersonInfos(response.personInfos);
                }
            }
        });
    }
}
