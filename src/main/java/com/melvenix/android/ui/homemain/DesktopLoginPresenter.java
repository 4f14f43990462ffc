package com.melvenix.android.ui.homemain;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.login.LoginPrefs;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.HasDesktopLoginRequest;
import com.galvonex.ui.activity.DesktopLoginStatusActivity;

import java.util.List;

/**
 * Bar telling that the account is signed in on a desktop client: at the top of the Me page, or
 * at the bottom of the home screen when it has no Me tab. It asks the server on creation and
 * whenever the IM link reports a change of the desktop login state; a tap opens the devices.
 */
public class DesktopLoginPresenter {

    public static final String ACTION_DESKTOP_LOGIN_CHANGE = "ACTION_DESKTOP_LOGIN_CHANGE";
    private static final int REQUEST_DESKTOP_STATUS = 0x444c;

    private final Activity activity;
    private final boolean isFooter;
    private boolean enabled = true;
    private String requestId;
    private List<HasDesktopLoginRequest.ResultModel> devices;

    private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshLoginStatus(intent.getLongExtra("serverTs", 0L));
        }
    };

    public DesktopLoginPresenter(Activity activity, boolean isFooter) {
        this.activity = activity;
        this.isFooter = isFooter;
    }

    public void onCreate() {
        LocalBroadcastManager.getInstance(activity).registerReceiver(changeReceiver, new IntentFilter(ACTION_DESKTOP_LOGIN_CHANGE));
        refreshLoginStatus(null);
    }

    public void onDestroy() {
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(changeReceiver);
        if (requestId != null) {
            NetworkManager.getInstance().cancelRequest(requestId);
        }
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
        showStatus();
    }

    /**
     * Asks the server for the signed-in desktop devices. serverTs, when given, is the time of the
     * change the IM link reported; it is stored once the answer arrives.
     */
    public void refreshLoginStatus(final Long serverTs) {
        requestId = NetworkManager.getInstance().send(new HasDesktopLoginRequest(new Response.ResponseCallback<List<HasDesktopLoginRequest.ResultModel>>() {
            @Override
            protected void onSuccess(List<HasDesktopLoginRequest.ResultModel> result) {
                devices = result;
                if (serverTs != null && serverTs > 0) {
                    LoginPrefs.setDesktopLoginStateUpdateTime(serverTs);
                }
                showStatus();
            }

            @Override
            protected void onError(NetworkException error) {
            }
        }));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_DESKTOP_STATUS) {
            refreshLoginStatus(null);
        }
    }

    private void showStatus() {
        View bar = activity.findViewById(isFooter ? R.id.homemain_desktop_login : R.id.me_desktop_login);
        if (bar == null) {
            return;
        }
        if (!enabled || devices == null || devices.isEmpty()) {
            bar.setVisibility(View.GONE);
            return;
        }
        bar.setVisibility(View.VISIBLE);
        TextView textView = bar.findViewById(R.id.desktop_login_text);
        if (textView != null) {
            textView.setText(activity.getString(R.string.desktop_login_status, devices.get(0).clientName));
        }
        bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivityForResult(new Intent(activity, DesktopLoginStatusActivity.class), REQUEST_DESKTOP_STATUS);
            }
        });
    }
}
