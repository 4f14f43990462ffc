package com.melvenix.android.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Picks up the call that rings while it listens: the server's call-back of a free call (see
 * {@link AutoAnswerManager}, which listens only for 35 seconds after the free call started).
 * Answering needs Android 8 and the ANSWER_PHONE_CALLS permission; without them the call keeps
 * ringing for the user to take.
 */
public class AutoAnswerListener extends PhoneStateListener {

    private final Context context;
    private boolean answered;

    public AutoAnswerListener(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onCallStateChanged(int state, String phoneNumber) {
        super.onCallStateChanged(state, phoneNumber);
        if (state == TelephonyManager.CALL_STATE_RINGING && !answered) {
            answered = answerRingingCall();
        } else if (state == TelephonyManager.CALL_STATE_IDLE) {
            answered = false;
        }
    }

    /** True when the ringing call was accepted. */
    boolean answerRingingCall() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return false;
        }
        if (context.checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        TelecomManager telecom = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecom == null) {
            return false;
        }
        try {
            telecom.acceptRingingCall();
            return true;
        } catch (SecurityException e) {
            return false;
        }
    }
}
