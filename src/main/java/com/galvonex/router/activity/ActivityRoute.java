/*
 * Pairs one route URL with the Activity class it launches; ActivityRouteHandler reads both fields.
 */
package com.galvonex.router.activity;

import android.app.Activity;

public class ActivityRoute {
    public String url;
    public Class<? extends Activity> activityClass;
    public ActivityRoute(String url, Class<? extends Activity> clz) {
        this.url = url;
        this.activityClass = clz;
    }
}
