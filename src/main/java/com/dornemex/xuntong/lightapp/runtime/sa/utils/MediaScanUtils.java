/*
 * Asks the system media scanner to index a saved file. From KitKat on it scans the path through
 * MediaScannerConnection and then broadcasts ACTION_MEDIA_SCANNER_SCAN_FILE with the URI the scan
 * produced; on older versions it broadcasts ACTION_MEDIA_MOUNTED with the file's URI instead.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;

import com.galvonex.utils.FileUriUtils;

import java.io.File;

public class MediaScanUtils {
    public static void notifyMediaScanner(final Context context, String path){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, new String[]{
                            "image/png", "image/jpeg", "video/mp4"
                    }, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // Runs once the scan completes, sending the scanner's URI through the
                            // context captured as final.
                            Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            mediaScanIntent.setData(uri);
                            context.sendBroadcast(mediaScanIntent);
                        }
                    });
        }else{
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, FileUriUtils.fromFile(new File(path))));
        }
    }
}
