/*
 * Loads the "pop" ad lists in a BackgroundTask once start supplies a context, then shows the first
 * pop ad of the result in the shared PopAdDialog. The task's run step stores the fetched list in a
 * field of the callback, and onSuccess reads that field. Ads whose key has a flag in AdPrefs are
 * skipped. closeType 1 sets that flag after showing, so such an ad appears once.
 */
package com.galvonex.ad;

import android.content.Context;
import android.text.TextUtils;

import com.melvenix.android.dao.AdDao;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.galvonex.ad.dialog.PopAdDialog;
import com.galvonex.log.Logger;

import java.util.List;

public class PopAdManager {
    private Context context;
    private List<CommonAdList> adList = null;

    private void loadPopAds() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback() {
            List<CommonAdList> fetchedAdList;

            @Override
            public void run(Object result) throws AbsException {
                loadAdLists((String) result);
            }

            @Override
            public void onSuccess(Object result) {
                handleSuccess((String) result);
            }

            @Override
            public void onError(Object result, AbsException error) {
                handleError((String) result, error);
            }

            void loadAdLists(String result) throws AbsException {
                fetchedAdList = AdDao.getInstance().getAdLists("pop", false);
            }

            void handleSuccess(String result) {
                // A finishing context gets no dialog, and the fetched list is dropped.
                if (ActivityUtils.isContextFinishing(context)) {
                    return;
                }
                adList = fetchedAdList;
                if (adList != null && !adList.isEmpty()) {
                    try {
                        showPopAd(adList);
                    } catch (Exception e) {
                        Logger.d("CommonAd", "CommonAd 报错了", e);
                    }
                }
            }

            // Load failures are ignored: no ad is shown and adList keeps its earlier value.
            void handleError(String result, AbsException error) {
            }

        });
    }

    private void showPopAd(List<CommonAdList> adLists) {
        List<CommonAd> ads = CommonAdList.getCommonAdsByModule(adLists, "pop");
        if (ads == null || ads.isEmpty()) {
            return;
        }
        // Only the first ad of the pop module is considered; later ones are ignored.
        CommonAd ad = ads.get(0);
        if (ad == null) {
            return;
        }
        if (AdPrefs.isAdFlagSet(ad.key)) {
            return;
        }

        if (!TextUtils.isEmpty(ad.pictureUrl)) {
            // Recording the ad as shown requires a picture URL; an ad without one is neither
            // recorded nor flagged.
            AnalyticsUtils.recordAdShown("pop", ad.key);

            // The ad is recorded in every case, but it is only handed to the shared dialog, shown
            // and its exposure tracked when the feature is not disabled, so no unshown dialog
            // keeps this screen.
            if (!UserPrefs.isFeatureDisabled()) {
                PopAdDialog.getInstance(context).showAd(ad, null);
                PopAdDialog.getInstance(context).show();
                // 曝光次数
                if (ad != null) {
                    AdTracker.trackExposure(ad.key, "pop");
                }
            }

            // With closeType 1 the flag is set even when the dialog was not shown because the
            // feature is disabled.
            if (1 == ad.closeType) {
                AdPrefs.setAdFlag(ad.key, true);
            }
        }
    }

    public void start(Context context) {
        // The context must be set before loading, since onSuccess checks it and the dialog is
        // built from it.
        this.context = context;
        loadPopAds();
    }
}
