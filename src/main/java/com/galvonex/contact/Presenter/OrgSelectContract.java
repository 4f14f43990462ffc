/*
 * Pairs two callback interfaces for organization selection: OrgSelectView is the screen side that
 * takes results, errors, mode, toasts and its OrgSelectListener, while OrgSelectListener receives
 * loaded orgs, search results and load completion.
 */
package com.galvonex.contact.Presenter;

import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.List;

public class OrgSelectContract {

    public interface OrgSelectView {

        void setView(OrgSelectListener listener);

        void showResult(String orgIds, boolean isEnable);

        void setMode(int mode);

        void showError(String error);

        boolean isSameOrgList(List<OrgInfo> fromPublicAccount, List<OrgInfo> orgs);

        void showToast(String message);
    }

    public interface OrgSelectListener {
        void onOrgsLoaded(List<OrgInfo> orgsWithParam);

        void onSearchResult(List<OrgInfo> cachedOpenOrgs, boolean b);

        void onLoadComplete(boolean success);
    }

}
