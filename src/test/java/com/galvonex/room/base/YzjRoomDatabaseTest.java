/*
 * Opens YzjRoomDatabase in memory for each test and closes it after. Main-thread queries are
 * allowed so that DAO calls can be made straight from the test thread. One test checks
 * AppEntityDao insert, updateAll and replaceAll, including that the tags list comes back intact.
 * The other checks that a SearchHistory row is found again by its search-info id with its fields
 * kept.
 */
package com.galvonex.room.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.room.Room;
import org.robolectric.RuntimeEnvironment;

import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.room.appcenter.AppEntityDao;
import com.galvonex.room.search.SearchHistory;
import com.galvonex.room.search.SearchHistoryDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class YzjRoomDatabaseTest {
    private YzjRoomDatabase db;

    @Before
    public void open() {
        // In memory, nothing is written to a file, so no test sees another test's rows.
        db = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), YzjRoomDatabase.class)
                .allowMainThreadQueries().build();
    }

    @After
    public void close() {
        db.close();
    }

    private static AppEntity app(String id, String name) {
        AppEntity app = new AppEntity();
        app.setAppId(id);
        app.setAppName(name);
        // Arrays.asList is fixed-size, so the tags are copied into an ArrayList to give each
        // entity its own resizable list.
        app.setTags(new ArrayList<>(Arrays.asList("office", "hr")));
        return app;
    }

    @Test
    public void appCenterRowsAreInsertedUpdatedAndReplaced() {
        AppEntityDao dao = db.getAppDao();
        dao.insert(app("a1", "Approval"));
        assertEquals(Arrays.asList("office", "hr"), dao.findById("a1").getTags());

        // updateAll changes the existing row with the same id.
        dao.updateAll(new ArrayList<>(Arrays.asList(app("a1", "Approvals"))));
        assertEquals("Approvals", dao.findById("a1").getAppName());

        // replaceAll drops the rows that are not in the new list: after replacing with only a2, a1
        // is gone.
        dao.replaceAll(new ArrayList<>(Arrays.asList(app("a2", "Report"))));
        assertNull(dao.findById("a1"));
        assertEquals("Report", dao.findById("a2").getAppName());
    }

    @Test
    public void searchHistoryKeepsItsSerializedInfo() throws Exception {
        SearchHistoryDao dao = db.getSearchDao();
        // Only the keyword and the info text are read back, both looked up through the search-info
        // id.
        dao.insert(new SearchHistory(null, "budget", 1L, 2, "info-1", "a searched person"));

        SearchHistory found = dao.findBySearchInfoId("info-1");
        assertEquals("budget", found.getKeyWord());
        assertEquals("a searched person", found.getSearchInfo());
    }
}
