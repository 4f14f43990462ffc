/*
 * Base fragment that remembers the activity it was attached to, mirrors its hidden state, and can
 * listen for a local timezone-change broadcast. A subclass opts in by calling
 * registerTimezoneReceiver once it has a context. From then on each broadcast calls
 * onTimezoneChange, whose default only logs, and onDestroy unregisters the receiver. Each
 * permission result goes to the pending callback at most once, and then the callback is cleared.
 */
package com.melvenix.android.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melvenix.android.base.BaseFragment;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.log.Logger;

public class KDBaseFragment extends BaseFragment implements ActivityLifecycleListener {
    protected boolean hasFirstResumed = false;
    /**
     * Holds the value from the latest onHiddenChanged call and starts as false.
     */
    protected boolean isHidden = false;
    /** The activity the fragment was last attached to; kept after detach for late callbacks. */
    protected Activity mActivity;
    /**
     * Callback for the next permission result; onRequestPermissionsResult resets it to null after
     * every result.
     */
    private PermissionCallback permissionCallback = null;

    private BroadcastReceiver timezoneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimezoneChange();
        }
    };

    public void goBack() {
        // Hands the back press to the host activity, so the fragment has to be attached when this
        // is called.
        getActivity().onBackPressed();
    }

    public void registerTimezoneReceiver() {
        // Registration is skipped when getContext() returns null, and in that case no broadcast
        // will ever reach onTimezoneChange.
        if (getContext() != null) {
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(timezoneReceiver,
                    new IntentFilter("com.galvonex.actions.TIMEZONE_CHANGE"));
        }
    }

    /**
     * Hook for subclasses; the default only logs the class name.
     */
    public void onTimezoneChange() {
        Logger.i("edmund", getClass().getSimpleName() + "::onTimezoneChange");
    }

    @Override
    public void onActivityAttached(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onActivityDetached(Activity activity) {

    }

    @Override
    public boolean onBackPressed() {
        // The default does not claim the back press.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering can throw, for example when no context is left; the exception is swallowed
        // so onDestroy still completes.
        try {
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(timezoneReceiver);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        isHidden = hidden;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionCallback != null) {
            PermissionUtils.handleResult(requestCode, permissions, grantResults, permissionCallback);
        }
        // Cleared whether or not a callback was set, so a later, unrelated result cannot be routed
        // to an old callback.
        permissionCallback = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
