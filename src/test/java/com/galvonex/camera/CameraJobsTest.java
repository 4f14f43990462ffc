/*
 * Runs the chat's camera app against a logged-in JobServer session, with storage mounted and
 * camera and storage permissions granted. tapCamera finds the bundled takephotoapp entry, opens it
 * through SchemeRouter and returns the intent the chat then starts for a result. With the custom
 * camera off, that intent is the system capture action, and feeding back its result makes the chat
 * start the image editor. With the custom camera on, it resolves to CameraCaptureActivity. A
 * separate test gives PhotoSaver a path under a plain file and counts the callback's reports.
 */
package com.galvonex.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.camera.ui.activity.CameraCaptureActivity;
import com.galvonex.domain.AppItem;
import com.galvonex.im.chat.ui.ChatActivity;
import com.jgxxjs.yzj.JobServer;
import com.galvonex.utils.AppListManager;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.SchemeRouter;

import me.kareluo.imaging.IMGEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The chat's camera button opens the camera, and a photo taken goes to the image editor. */
@RunWith(RobolectricTestRunner.class)
public class CameraJobsTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server and login here; tearDown shuts that server down.
        job = JobServer.start();
        job.logIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /** Taps the chat's camera app (from the bundled default apps): what the chat starts. */
    private static Intent tapCamera(ChatActivity chat) throws Exception {
        // The app list is waited for because it may still be null right after login.
        JobServer.waitUntil(() -> AppListManager.getAppsByType("1", "1") != null);
        // Drains every start already queued on the chat, so the intent read at the end is the one
        // this tap caused.
        while (shadowOf(chat).getNextStartedActivityForResult() != null) {
            // screens started before the tap (the login's home screen)
        }
        // Only apps whose URL ends with takephotoapp are opened; if none matches, nothing new is
        // started and the final read throws a NullPointerException.
        for (AppItem app : AppListManager.getAppsByType("1", "1")) {
            if (app.getAppUrl().endsWith("takephotoapp")) {
                // what the panel's app tap calls; the chat's listener takes the event it posts
                SchemeRouter.openAppUrl(app);
            }
        }
        // Runs the main looper so the posted event reaches the chat's listener and the chat starts
        // its camera screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(chat).getNextStartedActivityForResult().intent;
    }

    private static String screenFor(Intent intent) {
        // Resolves the intent through the package manager to the name of the activity class that
        // would handle it, so action-only and explicit intents can be compared the same way.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    @Test
    public void theChatsCameraButtonOpensTheCameraAndThePhotoGoesToTheEditor() throws Exception {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("groupId", "g7");
        // resumed (it listens for its apps' taps then) but not laid out
        UserPrefs.setEnableCustomCamera(false);
        // The lifecycle is driven step by step instead of with setup, so postCreate has to be
        // called explicitly between start and resume.
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, open).create().start().postCreate(null).resume().get();
        Intent systemCamera = tapCamera(chat);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, systemCamera.getAction());
        // Returns RESULT_OK with no data to the chat, as the system camera would; the looper is
        // then idled so the chat can start the editor.
        shadowOf(chat).receiveResult(systemCamera, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IMGEditActivity.class.getName(), screenFor(shadowOf(chat).getNextStartedActivityForResult().intent));

        // The flag is read when the camera app is tapped, so the same chat now takes the custom
        // camera path, while the system capture action came from the earlier tap with the flag
        // off.
        UserPrefs.setEnableCustomCamera(true);
        // The same chat is reused, so tapCamera's drain keeps any earlier start from being taken
        // for this one.
        Intent camera = tapCamera(chat);
        assertEquals(CameraCaptureActivity.class.getName(), screenFor(camera));
        // Building the capture screen from the returned intent checks that it can be set up with
        // it; no assertion follows.
        Robolectric.buildActivity(CameraCaptureActivity.class, camera).setup();
    }

    @Test
    public void aPhotoThatCannotBeWrittenIsReportedOnce() throws Exception {
        // the photo's folder is a file, so its write fails
        File notAFolder = File.createTempFile("photos", "");
        // Every code the callback passes is appended, so a second report would show up as a second
        // element in the list below.
        List<Integer> reported = new ArrayList<>();
        PhotoSaver.saveToAlbum(Robolectric.buildActivity(Activity.class).setup().get(), Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                notAFolder + "/photo.jpg", (saved, bitmap, code) -> reported.add(code));
        assertEquals(Arrays.asList(10009), reported);
    }
}
