/*
 * Keeps a cached UserPrefs flag saying whether a personal-space user is space-only, refreshed from
 * the server through IsSpaceOnlyUserRequest. syncSpaceUserStatus fetches when nothing has been
 * stored yet. After that, for cached space-only users, it logs the source event and refetches once
 * the server-given interval has elapsed.
 */
package com.galvonex.utils;

import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.domain.SpaceUserSetting;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.IsSpaceOnlyUserRequest;

public class SpaceUserSyncer {

    /**
     * 同步个人空间用户状态
     */
    public static void syncSpaceUserStatus(String source) {
        // A last-update time of 0 or less means nothing has been stored, and only a successful
        // response sets it.
        if (UserPrefs.isPersonalSpace() && UserPrefs.getSpaceOnlyUserRequestLastUpdateTime() <= 0) {
            // 尚未请求过，主动请求服务端
            fetchSpaceOnlyUser();
        } else if (UserPrefs.isPersonalSpace() && UserPrefs.isSpaceOnlyUser()) {

            if (UserPrefs.isSpaceOnlyUser()) {
                AnalyticsUtils.trackEvent(source);
            }

            if (isSyncIntervalElapsed()) {
                // 时间间隔大于设置的时长，主动请求服务端
                fetchSpaceOnlyUser();
            }
        }
    }

    /**
     * 请求是否仅为个人空间用户
     */
    public static void fetchSpaceOnlyUser() {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            // run stores the result in this field for onSuccess to read. A failed or unsuccessful
            // response leaves it null, so no prefs are written and the previous values stay.
            SpaceUserSetting spaceInfo = null;

            @Override
            public void run(Object param) throws AbsException {
                IsSpaceOnlyUserRequest request = new IsSpaceOnlyUserRequest(null);
                Response response = NetworkManager.getInstance().performRequest(request);
                if (response != null && response.isSuccess()) {
                    spaceInfo = (SpaceUserSetting) response.getResult();
                }
            }

            @Override
            public void onSuccess(Object param) {
                if (null != spaceInfo) {
                    // The server interval is in minutes, e.g. 30 becomes 1,800,000 ms.
                    long milli = spaceInfo.getTimeInterval() * 60 * 1000;
                    UserPrefs.setSpaceOnlyUser(spaceInfo.isSpaceUser());
                    UserPrefs.setSpaceOnlyUserRequestRate(milli);
                    UserPrefs.setSpaceOnlyUserRequestLastUpdateTime(System.currentTimeMillis());
                }
            }

            @Override
            public void onError(Object param, AbsException e) {

            }
        });
    }

    public static boolean isSyncIntervalElapsed() {
        long lastUpdateTime = UserPrefs.getSpaceOnlyUserRequestLastUpdateTime();
        long requestRate = UserPrefs.getSpaceOnlyUserRequestRate();
        // Example: last update at 1,000,000 ms with a rate of 1,800,000 ms returns true from
        // 2,800,000 ms onward.
        return (System.currentTimeMillis() - lastUpdateTime >= requestRate);
    }
}
