/*
 * Base AsyncTask that shows a loading indicator before the background work and dismisses it when
 * the result arrives. It skips showing if the activity is already gone. Subclasses that override
 * onPostExecute must call super, or the indicator stays up.
 */
package com.dornemex.eas.eclite.ui.async;

import android.app.Activity;
import android.os.AsyncTask;

import com.melvenix.android.util.ActivityUtils;

/**
 * 请求加载等待框.
 */
public abstract class LoadingTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected LoadingCallback loading;
    protected Activity activity;

    public LoadingTask(Activity activity, LoadingCallback handler) {
        this.activity = activity;
        // A null handler falls back to a dialog on the same activity. Pass LoadingCallback.NO_OP
        // to show nothing.
        this.loading = handler != null ? handler : new LoadingCallback.DialogLoadingHandler(activity);
    }

    @Override
    protected void onPostExecute(Result result) {
        // Dismissal runs before the activity check, so the indicator closes even after the
        // activity has gone.
        if (loading != null) {
            loading.dismiss();
        }
        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (ActivityUtils.isActivityGone(activity)) {
            return;
        }

        if (loading != null) {
            loading.show();
        }

    }

}
