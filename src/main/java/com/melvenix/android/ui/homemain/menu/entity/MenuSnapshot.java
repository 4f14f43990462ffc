/*
 * A plain holder for a list of menu items, with no behaviour of its own.
 */
package com.melvenix.android.ui.homemain.menu.entity;

import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;

import java.util.List;

public class MenuSnapshot {

	public List<TabMenuItem> menuItems;
}
