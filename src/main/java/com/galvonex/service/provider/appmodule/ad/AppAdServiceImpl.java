/*
 * Implements AppAdProvider for ads in the fixed "appcenter" category, delegating cache clearing,
 * querying, per-ad records, close flags and display checks to the matching helpers.
 */
package com.galvonex.service.provider.appmodule.ad;

import com.melvenix.android.dao.AdDao;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.util.LoadingHelper;
import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.dornemex.xuntong.lightapp.runtime.SchemeRouter;
import com.galvonex.adrecord.AdRecordStore;
import com.galvonex.service.appmodule.ad.AppAdProvider;
import com.galvonex.utils.SyncStrategy;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AppAdServiceImpl implements AppAdProvider {
    private volatile boolean adLoaded = false;
    private Set<String> seenAdKeys = new LinkedHashSet<>();

    @Override
    public void clearAds() {
        LoadingHelper.clearAdCache("appcenter");
    }

    @Override
    public List<CommonAdList> getAdList() {
        return AdDao.getInstance().queryAds("appcenter", true);
    }

    @Override
    public void addAd(CommonAd ad) {
        // Records are keyed by ad.key within the "appcenter" category; a null ad fails here with a
        // NullPointerException.
        AdRecordStore.saveAdRecord(ad.key, "appcenter");
    }

    @Override
    public void removeAd(CommonAd ad) {
        SchemeRouter.prefetchAd(ad);
        AdRecordStore.deleteAdRecord(ad.key, "appcenter");
    }

    @Override
    public void updateAd(CommonAd commonAd) {
        // closeType 为 1 时记录标记
        if (1 == commonAd.closeType) {
            // Any other closeType leaves AdPrefs untouched, and this method only ever sets the
            // flag to true.
            AdPrefs.setAdFlag(commonAd.key, true);
        }
    }

    @Override
    public boolean isAdShown(CommonAd ad) {
        return SyncStrategy.isAdActive(ad);
    }
}
