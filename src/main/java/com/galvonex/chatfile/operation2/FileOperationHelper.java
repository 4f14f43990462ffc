/*
 * Turns user actions on group chat files into dialogs and launches. The actions are delete, move,
 * rename, create folder, open, preview and save. Public methods filter the selection by ownership
 * and choose a dialog. Confirm listeners then call GroupFileViewModel, or start
 * SelectMoveFolderActivity with request code 104, or start FilePreviewActivity with the caller's
 * request code. The class keeps no state, so every call depends only on its arguments. Cancel
 * buttons do nothing.
 */
package com.galvonex.chatfile.operation2;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.FileInfoConverter;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ImageListUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.ui.FilePreviewActivity;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.GroupFileViewModel;
import com.galvonex.chatfile.ui.SelectMoveFolderActivity;
import com.galvonex.chatfile.ui.action.GFArgs;
import com.galvonex.utils.ChatIdUtils;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

import ru.truba.touchgallery.bean.ImageInfo;

public class FileOperationHelper {

    /**
     * Sets groupId on the passed KdFileInfo itself before it goes into the intent. The preview is
     * told not to start a download. The result comes back to the caller's onActivityResult under
     * reqCode.
     */
    private void openFilePreview(Activity act, KdFileInfo fileInfo, String groupId, int reqCode) {
        Intent intent = new Intent(act, FilePreviewActivity.class);
        fileInfo.setGroupId(groupId);
        intent.putExtra("previewfile", fileInfo);
        intent.putExtra("startDownload", false);
        intent.putExtra("Extra_File_Is_Encrypted", fileInfo.isEncrypted());
        intent.putExtra("fromwherekey", "fromwheremsgvalue");
        // If ChatIdUtils.endsWithSuffix(groupId) is true, the owner is looked up through
        // PersonCacheHelper by owner id. Otherwise the lookup goes through Cache.getPersonDetail.
        intent.putExtra("filefromdetail", ChatIdUtils.endsWithSuffix(groupId) ? PersonCacheHelper.getInstance().findByWbUserId(fileInfo.getOwnerId(), true) : Cache.getPersonDetail(fileInfo.getOwnerId()));
        act.startActivityForResult(intent, reqCode);
    }

