package com.melvenix.android.ui.homemain.menu;

/**
 * Kinds of home tab. A built-in tab is known by its static key (the "key" of its menu item);
 * CUSTOM and MODULE tabs come from the item's "type" and carry their own keys.
 */
public enum MenuType {
    MESSAGE("message"),
    CONTACTS("contacts"),
    WORKBENCH("workbench"),
    APPLICATION("application"),
    FEED("feed"),
    ME("me"),
    KNOWLEDGE("knowledge"),
    SCHEDULE("schedule"),
    WORKFLOW("workflow"),
    ECOSYSTEM("ecosystem"),
    CLOUDDISK("clouddisk"),
    CUSTOM(null),
    MODULE(null);

    private final String staticKey;

    MenuType(String staticKey) {
        this.staticKey = staticKey;
    }

    public String getStaticKey() {
        return staticKey;
    }
}
