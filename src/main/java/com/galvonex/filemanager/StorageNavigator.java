/*
 * Starts either the storage section screen or the file store management screen from the given
 * activity, with no extras and no result expected.
 */
package com.galvonex.filemanager;

import android.app.Activity;
import android.content.Intent;

import com.galvonex.filemanager.ui.activity.FileStoreManageUI;
import com.galvonex.filemanager.ui.activity.StorageSectionUI;

public class StorageNavigator {

    public static void openStorageSection(Activity activity) {
        Intent intent = new Intent(activity, StorageSectionUI.class);
        activity.startActivity(intent);
    }

    public static void openFileStoreManage(Activity activity) {
        Intent intent = new Intent(activity, FileStoreManageUI.class);
        activity.startActivity(intent);
    }

}
