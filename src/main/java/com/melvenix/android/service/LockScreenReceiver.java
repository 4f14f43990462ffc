package com.melvenix.android.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.StartupSettings;
import com.melvenix.android.event.ExitEvent;
import com.melvenix.android.unlockgesture.UnlockGesturePasswordActivity;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;

import java.util.List;

public class LockScreenReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			if (!StartupSettings.shouldShowPrivacy()) {
				return;
			}
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			String packageName = null;
			String className = null;
			// Only the top task is asked for.
			List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			if (!ResourceUtils.isEmpty(taskInfo)) {
				ActivityManager.RunningTaskInfo taskInfo2 = taskInfo.get(0);
				if (taskInfo2 != null && taskInfo2.topActivity != null) {
					packageName = taskInfo2.topActivity.getPackageName();
					className = taskInfo2.topActivity.getClassName();
				}
			}

			if ("com.melvenix.client".equals(packageName)) {
				// 如果手势密码打开
				if (AppPrefs.isFeatureDisabled()) {
					// 如果当前正在处于手势密码页
					if (UnlockGesturePasswordActivity.class.getName().equals(className)) {
						return;
					} else {
						//关闭拍照定时器
						ImageCaptureUtil.cancelCountdown();
						// Opens the gesture screen for the app's own foreground activity when
						// AppPrefs.isFeatureDisabled() is true. The check is skipped if that
						// screen is already on top, so it is never stacked twice.
						Intent i = new Intent(context, UnlockGesturePasswordActivity.class);
						//锁屏时弹出手势密码提示框
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(i);
					}
				}
			}
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			// Posted when the user unlocks the device.
			ExitEvent event = new ExitEvent();
			BusProvider.getBus().post(event);
		} else if ("com.melvenix.client.notify.cancel.broadcast".equals(intent.getAction())) {
			AppConfig2.isFirstLaunch = true;
		}
	}

}
