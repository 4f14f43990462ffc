/*
 * Notifier for devices below Android O, which have no channels: the builder ignores the channel
 * id, no channel is ever created, and there is nothing to clean up.
 */
package com.melvenix.android.ui.notification;

import android.app.NotificationChannel;
import android.content.Context;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

public class LegacyNotifier extends AbstractNotifier {

    @Override
    public void removeDeprecatedChannels() {
    }

    @Override
    public NotificationCompat.Builder createBuilder(Context context, String channelId) {
        return new NotificationCompat.Builder(context);
    }

    @Override
    NotificationChannel createChannel(String channelId, String channelName, int importance, Uri soundUri) {
        return null;
    }
}
