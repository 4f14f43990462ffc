/*
 * Shows trusted devices with their name, identifier and an icon chosen by brand, and lets the user
 * remove any device except the one the app runs on. Delete links appear only while deleteMode is
 * on. Tapping one opens a confirm dialog, and confirming sends a DeleteDeviceRequest through
 * NetworkManager. On success the callback removes the device from the list and refreshes the rows;
 * on failure it only shows a toast. The context must be an Activity, because the click handler
 * casts it to one to build the dialog.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.domain.TrustedDevice;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.DeleteDeviceRequest;
import com.galvonex.utils.DeviceIdManager;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.List;

/*
 * 授权设备列表
 */
public class TrustDeviceAdapter extends BaseAdapter {

	/**
	 * The caller's list is used as is, and a successful delete removes an entry from it.
	 */
	List<TrustedDevice> devices;
	Context context;
	private LayoutInflater mInflater;
	private boolean deleteMode = false;

	public TrustDeviceAdapter(List<TrustedDevice> devices, Context context) {
		super();
		this.devices = devices;
		this.context = context;
		this.mInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void deleteDevice(final int position) {
		// The device object is captured when the request is built, so the later removal targets
		// that object rather than whatever sits at the index when the reply arrives.
		final TrustedDevice device = devices.get(position);
		DeleteDeviceRequest request = new DeleteDeviceRequest(
				new Response.ResponseCallback() {
					@Override
					protected void onFail(NetworkException ne) {
						ToastUtils2.show(context,
								context.getString(R.string.ext_186));
					}

					@Override
					protected boolean isCanceled() {
						// Tells the network callback the request is canceled once ActivityUtils
						// reports the context as finishing.
						if (ActivityUtils.isContextFinishing(context)) {
							return true;
						}
						return false;
					}

					@Override
					protected void onSuccess(Object result) {
						devices.remove(device);
						notifyDataSetChanged();
						ToastUtils2.show(context,
								context.getString(R.string.ext_185));
					}
				});
		request.setDeviceId(devices.get(position).deviceId);
		// The client id sent with the request is AppConfig.envName.
		request.setClientId(AppConfig.envName);
		NetworkManager.getInstance().sendRequest(request);
	}

	/**
	 * Redraws every row so the delete links appear or disappear at once.
	 */
	public void setDeleteMode(boolean deleteMode) {
		this.deleteMode = deleteMode;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DeviceHolder holder;
		if (convertView == null) {
			// Inflated with no parent, so the layout's own root layout parameters are not applied
			// against the list.
			convertView = mInflater.inflate(R.layout.trustdevice_listview_item,
					null);
			holder = new DeviceHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (DeviceHolder) convertView.getTag();
		}
		holder.deviceNameText.setText(devices.get(position).deviceName);
		holder.deviceIdText.setText(devices.get(position).deviceIdentifier);

		// Only the exact brand "Apple" gets the phone icon; every other brand gets the android
		// one. deviceBrand must be non-null.
		if (devices.get(position).deviceBrand.equals("Apple"))
			holder.deviceIcon.setImageResource(R.drawable.trust_tip_iphone);
		else
			holder.deviceIcon.setImageResource(R.drawable.trust_tip_android);

		// 当前设备：显示标识，隐藏删除按钮
		if (devices.get(position).deviceId
				.equals(DeviceIdManager.getInstance().getDeviceId())) {
			// The device whose deviceId matches DeviceIdManager's id is marked as current and
			// never shows a delete link, even in delete mode.
			holder.currentDeviceText.setVisibility(View.VISIBLE);
			holder.deleteText.setVisibility(View.GONE);
		} else {
			// 显示删除按钮
			if (deleteMode) {
				holder.deleteText.setVisibility(View.VISIBLE);
			} else {
				holder.deleteText.setVisibility(View.GONE);
			}
			holder.currentDeviceText.setVisibility(View.GONE);
		}

		// 删除设备
		holder.deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtils.createNormalDialog((Activity) context, "",
						context.getString(R.string.ext_187), context
								.getString(R.string.cancel),
						new MyDialogBase.ButtonClickListener() {
							// The cancel button's handler does nothing.
							@Override
							public void onBtnClick(View v) {

							}
						}, context.getString(R.string.confirm),
						new MyDialogBase.ButtonClickListener() {
							@Override
							public void onBtnClick(View v) {
								// Deletes the row at the position captured when it was bound.
								deleteDevice(position);
							}
						}, true, true);
			}

		});
		return convertView;

	}

	/**
	 * Caches the row's child views once per inflated row.
	 */
	private class DeviceHolder {
		public TextView deviceNameText;
		public TextView deviceIdText;
		public TextView currentDeviceText;
		public ImageView deviceIcon;
		public TextView deleteText;

		public DeviceHolder(View v) {
			this.deviceNameText = (TextView) v
					.findViewById(R.id.tv_account_safe_devicename);
			this.deviceIdText = (TextView) v
					.findViewById(R.id.tv_account_safe_deviceid);
			this.currentDeviceText = (TextView) v
					.findViewById(R.id.tv_current_device);
			this.deviceIcon = (ImageView) v
					.findViewById(R.id.iv_trustdevice_photo);
			this.deleteText = (TextView) v.findViewById(R.id.tv_delete_device);

		}
	}

}
