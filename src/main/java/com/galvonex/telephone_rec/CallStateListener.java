/*
 * Turns each telephony call-state change into a broadcast to TelephoneRecognitionReceiver through
 * the application context, so that all handling happens in that receiver.
 */
package com.galvonex.telephone_rec;

import android.telephony.PhoneStateListener;

import com.galvonex.app.context.AppContextHolder;

public class CallStateListener extends PhoneStateListener {

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        TelephoneRecognitionReceiver.sendCallStateBroadcast(AppContextHolder.getApplication()
                , state, incomingNumber);
    }
}
