/*
 * Recognises a card on a new thread per start call, then posts one outcome to the main looper.
 * recognize creates the engine's work folder in the cache, starts the engine and runs recognition.
 * The engine's callbacks store the card and the cropped image path in fields. The main-thread
 * runnable reads those fields after recognize returns: a stored card means onRecognized, and none
 * means onFailed.
 */
package com.galvonex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.config.EnvConfig;
import com.pelrofen.sdk.BCRSDK;
import com.pelrofen.sdk.ContactInfo;

import java.io.File;

/**
 * Reads a photographed business card with the card-recognition engine, off the main thread. The
 * engine's licence is a setting of the installation (manifest meta-data {@code bcr_license_key});
 * when the engine refuses to start, or reads nothing, the callback hears onFailed. Callbacks
 * arrive on the main thread.
 */
public class BcrCardRecognizer {

    public interface RecognitionCallback {
        void onRecognized(ContactInfo contactInfo, String croppedFilePath);

        void onFailed();
    }

    private final RecognitionCallback callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * These fields are written by engine callbacks on the worker thread and read by the posted
     * runnable.
     */
    private ContactInfo result;
    private String croppedPath;

    public BcrCardRecognizer(RecognitionCallback callback) {
        this.callback = callback;
    }

    public void start(final String imagePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                recognize(imagePath);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            // When the engine reported no cropped image, the original photo's path
                            // is passed instead.
                            callback.onRecognized(result, croppedPath != null ? croppedPath : imagePath);
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            }
        }, "bcr-recognize").start();
    }

    private void recognize(String imagePath) {
        Context context = AppContextHolder.getApplication();
        // The engine's work folder, which also holds its template file, lives under the app cache.
        File dir = new File(context.getCacheDir(), "bcr");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The engine is initialised again on every run, with the licence read from the manifest
        // meta-data.
        int code = BCRSDK.getInstance().InitEngine(context, dir,
                new File(dir, "IS_BCRAllTemplete.dat").getAbsolutePath(), null,
                EnvConfig.metaValue("bcr_license_key"));
        // A negative code returns with result still null, so the callback hears onFailed.
        if (code < 0) {
            return;
        }
        BCRSDK.getInstance().RecognizeCard(imagePath, new int[]{11, 5, 6}, true, true, new BCRSDK.ResultCallback() {
            @Override
            public boolean onImageProcessed(int code, String path) {
                // Negative codes are ignored, which keeps any earlier value.
                if (code >= 0) {
                    croppedPath = path;
                }
                return true;
            }

            @Override
            public boolean onReceivePrecisedResult(int code, ContactInfo contactInfo) {
                // The precise result and the plain result both write to result, so whichever
                // arrives last with a non-negative code is the one reported.
                if (code >= 0) {
                    result = contactInfo;
                }
                return true;
            }

            @Override
            public boolean onRecognize(int code, ContactInfo contactInfo) {
                if (code >= 0) {
                    result = contactInfo;
                }
                return true;
            }
        });
    }
}
