/*
 * Immutable pairing of one offline attendance record with whether its upload succeeded, created
 * for each record by RescueAlarmHolder's batch upload.
 */
package com.galvonex.checkin.homepage;

import com.galvonex.checkin.data.database.DASignOfflineData;

public class RescueResult {
    private boolean success;
    private DASignOfflineData attend;

    RescueResult(boolean result, DASignOfflineData attendData) {
        success = result;
        attend = attendData;
    }

    public DASignOfflineData getRecord() {
        return attend;
    }

    public boolean isSuccess() {
        return success;
    }
}
