/*
 * Room database that exposes the recent-emoji DAO through an abstract accessor.
 */
package com.galvonex.im.recentemoji;

import androidx.room.RoomDatabase;

public abstract class RecentEmojiDatabase extends RoomDatabase {
    public abstract RecentEmojiDao recentEmojiDao();
}
