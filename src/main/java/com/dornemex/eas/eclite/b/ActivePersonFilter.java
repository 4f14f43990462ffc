/*
 * Works out which cached persons have become active since the last contact update stored for the
 * current company. A lazily created singleton reads the company's switch from preferences once.
 * When the switch is on, getActivePersons compares each person's activeTime against the stored
 * time and returns the newer ones. It also leaves the first listed person's time in
 * latestActiveTime. setSwitchEnabled keeps the field and the preference in step.
 */
package com.dornemex.eas.eclite.b;

import android.text.TextUtils;

import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.emp.prefs.EmpAccountManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 活跃人员过滤工具
 */
public class ActivePersonFilter {

    /**
     * Read from preferences only when the singleton is built, so after that it changes only
     * through setSwitchEnabled.
     */
    private boolean switchEnabled;

    private static ActivePersonFilter instance;

    /**
     * 存放人员中最新的活跃时间，没数据的时候为0
     */
    public long latestActiveTime = 0;

    /**
     * Synchronized so that concurrent first calls build a single instance. The company key is read
     * only here, so switching company later does not reload switchEnabled.
     */
    public static synchronized ActivePersonFilter getInstance() {
        if (instance == null) {
            instance = new ActivePersonFilter();
            String company = EmpAccountManager.getInstance().getString("switch_company_current");
            instance.switchEnabled = AppPrefs.isContactLatestUpdated(company);
        }
        return instance;
    }

    /**
     * 获取新增加的活跃人员数据
     */
    public synchronized List<PersonDetail> getActivePersons() {
        if (!switchEnabled) {
            return null;
        }

        List<PersonDetail> activePersons = PersonCacheHelper.getInstance().getTopActive(60);
        // Cleared on every enabled call, so it stays 0 when the list is empty or the first entry
        // has no parsable time. When the switch is off, the method returns before this line and
        // the old value is kept.
        latestActiveTime = 0;
        if (activePersons != null && !activePersons.isEmpty()) {
            String company = EmpAccountManager.getInstance().getString("switch_company_current");
            long lastUpdate = AppPrefs.getContactLatestTime(company);
            // With no stored time (0 or less), the call only seeds it from the cache's last
            // person-info update time and reports nothing. If that time is empty or unparsable,
            // the seed is 0 and the next call seeds again.
            if (lastUpdate <= 0) {
                AppPrefs.setContactLatestTime(company, parseTime(Cache.getLastUpdatePersonInfoUpdateTime()));
                return null;
            }

            ArrayList<PersonDetail> newActivePersons = new ArrayList<>();
            for (int i = 0; i < activePersons.size(); i++) {
                PersonDetail detail = activePersons.get(i);
                // A missing or unparsable time becomes 0 and so never passes the check below. The
                // comparison is strict: with lastUpdate 1000, activeTime 1500 is added and 1000 is
                // not.
                long activeTime = StringUtils2.isEmpty(detail.activeTime) ? 0 : parseTime(detail.activeTime);
                if (activeTime > lastUpdate) {
                    newActivePersons.add(detail);
                }
                // Only the first list entry sets latestActiveTime, whether or not it is newer than
                // lastUpdate.
                if (i == 0 && activeTime > 0) {
                    latestActiveTime = activeTime;
                }
            }
            return newActivePersons;
        }
        return null;
    }

    public synchronized void setSwitchEnabled(boolean enabled) {
        this.switchEnabled = enabled;
        AppPrefs.setContactLatestUpdated(EmpAccountManager.getInstance().getString("switch_company_current"), enabled);
    }

    /**
     * Returns epoch milliseconds for "yyyy-MM-dd HH:mm:ss" read in the default time zone, and 0
     * for null, empty or unparsable input. A new formatter is made on each call because
     * SimpleDateFormat keeps mutable state.
     */
    public long parseTime(String timeString) {

        if (TextUtils.isEmpty(timeString)) {
            return 0;
        }

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        try {
            return simpleDateFormat.parse(timeString).getTime();
        } catch (ParseException e) {
            return 0;
        }


    }
}
