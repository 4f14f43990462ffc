/*
 * Base activity for the app's screens. It wraps the base context with the language settings and
 * logs each lifecycle callback through Logger. It turns on FLAG_SECURE when the feature config
 * disables screenshots. While resumed, it registers itself with BusProvider. It also offers
 * helpers to switch fragments in one container and to run an action once runtime permissions are
 * held. mClassName is only filled in onCreate, so the class-name log lines assume onCreate has
 * already run.
 */
package com.melvenix.android.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melvenix.android.util.BusProvider;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.config.FeatureConfigsManager;
import com.galvonex.language.LanguageSettings;
import com.galvonex.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaseFragmentActivity extends AppCompatActivity {

    /**
     * Simple name of the runtime subclass, set in onCreate, so each log line names the concrete
     * activity rather than this base class.
     */
    protected String mClassName;

    /**
     * One reusable buffer for building log messages; each use clears it with delete(0, length())
     * before appending, so messages never carry text from the previous callback.
     */
    protected StringBuffer logBuffer = new StringBuffer();

    /**
     * Only one pending callback is kept; a second requestPermissionsOrRun call before the first
     * result arrives replaces it, and the later result goes to the newer callback.
     */
    private PermissionCallback pendingPermissionCallback = null;

    /**
     * Controls whether onResume/onPause register and unregister this activity with BusProvider;
     * defaults to true.
     */
    private boolean busEnabled = true;

    /**
     * 切换fragment tab 标签使用
     */
    public void switchFragment(int containerViewId, Fragment from, Fragment to, String tag) {
        // Switching to the fragment already shown is a no-op, so no empty transaction is
        // committed.
        if (from == to) {
            return;
        }

        // The hide and the show/add go into one transaction, so the old and new fragments change
        // visibility together.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                .beginTransaction();

        // A fragment that was never added can't be hidden, so only an added one is hidden; a null
        // from (first switch) just skips this step.
        if (from != null && from.isAdded()) {
            fragmentTransaction.hide(from);
        }

        // An already added fragment is shown again with its state kept; otherwise it is added
        // under tag so findFragment(tag) can locate it on later switches.
        if (to != null) {
            if (to.isAdded()) {
                fragmentTransaction.show(to);
            } else {
                fragmentTransaction.add(containerViewId, to, tag);
            }
        }

        // commitAllowingStateLoss does not throw if called after onSaveInstanceState, but such a
        // change can be lost if the activity is later recreated from saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * 申请权限或者执行方法
     */
    public void requestPermissionsOrRun(int requestCode, PermissionCallback permissionCallback, String... permissions) {
        // Stored before either branch so the asynchronous result in onRequestPermissionsResult can
        // reach this callback.
        pendingPermissionCallback = permissionCallback;
        // When PermissionUtils reports the permissions as held, the callback runs synchronously
        // with every requested permission listed as granted, and no system dialog is shown.
        if (PermissionUtils.hasPermissions(this, permissions)) {
            List<String> arrayList = new ArrayList<>();
            Collections.addAll(arrayList, permissions);
            permissionCallback.onPermissionsGranted(requestCode, arrayList);
        } else {
            // Otherwise the request is sent, and the outcome arrives later in
            // onRequestPermissionsResult with the same requestCode.
            PermissionUtils.requestPermissions(this, requestCode, permissions);
        }
    }

    /**
     * Every context this activity uses derives from the one wrapped here, so the language settings
     * apply to resources loaded after this point.
     */
    @Override
    protected void attachBaseContext(Context newBase)
    {
        super.attachBaseContext(LanguageSettings.wrapContext(newBase));
    }

    /**
     * Set this before onResume; changing it while resumed means onPause will not undo exactly what
     * onResume did.
     */
    public void setBusEnabled(boolean busEnabled) {
        this.busEnabled = busEnabled;
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public void finish() {
        // The log goes out before super.finish(), so it is recorded even when the subclass
        // finishes early.
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".finish()").toString());
        super.finish();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onAttachedToWindow()").toString());
    }

    @Override

    public void onBackPressed() {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onBackPressed()").toString());
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // newConfig.toString() is appended straight after the method name, so the log line carries
        // the full new configuration.
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onConfigurationChanged()").append(newConfig.toString()).toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mClassName = getClass().getSimpleName();
        // The info log uses the shared buffer. The debug log below adds the launching intent as a
        // URI string, or "null" when there is none.
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onCreate()").toString());
        Logger.debug("yzj-base", mClassName + " onCreate" + ", intent: " + (getIntent() == null ? "null" : getIntent().toUri(0)));
        // 根据功能配置禁用截屏
        if (!FeatureConfigsManager.getInstance().getBoolean("screenshotEnable", true)) {
            // The default of true means screenshots stay allowed when the config has no
            // screenshotEnable entry.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onDestroy()").toString());
        super.onDestroy();
        Logger.debug("yzj-base", mClassName + " onDestroy");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.debug("yzj-base", mClassName + " onNewIntent");
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onNewIntent()").toString());
    }

    @Override
    protected void onPause() {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onPause()").toString());
        super.onPause();
        if (busEnabled) {
            // Paired with the register in onResume, so the activity receives bus events only while
            // it is in the foreground.
            BusProvider.unregister(this);
        }
        Logger.debug("yzj-base", mClassName + " onPause");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are handed to PermissionUtils for the pending callback; with no pending callback
        // (for example, none was ever set) the result is ignored.
        if (pendingPermissionCallback != null) {
            PermissionUtils.dispatchResult(requestCode, permissions, grantResults, pendingPermissionCallback);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onRestart()").toString());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onRestoreInstanceState()").toString());
        // A fixed key/value pair is put into the incoming bundle before the superclass reads it,
        // so it must stay ahead of the super call.
        savedInstanceState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (busEnabled) {
            // Registration happens after super.onResume(), and onPause unregisters, so each
            // register/unregister pair matches one resumed period.
            BusProvider.register(this);
        }
        Logger.debug("yzj-base", mClassName + " onResume");
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onResume()").toString());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onSaveInstanceState()").toString());
    }

    @Override
    public boolean onSearchRequested() {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onSearchRequested()").toString());
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.debug("yzj-base", mClassName + " onStart");
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onStart()").toString());
    }

    @Override
    protected void onStop() {
        Logger.info(logBuffer.delete(0, logBuffer.length()).append(mClassName).append(".onStop()").toString());
        super.onStop();
        Logger.debug("yzj-base", mClassName + " onStop");
    }

    @Override
    public void setContentView(int layoutResID) {
        // The layout is passed straight to the AppCompat delegate.
        getDelegate().setContentView(layoutResID);
    }
}
