/*
 * Holds helpers for intelligent check-in: two five-minute time window tests and a precondition
 * check. isIntelligentEnabled reads login state and team and user preferences, and copies a
 * pending user flag into the person preference key. When that key has never been stored, it fires
 * a network request whose success writes the open and hide flags for later calls.
 */
package com.galvonex.checkin.intelligent;

import com.melvenix.android.data.prefs.PrefsManager;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.account.register.AccountCheck;
import com.galvonex.checkin.domain.AutoSignInStatus;
import com.galvonex.checkin.request.DAttendIntelliSignGetRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

class SmartAttendUtils {
    /**
     * True when now is 0 to 5 minutes before the target, both ends included. A target of 09:00 and
     * now of 08:55 give a diff of 300 000, which passes.
     */
    static boolean isWithinStartWindow(long nowTime, long targetTime) {
        final long diff5M = 5 * 60 * 1000L;
        final long diff = targetTime - nowTime;
        return diff <= diff5M && diff >= 0L;
    }

    /**
     * Mirror of the start check: true when now is 0 to 5 minutes after the target.
     */
    static boolean isWithinEndWindow(long nowTime, long targetTime) {
        final long diff5M = 5 * 60 * 1000L;
        final long diff = nowTime - targetTime;
        return diff <= diff5M && diff >= 0L;
    }

    static boolean isIntelligentEnabled() {
        if (!AccountCheck.isLoggedIn()) {
            return false;
        }
        // The team setting defaults to 1, so a missing value counts as location reporting switched
        // on.
        boolean isOpenedLoc = 1 == TeamPrefs.getIntSetting("isLocationReporting", 1);
        if (!isOpenedLoc) {
            return false;
        }
        if (!ResourceUtils.NetworkUtils.isNetworkAvailable()) {
            return false;
        }
        // A pending user-level enable is copied into the person key and then cleared, so it is
        // applied only once.
        if (UserPrefs.isEnableIntelligentCheckIn()) {
            PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_open", true);
            UserPrefs.clearEnableIntelligentCheckIn();
        }
        if (!PrefsManager.getPersonPrefs().getBoolean("biz_daily_attend_intelligent_open")) {
            // The server is queried only when the key is absent; a stored false returns false
            // without a request. This call returns false either way, so the request's result only
            // affects later calls.
            final boolean querySucc = PrefsManager.getPersonPrefs().contains("biz_daily_attend_intelligent_open");
            if (!querySucc) {
                requestIntelligentStatus();
            }
            return false;
        }

        final long nowTime = System.currentTimeMillis();
        final long reportLocationTime = UserPrefs.getSetReportLocationTime();

        // Requires at least 5 000 ms since the stored report-location time, so a time set 3 s ago
        // gives false.
        return nowTime - reportLocationTime >= 5 * 1000L;
    }

    private static void requestIntelligentStatus() {
        DAttendIntelliSignGetRequest request = new DAttendIntelliSignGetRequest(new Response.ResponseCallback<AutoSignInStatus>() {
            // A failure writes nothing, so the key stays absent and the next check requests again.
            @Override
            protected void onFail(NetworkException e) {

            }

            @Override
            protected void onSuccess(AutoSignInStatus autoSignInStatus) {
                handleStatus(autoSignInStatus);
            }

            protected void handleStatus(AutoSignInStatus status) {
                if (status != null) {
                    boolean hideStatus = status.isHidden();
                    PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_hide", hideStatus);
                    UserPrefs.clearHideIntelligentCheckIn();

                    // A status of 0 is stored as open and any other value as closed; a null status
                    // writes nothing.
                    PrefsManager.getPersonPrefs().putBoolean("biz_daily_attend_intelligent_open", status.getStatus() == 0);
                    UserPrefs.clearEnableIntelligentCheckIn();
                }
            }
        });

        NetworkManager.getInstance().enqueue(request);
    }
}
