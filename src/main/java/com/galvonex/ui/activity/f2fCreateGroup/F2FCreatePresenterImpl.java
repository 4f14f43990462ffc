/*
 * Sits between the screen and two helpers: a request manager for network work and a code input
 * handler for the keypad. Both helpers call back into this presenter, which forwards UI calls to
 * the view. Construction immediately asks for a one-shot location fix, and the coordinates are
 * stored on the request manager. Session preparation needs nonzero coordinates, so a code entered
 * before the fix arrives only produces location and code errors.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.OnceLocationListener;

import java.util.List;

public class F2FCreatePresenterImpl implements F2FCreateContract.F2FCreatePresenter {

    private F2FCreateContract.F2FCreateView view;
    private F2FCreateRequestManager requestManager;
    private F2FCodeInputHandler keyboardHandler;

    public F2FCreatePresenterImpl(F2FCreateContract.F2FCreateView view) {
        this.view = view;
        requestManager=new F2FCreateRequestManager(this);
        keyboardHandler=new F2FCodeInputHandler(this);
        // Both helpers are built before start() so that the location callback can write into
        // requestManager.
        start();
    }

    @Override
    public void validateCode(String code) {
        keyboardHandler.validateCode(code);
    }

    @Override
    public void onCodeEntered(String code) {
        requestManager.onCodeEntered(code);
    }

    @Override
    public void input(String text) {
        view.input(text);
    }

    @Override
    public void start() {
        requestLocation();
    }

    @Override
    public void showError(String error) {
        view.showError(error);
    }

    @Override
    public void showLoading(String message) {
        view.showLoading(message);
    }

    @Override
    public void onPersonsLoaded(List<PersonDetail> persons) {
        view.onPersonsLoaded(persons);
    }

    @Override
    public void requestLocation() {
        LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
            @Override
            public void onReceivedOnceLocation(int method, LocationConfig config, YZJLocation location) {
                // The coordinates are only stored here. They are read later by prepareSession,
                // createGroup, joinGroup and the heartbeat.
                requestManager.setLatitude(location.getLatitude());
                requestManager.setLongitude(location.getLongitude());

            }

            @Override
            public void onError(int method, LocationConfig config, int errorCode, String errorMessage) {
                // The stored coordinates are left unchanged, so they stay zero if no fix ever
                // arrived and every later prepare stops at its location check.
                view.showLocationFailure(errorCode);
            }
        });
    }

    @Override
    public void stopHeartbeat() {
        requestManager.stopHeartbeat();
    }

    @Override
    public void abortSession() {
        // The abort request goes out only when a session id exists, but the view is reset either
        // way.
        requestManager.abortSession();
        resetView();
    }

    @Override
    public void showCodeError() {
        view.showCodeError();
    }

    @Override
    public void showLocationError() {
        view.showLocationError();
    }

    @Override
    public void showWeakCodeError() {
        view.showWeakCodeError();
    }

    @Override
    public void startSession() {
        // Creates a group when the last prepare or heartbeat reply carried no group id; otherwise
        // joins the existing group.
        requestManager.startF2F();
    }

    public void resetView(){
        view.resetView();
    }

    @Override
    public void bindKeyboard(KeyBoardAdapter keyBoardAdapter) {
        keyboardHandler.setupKeyListener(keyBoardAdapter);
    }

    @Override
    public void hideLoading() {
        view.hideLoading();
    }

    @Override
    public void onGroupReady(Group group, boolean isCreator) {
        view.onGroupReady(group, isCreator);
    }

    @Override
    public void onUserNameResolved(boolean isGroupCreator, String userName) {
       view.onUserNameResolved(isGroupCreator,userName);
    }


}
