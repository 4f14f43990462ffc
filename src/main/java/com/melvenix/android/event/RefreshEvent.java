package com.melvenix.android.event;

/**
 * Posted to refresh the home tabs' badges; menuIndex and menuPosition (both -1 unless set) set one tab's badge count.
 */
public class RefreshEvent {
    public int menuIndex = -1;
    public int menuPosition = -1;
}
