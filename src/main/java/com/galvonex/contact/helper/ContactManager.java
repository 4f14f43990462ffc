package com.galvonex.contact.helper;

import android.text.TextUtils;

import com.dornemex.eas.eclite.message.MessageService;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.network.BackgroundTask;
import com.melvenix.android.network.exception.AbsException;

/**
 * Brings the local contacts up to date after a login: the company's colleagues changed since the
 * last sync (MessageService.update, into the person database that the login has just rebuilt when
 * it was empty), then the extra persons file from the last saved update time (all of it when none
 * is saved); the listener hears on the main thread whether the extra persons loaded.
 */
public class ContactManager {

    public interface ContactListener {
        void onSyncFinished(boolean success);
    }

    private static final ContactManager instance = new ContactManager();

    private ContactManager() {
    }

    public static ContactManager getInstance() {
        return instance;
    }

    public void syncContacts(final ContactListener listener) {
        BackgroundTask.execute(null, new BackgroundTask.NetworkTaskCallback<Object>() {
            private boolean loaded;

            @Override
            public void run(Object param) throws AbsException {
                MessageService.update();
                String updateTime = UserPrefs.getContactExtFriendUpdateTime();
                loaded = ExtraPersonLoader.getInstance().loadExtraPersons(TextUtils.isEmpty(updateTime) ? "" : updateTime);
            }

            @Override
            public void onSuccess(Object param) {
                if (listener != null) {
                    listener.onSyncFinished(loaded);
                }
            }

            @Override
            public void onError(Object param, AbsException exception) {
                if (listener != null) {
                    listener.onSyncFinished(false);
                }
            }
        });
    }
}
