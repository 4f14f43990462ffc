package com.dornemex.eas.eclite.message.openserver;

import android.os.Handler;
import android.os.Looper;

import com.dornemex.eas.eclite.ui.utils.ToastHelper;
import com.galvonex.app.context.AppContextHolder;

/**
 * A notice from the server that my companies changed (I joined or left one); send shows it.
 */
public class UserNetworkNotice {

    private final String notice;

    public UserNetworkNotice(String notice) {
        this.notice = notice;
    }

    /**
     * Shows the text on the main thread; without a text the notice's own is shown.
     */
    public void send(final String text) {
        final String shown = text != null ? text : notice;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastHelper.showToast(AppContextHolder.getApplication(), shown);
            }
        });
    }
}
