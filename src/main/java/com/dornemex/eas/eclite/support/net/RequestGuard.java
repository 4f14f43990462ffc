/*
 * Hooks around a NetClient request. onBefore returning false skips sending, and onAfter returning
 * false withholds the result callback; NONE allows both.
 */
package com.dornemex.eas.eclite.support.net;

import android.app.Activity;

public interface RequestGuard {
	RequestGuard NONE = new RequestGuard() {
		public boolean onBefore(Activity activity, NetRequest request, NetResponse response) {
			return true;
		}
		public boolean onAfter(Activity activity, NetRequest request, NetResponse response) {
			return true;
		}
	};

	boolean onBefore(Activity activity, NetRequest request, NetResponse response);

	boolean onAfter(Activity activity, NetRequest request, NetResponse response);
}
