/*
 * Checks RoomManager's per-user database. Init with a person id opens a file named after that id.
 * switchTo closes the current database, resets the manager and inits it for another id. A row
 * inserted for p1 is absent under p2 and found again after switching back, so each user's rows
 * stay in that user's own file.
 */
package com.galvonex.room.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.galvonex.room.appcenter.AppEntity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RoomManagerTest {

    @After
    public void closeDatabase() {
        RoomManager.getDatabase().close();
        RoomManager.reset();
    }

    private static void switchTo(Application app, String personId) {
        // The current database is closed while getDatabase still returns it; reset and init then
        // open the one for the new id.
        RoomManager.getDatabase().close();
        RoomManager.reset();
        RoomManager.init(app, personId);
    }

    @Test
    public void eachUserHasOwnDatabaseFileAndResetSwitchesToTheCurrentOne() {
        Application app = RuntimeEnvironment.getApplication();
        RoomManager.init(app, "p1");
        AppEntity app1 = new AppEntity();
        app1.setAppId("a1");
        app1.setAppName("Approval");
        RoomManager.getAppCenterDao().insert(app1);
        assertTrue(app.getDatabasePath("yzj-room-p1.db").exists());

        switchTo(app, "p2");
        assertNull(RoomManager.getAppCenterDao().findById("a1"));
        assertTrue(app.getDatabasePath("yzj-room-p2.db").exists());

        switchTo(app, "p1");
        assertEquals("Approval", RoomManager.getAppCenterDao().findById("a1").getAppName());
    }
}
