/*
 * Feeds PermissionUtils three result arrays through three entry points, using one callback that
 * logs each call as text, then checks the log in order. The expected log shows granted only when
 * every result is granted. It shows denied listing just the refused names, and an empty result
 * array treated as all denied.
 */
package com.galvonex.permission;

import static org.junit.Assert.assertEquals;

import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionUtilsTest {

    @Test
    public void resultIsGrantedOnlyWhenEveryPermissionIsAndDeniedListsTheRefusedOnes() {
        final List<String> calls = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onPermissionGranted(int requestCode, List<String> permissions) {
                calls.add("granted " + requestCode + " " + permissions);
            }

            @Override
            public void onDenied(int requestCode, List<String> permissions) {
                calls.add("denied " + requestCode + " " + permissions);
            }
        };
        // The permission names are short strings as given. The expected log shows them back
        // unchanged, in the order they were asked.
        String[] asked = {"CAMERA", "RECORD_AUDIO"};
        PermissionUtils.handleResult(1005, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}, callback);
        // CAMERA is granted and RECORD_AUDIO denied, so only RECORD_AUDIO may appear in the denied
        // list.
        PermissionUtils.onRequestPermissionsResult(1005, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, callback);
        // a request the system cancelled comes back with no results: nothing was granted
        PermissionUtils.dispatchResult(7, asked, new int[0], callback);

        assertEquals(Arrays.asList(
                "granted 1005 [CAMERA, RECORD_AUDIO]",
                "denied 1005 [RECORD_AUDIO]",
                "denied 7 [CAMERA, RECORD_AUDIO]"), calls);
    }
}
