/*
 * Keeps a per-person history of used emojis in its own Room database and turns it into a single
 * emotion page for display. recordUse raises a row's count and timestamp or creates the row,
 * getRecentEmojis exposes one person's 20 newest rows as LiveData mapped through toEmotionGroups,
 * and clearRecent wipes the table. All three go through the one database built in the private
 * constructor and reached through the lazily created singleton.
 */
package com.galvonex.im.recentemoji;

import android.content.Context;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Transformations;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.data.item.SimpleEmotionItem;
import com.melvenix.android.data.item.EmotionItem;
import com.melvenix.android.data.emoticon.item.RecentEmotionSet;
import com.melvenix.android.ui.view.emotion.EmotionPageWrapper;
import com.tencent.wcdb.room.db.WCDBOpenHelperFactory;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Completable;
import io.reactivex.functions.Action;

/**
 * the recent emotion manager
 * <p>
 * 关于常用表情的管理类
 */
public class RecentEmojiManager {
    /**
     * Created by the first getInstance call and reused afterwards.
     */
    private static RecentEmojiManager instance;
    private RecentEmojiDatabase database;

    private RecentEmojiManager(Context context) {
        // Opens the database file named recent_emojis through WCDB's open helper with TRUNCATE
        // journaling. allowMainThreadQueries is not set, so Room rejects queries on the main
        // thread and callers have to run these database calls off it.
        database = Room.databaseBuilder(context, RecentEmojiDatabase.class, "recent_emojis")
                .openHelperFactory(new WCDBOpenHelperFactory())
                .setJournalMode(RoomDatabase.JournalMode.TRUNCATE)
                .build();
    }

    public static RecentEmojiManager getInstance() {
        if (instance == null) {
            instance = new RecentEmojiManager(MelvenixApplication.getContext());
        }
        return instance;
    }

    private RecentEmojiDatabase getDatabase() {
        return database;
    }

    /**
     * Builds exactly one page from the records in their given order, skipping any record whose
     * emojiId is null or absent from ExprUtils.emojiCodeMap. For example, records a, b, x where
     * only a and b are in the map give one page with two items; a null or empty list gives one
     * page with no items.
     */
    private List<EmotionPageWrapper> toEmotionGroups(List<RecentEmoji> records) {
        List<EmotionItem> recents = new ArrayList<>();
        if (records != null) {
            for (int i = 0; i < records.size(); i++) {
                RecentEmoji item = records.get(i);
                String id = item.getEmojiId();
                Integer emoji = null;
                if (id != null) {
                    emoji = ExprUtils.emojiCodeMap.get(id);
                }
                if (emoji != null) {
                    SimpleEmotionItem emotion = new SimpleEmotionItem(emoji, id);
                    // Each item gets type 0 here, whatever type the stored row holds.
                    emotion.setType(0);
                    recents.add(emotion);
                }
            }
        }
        List<EmotionPageWrapper> emotions = new ArrayList<>();
        EmotionPageWrapper page = new EmotionPageWrapper();
        page.setEmotionDataSet(new RecentEmotionSet(recents));
        page.setEmotionDataItems(recents);
        emotions.add(page);
        return emotions;
    }

    /**
     * Runs synchronously on the calling thread and deletes the history of every person.
     */
    public void clearRecent() {
        getDatabase().recentEmojiDao().deleteAll();
    }

    public Completable recordUse(final String personId, final String emojiId) {
        // Nothing runs until the Completable is subscribed; the lookup and the write then happen
        // on the subscriber's scheduler.
        return Completable.fromAction(new Action() {
            @Override
            public void run() throws Exception {
                RecentEmoji record = getDatabase().recentEmojiDao().findByPersonAndEmoji(personId, emojiId);
                // First use: count starts at 1 and id stays 0, so insert assigns a new id.
                if (record == null) {
                    record = new RecentEmoji();
                    record.setLastUseTs(System.currentTimeMillis());
                    record.setCount(1);
                    record.setEmojiId(emojiId);
                    record.setPersonId(personId);
                    getDatabase().recentEmojiDao().insert(record);
                } else {
                    // Later use: e.g. a count of 3 becomes 4 and the timestamp moves to now, which
                    // puts the emoji at the front of observeByPerson's order.
                    record.setCount(record.getCount() + 1);
                    record.setLastUseTs(System.currentTimeMillis());
                    // The old row is deleted and the same object reinserted; its nonzero id passes
                    // through nullif, so the row keeps its id. The delete and the insert each run
                    // in their own transaction.
                    getDatabase().recentEmojiDao().delete(record);
                    getDatabase().recentEmojiDao().insert(record);
                }
            }
        });
    }

    public LiveData<List<EmotionPageWrapper>> getRecentEmojis(String personId) {
        // Each list emitted by the DAO's LiveData is mapped by Transformations.map on the main
        // thread into the single-page form that toEmotionGroups builds.
        return Transformations.map(getDatabase().recentEmojiDao().observeByPerson(personId), new Function<List<RecentEmoji>, List<EmotionPageWrapper>>() {
            @Override
            public List<EmotionPageWrapper> apply(List<RecentEmoji> input) {
                return toEmotions(input);
            }

            public List<EmotionPageWrapper> toEmotions(List<RecentEmoji> input) {
                return RecentEmojiManager.this.toEmotionGroups(input);
            }
        });
    }

}
