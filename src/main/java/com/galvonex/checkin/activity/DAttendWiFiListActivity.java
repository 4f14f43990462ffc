/*
 * Shows a read-only list of Wi-Fi entries passed in under the intent extra
 * "checkin_group_wifi_list", with a button that opens the system Wi-Fi settings. onCreate runs
 * initViews before loadWifiList because loadWifiList attaches its adapter to the list view that
 * initViews looks up.
 */
package com.galvonex.checkin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.galvonex.checkin.adapter.DAttendWiFiListAdapter;
import com.galvonex.checkin.data.DWifiAttendSetsBean;

import java.util.ArrayList;

/**
 * 考勤组wifi列表界面
 */
public class DAttendWiFiListActivity extends SwipeBackActivity {

    private ArrayList<DWifiAttendSetsBean> wifiList;
    private ListView wifiListView;


    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        titleBar.setTopTitle(R.string.checkin_group_show_wifi_list_title);
    }


    /**
     * 加载传入的wifi列表
     */
    private void loadWifiList() {
        if (getIntent() != null) {
            wifiList = getIntent()
                    .getParcelableArrayListExtra("checkin_group_wifi_list");
        }
        // The adapter is set even when the list is null or empty, so the list view always has an
        // adapter and simply shows no rows.
        DAttendWiFiListAdapter adapter = new DAttendWiFiListAdapter(this);
        wifiListView.setAdapter(adapter);
        if (wifiList != null && wifiList.size() > 0) {
            adapter.setDataList(wifiList);
        }
    }

    private void initViews() {
        initTitleBar(this);
        TextView setWifiBtn = (TextView) findViewById(R.id.btn_set_wifi);

        wifiListView = ((ListView) findViewById(R.id.lv_wifi_list));

        setWifiBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no activity handles the Wi-Fi settings action, the exception is only logged
                // and the tap does nothing.
                try {
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checkin_group_wi_fi_list);
        initViews();

        loadWifiList();
    }
}
