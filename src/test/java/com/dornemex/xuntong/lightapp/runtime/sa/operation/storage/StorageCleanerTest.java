/*
 * Checks the per-app item store that StorageCleaner hands out. Items are written through an editor
 * at index 0 and committed, then read back by key. The test shows that two apps under the same
 * user id keep separate values for one key, that remove drops an item, and that clear empties an
 * app's store for any storage fetched afterwards.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.operation.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file store behind storage.setItem / getItem / removeItem / clear: one store per user and
 * app, any text as key.
 */
@RunWith(RobolectricTestRunner.class)
public class StorageCleanerTest {

    /**
     * Sets the value at index 0 and commits it; reads use get(key).getString(0), and get returns
     * null once the key is gone.
     */
    private static void put(SecureStorage storage, String key, String value) throws Exception {
        SecureStorage.StorageEditor editor = storage.edit(key);
        editor.set(0, value);
        editor.commit();
    }

    @Test
    public void pagesKeepTheirOwnItemsUnderAnyKeyUntilRemovedOrCleared() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SecureStorage app = StorageCleaner.getInstance().getStorage(context, "eid1", "app1");
        SecureStorage other = StorageCleaner.getInstance().getStorage(context, "eid1", "app2");

        put(app, "Draft: 表单/1?", "第一版");
        // The same key written for app2 does not overwrite app1's value, as the two asserts that
        // follow show.
        put(other, "Draft: 表单/1?", "other");
        assertEquals("第一版", app.get("Draft: 表单/1?").getString(0));
        assertEquals("other", other.get("Draft: 表单/1?").getString(0));

        app.remove("Draft: 表单/1?");
        assertNull(app.get("Draft: 表单/1?"));

        put(other, "b", "2");
        // After clear, a freshly fetched storage for the same user and app no longer finds the
        // item.
        StorageCleaner.getInstance().clear(context, "eid1", "app2");
        assertNull(StorageCleaner.getInstance().getStorage(context, "eid1", "app2").get("b"));
    }
}
