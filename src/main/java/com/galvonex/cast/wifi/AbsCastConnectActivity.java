/*
 * Wires a cast-connect view model's events to the screen. Permission requests are forwarded with
 * the model's callback, GPS requests show or dismiss a dialog, and a denied location permission
 * leads to an app-settings dialog. A mirror start opens the connected screen and then closes this
 * one. A subclass must call bindViewModel, which also registers the model's broadcast receiver
 * against this activity. onDestroy unregisters that receiver and removes the mirror observer only
 * if a model was bound.
 */
package com.galvonex.cast.wifi;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.cast.R;
import com.galvonex.cast.connected.CastConnectedActivity;
import com.galvonex.ui.dialog.MeetingDialogFragment;

public abstract class AbsCastConnectActivity extends SwipeBackActivity {
    private AbsCastConnectViewModel viewModel;
    /**
     * Kept as a field so onDestroy can remove the same instance; observeForever observers are not
     * removed with the lifecycle.
     */
    private Observer<Boolean> finishObserver=new ConnectedObserver();

    /**
     * Each call adds the observers again and registers the receiver again, but onDestroy only
     * undoes this for the model bound last, so call it once.
     */
    protected void bindViewModel(AbsCastConnectViewModel viewModel){
        this.viewModel=viewModel;

        viewModel.getPermissionRequest().observe(this, new Observer<String[]>() {
            @Override
            public void onChanged(String[] strings) {
                handlePermissions(strings);
            }
            public void handlePermissions(String[] permissions){
                // Request code 123 is used with the model's callback, so the grant or denial
                // result goes back to the view model.
                requestPermissionsOrRun(123,AbsCastConnectActivity.this.viewModel.getPermissionCallback(),permissions);
            }
        });

        viewModel.getGpsDialogEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                handleGpsState(aBoolean);
            }
            public void handleGpsState(Boolean show){
                // True shows the dialog under the tag "cast_gps". False looks it up by that tag
                // and dismisses it; the model sends false once GPS is turned on.
                if (show) {
                    new MeetingDialogFragment.Builder()
                            .setTitle(R.string.cast_home_permission_gps)
                            .setLeft(R.string.cast_home_permission_gps_no)
                            .setRight(R.string.cast_home_permission_gps_yes)
                            .setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                                @Override
                                public void onCLick(MeetingDialogFragment dialogFragment) {
                                    ResourceUtils.openGpsSettings(AbsCastConnectActivity.this);
                                }
                            })
                            .create()
                            .show(getSupportFragmentManager(), "cast_gps");
                } else {
                    Fragment fragment = findFragment("cast_gps");
                    // The instanceof test also covers a null result when no such dialog is
                    // showing. Dismissing while allowing state loss avoids an exception if the
                    // activity state is already saved.
                    if (fragment instanceof DialogFragment) {
                        ((DialogFragment) fragment).dismissAllowingStateLoss();
                    }
                }

            }
        });

        viewModel.getLocationDialogEvent().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                handleLocationState(aBoolean);
            }
            public void handleLocationState(Boolean dialog){
                    // The emitted value is not read, so every emission shows the dialog.
                    new MeetingDialogFragment.Builder()
                            .setTitle(R.string.cast_home_permission_location)
                            .setLeft(R.string.cast_home_permission_location_no)
                            .setRight(R.string.cast_home_permission_location_yse)
                            .setOnRightClickListener(new MeetingDialogFragment.Builder.OnDialogClickListener() {
                                @Override
                                public void onCLick(MeetingDialogFragment dialogFragment) {
                                    PermissionUtils.openAppSettings(AbsCastConnectActivity.this);
                                }
                            })
                            .create()
                            .show(getSupportFragmentManager(), MeetingDialogFragment.TAG);
            }
        });

        // observeForever delivers the value whatever the lifecycle state, so the switch to the
        // connected screen happens even when this screen is not in the foreground.
        viewModel.getMirrorConnected().observeForever(finishObserver);


        // The receiver belongs to the model but is registered on this activity's context, so it
        // must be unregistered before the activity goes away.
        registerReceiver(viewModel.getReceiverRegistry().getReceiver(),viewModel.getReceiverRegistry().getIntentFilter());
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without a bound model nothing was registered, and unregistering an unregistered receiver
        // throws IllegalArgumentException.
        if(viewModel!=null) {
            unregisterReceiver(viewModel.getReceiverRegistry().getReceiver());
            viewModel.getMirrorConnected().removeObserver(finishObserver);
        }
    }
    private class ConnectedObserver implements Observer<Boolean>{
        @Override
        public void onChanged(Boolean aBoolean) {
            onConnected(aBoolean);
        }
        public void onConnected( Boolean aBoolean){
            // The Boolean is not checked, so any emission starts the connected screen.
            CastConnectedActivity.start(AbsCastConnectActivity.this);
            // The new activity is started first, and this one finishes 200 ms later through a post
            // on the decor view, which runs on the main thread.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            },200);
        }
    }
}
