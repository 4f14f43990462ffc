/*
 * Lazily creates one shared holder that initializes DispatcherProvider with DefaultFeatureFlags
 * and keeps the TaskDispatcher it returns; getInstance builds it at most once through
 * double-checked locking.
 */
package com.galvonex.engine;

import com.sdk.task.api.TaskDispatcher;
import com.sdk.task.core.DispatcherProvider;
import com.galvonex.bridge.DefaultFeatureFlags;

public class SdkManager {

	/**
	 * Volatile so the unlocked first check never sees a partly constructed instance.
	 */
	private static volatile SdkManager instance = null;
	private TaskDispatcher sdk = null;

	private SdkManager() {
		if (sdk == null) {
			DispatcherProvider.init(new DefaultFeatureFlags());
			sdk = DispatcherProvider.getDispatcher();
		}
	}

	public static SdkManager getInstance() {
		if (instance == null) {
			synchronized (SdkManager.class) {
				if (instance == null) {
					instance = new SdkManager();
				}
			}
		}
		return instance;
	}

	public TaskDispatcher getSdk() {
		return sdk;
	}
}
