/*
 * Declares the view and presenter interfaces for creating or joining a group through a shared code
 * and the device location. Many presenter methods mirror view methods one to one, so helpers call
 * the presenter and it relays the call to the view. The presenter also declares the actions the
 * screen triggers: starting the session, binding the keyboard, validating a code, aborting,
 * stopping the heartbeat and requesting location.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.BaseView;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;

import java.util.List;

public interface F2FCreateContract {
    interface F2FCreateView extends BaseView<F2FCreatePresenter> {
        /**
         * In the shown request manager, isGroupCreator is true when no group id is known yet, and
         * userName is null when the lookup fails or no creator was returned.
         */
        void onUserNameResolved(boolean isGroupCreator, String userName);

        void onGroupReady(Group group, boolean isCreator);

        void hideLoading();

        void resetView();

        void showWeakCodeError();

        void showLocationError();

        void showCodeError();

        void onPersonsLoaded(List<PersonDetail> persons);

        void showLoading(String message);

        void showError(String error);

        void input(String text);

        /**
         * reason is the error code passed to the location error callback.
         */
        void showLocationFailure(int reason);
    }

    interface F2FCreatePresenter extends BaseEvent {
        void onUserNameResolved(boolean isGroupCreator, String userName);

        void onGroupReady(Group group, boolean isCreator);

        void bindKeyboard(KeyBoardAdapter keyBoardAdapter);

        void hideLoading();

        void startSession();

        void showWeakCodeError();

        void showLocationError();

        void showCodeError();

        void abortSession();

        void stopHeartbeat();

        void requestLocation();

        void onPersonsLoaded(List<PersonDetail> persons);

        void showLoading(String message);

        void showError(String error);

        void input(String text);

        /**
         * Receives only codes that passed validateCode's length and weak-code checks.
         */
        void onCodeEntered(String code);

        void validateCode(String code);
    }
}
