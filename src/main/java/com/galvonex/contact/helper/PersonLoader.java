/*
 * Fetches person records from the server in batches of at most 50 ids and bulk-saves them into the
 * PersonCacheHelper cache. loadPersonsAsync runs the batching through RxThreads and afterwards
 * posts a CompensateInnerPersonsEvent on the main thread. loadPersonsInChunks can also be called
 * directly, and then it blocks while each request runs. type chooses the endpoint: 0 sends
 * GetPersonInfoByIdReq through NetRequestSender, and any other value sends
 * PersonsByWbUserIdRequest through NetworkManager. Both paths turn status 1 into 3 under their own
 * conditions before converting and saving.
 */
package com.galvonex.contact.helper;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.events.CompensateInnerPersonsEvent;
import com.melvenix.android.util.BusProvider;
import com.dornemex.eas.eclite.message.openserver.GetPersonInfoByIdReq;
import com.dornemex.eas.eclite.message.openserver.GetPersonInfoByIdResp;
import com.dornemex.eas.eclite.message.openserver.PersonsByWbUserIdRequest;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.dornemex.eas.eclite.support.net.NetRequestSender;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.utils.RxThreads;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonLoader {
    /**
     * volatile plus the second null check inside the lock keeps concurrent first calls from
     * creating two instances.
     */
    private static volatile PersonLoader instance;
    
    private PersonLoader() {}
    
    public static PersonLoader getInstance() {
        if (instance == null) {
            synchronized (PersonLoader.class) {
                if (instance == null) {
                    instance = new PersonLoader();
                }
            }
        }
        return instance;
    }
    
    /**
     * Shortcut for the type 0 endpoint.
     */
    public void loadPersons(List<String> personIds) {
        loadPersonsAsync(personIds, 0);
    }

    public void loadPersonsAsync(final List<String> personIds, final int type) {
        // Null or empty ids start no work and post no event.
        if (personIds == null || personIds.isEmpty()) {
            return;
        }
        
        RxThreads.subscribeAsync(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                loadPersonsInChunks(personIds, type);
                // true is emitted whatever loadPersonsInChunks returns, so the event is posted
                // after every run that does not throw.
                emitter.onNext(true);
                emitter.onComplete();
            }
        }, new Consumer<Boolean>() {
            @Override
            public void accept(Boolean success) throws Exception {
                if (success) {
                    BusProvider.postOnMain(new CompensateInnerPersonsEvent());
                }
            }
        });
    }
    
    /**
     * Splits the ids into sublists of 50, so 120 ids give batches 0-49, 50-99 and 100-119. The
     * returned flag is only the last batch's result, because each batch overwrites success.
     * personIds must be non-null, and since subList gives views of the caller's list, that list
     * should stay unchanged while loading runs.
     */
    public static boolean loadPersonsInChunks(List<String> personIds, int type) {
        boolean success = true;

        if (personIds.size() <= 50) {
            success = loadPersonBatch(personIds, type);
        } else {
            for (int index = 0; index < personIds.size(); index += 50) {
                int endIndex = index + 50;
                if (endIndex > personIds.size()) {
                    endIndex = personIds.size();
                }
                
                List<String> subIds = personIds.subList(index, endIndex);
                success = loadPersonBatch(subIds, type);
            }
        }
        
        return success;
    }
    
    private static boolean loadPersonBatch(List<String> personIds, int type) {
        if (personIds == null || personIds.isEmpty()) {
            return false;
        }
        
        if (type == 0) {
            // The id strings become a JSON array, and its text is sent as ids.
            JSONArray idsArray = new JSONArray(personIds);
            if (idsArray.length() <= 0) {
                return false;
            }
            
            GetPersonInfoByIdReq personReq = new GetPersonInfoByIdReq();
            GetPersonInfoByIdResp personRep = new GetPersonInfoByIdResp();
            personReq.ids = idsArray.toString();
            NetRequestSender.send(personReq, personRep);
            
            if (personRep.isOk() && personRep.personInfos != null && !personRep.personInfos.isEmpty()) {
                List<PersonDetail> details = new ArrayList<>();
                for (PersonInfo info : personRep.personInfos) {
                    if (info == null) {
                        continue;
                    }
                    
                    // Status 1 becomes 3 only in batches with more than one id, so a single-id
                    // lookup keeps the server's status 1.
                    if (personIds.size() != 1 && info.status == 1) {
                        info.status = 3;
                    }

                    PersonDetail cachePerson = info.parserToPerson(null);
                    details.add(cachePerson);
                }
                // Returns true once saving is attempted, even if every entry was null and details
                // is empty.
                PersonCacheHelper.getInstance().bulkSaveDetails(details, false);
                return true;
            }
        } else {
            // performRequest runs synchronously on the current thread. Its result is read as a
            // JSONObject holding a "persons" array.
            Response response = NetworkManager.getInstance().performRequest(new PersonsByWbUserIdRequest(personIds, null));
            if (response.isSuccess()) {
                JSONArray personsArray = ((JSONObject) response.getResult()).optJSONArray("persons");
                if (personsArray == null || personsArray.length() <= 0) {
                    return false;
                }

                List<PersonInfo> personInfos = new ArrayList<>();
                for (int index = 0; index < personsArray.length(); ++index) {
                    JSONObject object = personsArray.optJSONObject(index);
                    if (object != null) {
                        personInfos.add(new PersonInfo(object));
                    }
                }
                
                List<PersonDetail> details = new ArrayList<>();
                for (PersonInfo info : personInfos) {
                    if (info == null) {
                        continue;
                    }
                    
                    // On this path status 1 becomes 3 whatever the batch size.
                    if (info.status == 1) {
                        info.status = 3;
                    }

                    PersonDetail cachePerson = info.parserToPerson(null);
                    details.add(cachePerson);
                }
                
                PersonCacheHelper.getInstance().bulkSaveDetails(details, false);
                return true;
            }
        }
        
        // Reached when the type 0 response is not ok or is empty, or when the other endpoint's
        // response is unsuccessful.
        return false;
    }


}
