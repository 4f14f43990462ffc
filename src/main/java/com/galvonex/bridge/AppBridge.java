/*
 * Supplies the environment interface with the app-wide Context from the application class,
 * forwards log calls to Logger, and always reports isDebug as false whatever the build type.
 */
package com.galvonex.bridge;

import android.content.Context;

import com.melvenix.android.config.MelvenixApplication;
import com.galvonex.euterpelib.EuterpeEnvironment;
import com.galvonex.log.Logger;

public class AppBridge implements EuterpeEnvironment {

    @Override
    public Context getAppContext() {
        return MelvenixApplication.getContext();
    }

    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public void log(String tag, String s) {
        Logger.log(tag, s);
    }

}
