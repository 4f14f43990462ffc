/*
 * Lists the devices marked as trusted for the account and lets the user toggle a delete mode on
 * them. On create the list is fetched once with the app's device id through NetworkManager and
 * appended to a list shared with the adapter. While UserPrefs says the current device is not
 * reliable, a header showing the phone model opens a phone verification screen. Any return from
 * that screen under request code 1 clears and reloads the list, and drops the header if the device
 * has become reliable in the meantime.
 */
package com.melvenix.android.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.adapter.TrustDeviceAdapter;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.ui.utils.ToastUtils;
import com.galvonex.account.login.activity.TrustedDevicePhoneActivity;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.GetTrustedDeviceRequest;

import java.util.ArrayList;
import java.util.List;

public class ShowTrustedDeviceListActivity extends SwipeBackActivity {
    private ListView deviceListView;

    private List<TrustedDevice> devices;

    private LinearLayout headerView, headerLayout;
    private TrustDeviceAdapter adapter;
    private TextView deviceNameView;

    /**
     * editMode mirrors the adapter's delete mode and the label on the right button.
     */
    private boolean isPending = false, editMode = false;
    /**
     * Tags the verification screen launch so onActivityResult can recognise its return.
     */
    private int requestCode = 1;

    /**
     * Must run before initView, because the list view is bound to this adapter there.
     */
    private void initData() {
        devices = new ArrayList<TrustedDevice>();
        adapter = new TrustDeviceAdapter(devices, this);
    }

    private void addDeviceHeader() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        headerView = (LinearLayout) inflater.inflate(
                R.layout.trusted_device_list_header, null);
        headerLayout = (LinearLayout) headerView
                .findViewById(R.id.rl_trustdevice_header);
        deviceNameView = (TextView) headerView
                .findViewById(R.id.tv_account_safe_devicename);
        // Labels the header with the handset's model name from Build.MODEL.
        deviceNameView.setText(android.os.Build.MODEL);
        headerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Passes the account's default phone number under extra_phone_trusted. The result
                // comes back under requestCode.
                intent.putExtra("extra_phone_trusted",
                        Me.get().defaultPhone);
                intent.setClass(ShowTrustedDeviceListActivity.this,
                        TrustedDevicePhoneActivity.class);
                ShowTrustedDeviceListActivity.this.startActivityForResult(intent, requestCode);
            }
        });
        deviceListView.addHeaderView(headerView);
    }

    private void loadDevices() {
        // Asks the server for the trusted devices of AppConfig.deviceId. The callbacks receive
        // either the result object or a NetworkException.
        GetTrustedDeviceRequest r = new GetTrustedDeviceRequest(AppConfig.deviceId,
                new Response.ResponseCallback() {
                    @Override
                    protected void onSuccess(Object result) {
                        // The result is cast unchecked to a device list. A null or empty list adds
                        // nothing in addDevices.
                        List<TrustedDevice> list = (List<TrustedDevice>) result;
                        addDevices(list);
                    }

                    @Override
                    protected void onError(NetworkException e) {
                        // On error only a toast is shown, and the list keeps whatever it held.
                        ToastUtils.showToastText(ShowTrustedDeviceListActivity.this, e.getErrorMessage());
                    }
                });

        NetworkManager.getInstance().enqueue(r);
    }

    /**
     * Appends rather than replaces, so a reload must clear devices first, as refreshDevices does.
     */
    protected void addDevices(List<TrustedDevice> list) {
        if (list != null && list.size() > 0) {
            devices.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reload path after verification. The header is removed only when the device is now reliable
     * and a header exists, and the old entries are cleared so the reload does not duplicate them.
     * Then the same request as on create is sent.
     */
    private void refreshDevices() {
        if (UserPrefs.isKdDeviceReliable()) {
            if (headerView != null) {
                deviceListView.removeHeaderView(headerView);
            }
        }
        if (devices != null && devices.size() > 0) {
            devices.clear();
            adapter.notifyDataSetChanged();
        }
        loadDevices();
    }

    /**
     * Flips editMode and the button label together. How delete mode looks is left to the adapter.
     */
    private void toggleEditMode() {
        if (editMode) {
            titleBar.setRightBtnText(getString(R.string.edit));
            editMode = false;
        } else {
            titleBar.setRightBtnText(getString(R.string.done));
            editMode = true;
        }
        adapter.setDeleteMode(editMode);
    }

    private void initView() {
        deviceListView = (ListView) findViewById(R.id.listview_devices);
        // The header is added before setAdapter, which older ListView versions require for header
        // views.
        if (!UserPrefs.isKdDeviceReliable()) {
            addDeviceHeader();
        }
        deviceListView.setAdapter(adapter);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.ext_161);
        titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark,
                "");
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowTrustedDeviceListActivity.this.finish();
            }
        });
        titleBar.setRightBtnText(R.string.edit);

        titleBar.getTopRightBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditMode();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked, so any return from the verification screen, including
        // a cancel, triggers a refresh.
        if (this.requestCode == requestCode) {
            refreshDevices();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_show_trusteddevice_list);
        // initData has to come before initView, which binds the adapter it creates.
        initData();
        bindTitleBar(this);
        initView();
        loadDevices();
    }

}
