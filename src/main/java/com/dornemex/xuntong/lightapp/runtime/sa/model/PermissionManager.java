/*
 * A single shared instance maps request codes to pending callbacks. requestPermissions stores the
 * callback under its code and then asks the system. onRequestPermissionsResult takes the callback
 * back out and calls onSuccess or onDenied. A request that is settled at once (permissions already
 * held, or no activity) is never stored.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Asks for runtime permissions on behalf of the bridge and its pages. The activity hands its
 * onRequestPermissionsResult on to {@link #onRequestPermissionsResult}.
 */
public class PermissionManager {

    public interface PermissionCallback {
        void onSuccess();

        void onDenied();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile PermissionManager instance;

    /**
     * Holds one callback per request code. A second request with the same code, made before the
     * first is answered, replaces the first callback, which is then never called.
     */
    private final SparseArray<PermissionCallback> pending = new SparseArray<>();

    public static PermissionManager getInstance() {
        if (instance == null) {
            synchronized (PermissionManager.class) {
                if (instance == null) {
                    instance = new PermissionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns false at the first permission that is not granted. An empty list returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Calls back at once when every permission is held; otherwise asks the user, which needs an
     * activity (a plain context is answered with onDenied).
     */
    public void requestPermissions(Context context, int requestCode, PermissionCallback callback, String... permissions) {
        // A null context or callback returns without calling anything.
        if (context == null || callback == null) {
            return;
        }
        if (permissions == null || permissions.length == 0 || hasPermissions(context, permissions)) {
            callback.onSuccess();
            return;
        }
        if (!(context instanceof Activity)) {
            callback.onDenied();
            return;
        }
        synchronized (pending) {
            // The callback is stored before the system request is made, so the result can always
            // find it by its code.
            pending.put(requestCode, callback);
        }
        ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionCallback callback;
        synchronized (pending) {
            // Removing the entry as it is read means each stored callback fires at most once. A
            // result with an unknown code finds null and is ignored.
            callback = pending.get(requestCode);
            pending.remove(requestCode);
        }
        if (callback == null) {
            return;
        }
        // An empty or null grantResults counts as denied. Otherwise every entry must be granted:
        // for example, {GRANTED, DENIED} ends as false and calls onDenied.
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (granted) {
            callback.onSuccess();
        } else {
            callback.onDenied();
        }
    }
}
