package com.galvonex.utils;

import android.app.Activity;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.personselected.compensate.OidToPersonsRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

import java.util.List;

/**
 * Looks up the person that an open id stands for and reports the person's id.
 */
public class OpenIdResolver {

    public interface OpenIdCallback {
        void onPersonSelected(String personId);

        /**
         * @param result true when the server answered and no person has the open id, false when
         *               the lookup itself failed
         */
        void onLookupFailed(boolean result);
    }

    private final OpenIdCallback callback;

    public OpenIdResolver(Activity activity, OpenIdCallback callback) {
        this.callback = callback;
    }

    public void start(String openId) {
        OidToPersonsRequest request = new OidToPersonsRequest(new Response.ResponseCallback<List<PersonDetail>>() {
            @Override
            protected void onSuccess(List<PersonDetail> persons) {
                if (persons != null && !persons.isEmpty()) {
                    callback.onPersonSelected(persons.get(0).id);
                } else {
                    callback.onLookupFailed(true);
                }
            }

            @Override
            protected void onFail(NetworkException error) {
                callback.onLookupFailed(false);
            }
        });
        request.setParams(openId);
        NetworkManager.getInstance().enqueue(request);
    }
}
