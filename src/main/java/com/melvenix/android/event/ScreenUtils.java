package com.melvenix.android.event;

/**
 * Posted when the group list was fetched again, so open lists and the tab badges redraw.
 */
public class ScreenUtils extends RefreshEvent {
}
