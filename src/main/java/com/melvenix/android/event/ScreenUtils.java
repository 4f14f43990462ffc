package com.melvenix.android.event;

/**
 * Posted when the group list was fetched again, so open lists redraw.
 */
public class ScreenUtils {
}
