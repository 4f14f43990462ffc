package com.galvonex.common.activity.result;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Asks for the "display over other apps" permission. When it is missing, the system settings
 * page for this app opens and the answer is read when the user comes back: from a hidden fragment
 * on a FragmentActivity, otherwise from the activity's own onActivityResult, which must be passed
 * to {@link #onActivityResult(int)}.
 */
public class ActivityResultHelper {
    static final int REQUEST_OVERLAY = 0x0F1A;
    private static final String FRAGMENT_TAG = "overlay_permission_result";

    private ResultCallback pending;
    private Context context;

    public interface ResultCallback {
        /**
         * The answer; fromSettings tells whether the settings page was shown to get it.
         */
        void onResult(boolean granted, boolean fromSettings);

        /**
         * The user came back from the settings page without granting it.
         */
        void onDenied();

        default void onCancel() {
        }
    }

    public static boolean hasOverlayPermission(Context context) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public void requestOverlayPermission(Activity activity, ResultCallback callback) {
        if (hasOverlayPermission(activity)) {
            callback.onResult(true, false);
            return;
        }
        pending = callback;
        context = activity.getApplicationContext();
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.getPackageName()));
        try {
            if (activity instanceof FragmentActivity) {
                FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
                ResultFragment fragment = new ResultFragment();
                fragment.helper = this;
                fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
                fragment.startActivityForResult(intent, REQUEST_OVERLAY);
            } else {
                activity.startActivityForResult(intent, REQUEST_OVERLAY);
            }
        } catch (ActivityNotFoundException | IllegalStateException e) {
            pending = null;
            callback.onDenied();
        }
    }

    public void requestPermission(Activity activity, ResultCallback callback) {
        requestOverlayPermission(activity, callback);
    }

    /**
     * From an Activity this asks as {@link #requestOverlayPermission}; from any other context it
     * only reports the current state.
     */
    public void checkOverlayPermission(Context context, ResultCallback callback) {
        if (context instanceof Activity) {
            requestOverlayPermission((Activity) context, callback);
        } else if (hasOverlayPermission(context)) {
            callback.onResult(true, false);
        } else {
            callback.onDenied();
        }
    }

    /**
     * Back from an activity started for a result; answers the pending request if it was ours.
     */
    public void onActivityResult(int requestCode) {
        if (requestCode != REQUEST_OVERLAY || pending == null) {
            return;
        }
        ResultCallback callback = pending;
        pending = null;
        if (hasOverlayPermission(context)) {
            callback.onResult(true, true);
        } else {
            callback.onDenied();
        }
    }

    /**
     * Receives the settings page's result for a FragmentActivity, then removes itself.
     */
    public static class ResultFragment extends Fragment {
        ActivityResultHelper helper;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (helper != null) {
                helper.onActivityResult(requestCode);
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
