package com.galvonex.filelog;

import android.content.Context;

import java.io.File;

/**
 * Where logs are written: the xlog folders (one sub-folder per process) and the file that
 * {@link LogFileWriter} appends to.
 */
public final class LogPathProvider {
    /**
     * The file LogFileWriter appends to; set by whoever writes logs.
     */
    public static volatile String logFilePath;

    private LogPathProvider() {
    }

    /**
     * App-private log folder, ending with a separator.
     */
    public static String getLogDir(Context context) {
        return ensure(new File(context.getFilesDir(), "xlog"));
    }

    /**
     * Log folder on shared storage, ending with a separator; the private one when there is none.
     */
    public static String getSdcardLogDir(Context context) {
        File external = context.getExternalFilesDir(null);
        return external == null ? getLogDir(context) : ensure(new File(external, "xlog"));
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}
