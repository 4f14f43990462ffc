/*
 * Streams an HTTP GET through a shared OkHttp client into a temporary file beside the target, then
 * moves it onto the target name, so that name only receives a fully written file. cancel() may be
 * called from another thread: it sets a flag that is checked between reads and aborts the
 * in-flight call. Once canceled, an instance stays canceled, so each download needs a new
 * FileFetcher.
 */
package com.melvenix.android.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one URL to a file, into "name.tmp" first and renamed when complete, reporting the
 * progress as text "1.20M/8.00M". Runs on the calling thread; {@link #cancel()} stops it.
 */
class FileFetcher {

    interface Progress {
        void onProgress(String text, long done, long total);
    }

    /**
     * One client serves all instances, so they share its connections and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private volatile Call call;
    private volatile boolean canceled;

    /** Returns normally when the file is complete; throws on failure or cancel. */
    void fetch(String url, File target, Progress progress) throws IOException {
        if (canceled) {
            throw new IOException("canceled");
        }
        File parent = target.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("cannot create " + parent);
        }
        File tmp = new File(target.getPath() + ".tmp");
        // The call is stored so that cancel() from another thread can abort the blocking execute()
        // or read.
        call = CLIENT.newCall(new Request.Builder().url(url).build());
        try (Response response = call.execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("empty body");
            }
            // This is -1 when the server sends no length; then done == total never holds, and
            // reports follow only the 256 KB step.
            long total = body.contentLength();
            long done = 0;
            long lastReport = 0;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (canceled) {
                        throw new IOException("canceled");
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    // Progress is reported every 256 KB and at the last byte; for example, an 8 MB
                    // file gives 32 reports.
                    if (progress != null && (done - lastReport >= 256 * 1024 || done == total)) {
                        lastReport = done;
                        progress.onProgress(text(done, total), done, total);
                    }
                }
            }
        } catch (IOException e) {
            // This covers HTTP errors, failed reads and cancel: the partial temp file is removed
            // before the exception is rethrown.
            tmp.delete();
            throw e;
        }
        if (target.exists() && !target.delete()) {
            throw new IOException("cannot replace " + target);
        }
        if (!tmp.renameTo(target)) {
            throw new IOException("cannot rename to " + target);
        }
    }

    boolean isCanceled() {
        return canceled;
    }

    void cancel() {
        canceled = true;
        Call c = call;
        if (c != null) {
            c.cancel();
        }
    }

    /** "1.20M/8.00M"; an unknown total shows the downloaded size twice. */
    static String text(long done, long total) {
        double mb = 1024.0 * 1024.0;
        // For example, done 1258291 with total 8388608 gives "1.20M/8.00M", and total -1 with done
        // 1048576 gives "1.00M/1.00M".
        long all = total > 0 ? total : done;
        return String.format(Locale.US, "%.2fM/%.2fM", done / mb, all / mb);
    }
}
