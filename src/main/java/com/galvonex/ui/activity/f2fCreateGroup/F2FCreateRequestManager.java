/*
 * Runs the code-based group session against the server. prepareSession sends the code and
 * coordinates, stores the returned session and group ids, loads member details and the creator's
 * name, and starts a five-second heartbeat that refreshes the same data. startF2F then creates a
 * group when no group id is known, or joins the existing one, and stores the returned group
 * locally before telling the presenter. Prepare, heartbeat, create and join all stop when latitude
 * or longitude is zero, so setLatitude and setLongitude must run first. sessionId, code and
 * groupId are shared state that every prepare and heartbeat reply overwrites.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.dao.XTMessageDataHelper;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.request.F2FAbortRequest;
import com.galvonex.request.F2FCreateRequest;
import com.galvonex.request.F2FHeartbeatRequest;
import com.galvonex.request.F2FJoinRequest;
import com.galvonex.request.F2FPrepareRequest;
import com.galvonex.request.GetExtPersonsByExtIdsRequest;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public class F2FCreateRequestManager {
    private F2FCreateContract.F2FCreatePresenter presenter;
    /**
     * Zero means no fix yet, so the guards treat a coordinate of exactly zero as missing.
     */
    private double longitude, latitude;
    /**
     * code is set by prepareSession, while sessionId and groupId come from prepare and heartbeat
     * replies. An empty groupId means startF2F will create a new group.
     */
    private String sessionId,code,groupId;
    private Disposable heartbeatDisposable;
    // error code that makes a request retry after 200 ms
    private int retryErrorCode = 503;
    /**
     * Cache of person details fetched so far, reused by loadPersonDetails to skip ids it already
     * knows. The shown code only adds to it.
     */
    private List<PersonDetail> personDetails=new ArrayList<>();

    public F2FCreateRequestManager(F2FCreateContract.F2FCreatePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Looks up one id and reports a display name: userName if present, else name, else an empty
     * string. A failed reply or a thrown error reports null instead. isGroupCreator is passed
     * through unchanged.
     */
    private void queryUserName(boolean isGroupCreator, String userName) {
        List<String> ids = new ArrayList<>();
        ids.add(userName);
        GetExtPersonsByExtIdsRequest personRequest = new GetExtPersonsByExtIdsRequest(null);
        // The id list is sent as a JSON array string, so the single id u1 becomes ["u1"].
        personRequest.setParam(new JSONArray(ids).toString(), false);
        NetworkManager.getInstance().observe(personRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GetExtPersonsByExtIdsRequest.ExtPersonsResult>>() {
            @Override
            public void accept(Response<GetExtPersonsByExtIdsRequest.ExtPersonsResult> result) throws Exception {
                if (result.isSuccess()) {
                    PersonDetail temp = null;
                    if (result.getResult().persons.size()>0) {
                        temp = result.getResult().persons.get(0);
                    }
                    String userNameTemp = "";
                    if (temp != null) {
                        if (!TextUtils.isEmpty(temp.userName))
                            userNameTemp = temp.userName;
                        else if (!TextUtils.isEmpty(temp.name))
                            userNameTemp = temp.name;
                    }

                    presenter.onUserNameResolved(isGroupCreator, userNameTemp);
                } else {
                    presenter.onUserNameResolved(isGroupCreator,null);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                presenter.onUserNameResolved(isGroupCreator,null);
            }
        });

    }


    /**
     * Returns silently when the session id, code or a coordinate is missing, so no polling starts
     * without a prepared session.
     */
    private void startHeartbeat() {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude==0 || latitude==0) {
            return;
        }
        // Polls every 5 seconds until stopHeartbeat disposes it; starting again first stops the
        // earlier poll.
        stopHeartbeat();
        // The first tick fires five seconds after subscribing. Each tick reads the fields at that
        // moment, so a sessionId updated by one reply is sent on the next poll.
        heartbeatDisposable = Observable.interval(5, TimeUnit.SECONDS).flatMap(new Function<Long, ObservableSource<Response<F2FHeartbeatRequest.HeartbeatResult>>>() {
            @Override
            public ObservableSource<Response<F2FHeartbeatRequest.HeartbeatResult>> apply(Long aLong) throws Exception {
                F2FHeartbeatRequest request = new F2FHeartbeatRequest(null);
                request.setParam(sessionId, code, longitude, latitude);
                return NetworkManager.getInstance().observe(request);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<F2FHeartbeatRequest.HeartbeatResult>>() {
            @Override
            public void accept(Response<F2FHeartbeatRequest.HeartbeatResult> result) throws Exception {
                if (result.isSuccess()) {
                    // Overwriting groupId here means startF2F decides between create and join from
                    // the latest reply.
                    sessionId = result.getResult().sessionId;
                    groupId=result.getResult().groupId;
                    if (!TextUtils.isEmpty(result.getResult().groupCreator)) {
                        queryUserName(TextUtils.isEmpty(groupId),result.getResult().groupCreator);
                    } else {
                        presenter.onUserNameResolved(TextUtils.isEmpty(groupId), null);
                    }

                    // loadPersonDetails may remove cached ids from this users list in place.
                    loadPersonDetails(result.getResult().users);
                }
            }
        }, new Consumer<Throwable>() {
            // Errors are swallowed, but an error still terminates the interval stream, so polling
            // stops until startHeartbeat runs again.
            @Override
            public void accept(Throwable t) throws Exception {
            }
        });
    }


    /**
     * Inserts the group into the local message store on an io thread. Then, on the main thread, it
     * ends loading and hands the group to the presenter. isCreator is true from createGroup and
     * false from joinGroup.
     */
    private void persistGroup(Group group, boolean isCreator) {
        Observable.create(new ObservableOnSubscribe<Group>() {
            @Override
            public void subscribe(ObservableEmitter<Group> e) throws Exception {
                new XTMessageDataHelper(MelvenixApplication.getContext(), 4, null).insertIfAbsent(group);
                e.onNext(group);
                e.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Group>() {
                    @Override
                    public void accept(Group savedGroup) throws Exception {
                        presenter.hideLoading();
                        presenter.onGroupReady(savedGroup, isCreator);

                    }
                });
    }

    /**
     * Resolves member ids to details, using the cache first and requesting only the rest. Cached
     * ids are removed from the caller's users list. Example: users [a, b, c] with a and c cached
     * gives resolved [a, c] and users [b], and b is requested. On success resolved becomes [a, c,
     * b].
     */
    private void loadPersonDetails(List<String> users) {
        // A null or empty list only ends loading; onPersonsLoaded is not called.
        if (users == null || users.size() == 0) {
            presenter.hideLoading();
            return;
        }
        List<PersonDetail> resolved=new ArrayList<>();
        if (personDetails != null && personDetails.size()>0) {
            for (int i = 0; i < personDetails.size(); i++) {
                if (users.contains(personDetails.get(i).id)) {
                    resolved.add(personDetails.get(i));
                    // remove(Object) deletes one matching occurrence by equality, so a duplicated
                    // id stays in users and is requested.
                    users.remove(personDetails.get(i).id);
                }
            }
        }
        // When every member is cached, the result is delivered with no request and loading
        // ends.
        if (users.size()==0) {
            presenter.onPersonsLoaded(resolved);
            presenter.hideLoading();
            return;
        }
        GetExtPersonsByExtIdsRequest personRequest = new GetExtPersonsByExtIdsRequest(null);
        personRequest.setParam(new JSONArray(users).toString(), false);
        NetworkManager.getInstance().observe(personRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GetExtPersonsByExtIdsRequest.ExtPersonsResult>>() {
            @Override
            public void accept(Response<GetExtPersonsByExtIdsRequest.ExtPersonsResult> result) throws Exception {
                if (result.isSuccess()) {
                    if (result.getResult().persons != null) {
                        resolved.addAll(result.getResult().persons);
                        // Fetched details are added to the cache, so the next heartbeat resolves
                        // them without a request.
                        personDetails.addAll(result.getResult().persons);
                    }
                    presenter.onPersonsLoaded(resolved);
                }else{
                    presenter.showError(result.getError().getErrorMessage());
                }
                presenter.hideLoading();
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                // A thrown error ends loading without an error message or a member update.
                presenter.hideLoading();
            }
        });
    }

    /**
     * delay holds back delivery of the response by that many milliseconds: zero on the first
     * attempt, 200 on each retry. No retry count is kept, so every 503 reply triggers another
     * attempt.
     */
    private void createGroup(int delay) {
        // Needs a session from prepareSession and a location fix. Otherwise it shows the
        // create-failed message and sends nothing.
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude==0 || latitude==0) {
            presenter.showError(ResourceUtils.getString(R.string.create_f2f_group_failed));
            return;
        }
        presenter.showLoading("");

        F2FCreateRequest createRequest = new F2FCreateRequest(null);
        createRequest.setParam(sessionId, code, longitude, latitude);
        NetworkManager.getInstance().observe(createRequest).delay(delay, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<F2FCreateRequest.CreateResult>>() {
            @Override
            public void accept(Response<F2FCreateRequest.CreateResult> result) throws Exception {
                if (result != null) {
                    // The retry check runs before the success check and re-sends with the current
                    // fields. Loading stays shown across retries.
                    if (result.getError()!=null && result.getError().getErrorCode() == retryErrorCode) {
                        createGroup(200);
                        return;
                    }
                    if (result.isSuccess()) {
                        if (result.getResult().group != null) {
                            // Loading is hidden later in persistGroup, after the local insert.
                            persistGroup(result.getResult().group,true);
                        }

                    }else{
                        presenter.showError(result.getError().getErrorMessage());
                        presenter.hideLoading();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                presenter.showError(ResourceUtils.getString(R.string.create_f2f_group_failed));
                presenter.hideLoading();
            }
        });

    }

    /**
     * Follows createGroup step for step, with the join request and the join-failed message. The
     * returned group is stored with isCreator false.
     */
    private void joinGroup(int delay) {
        if (TextUtils.isEmpty(sessionId) || TextUtils.isEmpty(code) || longitude==0 || latitude==0) {
            presenter.showError(ResourceUtils.getString(R.string.join_f2f_group_failed));
            return;
        }
        presenter.showLoading("");
        F2FJoinRequest f2FJoinRequest = new F2FJoinRequest(null);
        f2FJoinRequest.setParam(sessionId, code, longitude, latitude);
        NetworkManager.getInstance().observe(f2FJoinRequest).delay(delay, TimeUnit.MILLISECONDS)
        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<F2FJoinRequest.JoinResult>>() {
            @Override
            public void accept(Response<F2FJoinRequest.JoinResult> result) throws Exception {
                if (result != null) {
                    if (result.getError()!=null && result.getError().getErrorCode() == retryErrorCode) {
                        joinGroup(200);
                        return;
                    }
                    if (result.isSuccess()) {
                        if (result.getResult().group != null) {
                            persistGroup(result.getResult().group,false);
                        }
                    }else{
                        presenter.showError(result.getError().getErrorMessage());
                        presenter.hideLoading();
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable t) throws Exception {
                presenter.showError(ResourceUtils.getString(R.string.join_f2f_group_failed));
                presenter.hideLoading();
            }
        });
    }

    /**
     * Sends a typed code to start a session. Empty codes are ignored, and without a location fix
     * it shows location and code errors and sends nothing. Otherwise it sends the code with the
     * coordinates. On success it stores the ids, loads members, resolves the creator name and
     * starts the heartbeat. A 503 reply re-runs it with a 200 ms delay.
     */
    public void prepareSession(String code, int delay) {
        if (TextUtils.isEmpty(code)){
            return;
        }
        if (longitude==0 || latitude==0){
            presenter.showLocationError();
            presenter.showCodeError();
            return;
        }
        // The code is stored before the request so that startHeartbeat, createGroup and joinGroup
        // send the same code.
        this.code=code;
        presenter.showLoading("");
        F2FPrepareRequest prepareRequest = new F2FPrepareRequest(null);
        prepareRequest.setParam(code, longitude, latitude);
        NetworkManager.getInstance()
                .observe(prepareRequest).delay(delay, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<F2FPrepareRequest.PrepareResult>>() {
            @Override
            public void accept(Response<F2FPrepareRequest.PrepareResult> result) throws Exception {
                if (result != null) {
                    if (result.getError()!=null && result.getError().getErrorCode() == retryErrorCode) {
                        prepareSession(code, 200);
                        return;
                    }
                    if (result.isSuccess() ) {

                        sessionId = result.getResult().sessionId;
                        groupId=result.getResult().groupId;
                        loadPersonDetails(result.getResult().users);
                        // The creator flag is TextUtils.isEmpty(groupId), true when startF2F would
                        // create the group.
                        if (!TextUtils.isEmpty(result.getResult().groupCreator)) {
                            queryUserName(TextUtils.isEmpty(groupId), result.getResult().groupCreator);
                        } else {
                            presenter.onUserNameResolved(TextUtils.isEmpty(groupId), null);
                        }
                        // Runs after sessionId and code are set, which its guard requires. It
                        // stops any earlier heartbeat first.
                        startHeartbeat();
                    } else {
                        // A non-503 failure shows both the location error and the server message,
                        // then ends loading; no heartbeat starts.
                        presenter.showLocationError();
                        presenter.showError(result.getError().getErrorMessage());
                        presenter.hideLoading();
                    }
                }
            }
        }, new Consumer<Throwable>() {

            @Override
            public void accept(Throwable t) throws Exception {
                // A thrown error only ends loading: no message is shown and no heartbeat starts.
                presenter.hideLoading();
            }
        });

    }

    /**
     * Sends the abort only when a session exists and ignores the reply. It does not stop the
     * heartbeat or clear sessionId, groupId or code.
     */
    public void abortSession() {
        if (TextUtils.isEmpty(sessionId)) {
            return;
        }
        F2FAbortRequest abortRequest = new F2FAbortRequest(null);
        abortRequest.setParam(sessionId);
        NetworkManager.getInstance().observe(abortRequest).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<F2FAbortRequest.AbortResult>>() {
            @Override
            public void accept(Response<F2FAbortRequest.AbortResult> result) throws Exception {
            }
        });
    }

    /**
     * Decides from the latest groupId, and both paths start with no delay.
     */
    public void startF2F() {
        if (TextUtils.isEmpty(groupId)) {
            createGroup(0);
        } else {
            joinGroup(0);
        }
    }

    /**
     * Does nothing when no heartbeat is running. Nulling the field lets a later call see that
     * polling has stopped.
     */
    public void stopHeartbeat() {
        if (heartbeatDisposable != null) {
            heartbeatDisposable.dispose();
            heartbeatDisposable=null;
        }
    }


    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Called for a code that passed the weak-code check; preparation starts with no delay.
     */
    public void onCodeEntered(String code){
        prepareSession(code,0);
    }
}
