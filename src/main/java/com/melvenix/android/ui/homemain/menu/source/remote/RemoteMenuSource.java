/*
 * The counterpart to the local source: keeps a save path and a Disposable, and clear cancels the
 * Disposable when one is set and not yet disposed.
 */
package com.melvenix.android.ui.homemain.menu.source.remote;

import com.melvenix.android.ui.homemain.menu.source.MenuSource;

import io.reactivex.disposables.Disposable;

public class RemoteMenuSource implements MenuSource {

    private String savePath;
    private Disposable disposable;

    public void clear() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
