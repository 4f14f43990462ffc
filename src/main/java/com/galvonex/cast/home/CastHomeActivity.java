/*
 * Screen that searches for cast devices and lets the user connect to one. onCreate wires the views
 * and the adapter, takes the view model scoped to this activity, subscribes to its three LiveData
 * streams and then starts browsing. Device lists go to the adapter, connection states update the
 * highlighted row, and StateInfo switches between the list with its searching spinner and an empty
 * or no-Wi-Fi panel. A tap on a device first requests overlay permission through
 * ActivityResultHelper. Only a grant makes the view model connect, while a denial posts a cleared
 * state.
 */
package com.galvonex.cast.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;
import com.galvonex.cast.R;
import com.galvonex.cast.wifi.AbsCastConnectActivity;
import com.galvonex.common.activity.result.ActivityResultHelper;
import com.galvonex.overlay.OverlayPermissionCallback;

import java.util.ArrayList;
import java.util.List;

public class CastHomeActivity extends AbsCastConnectActivity {
    private RecyclerView deviceList;
    private LinearLayout otherStateLayout;
    private ImageView otherStateImage;
    private TextView otherStateText;
    private ProgressBar searchingProgress;
    private BrowseAdapter adapter;
    private CastHomeViewModel viewModel2;
    private ActivityResultHelper activityResultHelper = new ActivityResultHelper();

    private void initRecyclerView() {
        // Starts with an empty mutable list, because the adapter clears and refills that same list
        // on each update.
        adapter = new BrowseAdapter(new ArrayList<>());
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .marginResId(R.dimen.meeting_dp_48, R.dimen.meeting_dp_0)
                .colorResId(R.color.cast_eeeff5)
                .sizeResId(R.dimen.meeting_dp_divider)
                .build());
        deviceList.setAdapter(adapter);
        adapter.setItemSelectListener(new BrowseAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(LelinkServiceInfo device) {
                connectDevice(device);
                // The adapter moved the tapped device to index 0, so scrolling there keeps it in
                // view.
                deviceList.smoothScrollToPosition(0);

            }
        });
    }

    private void observeViewModel() {
        viewModel2.getDevicesLiveData().observe(this, new Observer<List<LelinkServiceInfo>>() {
            @Override
            public void onChanged(List<LelinkServiceInfo> services) {
                adapter.updateDevices(services);
                // The spinner is hidden once any device arrives, and an empty list leaves it as it
                // is.
                if (!services.isEmpty()) {
                    searchingProgress.setVisibility(View.GONE);
                }
            }
        });

        viewModel2.getConnectionStateLiveData()
                .observe(this, new Observer<DeviceConnectionState>() {
                    @Override
                    public void onChanged(DeviceConnectionState deviceConnectionState) {
                        // Each posted state is passed on, including the null one from errors,
                        // disconnects and a denied permission, so the selected row is redrawn or
                        // cleared.
                        adapter.updateConnectionState(deviceConnectionState);
                    }
                });

        viewModel2.getStateLiveData().observe(this, new Observer<StateInfo>() {
            @Override
            public void onChanged(StateInfo state) {
                switch (state) {
                    case NORMAL:
                        // In the searching state the spinner shows only if no device has been
                        // listed yet.
                        searchingProgress.setVisibility(
                                adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                        otherStateLayout.setVisibility(View.GONE);
                        deviceList.setVisibility(View.VISIBLE);
                        break;
                    case EMPTY:
                        searchingProgress.setVisibility(View.GONE);
                        deviceList.setVisibility(View.GONE);
                        otherStateLayout.setVisibility(View.VISIBLE);
                        otherStateImage.setImageResource(R.drawable.cast_browse_state_empty);
                        otherStateText.setText(R.string.cast_home_state_empty);
                        break;
                    case NO_WIFI:
                        searchingProgress.setVisibility(View.GONE);
                        deviceList.setVisibility(View.GONE);
                        otherStateLayout.setVisibility(View.VISIBLE);
                        otherStateImage.setImageResource(R.drawable.cast_browse_state_network);
                        otherStateText.setText(R.string.cast_home_state_no_wifi);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 页面跳转
     *
     * @param context 上下文
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, CastHomeActivity.class);
        // Starting an activity from a non-Activity context, such as an application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 连接设备
     */
    private void connectDevice(LelinkServiceInfo device) {
        activityResultHelper.requestPermission(this, new OverlayPermissionCallback() {
            @Override
            public void onDenied() {
                super.onDenied();
                // Posting a state with no device clears the adapter's selection, which otherwise
                // keeps ignoring taps.
                viewModel2.getConnectionStateLiveData()
                        .setValue(new DeviceConnectionState(null, false));
            }

            @Override
            public void onGranted(boolean allGranted, boolean isFromSystem) {
                super.onGranted(allGranted, isFromSystem);
                // The connection starts only on grant, and the view model then posts a connecting
                // state for this device.
                viewModel2.connectDevice(CastHomeActivity.this, device);
            }
        });
    }

    private void initView() {
        deviceList = findViewById(R.id.cast_act_home_rv);
        otherStateLayout = findViewById(R.id.cast_act_home_state_other);
        otherStateImage = findViewById(R.id.cast_act_home_state_other_image);
        otherStateText = findViewById(R.id.cast_act_home_state_other_text);
        searchingProgress = findViewById(R.id.cast_act_home_searching);
    }

    @Override
    protected void initTitleBar() {
        super.initTitleBar();
        titleBar.setTopTitle(R.string.cast_home_search);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the request code so that the helper can finish a permission request it started,
        // such as the overlay check in connectDevice.
        activityResultHelper.onActivityResult(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cast_act_home);
        initStatusBar(this);
        // Views are looked up before initRecyclerView uses deviceList, and the view model is
        // fetched before observers are attached. Browsing starts only after everything is wired.
        initView();
        initRecyclerView();
        viewModel2 = CastHomeViewModel.getInstance(this);
        observeViewModel();
        bindViewModel(viewModel2);
        viewModel2.startBrowse();
    }
}
