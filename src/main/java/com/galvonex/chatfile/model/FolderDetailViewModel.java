/*
 * View model scoped to a FragmentActivity that inherits the group-file operator set-up and adds
 * one call, which forwards to the operator's listDocs.
 */
package com.galvonex.chatfile.model;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

public class FolderDetailViewModel extends GroupFileViewModel {

    public FolderDetailViewModel(@NonNull Application application) {
        super(application);
    }

    public static FolderDetailViewModel obtain(@NonNull FragmentActivity activity) {
        return ViewModelProviders.of(activity)
                .get(FolderDetailViewModel.class);
    }

    /**
     * Passes groupId, fileId, folderName and refreshRunnable unchanged to listDocs on the lazily
     * built operator.
     */
    public void createDir(String groupId, String fileId, String folderName, Runnable refreshRunnable) {
        getFileManager().listDocs(groupId, fileId, folderName, refreshRunnable);
    }

}
