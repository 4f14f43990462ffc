package com.pelrofen.sdk;

import android.content.Context;

import java.io.File;

/**
 * Stand-in for the business-card recognition engine (renamed vendor SDK, not served). The engine
 * and its licence check are not available here: InitEngine always refuses (a negative code), so
 * no card is recognised.
 */
public class BCRSDK {
    /** Engine not available / licence refused. */
    private static final int ERROR_ENGINE_UNAVAILABLE = -1;
    private static final BCRSDK INSTANCE = new BCRSDK();

    public static BCRSDK getInstance() {
        return INSTANCE;
    }

    public int InitEngine(Context context, File dir, String templatePath, String appKey, String licenseKey,
                          OnUpdateCallback callback) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    public int InitEngine(Context context, File dir, String templatePath, String appKey, String licenseKey) {
        return ERROR_ENGINE_UNAVAILABLE;
    }

    /** The engine never initialises here, so there is nothing to recognise with. */
    public void RecognizeCard(String imagePath, int[] languages, boolean autoRotate, boolean precise,
                              ResultCallback callback) {
    }

    public interface OnUpdateCallback {
        void onEngineUpdate(String version, String message);
    }

    public interface ResultCallback {
        boolean onImageProcessed(int code, String path);

        boolean onReceivePrecisedResult(int code, ContactInfo contactInfo);

        boolean onRecognize(int code, ContactInfo contactInfo);
    }
}
