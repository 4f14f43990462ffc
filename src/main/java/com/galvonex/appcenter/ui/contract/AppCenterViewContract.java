/*
 * Defines the contract between the app center screen and its presenter: the view callback receives
 * the loading state, ads, a page of apps, a total count and the empty-view visibility, while the
 * presenter side adds nothing beyond BaseEvent.
 */
package com.galvonex.appcenter.ui.contract;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.base.Callback;
import com.melvenix.android.ui.view.LoadingFooter;
import com.dornemex.eas.eclite.model.CommonAd;
import com.galvonex.room.appcenter.AppEntity;

import java.util.List;

public class AppCenterViewContract {

    public interface AppCenterViewCallback extends Callback<BaseEvent> {

        void showLoadingState(LoadingFooter.State state);

        void showAds(List<CommonAd> ads);

        void showApps(int page, List<AppEntity> content);

        void showTotalCount(int totalCount);

        void setEmptyVisibility(int visibility);
    }

    public interface Presenter extends BaseEvent {

    }
}
