/*
 * Checks that ScreenShotModel passes each new screenshot's path to its registered listeners
 * exactly once. Media stands in for the media store's image table and serves the row held in its
 * static fields. mediaAdded sets that row, notifies the images URI and runs the main looper, so
 * the model has queried and reported before the next step. Of five changes, the repeated path, the
 * camera image and the 60-second-old screenshot are dropped.
 */
package com.melvenix.android.ui.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.galvonex.app.context.AppContextHolder;
import com.jgxxjs.yzj.QueryOnlyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Screenshot hint: a new screenshot in the media store reaches the open screens once; an older
 * image or one that is no screenshot does not.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShotModelTest {

    /** The newest row of the media store. */
    public static class Media extends QueryOnlyProvider {
        /**
         * Static because Robolectric builds the provider itself, so the test can only reach it
         * through class fields.
         */
        static String path;
        static long added;

        /**
         * Selection and order are ignored, and the row is always path then time added; addRow
         * throws unless the model asks for exactly two columns in that order.
         */
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{path, added});
            return cursor;
        }
    }

    private final List<String> shots = new ArrayList<>();

    private void mediaAdded(String path, long ageSeconds) {
        Media.path = path;
        // Seconds since the epoch: an ageSeconds of 60 dates the image a minute back.
        Media.added = System.currentTimeMillis() / 1000 - ageSeconds;
        RuntimeEnvironment.getApplication().getContentResolver()
                .notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        // Lets the content observer's callback and its query finish before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newScreenshotIsReportedOnce() {
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.setApplication(app);
        // Registered under the media store's authority, so the model's queries resolve to Media.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        ScreenShotModel model = ScreenShotModel.getInstance();
        ScreenShotModel.ScreenShotListener listener = shots::add;
        model.register(listener);
        model.startListening();

        mediaAdded("/sdcard/DCIM/Screenshots/Screenshot_1.png", 2);
        // The same path again must not make a second report.
        mediaAdded("/sdcard/DCIM/Screenshots/Screenshot_1.png", 2);
        mediaAdded("/sdcard/DCIM/Camera/IMG_2.jpg", 1);
        mediaAdded("/sdcard/DCIM/Screenshots/Screenshot_3.png", 60);
        mediaAdded("/sdcard/Pictures/截屏_4.png", 0);

        model.stopListening();
        model.unregister(listener);
        // Two of the five changes remain: the first screenshot and the one in Pictures whose name
        // is Chinese.
        assertEquals(2, shots.size());
        assertEquals("/sdcard/DCIM/Screenshots/Screenshot_1.png", shots.get(0));
        assertEquals("/sdcard/Pictures/截屏_4.png", shots.get(1));
    }
}
