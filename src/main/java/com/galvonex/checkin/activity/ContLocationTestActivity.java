/*
 * Debug screen for trying out location requests by hand: buttons switch the location SDK type, ask
 * for one fix, start and stop continuous updates, and clear the output. Every listener callback
 * posts a message to a main-looper Handler, which prepends the text to the log view or clears it,
 * so results reach the TextView only on the UI thread. Continuous updates are registered and
 * stopped under the same TAG key. The settings panel is rebuilt by refreshLocationInfo at creation
 * and after each type change, and onDestroy stops all locating.
 */
package com.galvonex.checkin.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.ui.utils.DateUtil;
import com.galvonex.permission.PermissionConstants;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.DateUtils;
import com.galvonex.location.LocationLog;
import com.galvonex.location.data.YZJLocation;
import com.galvonex.location.data.config.LocationConfig;
import com.galvonex.location.listener.ContinuousLocationListener;
import com.galvonex.location.listener.OnceLocationListener;
import com.galvonex.log.Logger;

import java.util.Date;

public class ContLocationTestActivity extends SwipeBackActivity {
    private TextView locationText;
    private TextView settingText;
    private final String TAG = "ContLocTest";

    /**
     * Message 1 prepends msg.obj to the log and message 2 empties it; other codes are ignored.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    String originText = locationText.getText().toString();
                    // Newest entry goes on top: after "A" then "B" the view reads "B\nA".
                    String newText = msg.obj + "\n" + originText;
                    locationText.setText(newText);
                    break;
                case 2:
                    locationText.setText("");
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_trisomic_test);
        // Setup continues whether or not the permission is granted, so the settings panel shows
        // the permission state at the moment it is built.
        if (!PermissionUtils.hasPermissions(MelvenixApplication.getContext(), PermissionConstants.LOCATION)) {
            PermissionUtils.requestPermissions(this, 100, PermissionConstants.LOCATION);
        }
        locationText = (TextView) findViewById(R.id.tv_trisomic_location);
        // Without a movement method the growing log could not be scrolled inside the TextView.
        locationText.setMovementMethod(ScrollingMovementMethod.getInstance());
        settingText = (TextView) findViewById(R.id.tv_loc_setting);
        refreshLocationInfo();
        ((Button) findViewById(R.id.btn_change)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ContLocationTestActivity.this);
                builder.setItems(new String[]{"高德", "百度"}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The first item sets type 1 and the second sets type 2; any other index
                        // returns before refreshing the panel.
                        switch (which) {
                            case 0:
                                LocationLog.setLocationType(1);
                                break;
                            case 1:
                                LocationLog.setLocationType(2);
                                break;
                            default:
                                return;
                        }
                        // Rebuild the panel so it shows the type that was just chosen.
                        refreshLocationInfo();
                    }
                });
                builder.create().show();
            }
        });
        ((Button) findViewById(R.id.btn_once)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LocationLog.getInstance().requestOnceLocation(new OnceLocationListener() {
                    @Override
                    public void onReceivedOnceLocation(final int sdkType, final LocationConfig config, final YZJLocation trisomicLocation) {
                        // what=1 sends the result to the log as an append.
                        mHandler.obtainMessage(1, "单次定位:" + trisomicLocation.toString()).sendToTarget();
                        Logger.d(TAG, "单次定位,返回时间:" + DateUtils.formatDate(new Date(System.currentTimeMillis()), DateUtil.DATE_TIME_FORMAT));
                        Logger.d(TAG, "单次定位成功:" + trisomicLocation.toString());
                    }

                    @Override
                    public void onError(final int sdkType, final LocationConfig config, final int errCode, final String errMsg) {
                        mHandler.obtainMessage(1, "单次定位:" + errMsg).sendToTarget();
                        Logger.d(TAG, "单次定位成功,返回时间:" + DateUtils.formatDate(new Date(System.currentTimeMillis()), DateUtil.DATE_TIME_FORMAT));
                        Logger.d(TAG, "单次定位失败:" + errMsg);
                    }
                });
            }
        });
        ((Button) findViewById(R.id.btn_start_location)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Continuous mode uses third-party type 2, GPS only, low accuracy and offline off,
                // and interval 6 in whatever unit LocationConfig expects.
                LocationConfig config = new LocationConfig();
                config.setThirdLocType(2);
                config.setOnlyGps(true);
                config.setEnableLowAccuracy(false);
                config.setLocatingInterval(6);
                config.setEnableOffline(false);
                // TAG is the key for this subscription; the stop button and onDestroy pass the
                // same key to end it.
                LocationLog.getInstance().requestContinuousLocation(TAG, config, new ContinuousLocationListener() {
                    @Override
                    public void onReceivedContinuousLocation(final int sdkType, final LocationConfig config, final YZJLocation trisomicLocation) {
                        mHandler.obtainMessage(1, "持续定位:" + trisomicLocation.toString()).sendToTarget();
                        Logger.d(TAG, "持续定位成功,返回时间:" + DateUtils.formatDate(new Date(System.currentTimeMillis()), DateUtil.DATE_TIME_FORMAT));
                        Logger.d(TAG, "持续定位成功:" + trisomicLocation.toString());
                    }

                    @Override
                    public void onError(final int sdkType, final LocationConfig config, final int errCode, final String errMsg) {
                        // Errors go to the log through the same append message as successful
                        // fixes.
                        mHandler.obtainMessage(1, "持续定位:" + errMsg).sendToTarget();
                        Logger.d(TAG, "持续定位成功,返回时间:" + DateUtils.formatDate(new Date(System.currentTimeMillis()), DateUtil.DATE_TIME_FORMAT));
                        Logger.d(TAG, "持续定位失败:" + errMsg);
                    }
                });
            }
        });
        ((Button) findViewById(R.id.btn_stop_location)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops only the listener registered under TAG; a single request already in flight
                // is not touched here.
                LocationLog.getInstance().stopContinuousListener(TAG);
            }
        });
        ((Button) findViewById(R.id.btn_clean)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing goes through the Handler queue, so appends queued before it are
                // processed first and then wiped.
                mHandler.obtainMessage(2).sendToTarget();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stop both kinds of locating so no callback keeps posting to this Handler after the
        // screen is gone.
        LocationLog.getInstance().stopLocating();
        LocationLog.getInstance().stopContinuousListener(TAG);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds four lines: the current SDK type, the SDK version, whether system location is on, and
     * whether the app holds the location permission.
     */
    private void refreshLocationInfo() {
        StringBuilder settingBuilder = new StringBuilder();
        settingBuilder.append("定位sdk类型:").append(LocationLog.getLocationType()).append(" (注：1-高德 2-百度 3-腾讯").append("\n")
                .append("sdk版本:").append(LocationLog.getSdkVersion()).append("\n")
                .append("系统位置权限开启:").append(ResourceUtils.isLocationEnabled(this)).append("\n")
                .append("应用定位权限开启:").append(PermissionUtils.hasPermissions(AppContextHolder.getApplication(), PermissionConstants.LOCATION)).append("\n");
        settingText.setText(settingBuilder);
    }

}