    /**
     * On confirm, asks the view model to delete this single folder. The cancel button has a null
     * listener.
     */
    private void confirmDeleteFolder(Activity act, final String groupId, final boolean isGroupFile, final KdFileInfo fileInfo, final GroupFileViewModel viewModel) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tip_delete_folder),
                ResourceUtils.getString(R.string.cancel),
                null,
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        viewModel.deleteFile(groupId, isGroupFile, fileInfo);
                    }
                });
    }

    /**
     * On confirm, opens the folder selector with the list that is already filtered. Files owned by
     * others have already been dropped from it at this point.
     */
    private void confirmMoveWithPermission(FragmentActivity act, final String groupId, final boolean isGroupFile, final List<KdFileInfo> moveFiles) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tips_file_move_maybe_without_permission),
                ResourceUtils.getString(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                    }
                },
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        openMoveFolderSelector(act, groupId, isGroupFile, moveFiles);
                    }
                });
    }

    /**
     * A one-button notice shown when no selected file is the user's own, so nothing can be moved.
     */
    private void showMoveWithoutOwnFilesTip(Activity act) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tip_file_move_without_own_files),
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                    }
                });
    }

    /**
     * A one-button notice shown when nothing remains to delete after the ownership filter.
     */
    private void showDeleteWithoutOwnFilesTip(Activity act) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tip_file_delete_without_own_files),
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                    }
                });
    }

    /**
     * On confirm, the filtered list goes to viewModel.relocateFiles. This is the last dialog in
     * both delete paths.
     */
    private void confirmDeleteFiles(Activity act, final String groupId, final boolean isGroupFile, final List<KdFileInfo> filterDeletes, final GroupFileViewModel viewModel) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tip_delete_file),
                ResourceUtils.getString(R.string.cancel),
                null,
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        viewModel.relocateFiles(groupId, isGroupFile, filterDeletes);
                    }
                });
    }

    /**
     * The confirm button opens confirmDeleteFiles instead of acting. A mixed selection therefore
     * needs two confirmations before anything is sent to the view model.
     */
    private void confirmDeleteFilesWithPermission(Activity act, final String groupId, final boolean isGroupFile, final List<KdFileInfo> filterDeletes, final GroupFileViewModel viewModel) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                ResourceUtils.getString(R.string.gf_tips_file_delete_maybe_without_permission),
                ResourceUtils.getString(R.string.cancel),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                    }
                },
                ResourceUtils.getString(R.string.confirm),
                new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        confirmDeleteFiles(act, groupId, isGroupFile, filterDeletes, viewModel);
                    }
                });
    }

    /**
     * Copies the list and takes the first file's folder id as the current folder, so the list must
     * not be empty. Where moveFile passes a folder's own id, this passes null.
     */
    private void openMoveFolderSelector(FragmentActivity act, final String groupId, final boolean isGroupFile, final List<KdFileInfo> check1) {
        final List<KdFileInfo> moveFiles = new ArrayList<>(check1);
        SelectMoveFolderActivity.start(act, moveFiles, groupId, isGroupFile,
                moveFiles.get(0).getFolderId(), null, 104);
    }

    /**
     * Returns true when the name is invalid; the reason is shown in a dialog.
     */
    private boolean validateFolderName(Activity act, final String folderName) {
        // Checks run in this order. An empty or blank name gives the "empty" message. Next, a name
        // with illegal characters gives the "illegal" message. Last, a name over 15 characters
        // gives the "too long" message. Only a name that passes all three returns false, with no
        // dialog. For example, "ProjectArchive01" has 16 characters and returns true, while "Docs"
        // returns false.
        String msg;
        if (!TextUtils.isEmpty(folderName) &&
                !ImageCaptureUtil.isBlankText(folderName.toString())) {
            if (!ImageCaptureUtil.isValidName(folderName.toString())) {
                msg = ResourceUtils.getString(R.string.dir_can_not_contain_illegal_string);
            } else {
                // Length counts UTF-16 chars, so exactly 15 passes and 16 fails.
                int foldrNameLength = folderName.length();
                if (foldrNameLength > 15) {
                    msg = ResourceUtils.getString(R.string.dir_can_not_more_than_15);
                } else {
                    return false;
                }
            }
        } else {
            msg = ResourceUtils.getString(R.string.directory_can_not_empty);
        }

        showMessageDialog(act, msg);
        return true;
    }

    /**
     * A single OK button with no listener; the dialog only informs.
     */
    private void showMessageDialog(Activity act, String msg) {
        DialogUtils.showConfirmDialog(
                act,
                null,
                msg,
                ResourceUtils.getString(
                        R.string.btn_dialog_ok),
                null);
    }

    /**
     * When actionId is 2, fileInfo is treated as a folder. Any other id wraps the one file in a
     * list and goes straight to the delete confirmation. Unlike deleteFiles, neither path filters
     * by ownership.
     */
    public void handleFileAction(Activity act, int actionId, final String groupId, final boolean isGroupFile, final KdFileInfo fileInfo, final GroupFileViewModel viewModel) {
        if (actionId == 2) {
            confirmDeleteFolder(act, groupId, isGroupFile, fileInfo, viewModel);
        } else {
            List<KdFileInfo> check1 = new ArrayList<>();
            check1.add(fileInfo);
            confirmDeleteFiles(act, groupId, isGroupFile, check1, viewModel);
        }
    }

    public void showRenameDialog(final Activity act, final GFArgs args, final GroupFileViewModel viewModel) {
        // Prefills the current name. The field is empty when there is no file info or its name is
        // empty.
        String showFileName = args.getFileInfo() != null && !TextUtils.isEmpty(args.getFileInfo().getFileName()) ? args.getFileInfo().getFileName() : "";
        DialogUtils.showEditDialog2(act, ResourceUtils.getString(R.string.gf_input_dir_name), "", showFileName, ResourceUtils.getString(R.string.cancel), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
            }
        }, ResourceUtils.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View v) {
                // The edited text is read from the confirm button's tag as a String.
                String newName = (String) v.getTag();
                // If the name is invalid, the reason dialog is already showing, so the edit is
                // dropped without updating.
                if (validateFolderName(act, newName)) {
                    return;
                }
                viewModel.updateFileInfo(newName, args.getFileInfo(), args.getGroupId());
            }
        }, false);
    }

    /**
     * Builds the gallery only from image files in currentFiles, and applies the tapped file's
     * encryption flag to all of them. The position counts within the images only. For example,
     * with [doc, imgA, pdf, imgB] and imgB tapped, imageInfos is [A, B] and curImagePosition is 1.
     * A null or empty list, or a tapped file missing from it, launches nothing.
     */
    public void previewImages(Activity act, String groupId, KdFileInfo fileInfo, List<KdFileInfo> currentFiles) {
        if (!ResourceUtils.isEmpty(currentFiles)) {
            int curImagePosition = -1;
            ArrayList<ImageInfo> imageInfos = new ArrayList<>();
            for (KdFileInfo file : currentFiles) {
                if (ChatFileCheck.isImageFile(file)) {
                    imageInfos.add(FileInfoConverter.toImageInfo(file, fileInfo.isEncrypted()));
                    if (TextUtils.equals(fileInfo.getFileId(), file.getFileId())) {
                        curImagePosition = imageInfos.size() - 1;
                    }
                }
            }
            if (curImagePosition >= 0) {
                // The sublist around the position can drop entries, so the start index is found
                // again by file id, not reused.
                ArrayList<ImageInfo> availableImages = ImageListUtils.subListAroundIndex(curImagePosition, imageInfos);
                MultiImagesFrameActivity.launchWithColleagueButton(act, "", availableImages,
                        ImageListUtils.indexOfFileId(availableImages, fileInfo.getFileId()), !ChatIdUtils.endsWithSuffix(groupId), true);
            }
        }
    }

    public void openFile(Activity act, String groupId, KdFileInfo fileInfo, List<KdFileInfo> cachedFileInfoList, int reqCodeForResult) {
        // Images open in the gallery built from the cached list, and need no result. Other files
        // open the preview activity under reqCodeForResult.
        if (ChatFileCheck.isImageFile(fileInfo)) {
            previewImages(act, groupId, fileInfo, cachedFileInfoList);
        } else {
            openFilePreview(act, fileInfo, groupId, reqCodeForResult);
        }
    }

    public void showCreateFolderDialog(final Activity act, final String groupId, final GroupFileViewModel viewModel) {
        // The field starts empty. A confirmed, valid name goes to viewModel.updateFileFlag
        // together with groupId.
        DialogUtils.showEditDialog2(act, ResourceUtils.getString(R.string.gf_input_dir_name), "", "",
                ResourceUtils.getString(R.string.cancel), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                    }
                },
                ResourceUtils.getString(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View v) {
                        String newName = (String) v.getTag();
                        if (validateFolderName(act, newName)) {
                            return;
                        }
                        viewModel.updateFileFlag(groupId, newName);
                    }
                }, false);
    }

    /**
     * In group-file mode every selected file is kept. Otherwise only the user's own files are
     * kept, and any other file sets containsOthersFile. For example, with three files of which one
     * is the user's own and isGroupFile false, one file is kept. The user then sees the permission
     * warning and after that the delete confirmation. A null or empty selection leads to the "no
     * own files" notice.
     */
    public void deleteFiles(Activity act, final String groupId, final boolean isGroupFile, final List<KdFileInfo> check, final GroupFileViewModel viewModel) {
        final List<KdFileInfo> filterDeletes = new ArrayList<>();
        boolean containsOthersFile = false;
        if (!ResourceUtils.isEmpty(check)) {
            for (KdFileInfo fileInfo : check) {
                if (isGroupFile || ChatFileCheck.isOwnFile(fileInfo)) {
                    filterDeletes.add(fileInfo);
                } else {
                    containsOthersFile = true;
                }
            }
        }
        if (ResourceUtils.isEmpty(filterDeletes)) {
            showDeleteWithoutOwnFilesTip(act);
        } else if (containsOthersFile) {
            confirmDeleteFilesWithPermission(act, groupId, isGroupFile, filterDeletes, viewModel);
        } else {
            confirmDeleteFiles(act, groupId, isGroupFile, filterDeletes, viewModel);
        }
    }

    public void saveFilesToLocal(Activity act, List<KdFileInfo> check1) {
        // Hands the whole selection to ActivityIntentTools.forwardFiles, with no ownership or type
        // filtering.
        ActivityIntentTools.forwardFiles(act, check1, false, true);
    }

    /**
     * Moves one item without checking ownership or isDisallowMove, unlike moveFiles.
     */
    public void moveFile(FragmentActivity act, String groupId, boolean isGroupFile, KdFileInfo fileInfo) {
        List<KdFileInfo> check = new ArrayList<>();
        check.add(fileInfo);
        String folderId = null;
        String parentFolderId = null;
        // For a folder, its father id is passed as the folder it lies in and its own id as the
        // second folder to leave out. For a plain file, only its folder id is passed and folderId
        // stays null.
        if (fileInfo.isFolder()) {
            folderId = fileInfo.getFileId();
            parentFolderId = fileInfo.getFatherId();
        } else {
            parentFolderId = fileInfo.getFolderId();
        }
        SelectMoveFolderActivity.start(act, check, groupId, isGroupFile,
                parentFolderId, folderId, 104);
    }

    /**
     * Ownership filtering follows deleteFiles, with one difference. A null or empty selection does
     * nothing at all, with no notice.
     */
    public void moveFiles(FragmentActivity act, String groupId, boolean isGroupFile, List<KdFileInfo> check) {
        List<KdFileInfo> check1 = new ArrayList<>();
        if (!ResourceUtils.isEmpty(check)) {
            boolean containsOthersFile = false;
            for (KdFileInfo fileInfo : check) {
                // A single file that disallows moving aborts the whole operation with a toast.
                // This happens even if other files were already collected.
                if (fileInfo.isDisallowMove()) {
                    ToastUtils2.showToast(act, ResourceUtils.getString(R.string.gf_not_support_move_media));
                    return;
                }
                if (isGroupFile || ChatFileCheck.isOwnFile(fileInfo)) {
                    check1.add(fileInfo);
                } else {
                    containsOthersFile = true;
                }
            }
            // Same three outcomes as deleteFiles: a notice when nothing is left, a warning first
            // for a mixed selection, or the folder selector directly.
            if (ResourceUtils.isEmpty(check1)) {
                showMoveWithoutOwnFilesTip(act);
            } else if (containsOthersFile) {
                confirmMoveWithPermission(act, groupId, isGroupFile, check1);
            } else {
                openMoveFolderSelector(act, groupId, isGroupFile, check1);
            }
        }
    }
}
