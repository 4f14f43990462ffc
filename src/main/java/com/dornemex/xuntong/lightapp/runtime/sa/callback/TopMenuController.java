/*
 * Controller asked to show a native pop-up menu built from menu item data, taking a MenuCallback,
 * and to dismiss it again.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.callback;

import com.dornemex.xuntong.lightapp.runtime.sa.operation.TopMenuOperation;
import com.dornemex.xuntong.lightapp.runtime.sa.operation.data.ShowTopMenuData;

import java.util.List;

/**
 * JS回调native冒泡菜单
 *
 */

public interface TopMenuController {

	void showMenu(List<ShowTopMenuData.MenuItemData> menuItems, TopMenuOperation.MenuCallback menuCallback);

	void dismissMenu();
}
