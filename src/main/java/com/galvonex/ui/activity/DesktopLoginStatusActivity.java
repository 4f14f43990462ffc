/*
 * Requests the desktop clients where the account is signed in, once, when the screen is created.
 * Each client is listed as a formatted client and device line. The status text below reads none,
 * signed in, or the request's error. The request id is kept so the pending call can be cancelled
 * when the screen is destroyed.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.HasDesktopLoginRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the desktop clients where the account is signed in, as the desktop online status call
 * reports them.
 */
public class DesktopLoginStatusActivity extends SwipeBackActivity {
    private ArrayAdapter<String> adapter;
    private TextView emptyView;
    /**
     * The id returned by enqueue, which cancelRequest needs in onDestroy.
     */
    private String requestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_desktop_login_status);
        initActionBar(this);
        mTitleBar.setTopTitle(R.string.desktop_login_status_title);
        emptyView = findViewById(R.id.tv_desktop_login_empty);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.lv_desktop_devices)).setAdapter(adapter);
        loadDevices();
    }

    private void loadDevices() {
        requestId = NetworkManager.getInstance().enqueue(new HasDesktopLoginRequest(new Response.ResponseCallback<List<HasDesktopLoginRequest.ResultModel>>() {
            @Override
            protected void onSuccess(List<HasDesktopLoginRequest.ResultModel> devices) {
                // Cleared first so the result replaces the list rather than adding to it.
                adapter.clear();
                // A null list is treated as no devices, so the status shows the none text.
                if (devices != null) {
                    for (HasDesktopLoginRequest.ResultModel device : devices) {
                        adapter.add(getString(R.string.desktop_login_device, device.clientName, device.deviceName));
                    }
                }
                emptyView.setText(adapter.isEmpty() ? R.string.desktop_login_none : R.string.desktop_login_signed_in);
            }

            @Override
            protected void onFail(NetworkException error) {
                // On failure the list stays as it was, and the status view shows the error
                // message.
                emptyView.setText(error.getErrorMessage());
            }
        }));
    }

    @Override
    protected void onDestroy() {
        // Cancels by the kept id before the base teardown runs.
        NetworkManager.getInstance().cancelRequest(requestId);
        super.onDestroy();
    }
}
