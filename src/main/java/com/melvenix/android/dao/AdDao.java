package com.melvenix.android.dao;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.CommonAd;
import com.dornemex.eas.eclite.model.CommonAdList;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melvenix.android.data.prefs.AdPrefs;
import com.melvenix.android.data.prefs.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The ads the server last sent for the signed-in user (all places: start page, app center,
 * pop-ups ...), kept as JSON in the user's store so they are there before the next fetch.
 */
public class AdDao {
    private static final String KEY = "ad_lists_json";
    private static volatile AdDao instance;

    private List<CommonAdList> cached;
    private String cachedUserId;

    AdDao() {
    }

    public static AdDao getInstance() {
        if (instance == null) {
            synchronized (AdDao.class) {
                if (instance == null) {
                    instance = new AdDao();
                }
            }
        }
        return instance;
    }

    /** Replaces the stored ads; null (or empty) removes them. */
    public synchronized void saveAds(List<CommonAdList> ads) {
        cached = ads == null ? new ArrayList<CommonAdList>() : new ArrayList<CommonAdList>(ads);
        cachedUserId = String.valueOf(UserPrefs.getWbUserId());
        UserPrefs.getPrefs().putString(UserPrefs.getWbUserId() + KEY, new Gson().toJson(cached));
    }

    private synchronized List<CommonAdList> load() {
        String userId = String.valueOf(UserPrefs.getWbUserId());
        if (cached == null || !TextUtils.equals(userId, cachedUserId)) {
            cachedUserId = userId;
            String json = UserPrefs.getPrefs().getString(UserPrefs.getWbUserId() + KEY, "");
            List<CommonAdList> list = null;
            if (!TextUtils.isEmpty(json)) {
                try {
                    list = new Gson().fromJson(json, new TypeToken<List<CommonAdList>>() {
                    }.getType());
                } catch (RuntimeException e) {
                    list = null;
                }
            }
            cached = list == null ? new ArrayList<CommonAdList>() : list;
        }
        return cached;
    }

    /**
     * The stored ads of one place ({@code module}, e.g. "pop", "appcenter"). With
     * {@code onlyShowable} an ad is left out when its time window does not cover now or when the
     * user closed it for good (the AdPrefs flag of its key); a place left without ads is dropped.
     */
    public List<CommonAdList> getAdLists(String module, boolean onlyShowable) {
        if (TextUtils.isEmpty(module)) {
            return Collections.emptyList();
        }
        long now = System.currentTimeMillis();
        List<CommonAdList> result = new ArrayList<CommonAdList>();
        for (CommonAdList list : load()) {
            if (list == null || !module.equalsIgnoreCase(list.module)) {
                continue;
            }
            if (!onlyShowable) {
                result.add(list);
                continue;
            }
            CommonAdList copy = new CommonAdList();
            copy.id = list.id;
            copy.module = list.module;
            if (list.ads != null) {
                for (CommonAd ad : list.ads) {
                    if (ad != null && isShowable(ad, now)) {
                        copy.ads.add(ad);
                    }
                }
            }
            if (!copy.ads.isEmpty()) {
                result.add(copy);
            }
        }
        return result;
    }

    public List<CommonAdList> queryAds(String module, boolean onlyShowable) {
        return getAdLists(module, onlyShowable);
    }

    static boolean isShowable(CommonAd ad, long now) {
        if (ad.startTime > 0 && now < ad.startTime) {
            return false;
        }
        if (ad.endTime > 0 && now > ad.endTime) {
            return false;
        }
        return TextUtils.isEmpty(ad.key) || !AdPrefs.isAdFlagSet(ad.key);
    }
}
