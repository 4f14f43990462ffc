/*
 * Keeps the screen on by holding a SCREEN_DIM wake lock from the application's PowerManager.
 * Passing true creates and acquires a lock only when none is held, so repeated calls hold just one
 * lock. Passing false releases the lock and clears the field, so the next true call creates a new
 * one.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.power;

import android.content.Context;
import android.os.PowerManager;

import com.melvenix.android.config.MelvenixApplication;
import com.dornemex.xuntong.lightapp.runtime.sa.callback.ScreenAwakeController;

public class WakeLockController implements ScreenAwakeController {
	private PowerManager.WakeLock wakeLock = null;
	private PowerManager mPowerManager = null;

	public WakeLockController() {
		Context applicationContext = MelvenixApplication.getContext();
		mPowerManager = (PowerManager) applicationContext.getSystemService(Context.POWER_SERVICE);
	}

	@Override
	public void setScreenAwake(boolean isKeep) {
		if (isKeep) {
			if (wakeLock == null) {
				wakeLock = mPowerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "TAG");
				wakeLock.acquire();
			}

		}else {
			if(wakeLock!=null) {
				wakeLock.release();
				wakeLock=null;
			}
		}
	}

}
