/*
 * Checks that saving a server copy of an app over a row already stored keeps the row's category
 * name, sequence and hidden flag while taking the server's name. Each test opens a Room database
 * under Robolectric with RxJava io work run inline, and closes and resets both afterwards.
 */
package com.galvonex.newappcenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galvonex.newappcenter.dao.AppDao;
import com.galvonex.room.appcenter.AppEntity;
import com.galvonex.room.base.RoomManager;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppRepositoryTest {

    @Before
    public void openDatabase() {
        // The trampoline scheduler runs io work at once on the calling thread, so saveApp has
        // finished by the time queryById reads the row.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RoomManager.init(RuntimeEnvironment.getApplication(), "p1");
    }

    @After
    public void closeDatabase() {
        RoomManager.getDatabase().close();
        RoomManager.reset();
        // Drops the io override so later tests get RxJava's normal schedulers.
        RxJavaPlugins.reset();
    }

    @Test
    public void anAppSavedFromTheServerKeepsItsLocalCategoryOrderAndHiddenFlag() {
        AppEntity local = new AppEntity();
        local.setAppId("a1");
        local.setCategoryName("Work");
        local.setSeq(3);
        local.setHidden(true);
        AppDao.INSTANCE.saveOrUpdate(local);

        AppEntity fromServer = new AppEntity();
        fromServer.setAppId("a1");
        fromServer.setAppName("Approval");
        // The server copy carries only id and name, so the other three stored values can only have
        // come from the local row.
        AppRepository.INSTANCE.saveApp(fromServer);

        AppEntity stored = AppDao.queryById("a1");
        assertEquals("Approval", stored.getAppName());
        assertEquals("Work", stored.getCategoryName());
        assertEquals(3, stored.getSeq());
        assertTrue(stored.getHidden());
    }
}
