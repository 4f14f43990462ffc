/*
 * Connects the location library's callback interface to app preferences, analytics and logging.
 * The preferred location type is read from AppPrefs on each call. Results and status messages are
 * only logged under the YZJ_LBS_LOG tag. Failures, errors and stops are reported to
 * AnalyticsUtils. Errors also store the failing type back into AppPrefs.
 */
package com.galvonex.bridge;

import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.location.base.LocationCallback;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.log.Logger;

public class LocationCallbackBridge implements LocationCallback {

    @Override
    public int getLocationType() {
        // Read fresh on every call, so a changed preference takes effect on the next location
        // request.
        return AppPrefs.getUseLocationType();
    }

    @Override
    public void onLocationResult(int locationType, String dataSourceType, boolean locationState, YZJLocation location, int errorCode, String errorMessage) {
        // A null location is logged as " null" rather than dereferenced.
        Logger.log("YZJ_LBS_LOG", "定位选择:" + locationType + ",来源:" + dataSourceType + ",位置:" + (location == null ? " null" : location.toString()) + ",错误码:" + errorCode + ",错误信息:" + errorMessage);
    }

    @Override
    public void onLocationStatus(int sdkType, int failCode) {
        AnalyticsUtils.trackLocationFailure(sdkType, failCode);
        Logger.log("YZJ_LBS_LOG", "定位失败：sdk类型= " + sdkType + " ,失败码= " + failCode);
    }

    @Override
    public void onLocationError(int errorLocationType) {
        AnalyticsUtils.trackLocationError(errorLocationType);
        // Writes the failing type into AppPrefs between the analytics call and the log line.
        AppPrefs.setErrorLocationType(errorLocationType);
        // Logs the provider's readable name from LocationHelper instead of the raw integer.
        Logger.log("YZJ_LBS_LOG", "--定位选择:" + LocationHelper.getProviderName(errorLocationType));
    }


    @Override
    public void onLocationStop(int locationType) {
        AnalyticsUtils.trackLocationStop(locationType);
    }

    @Override
    public void onLocationMessage(String message) {
        Logger.log("YZJ_LBS_LOG", message);
    }
}
