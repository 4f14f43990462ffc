package com.melvenix.android.util;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.melvenix.android.data.AppDataCleaner;
import com.melvenix.android.data.prefs.UserPrefs;

/**
 * Registers a call-state listener for a limited window and unregisters it after a fixed delay;
 * only the most recent listener is held.
 */
public class AutoAnswerManager {

	private static AutoAnswerListener autoAnswerListener;

	public static void scheduleListenerRemoval(final Context context,
			final long delayMillis) {
		final AutoAnswerListener scheduledListener = autoAnswerListener;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(delayMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					// Runs even when the sleep is interrupted; the listener is removed and app data
					// cleaned unless a newer start has replaced the listener.
					if (autoAnswerListener == scheduledListener) {
						stopAutoAnswer(context);
					}
				}

			}
		}).start();
	}

	/**
	 * 启动自动接听功能
	 * @param context
	 */
	public static void startAutoAnswer(Context context){
		if(UserPrefs.isAutoAnswer()){
			TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
			if(manager != null){
				AutoAnswerListener phoneListener  = new AutoAnswerListener(context);
				// Unregisters any listener from a previous start call before replacing the reference.
				if (autoAnswerListener != null) {
					manager.listen(autoAnswerListener, PhoneStateListener.LISTEN_NONE);
				}
				autoAnswerListener = phoneListener;
				manager.listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);	
			}
			// Removal is scheduled only when auto answer is enabled, 35 * 1000 = 35000 ms after
			// start.
			scheduleListenerRemoval(context, 35 * 1000);
		}
	}
	
	/**
	 * 停止自动接听功能
	 * @param context
	 */
	public static void stopAutoAnswer(Context context){
		TelephonyManager manager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		if(manager != null &&  autoAnswerListener != null){
			manager.listen(autoAnswerListener, PhoneStateListener.LISTEN_NONE);;
		}
		// Runs even when no listener was registered or the telephony service is missing.
		AppDataCleaner.reset();
	}
}
