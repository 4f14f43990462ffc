/*
 * Holds an Intent for a scheduled task; the base run only logs, so subclasses such as
 * NotifyTimeoutTask supply the real work.
 */
package com.galvonex.meeting.common.push;

import android.content.Intent;

import com.galvonex.log.Logger;

public class IntentRunnable implements Runnable {

    private static final String TAG = IntentRunnable.class.getSimpleName();
    private Intent intent;

    public IntentRunnable(Intent intent) {
        this.intent = intent;
    }

    public Intent getIntent() {
        return intent;
    }

    @Override
    public void run() {
        Logger.d(TAG, "run: ");
    }
}
