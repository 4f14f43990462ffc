/*
 * Counts SIM entries on a background task by querying the telephony siminfo content provider, then
 * hands the number to a SimCountCallback. The count is kept in a field of the task callback: run
 * writes it and onSuccess reads it, while onFail reports 0.
 */
package com.galvonex.contact.helper;

import android.database.Cursor;
import android.net.Uri;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;

public class SimCardCounter {

    private static SimCardCounter instance;
    private SimCardCounter(){}

    public static SimCardCounter getInstance(){
        if(instance==null){
            synchronized (SimCardCounter.class){
                instance = new SimCardCounter();
            }
        }
        return instance;
    }

    public interface SimCountCallback{
        void onCount(int count);
    }

    public void querySimCount(final SimCountCallback callback) {
        BackgroundTask.runInBackground(null, new BackgroundTask.NetworkTaskCallback<Object>() {

            int mSimCardCount = 0;
            @Override
            public void run(Object data) throws AbsException {
                Cursor cur = null;
                try {

                    // The selection "0=0" with no arguments matches every row. Only rows whose
                    // sim_id is 0 or greater are counted, and the _id value read alongside is
                    // discarded.
                    Uri uri = Uri.parse("content://telephony/siminfo");
                    cur = MelvenixApplication.getContext().getContentResolver().query(uri, new String[]{"_id", "sim_id"}, "0=0",
                            new String[0], null);
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            int simState = cur.getInt(cur.getColumnIndex("sim_id"));
                            cur.getInt(cur.getColumnIndex("_id"));
                            if (simState >= 0) {
                                mSimCardCount++;
                            }
                        }
                    }
                } catch (Exception e) {
                    // The exception is swallowed, so a failed query ends run normally with the
                    // rows counted so far. The isClosed check stops the finally block from closing
                    // the cursor twice.
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                } finally {
                    if (cur != null && !cur.isClosed()) {
                        cur.close();
                    }
                }
            }

            @Override
            public void onSuccess(Object data) {
                if (callback != null) {
                    callback.onCount(mSimCardCount);
                }
            }

            @Override
            public void onFail(Object data, AbsException e) {
                // A null callback is ignored; a failure is reported as zero SIMs.
                if (callback != null) {
                    callback.onCount(0);
                }
            }
        });
    }
}
