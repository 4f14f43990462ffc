/*
 * Declares the paired interfaces for an invite screen. Presenter extends BaseEvent and is driven
 * by the view to load contact types, to submit an invite with all of its fields in one call, and
 * to be released through destroy. View2 is a Callback typed over Presenter and exposes the display
 * methods the presenter calls back into.
 */
package com.galvonex.ui.presenter;

import com.pelrofen.sdk.ContactInfo;
import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.Callback;
import com.galvonex.account.login.LoginContact;

import java.util.List;
import java.util.Map;

public interface InviteContract {

    interface Presenter extends BaseEvent {
        /** Checks the CRM user state and loads the CRM contact types for the picker. */
        void loadCrmTypes();

        /**
         * Every invite field travels in this one call: custom is a string-to-string map and
         * relations is a list of strings.
         */
        void submitInvite(String company, String identity, Map<String, String> custom, List<LoginContact> list,
                          String message, String tag, String hint, List<String> relations);

        void destroy();
    }

    interface View2 extends Callback<Presenter> {
        void showSearchResult(String relationText, String mobile, String name);

        void showContact(ContactInfo info);

        void showNoNetwork();

        void showMessage(String error);

        void showHint(String unLegalMsg);

        void showRelation(String tag, String hint);

        void showSuggestions(List<String> suggested);

        void setLoadingState(boolean b);

        /**
         * This is the only View2 method that returns a value, so it is how the presenter reads
         * state back from the view rather than pushing to it.
         */
        boolean isInviteEnabled();

        void showLoading();

        void hideLoading();

        void showEmptyView();

        void showErrorView();

        void showSuccessView();
    }
}
