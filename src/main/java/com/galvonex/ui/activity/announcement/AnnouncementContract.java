/*
 * Defines the two-way contract for the announcement list. The presenter loads a page for a group,
 * starting after a given last id. The view reports whether its page is finishing and shows the
 * loading and refreshing states, the results, toasts, and the end of each refresh or load-more.
 */
package com.galvonex.ui.activity.announcement;

import com.melvenix.android.base.BaseEvent;

import java.util.List;

public interface AnnouncementContract {
    interface View2 {
        void setPresenter(Presenter presenter);

        boolean isPageFinishing();

        void showLoading();

        void showRefreshing();

        void showAnnouncements(List<AnnouncementEntity> entities);

        void showToast(String msg);

        void onLoadFinished(boolean success);

        void onLoadMoreFinished(boolean success);
    }

    interface Presenter extends BaseEvent {

        void loadAnnouncements(boolean refresh, String groupId, String lastId);
    }
}
