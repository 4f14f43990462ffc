package com.galvonex.checkin.utils;

import com.galvonex.checkin.data.DAttendClockTokenBean;
import com.galvonex.checkin.request.DAttendGenTokenRequest;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;

/**
 * Asks the server for a clock token, which an offline sign keeps as proof of its time.
 */
public class ClockTokenHelper {

    public interface TokenCallback {
        /**
         * token may be null when the reply was empty.
         */
        void onTokenSuccess(DAttendClockTokenBean token);

        void onTokenError(NetworkException e);
    }

    public static void requestClockToken(final TokenCallback callback) {
        DAttendGenTokenRequest request = new DAttendGenTokenRequest(new Response.ResponseCallback<DAttendClockTokenBean>() {
            @Override
            protected void onSuccess(DAttendClockTokenBean token) {
                callback.onTokenSuccess(token);
            }

            @Override
            protected void onFail(NetworkException e) {
                callback.onTokenError(e);
            }
        });
        NetworkManager.getInstance().enqueue(request);
    }
}
