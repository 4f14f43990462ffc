/*
 * Caches person details by id in a synchronized LinkedHashMap and loads missing ones through the
 * person service. Async methods run the service calls on a private HandlerThread started in the
 * constructor and deliver results on the main thread. Sync methods call the service on the
 * caller's thread. Both paths fill the same cache, so a person fetched once is served from memory
 * until release stops the thread and empties the cache.
 */
package com.galvonex.meeting.common.session;

import android.os.HandlerThread;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.meeting.common.bean.UserInfoResult;
import com.galvonex.service.IPersonService;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PersonCache {
    private static final String TAG = "d";
    //加载人员信息用的后台线程
    private HandlerThread handlerThread = new HandlerThread(TAG);
    //缓存
    private Map<String, UserInfoResult> personCache = Collections.synchronizedMap(new LinkedHashMap<String, UserInfoResult>());
    private IPersonService iPersonService;

    public PersonCache() {
        iPersonService= (IPersonService) ServiceLocator.getInstance().getService("person");
        handlerThread.start();
    }

    public interface PersonsCallback {
        void onPersonsLoaded(List<UserInfoResult> persons);
    }

    public interface UserNameCallback {
        void onPersonLoaded(UserInfoResult person);
    }


    private void loadDetailsAsync(final List<String> ids, final PersonsCallback callback) {
        // After release the call returns without invoking the callback.
        if (!handlerThread.isAlive()) {
            return;
        }

        Observable.create(new ObservableOnSubscribe<List<UserInfoResult>>() {
            @Override
            public void subscribe(ObservableEmitter<List<UserInfoResult>> emitter) {
                try {
                    List<UserInfoResult> personDetails = loadPersonDetails(ids);
                    emitter.onNext(personDetails);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failure still reaches the callback, as an empty list.
                    emitter.onNext(new ArrayList<UserInfoResult>());
                } finally {
                    emitter.onComplete();
                }
            }
        }).subscribeOn(AndroidSchedulers.from(handlerThread.getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<UserInfoResult>>() {
                    public void deliverPersons(List<UserInfoResult> list) throws Exception {
                        callback.onPersonsLoaded(list);
                    }

                    @Override
                    public void accept(List<UserInfoResult> list) throws Exception {
                        deliverPersons(list);
                    }
                });
    }

    private List<UserInfoResult> loadPersonDetails(List<String> ids) {
        List<UserInfoResult> results = new ArrayList<>();
        // Removes cached ids from the list, so only misses go to the service; the list is the copy
        // made in getPersonDetailsAsync, not the caller's.
        for (Iterator<String> iterator = ids.iterator(); iterator.hasNext(); ) {
            String id = iterator.next();
            if (personCache.containsKey(id)) {
                UserInfoResult cachedPerson = personCache.get(id);
                results.add(cachedPerson);
                iterator.remove();
            }
        }
        // When every id is cached, the service is not called at all. Results keep cached entries
        // first, then fetched ones in the service's order.
        if (ids.isEmpty()) {
            return results;
        }
        List<PersonDetail> personDetails = iPersonService.executeDetails(ids, false);
        for (PersonDetail detail : personDetails) {
            // Fetched entries are keyed by the detail's wbUserId, not by the requested id.
            UserInfoResult destDetail = new UserInfoResult(detail.wbUserId, detail);
            personCache.put(detail.wbUserId, destDetail);
            results.add(destDetail);
        }
        return results;
    }

    private String stripSuffix(String input) {
        if (input != null) {
            // Removes every _2 in the id, e.g. u1_2 becomes u1, so both forms share one cache
            // entry.
            return input.replace("_2", "");
        } else {
            return null;
        }
    }

    private UserInfoResult fetchPersonDetail(String id) {
        // A null detail is not cached, so the next request for that id calls the service again.
        PersonDetail detail = iPersonService.executeDetail(id, false);
        UserInfoResult destDetail = null;
        if (detail != null) {
            destDetail = new UserInfoResult(id, detail);
            personCache.put(id, destDetail);
        }
        return destDetail;
    }

    public void getPersonDetailAsync(final String id, final UserNameCallback callback) {
        // A cache hit calls back at once on the caller's thread; a miss calls back later on the
        // main thread.
        final String personId = stripSuffix(id);
        UserInfoResult cachedPerson = personCache.get(personId);
        if (cachedPerson != null) {
            callback.onPersonLoaded(cachedPerson);
            return;
        }
        if (!handlerThread.isAlive()) {
            return;
        }
        Observable.create(new ObservableOnSubscribe<UserInfoResult>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfoResult> emitter) {
                try {
                    UserInfoResult person = fetchPersonDetail(personId);
                    // When the service returns nothing or throws, nothing is emitted and the
                    // callback is never called.
                    if (person != null) {
                        emitter.onNext(person);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    emitter.onComplete();
                }
            }
        })
                .subscribeOn(AndroidSchedulers.from(handlerThread.getLooper()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoResult>() {
                    public void deliverPerson(UserInfoResult userInfoResult) throws Exception {
                        callback.onPersonLoaded(userInfoResult);
                    }

                    @Override
                    public void accept(UserInfoResult userInfoResult) throws Exception {
                        deliverPerson(userInfoResult);
                    }
                });
    }


    public void getPersonDetailsAsync(List<String> ids, final PersonsCallback callback) {
        List<String> strippedIds = new ArrayList<>(ids.size());
        for (String id : ids) {
            strippedIds.add(stripSuffix(id));
        }
        loadDetailsAsync(strippedIds, callback);
    }

    /**
     * Unlike the async variant, this uses the id as given, without stripping _2, and calls the
     * service on the caller's thread.
     */
    public PersonDetail getPersonDetail(String id) {
        if (!handlerThread.isAlive()) {
            return null;
        }
        UserInfoResult cached = personCache.get(id);
        if (cached != null) {
            return cached.getPersonDetail();
        }
        UserInfoResult fetched = fetchPersonDetail(id);
        if (fetched != null) {
            return fetched.getPersonDetail();
        }
        return null;
    }

    public void release() {
        // After quitSafely the thread stops once its queued work is done, and isAlive then turns
        // false, which every loader checks.
        handlerThread.quitSafely();
        personCache.clear();
    }

    public PersonDetail getPersonDetailSync(String wbUserId) {
        if (!handlerThread.isAlive()) {
            return null;
        }
        UserInfoResult cached = personCache.get(wbUserId);
        if (cached != null) {
            return cached.getPersonDetail();
        }
        // Passes true as the second argument where fetchPersonDetail passes false; the
        // cache-then-service order is otherwise the same.
        PersonDetail detail = iPersonService.executeDetail(wbUserId, true);
        if (detail != null) {
            personCache.put(wbUserId, new UserInfoResult(wbUserId, detail));
            return detail;
        }
        return null;
    }

    /**
     * Ignores the loaded list; passing it still runs the load and fills the cache.
     */
    public static class EmptyPersonCallback implements PersonsCallback {
        @Override
        public void onPersonsLoaded(List<UserInfoResult> persons) {
            // 不执行任何操作
        }
    }
}
