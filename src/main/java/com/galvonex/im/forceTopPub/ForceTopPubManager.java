package com.galvonex.im.forceTopPub;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.FetchForceTopRequest;
import com.melvenix.android.data.prefs.TeamPrefs;

/**
 * Keeps the pinned public accounts up to date when the server says they changed.
 */
public final class ForceTopPubManager {

    private ForceTopPubManager() {
    }

    /**
     * Fetches the pinned accounts and stores them; updateTime is remembered only when that works,
     * so a failed fetch is tried again on the next change notice.
     */
    public static void refreshForceTop(final long updateTime) {
        NetworkManager.getInstance().enqueue(new FetchForceTopRequest(new Response.ResponseCallback<FetchForceTopRequest.ForceTopResult>() {
            @Override
            protected void onSuccess(FetchForceTopRequest.ForceTopResult result) {
                if (result != null) {
                    ForceTopPubCache.replaceAll(result.forceTopPubs);
                    TeamPrefs.putLong("forceTopUpdateTime", updateTime);
                }
            }

            @Override
            protected void onFailure(NetworkException error) {
            }
        }));
    }
}
