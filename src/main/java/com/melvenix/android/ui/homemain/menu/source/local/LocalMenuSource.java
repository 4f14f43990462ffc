/*
 * Loads the menu from the bundled asset menu/menu_default.json on an io thread and parses it into
 * TabMenuItem objects. Back on the main thread it resolves each item's type and hands the list to
 * the callback. The subscription is kept in disposable so that clear can cancel it; clear also
 * deletes the parent directory of the current user's save path. setSavePath must be called before
 * loadMenu or clear, because both format savePath.
 */
package com.melvenix.android.ui.homemain.menu.source.local;

import android.text.TextUtils;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.source.MenuSource;
import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.common.util.StreamUtils;
import com.galvonex.erp.model.symbol.ErpSymbolTable;
import com.galvonex.log.Logger;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class LocalMenuSource implements MenuSource {

    /**
     * A String.format template with one %s slot, filled with Me.get().open_eid.
     */
    private String savePath;
    /**
     * Holds only the latest subscription; each loadMenu call overwrites it.
     */
    private Disposable disposable;

    public void loadMenu(final Callback2 callback) {
        // Pipeline: create emits the raw JSON, map parses it, subscribeOn runs both on the io
        // scheduler, and observeOn delivers the result and any error to the main thread.
        disposable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                final String filePath = String.format(savePath, Me.get().open_eid);
                final File file = new File(filePath);
                // Runs on the io scheduler. Any exception thrown here, such as a missing asset,
                // reaches the error consumer and becomes onMenuError.
                final InputStream inputStream = MelvenixApplication.getContext().getAssets().open("menu/menu_default.json");
                Logger.d("homeMenu", "We have DIY menu.");
                // Reads the whole asset as one UTF-8 string and emits it as the only item.
                emitter.onNext(StreamUtils.readString(inputStream, "utf-8"));
            }
        }).map(new Function<String, List<TabMenuItem>>() {
            @Override
            public List<TabMenuItem> apply(String menuJson) throws Exception {
                return parseMenuItems(menuJson);
            }

            private List<TabMenuItem> parseMenuItems(String menuJson) throws Exception {
                // Parses a JSON array into TabMenuItem objects; menuType is still unset at this
                // point.
                return JsonUtils.parseArray(menuJson, TabMenuItem.class);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<TabMenuItem>>() {
            @Override
            public void accept(List<TabMenuItem> menuItems) {
                handleMenuItems(menuItems);
            }

            private void handleMenuItems(List<TabMenuItem> menuItems) {
                // A null or empty parse result is reported as an error, not as an empty menu.
                if (CollectionUtils2.isEmpty(menuItems)) {
                    callback.onMenuError("MenuLocalDataSource the list is empty");
                    return;
                }

                // erpId is read once for the whole list. When it is non-empty, every WORKBENCH
                // item gets fixed icon names and takes both its names from the ERP symbol entry
                // for that id, replacing the JSON values.
                final String erpId = Me.get().erpId;
                for (TabMenuItem menuItem : menuItems) {
                    // Must run first so the menuType comparison below sees the resolved type.
                    menuItem.initMenuType();
                    if (menuItem.menuType == MenuType.WORKBENCH) {
                        if (!TextUtils.isEmpty(erpId)) {
                            menuItem.setIconNormal("tab_btn_yunxingkong_normal");
                            menuItem.setIconFocus("tab_btn_yunxingkong_focus");
                            menuItem.setName(ErpSymbolTable.getSymbol(erpId).erpName);
                            menuItem.setNameEn(ErpSymbolTable.getSymbol(erpId).erpName);
                        }
                    }
                }
                // true marks the list as local data.
                callback.onMenuLoaded(menuItems, true);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                handleError(e);
            }

            private void handleError(Throwable e) {
                // Passes only the message, which is null for an exception created without one.
                callback.onMenuError(e.getMessage());
            }
        });
    }

    /**
     * Cancels any pending load so its callback cannot fire after clearing, then deletes the parent
     * of the formatted path. Example: base + "menu_remote_%s" with open_eid "42" gives
     * base/menu_remote_42, whose parent is the base directory itself.
     */
    public void clear() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        final File menuDir = new File(String.format(savePath, Me.get().open_eid));
        FileUtils2.deleteFile(menuDir.getParentFile());
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
