package com.galvonex.contact.helper;

import static com.galvonex.contact.navorg.OrganStructureActivityTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.dao.DatabaseManager;
import com.melvenix.android.dao.MelvenixDbBuilder;
import com.melvenix.android.data.prefs.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Contacts after a login (LoginPresenter, RegisterFlowUtil): the external persons file is
 * downloaded from the last update time, its people go into the local store and its newest update
 * time is kept for the next download.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactManagerTest {

    private JobServer server;
    private final AtomicReference<Boolean> finished = new AtomicReference<>();

    @Before
    public void setUp() throws Exception {
        server = JobServer.start();
        UserPrefs.saveContactExtFriendUpdateTime(""); // none downloaded yet (an earlier login's time outlives its test)
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadedPeopleAreStoredAndTheUpdateTimeKept() throws Exception {
        server.answers.put("/openaccess/extcontact/getContactExtUsers", "{\"updateTime\":\"2024-01-02 03:04:05\",\"count\":1}\n"
                + "{\"id\":\"e1\",\"name\":\"钱七\",\"defaultPhone\":\"13800000000\",\"extstatus\":1,\"status\":3}\n");

        ContactManager.getInstance().syncContacts(success -> finished.set(success));
        assertTrue(await(() -> finished.get() != null));

        assertTrue(finished.get());
        List<PersonDetail> stored = DatabaseManager.getInstance().queryPhoneContacts();
        assertEquals(1, stored.size());
        assertEquals("钱七", stored.get(0).name);
        assertEquals("2024-01-02 03:04:05", UserPrefs.getContactExtFriendUpdateTime());
        assertTrue(server.bodyOf("/openaccess/extcontact/getContactExtUsers").contains("\"updateTime\":\"\""));
    }

    @Test
    public void afterAnAppUpdateThePeopleAreStoredAgain() throws Exception {
        MelvenixDbBuilder.close();
        File file = RuntimeEnvironment.getApplication().getDatabasePath("melvenix.db");
        file.getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase installed = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(file, null);
        installed.setVersion(186); // the store of the release before this one
        installed.close();

        downloadedPeopleAreStoredAndTheUpdateTimeKept();
    }
}
