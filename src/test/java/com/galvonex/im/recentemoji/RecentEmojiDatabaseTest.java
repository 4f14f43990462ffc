/*
 * Checks the recent-emoji store on an in-memory Room database: a row inserted for one person and
 * emoji is read back by that pair with its count and time, and is gone after delete.
 */
package com.galvonex.im.recentemoji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecentEmojiDatabaseTest {

    @Test
    public void storesAPersonsRecentEmojiAndDeletesIt() throws Exception {
        // allowMainThreadQueries is needed because Room rejects queries on the main thread, which
        // is where Robolectric runs the test.
        RecentEmojiDatabase db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(),
                RecentEmojiDatabase.class).allowMainThreadQueries().build();
        RecentEmojiDao dao = db.recentEmojiDao();
        RecentEmoji emoji = new RecentEmoji();
        emoji.setPersonId("p1");
        emoji.setEmojiId("[smile]");
        emoji.setCount(3);
        emoji.setLastUseTs(42L);
        dao.insert(emoji);

        RecentEmoji found = dao.findByPersonAndEmoji("p1", "[smile]");
        assertEquals(3, found.getCount());
        assertEquals(42L, found.getLastUseTs());
        // Lookup is keyed on both person and emoji, so the same emoji for another person finds
        // nothing.
        assertNull(dao.findByPersonAndEmoji("p2", "[smile]"));

        dao.delete(found);
        assertNull(dao.findByPersonAndEmoji("p1", "[smile]"));
        db.close();
    }
}
