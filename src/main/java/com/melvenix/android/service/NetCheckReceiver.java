package com.melvenix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.event.FlagEvent;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.log.XlogManager;
import com.galvonex.log.XlogRecord;

import org.greenrobot.eventbus.EventBus;

public class NetCheckReceiver extends BroadcastReceiver {

	Boolean connected = false;
	/**
	 * Static, so the one-second throttle of query holds across receiver instances.
	 */
	private static long lastCheckTime;

	/**
	 * 网络恢复，是否连接上wifi，不是wifi则是移动网络
	 *
	 * @param networkState 网络是否可用
	 */
	private void reportNetState(boolean networkState) {

		XlogRecord record = new XlogRecord();
		record.setTag(this.getClass().getSimpleName());
		// 0 means no network, 1 a non-Wi-Fi network, 2 Wi-Fi.
		record.setMessage("" + (networkState ? (ResourceUtils.NetworkUtils.isWifiConnected() ? 2 : 1) : 0));


		XlogManager.getInstance().log("", record, 30);


	}

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {

			// A true extra means no network at all.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				connected = true;
				AppConfig2.setNetworkAvailable(false);
				reportNetState(false);
				// 发送网络异常的通知
				EventBus.getDefault().post(new FlagEvent(false));
			} else {
				connected = false;
				AppConfig2.setNetworkAvailable(true);
				// connect runs on every connected broadcast. Only query is throttled.
				ImClientManager.getInstance().connect();

				long time = System.currentTimeMillis();
				if (time - lastCheckTime > 1000) {
					ImClientManager.getInstance().query("network_change");
					lastCheckTime = time;
				}

				reportNetState(true);
				// 发送网络恢复的通知
				EventBus.getDefault().post(new FlagEvent(true));
			}
		}
		// 网络变化通知
		Intent netWorkChange = new Intent("com.dornemex.xt.net_state");
		context.sendBroadcast(netWorkChange);
	}
}
