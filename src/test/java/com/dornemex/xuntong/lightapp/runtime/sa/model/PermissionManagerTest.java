/*
 * Checks PermissionManager.getInstance().requestPermissions against Robolectric's permission
 * shadows. A permission already granted to the application answers the callback's onSuccess at
 * once. A permission not held is requested from the activity under the given request code and
 * answered when onRequestPermissionsResult arrives with that code. record turns each answer into a
 * word in a shared list, so the order of outcomes can be compared as text.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Operations that need a runtime permission (PermissionChecker2) run only once the user grants it.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionManagerTest {

    /**
     * Both requests share one list, so its text shows the whole sequence of answers.
     */
    private static PermissionManager.PermissionCallback record(final List<String> answers) {
        return new PermissionManager.PermissionCallback() {
            @Override
            public void onSuccess() {
                answers.add("granted");
            }

            @Override
            public void onDenied() {
                answers.add("denied");
            }
        };
    }

    @Test
    public void asksOnlyForWhatIsNotHeldAndAnswersWithTheUsersChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> answers = new ArrayList<>();

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // CAMERA is granted beforehand, so granted is recorded without any request to the system.
        PermissionManager.getInstance().requestPermissions(activity, 11, record(answers), Manifest.permission.CAMERA);
        assertEquals("[granted]", answers.toString());

        PermissionManager.getInstance().requestPermissions(activity, 12, record(answers), Manifest.permission.RECORD_AUDIO);
        // The shadow's last request carries code 12, which shows that a system request was made
        // for the permission not held.
        assertEquals(12, shadowOf(activity).getLastRequestedPermission().requestCode);
        PermissionManager.getInstance().onRequestPermissionsResult(12,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        // A second result for the same code adds nothing: the list ends with a single denied, so
        // only the first result for code 12 reaches the callback.
        PermissionManager.getInstance().onRequestPermissionsResult(12,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted, denied]", answers.toString());
    }
}
