package com.galvonex.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.mediapicker.builder.GalleryBuilder;
import com.galvonex.mediapicker.ui.activity.MediaChooseActivity;
import com.galvonex.mediapicker.ui.activity.MediaPreviewActivity;
import com.galvonex.mediapicker.widget.MPTouchImageView;
import com.galvonex.permission.PermissionConstants;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

/** Picking pictures: a picture of the phone's gallery is chosen in the picker's grid, gets its number and opens in the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MediaPickJobTest {

    /** The phone's media store: one picture. */
    public static class Gallery extends ContentProvider {
        static File picture;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) && !String.valueOf(order).contains("offset 1")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    row[i] = projection[i].equals("_data") ? picture.getPath() : projection[i].equals("mime_type") ? "image/jpeg"
                            : projection[i].startsWith("bucket") ? "Camera" : "1";
                }
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPictureIsChosenInTheGridAndGetsItsNumber() throws Exception {
        Gallery.picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        Files.write(Gallery.picture.toPath(), new byte[]{1, 2, 3});
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryBuilder.create(caller).setMaxCount(3).startForResult(7);
        MediaChooseActivity media = Robolectric.buildActivity(MediaChooseActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView grid = media.findViewById(R.id.rvGallery);
        View[] select = new View[1];
        JobServer.waitUntil(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1800);
            return (select[0] = grid.findViewById(R.id.rlSelect)) != null;
        });
        select[0].performClick();
        assertEquals("1", ((TextView) select[0].findViewById(R.id.tvCheck)).getText().toString());

        // the chosen picture opens in the preview's viewer
        media.findViewById(R.id.tvPreview).performClick();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, JobServer.nextStarted(media, MediaPreviewActivity.class)).setup().get();
        JobServer.waitUntil(() -> viewer(preview.getWindow().getDecorView()) != null);
    }

    private static MPTouchImageView viewer(View root) {
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            MPTouchImageView found = viewer(((ViewGroup) root).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return root instanceof MPTouchImageView ? (MPTouchImageView) root : null;
    }
}
