/*
 * Checks filterValidFiles on a hand-built list of beans whose files sit in a temporary folder. A
 * config in showMode 2 with a video duration window of 3000 to 60000 ms decides which videos stay,
 * and the kept list is compared in order.
 */
package com.galvonex.mediapicker.query;

import static org.junit.Assert.assertEquals;

import com.galvonex.mediapicker.bean.BMediaFile;
import com.galvonex.mediapicker.bean.PictureFile;
import com.galvonex.mediapicker.bean.VideoFile;
import com.galvonex.mediapicker.manage.GalleryMConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Fills a media bean with a path in the temporary folder, a mime type and a duration; a name
     * starting with gone is never created, so that bean points at a missing file.
     */
    private <T extends BMediaFile> T file(T media, String name, String mime, long duration) throws IOException {
        File f = new File(folder.getRoot(), name);
        if (!name.startsWith("gone")) {
            f.createNewFile();
        }
        media.setPath(f.getPath());
        media.setMime(mime);
        media.setDuration(duration);
        return media;
    }

    @Test
    public void pickingDropsMissingFilesWebpPicturesAndVideosOutsideTheDurationRange() throws IOException {
        PictureFile photo = file(new PictureFile(), "a.jpg", "image/jpeg", 0);
        PictureFile webp = file(new PictureFile(), "b.webp", "image/webp", 0);
        PictureFile gone = file(new PictureFile(), "gone.jpg", "image/jpeg", 0);
        VideoFile shortClip = file(new VideoFile(), "c.mp4", "video/mp4", 3000);
        VideoFile longClip = file(new VideoFile(), "d.mp4", "video/mp4", 70000);
        GalleryMConfig config = new GalleryMConfig();
        config.showMode = 2;
        config.minVideoDuration = 3000;
        config.maxVideoDuration = 60000;

        List<BMediaFile> kept = MediaFileUtils.filterValidFiles(Arrays.asList(photo, webp, gone, shortClip, longClip), config);

        // The 3000 ms clip sits exactly on the minimum and is kept; the 70000 ms clip is over
        // 60000 and is dropped, as are the webp picture and the missing file.
        assertEquals(Arrays.<BMediaFile>asList(photo, shortClip), kept);
    }
}
