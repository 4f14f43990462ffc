/*
 * A lazily built, process-wide entry point for menu data. It owns one local and one remote source
 * and keeps both on the same save-path template. Loading currently goes only through the local
 * source.
 */
package com.melvenix.android.ui.homemain.menu.source;

import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.homemain.menu.source.local.LocalMenuSource;
import com.melvenix.android.ui.homemain.menu.source.remote.RemoteMenuSource;
import com.galvonex.utils.PathUtils;

public class MenuRepository implements MenuSource {

	/**
	 * volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
	 */
	private static volatile MenuRepository instance;

	private LocalMenuSource localSource;
	private RemoteMenuSource remoteSource;

	private MenuRepository() {
		localSource = new LocalMenuSource();
		remoteSource = new RemoteMenuSource();
		// The path is a format template; the sources fill %s with the current user's open_eid.
		setSavePath(PathUtils.getBasePath() + "menu_remote_%s");
	}

	public static MenuRepository getInstance() {
		if (instance == null) {
			synchronized (MenuRepository.class) {
				if (instance == null) {
					instance = new MenuRepository();
				}
			}
		}
		return instance;
	}

	public synchronized void loadMenu(Callback2 callback) {
		localSource.loadMenu(callback);
	}

	public LocalMenuSource getLocalSource() {
		return localSource;
	}

	/**
	 * Resets the stored menu file hash to empty, then has both sources cancel pending work, and
	 * the local source deletes its directory.
	 */
	public void clear() {
		TeamPrefs.setMenuFileMd5("");
		localSource.clear();
		remoteSource.clear();
	}

	public void setSavePath(String savePath) {
		localSource.setSavePath(savePath);
		remoteSource.setSavePath(savePath);
	}
}
