package com.dornemex.xuntong.lightapp.runtime.sa.operation.data;

import java.util.List;

/**
 * Parameters of showTopMenu: the menu items a page puts in the title bar's drop-down.
 */
public class ShowTopMenuData {
    public List<MenuItemData> menuList;

    public static class MenuItemData {
        public String name;
        public String callbackId;
    }
}
