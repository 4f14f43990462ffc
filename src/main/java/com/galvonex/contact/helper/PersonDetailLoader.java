/*
 * Looks up one PersonDetail by id. It first checks the local PersonCacheHelper cache and falls
 * back to a PersonQueryRequest to the server when the cache has nothing. A person fetched from the
 * server is saved to the cache before it is returned. The lookup runs in run on a background task,
 * and the result reaches PersonDetailCallback from onSuccess or onFail, where null means not found
 * or failed.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryRequest;
import com.dornemex.eas.eclite.message.publicaccount.PersonQueryResponse;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetRequestSender;

import org.json.JSONArray;

public class PersonDetailLoader {
    public void loadPersonDetail(final String personId, final PersonDetailCallback callback) {
        BackgroundTask.runAsync(null,
                new BackgroundTask.NetworkTaskCallback<Object>() {
                    // Set by run on the background task and read by onSuccess. It is held on the
                    // task object, so each call keeps its own result.
                    PersonDetail personDetail;
                    @Override
                    public void run(Object result) throws AbsException {
                        personDetail = PersonCacheHelper.getInstance().getPersonDetail(personId);
                        if (personDetail == null) {
                            PersonQueryRequest request = new PersonQueryRequest();
                            // The id is sent as JSON array text, so "abc" goes out as ["abc"].
                            JSONArray ids = new JSONArray();
                            ids.put(personId);
                            request.ids = ids.toString();
                            PersonQueryResponse response = new PersonQueryResponse();
                            NetRequestSender.send(request, response);
                            // Only the first returned person is used. An unsuccessful or empty
                            // response leaves personDetail null, and the callback then gets null.
                            if (response.isSuccess() && response.persons != null && !response.persons.isEmpty()) {
                                PersonDetail single = response.persons.get(0);
                                PersonCacheHelper.getInstance().save(single);
                                personDetail = single;
                            }
                        }
                    }

                    @Override
                    public void onFail(Object result, AbsException e) {
                        callback.onResult(null);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        if (personDetail != null) {
                            callback.onResult(personDetail);
                        } else {
                            callback.onResult(null);
                        }
                    }
                });
    }

    public interface PersonDetailCallback {
        void onResult(PersonDetail personDetail);
    }

}
