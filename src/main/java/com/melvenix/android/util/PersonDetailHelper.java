/*
 * Resolves a PersonDetail by id, either from PersonCacheHelper or from the server through
 * NetClient, and may then act on it according to an int type. Cache-first entry points go through
 * loadAndHandlePerson, which falls back to fetchPersonAndHandle on a miss. That method saves each
 * fetched person before handlePersonAction runs, so later lookups hit the cache.
 * handlePersonAction holds the type rules: types other than 0 and 3 send the subscription request
 * for an unsubscribed person, type 1 opens a chat or the person screen, and type 3 opens the
 * public-account screen. PersonCallback receives (person, null), (null, null) when the server
 * returns no person, or (null, error) on a failed response.
 */
package com.melvenix.android.util;

import android.app.Activity;

import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.message.openserver.PersonInfoRequest;
import com.dornemex.eas.eclite.message.openserver.PersonInfoResponse;
import com.dornemex.eas.eclite.message.publicaccount.SubscribePublicAccountRequest;
import com.dornemex.eas.eclite.message.publicaccount.EmptyResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetClient;
import com.dornemex.eas.eclite.support.net.NetResponse;
import com.dornemex.eas.eclite.ui.async.NetCallback;

public class PersonDetailHelper {

    /**
     * A non-null error only comes from a failed response, and person is then null.
     */
    public interface PersonCallback {
        void onResult(PersonDetail person, String error);
    }

    /**
     * On a cache hit the action and the callback run synchronously in the caller; on a miss both
     * wait for the network response.
     */
    private static void loadAndHandlePerson(Activity activity, String personId, int type, PersonCallback callback) {
        PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(personId);
        if (personDetail != null) {
            handlePersonAction(activity, personDetail, type);
            if (callback != null) callback.onResult(personDetail, null);
        } else {
            fetchPersonAndHandle(activity, personId, type, callback);
        }
    }

    /**
     * Fetches the person from the server (and caches it); type 0 only delivers it, other types
     * act on it as {@link #fetchPersonAndHandle} does.
     */
    public static void loadPersonDetail(final Activity activity, String personId, int type, PersonCallback callback) {
        fetchPersonAndHandle(activity, personId, type, callback);
    }

    public static void openPersonDetail(final Activity activity, String personId, int type, PersonCallback callback) {
        loadAndHandlePerson(activity, personId, type, callback);
    }

    /**
     * Uses the same cache-then-server lookup but never calls handlePersonAction, so no screen
     * opens and no subscription request is sent; a fetched person is still saved to the cache.
     */
    public static void fetchPersonDetail(final Activity activity, String personId, PersonCallback callback) {
        PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(personId);
        if (personDetail != null) {
            if (callback != null) callback.onResult(personDetail, null);
        } else {
            PersonInfoRequest pb = new PersonInfoRequest(personId);
            PersonInfoResponse pr = new PersonInfoResponse();
            NetClient.sendRequest(activity, pb, pr, new NetCallback<NetResponse>() {

                @Override
                public void onResponse(NetResponse response) {
                    // There are three outcomes: OK with a person caches and returns it, OK without
                    // one returns (null, null), and anything else returns the response error.
                    if (response.isOk()) {
                        PersonDetail personDetail = ((PersonInfoResponse) response).getPersonDetail();
                        if (personDetail != null) {
                            PersonCacheHelper.getInstance().save(personDetail);

                            if (callback != null) callback.onResult(personDetail, null);
                        } else {
                            if (callback != null) callback.onResult(null, null);
                        }
                    } else {
                        if (callback != null) callback.onResult(null, response.getError());
                    }
                }
            });
        }
    }

    /**
     * Example: type 2 with an unsubscribed person sends the subscription request and opens
     * nothing. Type 1 with manager 1 opens the chat menu and, if the person is also unsubscribed,
     * sends the request as well. Type 0 does nothing here.
     */
    private static void handlePersonAction(final Activity activity, final PersonDetail pd, final int type) {
        if (!pd.isPubAccSubscribed() && type != 0
                && 3 != type) {
            unsubscribePubAcc(activity, pd);
        }

        if (type == 1) {
            if (pd.manager == 1) {
                ActivityIntentTools.openChatWithMenu(activity, pd.id);
            } else {
                ActivityIntentTools.openPersonInfo(activity, pd);
            }
        } else if (type == 3) {
            ActivityIntentTools.openPublicInfo(activity, pd.id, pd);

        }
    }

    /**
     * 提交公共账号订阅状态请求，成功后更新本地缓存
     */
    public static void unsubscribePubAcc(final Activity activity, final PersonDetail pd) {
        final SubscribePublicAccountRequest mg = new SubscribePublicAccountRequest();
        mg.setId(pd.id);
        mg.setData(1);
        NetClient.sendRequest(activity, mg, new EmptyResponse(), new NetCallback<NetResponse>() {

            @Override
            public void onResponse(NetResponse response) {
                if (response.isOk()) {
                    // pd is changed in place before the cache update, so every holder of this
                    // PersonDetail sees subscribe 0; a failed response changes neither the object
                    // nor the cache.
                    pd.subscribe = 0;
                    PersonCacheHelper.getInstance().updateSubscribe(pd);
                }
            }
        });
    }

    /**
     * Uses the same cache-first handling with no callback, so a failure is not reported.
     */
    public static void handlePersonById(final Activity activity, final String personId, final int type) {
        loadAndHandlePerson(activity, personId, type, null);
    }

    /**
     * Always asks the server, even when the person is cached; handlePersonAction runs only after a
     * person comes back.
     */
    public static void fetchPersonAndHandle(final Activity activity, final String personId, final int type, final PersonCallback callback) {
        PersonInfoRequest pb = new PersonInfoRequest(personId);
        PersonInfoResponse pr = new PersonInfoResponse();
        NetClient.sendRequest(activity, pb, pr, new NetCallback<NetResponse>() {

            @Override
            public void onResponse(NetResponse response) {
                if (response.isOk()) {
                    PersonDetail personDetail = ((PersonInfoResponse) response).getPersonDetail();
                    if (personDetail != null) {
                        // Saving before acting puts the fresh person in the cache for later
                        // cache-first lookups.
                        PersonCacheHelper.getInstance().save(personDetail);
                        handlePersonAction(activity, personDetail, type);
                        if (callback != null) callback.onResult(personDetail, null);
                    } else {
                        if (callback != null) callback.onResult(null, null);
                    }

                } else {
                    if (callback != null) callback.onResult(null, response.getError());
                }
            }
        });
    }

    private static void handlePersonRemote(final Activity activity, final String personId, final int type) {
        fetchPersonAndHandle(activity, personId, type, null);
    }

    /**
     * A cache hit opens the public-account screen directly, skipping the subscription check. A
     * miss fetches with type 3, which also ends in openPublicInfo after caching.
     */
    public static void showPersonDetail(final Activity activity, final String personId) {
        PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(personId);
        if (p == null) {
            handlePersonRemote(activity, personId, 3);
        } else {
            ActivityIntentTools.openPublicInfo(activity, personId, p);
        }
    }

}
