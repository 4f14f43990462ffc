/*
 * The callback contract for menu loading: either a list with a flag saying whether it came from
 * local data, or an error message.
 */
package com.melvenix.android.ui.homemain.menu.source;

import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;

import java.util.List;

public interface MenuSource {

	interface Callback2 {

		void onMenuLoaded(List<TabMenuItem> menuItems, boolean isLocalData);

		void onMenuError(String msg);
	}
}
