/*
 * Reads the message, status, type, progress and total extras from a broadcast, defaulting to "" or
 * 0 when an extra is missing, and forwards them to the shared DownloadManager.
 */
package com.galvonex.update.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.download.DownloadManager;

/**
 * 自定义广播
 */
public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String message = "";
        if (intent.hasExtra("message")) {
            message = intent.getStringExtra("message");
        }
        int status = 0;
        if (intent.hasExtra("status")) {
            status = intent.getIntExtra("status", 0);
        }
        int type = 0;
        if (intent.hasExtra("type")) {
            type = intent.getIntExtra("type", 0);
        }

        long progress = 0;
        if (intent.hasExtra("progress")) {
            progress = intent.getLongExtra("progress", 0);
        }
        long total = 0;
        if (intent.hasExtra("total")) {
            total = intent.getLongExtra("total", 0);
        }
        // Type 0 sends only a status update, types 1 and 2 send the full event with byte counts,
        // and any other type is ignored.
        if (type == 0) {
            DownloadManager.getInstance().notifyStatus(message, status);
        } else if (type == 2 || type == 1) {
            DownloadManager.getInstance().dispatchEvent(message, status, type, progress, total);
        }
    }
}
