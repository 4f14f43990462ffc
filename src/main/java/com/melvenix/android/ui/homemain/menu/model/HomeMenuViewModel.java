/*
 * Exposes the home tab menu to the UI as LiveData. loadMenu goes through the MenuRepository
 * singleton, and loadLocalMenu asks the repository's local source directly. Both push a
 * successfully loaded list into menuLiveData.
 */
package com.melvenix.android.ui.homemain.menu.model;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.melvenix.android.ui.homemain.menu.source.MenuRepository;
import com.melvenix.android.ui.homemain.menu.source.MenuSource;
import com.melvenix.android.ui.homemain.menu.data.TabMenuItem;
import com.galvonex.log.Logger;

import java.util.List;

public class HomeMenuViewModel extends AndroidViewModel {

	private MutableLiveData<List<TabMenuItem>> menuLiveData;

	public HomeMenuViewModel(Application application) {
		super(application);
		menuLiveData = new MutableLiveData<>();
	}

	/**
	 * Returns the mutable holder itself, so whoever holds it can post values as well as observe.
	 */
	public MutableLiveData<List<TabMenuItem>> getMenuLiveData() {
		return this.menuLiveData;
	}

	public synchronized void loadMenu() {
		MenuRepository.getInstance().loadMenu(new MenuSource.Callback2() {
			@Override
			public void onMenuLoaded(List<TabMenuItem> menuItems, boolean isLocalData) {

				// setValue must run on the main thread; the local source observes on the main
				// thread before calling back.
				menuLiveData.setValue(menuItems);
			}

			@Override
			public void onMenuError(String msg) {
				// On error, menuLiveData keeps its previous value, so observers see no change; the
				// message is only logged.
				Logger.w("homeMenu", "menu data is not available ----> " + msg);
			}
		});
	}

	public synchronized void loadLocalMenu() {
		MenuRepository.getInstance().getLocalSource().loadMenu(new MenuSource.Callback2() {
			@Override
			public void onMenuLoaded(List<TabMenuItem> menuItems, boolean isLocalData) {

				menuLiveData.setValue(menuItems);
			}

			@Override
			public void onMenuError(String msg) {
				Logger.w("homeMenu", "menu data is not available ----> " + msg);
			}
		});
	}
}
