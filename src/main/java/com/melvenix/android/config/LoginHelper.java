/*
 * Signs the user out by clearing persisted preferences and the password, cached files and tables,
 * and the in-memory session in AppConfig2. It also clears web and mini-app state and resets the IM
 * connection. clearLoginData performs the same steps.
 */
package com.melvenix.android.config;

import android.content.Context;

import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.manager.EmotionDataManager;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.data.prefs.CredentialStore;
import com.melvenix.android.ui.model.ScreenShotModel;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.galvonex.checkin.homepage.RescueAlarmHolder;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.contact.dialogs.network.NetworkSwitcher;
import com.galvonex.dbcache.CacheDatabase;
import com.galvonex.log.Logger;
import com.galvonex.im.client.ImClientManager;
import com.galvonex.imsdk.util.MsgChgTimestamps;
import com.galvonex.room.base.RoomManager;
import com.galvonex.web.core.WebManager;
import com.galvonex.web.miniapp.MiniAppTaskStack;

public class LoginHelper {

    public static void logout(Context context) {
        Logger.log("referral","----------------loginout----------------");
        UserPrefs.clear();
        CredentialStore.setPassword("");
        NetworkSwitcher.getInstance().clearCache();
        RescueAlarmHolder.getInstance().scheduleAlarm(context);
        ScreenShotModel.getInstance().stopListening();
        FileUtils2.deleteDirectory(CommonConstants.imageDir);
        // Empties the live token, secret, domain and user in memory; the pending token values are
        // left in place.
        AppConfig2.reset();
        MelvenixDbBuilder.clearAllTables();
        MsgChgTimestamps.clearExtLocalUpdateTimes(context);
        CacheDatabase.reset();
        RoomManager.reset();
        AppPrefs.setLogin(false);
        // Disconnects the current IM session, then starts the connection again.
        ImClientManager.getInstance().disconnect();
        ImClientManager.getInstance().reconnectMars();
        WebManager.getInstance().clear();
        EmotionDataManager.reset();
        MiniAppTaskStack.Companion.getInstance().clearTask();
    }

    public static void clearLoginData(Context context) {
        logout(context);
    }
}
