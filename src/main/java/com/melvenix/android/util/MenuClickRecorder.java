package com.melvenix.android.util;

/**
 * Counts taps on the menu items of a public account's chat ("view" menus open a page).
 */
public final class MenuClickRecorder {
    private MenuClickRecorder() {
    }

    public static void recordViewMenuClick(String accountId, String menuId) {
        java.util.Map<String, String> params = new java.util.HashMap<String, String>();
        params.put("accountId", accountId == null ? "" : accountId);
        params.put("menuId", menuId == null ? "" : menuId);
        AnalyticsUtils.traceEventWithParams("pubacc_menu_view_click", params);
    }
}
