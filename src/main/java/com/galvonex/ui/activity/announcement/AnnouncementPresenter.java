/*
 * Loads announcement pages over the network for the list view and keeps the list it has gathered
 * so far. A refresh replaces the list with the response's list, while a load-more appends to it.
 * Results are handled on the Android main thread and dropped if the view's page is finishing. The
 * constructor hands itself to the view through setPresenter.
 */
package com.galvonex.ui.activity.announcement;

import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetAnnouncementListRequest;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class AnnouncementPresenter implements AnnouncementContract.Presenter {

    private AnnouncementContract.View2 view;
    private List<AnnouncementEntity> announcements;

    public AnnouncementPresenter(AnnouncementContract.View2 view) {
        this.view = view;
        announcements = new ArrayList<>();
        view.setPresenter(this);
    }

    @Override
    public void start() {
    }

    @Override
    public void loadAnnouncements(final boolean refresh, String groupId, String lastId) {
        AnnouncementContract.View2 vi = view;
        // A refresh shows the pull spinner; a load-more shows the footer spinner.
        if (refresh) {
            vi.showRefreshing();
        } else {
            vi.showLoading();
        }
        final AnnouncementContract.View2 v = this.view;
        GetAnnouncementListRequest request = new GetAnnouncementListRequest(null);
        request.setParam(groupId, lastId);
        NetworkManager.getInstance().rxRequest(request).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Response<GetAnnouncementListRequest.AnnouncementListResult>>() {
            @Override
            public void accept(Response<GetAnnouncementListRequest.AnnouncementListResult> response) throws Exception {
                // Skips every view update once the activity is finishing.
                if (v.isPageFinishing()) {
                    return;
                }
                // The finished callback always passes true and comes before the response is
                // checked, so the footer returns to Idle even after an error.
                if (refresh) {
                    v.onLoadFinished(true);
                } else {
                    v.onLoadMoreFinished(true);
                }
                if (response == null) {
                    return;
                }
                if (response.isSuccess()) {
                    if(refresh){
                        // After the clear, the field points to the response's own list, and later
                        // load-mores append into that list.
                        announcements.clear();
                        announcements = response.getResult().announcements;
                    } else{
                        announcements.addAll(response.getResult().announcements);
                    }
                } else {
                    // On error, the message is shown as a toast and the unchanged list is shown
                    // again.
                    String err = response.getError().getErrorMessage();
                    v.showToast(err);
                }
                v.showAnnouncements(announcements);
            }
        });
    }
}
