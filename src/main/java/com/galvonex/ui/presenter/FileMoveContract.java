/*
 * Pairs a View that shows folders, move and folder-create outcomes, and errors with a Presenter
 * that loads folders, moves files into a folder and creates folders; Presenter also inherits
 * BaseEvent.
 */
package com.galvonex.ui.presenter;

import com.melvenix.android.base.BaseEvent;
import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.message.GroupFileListRequest2;

import java.util.List;

public interface FileMoveContract {

    interface View {
        void setPresenter(Presenter presenter);

        void showFolders(List<KdFileInfo> folders);

        void onMoveResult(boolean success, String folderPath, String folderName);

        void onFolderCreated();

        void showError(String message);
    }

    interface Presenter extends BaseEvent {
        void loadFolders(GroupFileListRequest2 request);

        void moveFiles(String groupId, String[] fromFileIds, KdFileInfo toFile, String[] messageIds);

        void createFolder(String name, String groupId);
    }


}
