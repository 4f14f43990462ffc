/*
 * Runs a CRM contact list screen on top of CRMContactModel, whose results come back through the
 * modelCallback field. start and onRefresh call reloadData, which shows a loading dialog and asks
 * the model for the organisation state. updateOrgState then either opens a new-message screen and
 * finishes the Activity, or moves on to sort index 0. onSortChanged and the paging handlers ask
 * the model for contacts, and onContactsLoaded sets the footer, refresh, more, loading and error
 * states from the outcome. The view's context must be an Activity wherever it is cast.
 */
package com.galvonex.ui.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.domain.ContactItem;
import com.galvonex.ui.model.CRMContactModel;
import com.galvonex.ui.search.CrmCustomerSearchActivity;
import com.galvonex.web.ui.WebLauncher;

public class CrmContactPresenter implements ContactListContract.Presenter {

    private ContactListContract.View2 view;
    /**
     * onRefresh replaces this model with a new instance, and every handler reads whichever
     * instance is current.
     */
    private CRMContactModel contactModel;

    public CrmContactPresenter(ContactListContract.View2 view) {
        this.view = view;
        // modelCallback is a field initializer, which Java runs before the constructor body, so it
        // is already set when initModel registers it.
        initModel();
    }

    private void showProgress() {
        view.setEmptyVisible(true);
    }

    private void initModel() {
        contactModel = new CRMContactModel(view.getContext());
        contactModel.setListener(modelCallback);
        view.showContacts(contactModel.getCurrentContacts());
    }

    private void reloadData() {
        view.setFooterEnabled(false);
        view.setMoreEnabled(false);
        view.setLoadingVisible(false);
        view.setRefreshing(false);
        view.setErrorVisible(false);
        // The dialog stays up until updateOrgState dismisses it, so it relies on checkOrgState
        // reporting back through the callback.
        LoadingDialogHelper.getInstance().showLoadingRes(view.getContext(), R.string.xlistview_header_hint_loading);
        contactModel.checkOrgState();
    }

    @Override
    public void onRefresh() {
        // A new model with the same listener replaces the old one, then start reruns the
        // organisation check.
        contactModel = null;
        contactModel = new CRMContactModel(view.getContext());
        contactModel.setListener(modelCallback);
        start();
    }

    @Override
    public void onLoadMore() {
        view.setFooterState(LoadingFooter.State.Loading);
        contactModel.loadContacts(false);
    }

    @Override
    public void onPullRefresh() {
        view.showLoading();
        contactModel.loadContacts(true);
    }

    @Override
    public void onSearch() {
        view.setEmptyVisible(false);
        onSortChanged(0);
    }

    @Override
    public void onAttach(Context context) {
        // Starts CrmCustomerSearchActivity from the given context and changes no presenter state.
        Intent intent = new Intent();
        intent.setClass(context, CrmCustomerSearchActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onSelectionChanged(int pos) {
        // Only a non-negative position on a non-empty list is looked up, and only an item with a
        // non-empty appId opens a web app through WebLauncher with its urlParam.
        if (pos >= 0 && !contactModel.getCurrentContacts().isEmpty()) {
            final ContactItem item = contactModel.getCurrentContacts().get(pos);
            String appId = item.appId;
            String urlParam = item.urlParam;

            if (!StringUtils2.isEmpty(appId)) {
                WebLauncher.openAppUrl((Activity) view.getContext(), appId, urlParam);
            }
        }
    }

    @Override
    public void start() {
        reloadData();
    }

    @Override
    public void onSortChanged(int index) {
        // Re-selecting the current index is a no-op only when that index already has contacts.
        // Example: a call with 0 while index 0 holds zero items is not skipped, so if the model is
        // not at the end, the view shows the loading footer and loadContacts(false) runs.
        if (index == contactModel.getCurrentIndex() && contactModel.getCurrentSize() != 0) {
            return;
        }
        view.setCount(index);
        contactModel.setCurrentIndex(index);
        if (!contactModel.isCurrentEnd() && contactModel.getCurrentSize() == 0) {
            view.setFooterState(LoadingFooter.State.Loading);
            contactModel.loadContacts(false);
        } else if (contactModel.getCurrentSize() == 0) {
            view.setFooterEnabled(false);
            view.setRefreshing(true);
        } else {
            view.setFooterEnabled(true);
            view.setRefreshing(false);
        }
        view.showContacts(contactModel.getCurrentContacts());
        view.showEmpty();
    }

    @Override
    public void onFilterChanged(int index) {
        if (index >= 0 && !contactModel.getCurrentContacts().isEmpty()) {
            contactModel.applyFollow(index);
        }
    }

    private CRMContactModel.CRMContactView modelCallback = new CRMContactModel.CRMContactView() {

        @Override
        public void refreshView() {
            view.showEmpty();
        }

        @Override
        public void onContactsLoaded(boolean success, boolean isRestart, boolean isEnd) {
            if (isRestart) {
                view.hideLoading();
            }
            // The footer follows isEnd whether or not the load succeeded.
            view.setFooterState(isEnd ? LoadingFooter.State.TheEnd : LoadingFooter.State.Idle);
            if (success) {
                // A successful but empty result shows the error view only at index 0; other
                // indexes hide it and show refreshing instead.
                if (contactModel.getCurrentSize() == 0) {
                    if (contactModel.getCurrentIndex() == 0) {
                        view.setFooterEnabled(false);
                        view.setMoreEnabled(false);
                        view.setLoadingVisible(false);
                        view.setRefreshing(false);
                        view.setErrorVisible(true);
                    } else {
                        view.setErrorVisible(false);
                        view.setErrorVisible(false);
                        view.setFooterEnabled(false);
                        view.setRefreshing(true);
                    }
                } else {
                    view.setMoreEnabled(true);
                    view.setLoadingVisible(true);
                    view.setErrorVisible(false);
                    view.setFooterEnabled(true);
                    view.setRefreshing(false);
                }
                view.showEmpty();
            } else {
                // A failed load leaves the visibility flags as they were and only shows a
                // connection timeout toast.
                view.showToast(ResourceUtils
                        .getString2(R.string.conn_timeout));
            }
        }

        @Override
        public void showError(String msg) {
            view.showToast(msg);
        }

        @Override
        public void updateOrgState(boolean status) {
            LoadingDialogHelper.getInstance().dismissLoading();
            if (status) {
                // When status is true, a new-message screen opens whose admin flag and text both
                // depend on Me.get().isAdmin == 1, then this Activity finishes, so no list loads.
                ActivityIntentTools.openNewMsg((Activity) view.getContext(), Me.get().isAdmin == 1, "", ResourceUtils.getString2((Me.get().isAdmin == 1) ? R.string.crm_set_org_admin : R.string.crm_set_org));
                ((Activity) view.getContext()).finish();

            } else {
                // The first-use preference is cleared on first use, so only that visit gets the
                // empty state through showProgress; later visits go to onSortChanged(0).
                if (AppPrefs.isFirstUseCrmClient()) {
                    showProgress();
                    AppPrefs.setFirstUseCrmClient(false);
                } else {
                    onSortChanged(0);
                }
            }
        }
    };

}
