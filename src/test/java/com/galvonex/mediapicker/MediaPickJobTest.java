/*
 * Drives the media picker end to end under Robolectric. A fake media-store provider serves files
 * written to the cache directory, pick opens the picker through GalleryBuilder and waits until the
 * grid has one select box per file, and the tests click those boxes. The clicks check the
 * numbering, the limit toast, the refusal of a file deleted after loading, the video duration
 * label and the hand-off to the preview activity. Gallery.pictures is static, shared by the
 * provider and pick, and cleared at each pick.
 */
package com.galvonex.mediapicker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.jgxxjs.yzj.QueryOnlyProvider;
import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Picking pictures: a picture of the phone's gallery is chosen in the picker's grid, gets its number and opens in the preview. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class MediaPickJobTest {

    /** The phone's media store: its pictures and videos (each 1 h 2 min 3 s long), newest first. */
    public static class Gallery extends QueryOnlyProvider {
        /**
         * Files served as rows, in list order; pick fills it before registering the provider, and
         * a test may delete one of them afterwards.
         */
        static List<File> pictures = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            boolean media = uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) || uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
            // Rows come only for the image and video collections and only when the order clause
            // ends in offset 0, so the first page holds every file and any later page is empty;
            // String.valueOf turns a null order into "null", which gets no rows.
            for (int n = 0; media && String.valueOf(order).endsWith("offset 0")
                    && n < pictures.size(); n++) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    // Column values by name: _data is the file's path, mime_type is always
                    // image/jpeg, any bucket column is Camera, and duration is 3723000 ms (3723 s,
                    // that is 1 h 2 min 3 s). Any other column gets the row's 1-based index, so
                    // the second file's id is 2.
                    row[i] = projection[i].equals("_data") ? pictures.get(n).getPath() : projection[i].equals("mime_type") ? "image/jpeg"
                            : projection[i].startsWith("bucket") ? "Camera" : projection[i].equals("duration") ? "3723000" : String.valueOf(n + 1);
                }
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    /** Opens the picker (showMode 0 pictures, 2 videos) for the given files of the phone, at most maxCount chosen; answers each file's select box, laid out. */
    private static List<View> pick(MediaChooseActivity[] media, int maxCount, int showMode, String... names) throws Exception {
        Gallery.pictures.clear();
        for (String name : names) {
            File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            Files.write(picture.toPath(), new byte[]{1, 2, 3});
            Gallery.pictures.add(picture);
        }
        // Registered under the media store authority, so the picker's queries of the MediaStore
        // URIs reach Gallery.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PermissionConstants.STORAGE);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryBuilder.create(caller).setMaxCount(maxCount).setShowMode(showMode).startForResult(7);
        // The picker is built from the intent GalleryBuilder started and is handed out through
        // media[0], because the return value carries the select boxes.
        media[0] = Robolectric.buildActivity(MediaChooseActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView grid = media[0].findViewById(R.id.rvGallery);
        List<View> select = new ArrayList<>();
        // Each poll measures and lays out the grid at 1080 by 1800 so its rows become child views,
        // then collects their rlSelect boxes. Polling stops once there is one box per file, so
        // every file's row must fit on that screen.
        JobServer.waitUntil(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 1080, 1800);
            select.clear();
            for (int i = 0; i < grid.getChildCount(); i++) {
                View box = grid.getChildAt(i).findViewById(R.id.rlSelect);
                if (box != null) {
                    select.add(box);
                }
            }
            return select.size() == names.length;
        });
        return select;
    }

    @Test
    public void aPictureIsChosenInTheGridAndGetsItsNumber() throws Exception {
        MediaChooseActivity[] media = new MediaChooseActivity[1];
        View select = pick(media, 3, 0, "photo.jpg").get(0);
        select.performClick();
        assertEquals("1", ((TextView) select.findViewById(R.id.tvCheck)).getText().toString());

        // the chosen picture opens in the preview's viewer
        media[0].findViewById(R.id.tvPreview).performClick();
        MediaPreviewActivity preview = Robolectric.buildActivity(MediaPreviewActivity.class, JobServer.nextStarted(media[0], MediaPreviewActivity.class)).setup().get();
        JobServer.waitUntil(() -> viewer(preview.getWindow().getDecorView()) != null);
    }

    @Test
    public void aPictureOverTheLimitOrDeletedSinceIsRefused() throws Exception {
        List<View> select = pick(new MediaChooseActivity[1], 1, 0, "one.jpg", "two.jpg");
        select.get(0).performClick();
        select.get(1).performClick();
        assertEquals("最多只能选择1个文件", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) select.get(1).findViewById(R.id.tvCheck)).getText().toString());

        // a picture deleted while the picker is open is not chosen, even after the first is taken off
        select.get(0).performClick();
        Gallery.pictures.get(1).delete();
        select.get(1).performClick();
        assertEquals("图片已被删除", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) select.get(1).findViewById(R.id.tvCheck)).getText().toString());
    }

    @Test
    public void aVideoOfOverAnHourShowsItsHoursInTheGrid() throws Exception {
        View select = pick(new MediaChooseActivity[1], 1, 2, "clip.mp4").get(0);
        assertEquals("1:02:03", ((TextView) ((View) select.getParent()).findViewById(R.id.tvDuration)).getText().toString());
    }

    /**
     * Depth-first search of the view tree, children before their parent; null if no
     * MPTouchImageView is found.
     */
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
