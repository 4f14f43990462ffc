package com.galvonex.euterpelib;

import android.content.Context;

/** What the host app hands the voice library: its context, its debug flag and its log. */
public interface EuterpeEnvironment {
    Context getAppContext();

    boolean isDebug();

    void log(String tag, String s);
}
