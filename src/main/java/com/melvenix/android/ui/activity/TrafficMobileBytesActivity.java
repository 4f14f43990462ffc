/*
 * Reads this app's total received and sent byte counts from the platform's per-UID traffic
 * counters and shows them formatted. Only the two total views are filled.
 */
package com.melvenix.android.ui.activity;

import android.content.pm.ApplicationInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.StringUtils2;

public class TrafficMobileBytesActivity extends SwipeBackActivity {

	private TextView receiveMobileView;

	private TextView receiveWifiView;

	private TextView receiveTotalView;

	private TextView sendMobileView;

	private TextView sendWifiView;

	private TextView sendTotalView;

	/**
	 * Must run after setContentView, because the views come from that layout.
	 */
	private void initViews() {
		receiveMobileView = (TextView) findViewById(R.id.tv_receive_mobile_bytes);
		receiveWifiView = (TextView) findViewById(R.id.tv_receive_wifi_bytes);
		receiveTotalView = (TextView) findViewById(R.id.tv_receive_total_bytes);
		sendMobileView = (TextView) findViewById(R.id.tv_send_mobile_bytes);
		sendWifiView = (TextView) findViewById(R.id.tv_send_wifi_bytes);
		sendTotalView = (TextView) findViewById(R.id.tv_send_total_bytes);
	}

	@Override
	protected void onPreCreateLayout() {
		super.onPreCreateLayout();
		titleBar.setRightBtnStatus(View.INVISIBLE);
		titleBar.setTopTitle(R.string.ext_167);
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_mobilebytes);
		initSwipeBack(this);// 设置右滑返回

		initViews();
		showTrafficBytes();

	}


	private void showTrafficBytes() {

		try {
			// The app's own ApplicationInfo supplies the UID that TrafficStats counts by.
			ApplicationInfo appInfo =  getPackageManager().getApplicationInfo(getPackageName(), 0);

			long uid = appInfo.uid;
			// TrafficStats reports counts since device boot, and returns UNSUPPORTED (-1) where
			// per-UID stats are not available.
			long totalReceiveBytes = TrafficStats.getUidRxBytes((int) uid);
			long totalSendBytes = TrafficStats.getUidTxBytes((int) uid);
			receiveTotalView.setText(StringUtils2
					.formatBytes(totalReceiveBytes));
			sendTotalView.setText(StringUtils2.formatBytes(totalSendBytes));
		} catch (Exception e) {
		}
	}
}
