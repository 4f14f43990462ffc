/*
 * Lets the user browse a group's folders and choose where to move a list of files, then returns
 * the chosen folder to the caller. `start` packs the files, group and source folder ids into
 * extras. `onCreate` reads them, registers the view model observers, builds the views and loads
 * the root folder. Every folder load comes back through the folder observer, which pushes the
 * folder onto the file source's navigation stack, refreshes the list and crumbs, and recomputes
 * the bottom bar. Tapping "move here" calls `viewModel.moveFiles`; its result observer posts a
 * reload event, sets `RESULT_OK` with the destination id and name, and finishes.
 * `observeViewModel` must run before `initView`, because it assigns `viewModel`, which `initView`
 * reads.
 */
package com.galvonex.chatfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.callback.FileOperationCallbacks;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.event.GFEvent;
import com.galvonex.chatfile.data.response.CreateDirResult;
import com.galvonex.chatfile.data.response.FolderResult;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.FolderSelectViewModel;
import com.galvonex.chatfile.ui.adapter2.CommonTabAdapter;
import com.galvonex.chatfile.ui.adapter2.GFileSimpleRefresher;
import com.galvonex.chatfile.ui.adapter2.GFolderOnlyRefresher;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.galvonex.ui.crumb.NavCrumbAdapter;
import com.galvonex.ui.crumb.NavCrumbView;
import com.galvonex.ui.titlebar.TitleBarState;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SelectMoveFolderActivity extends SwipeBackActivity implements View.OnClickListener, FileOperationCallbacks.FileOperationListener, FileActionCallback<KdFileInfo, PageParams> {

    /**
     * Private keys carry the input extras written by `start` and read by `readIntent`; the public
     * `EXTRA_MOVE_*` keys let the caller read the result intent.
     */
    private static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";

    private static final String EXTRA_FILE_LIST = "EXTRA_FILE_LIST";
    private static final String EXTRA_FOLDER_ID = "EXTRA_FOLDER_ID";
    private static final String EXTRA_FATHER_ID = "EXTRA_FATHER_ID";
    private static final String EXTRA_IS_ADMIN = "EXTRA_IS_ADMIN";
    public static final String EXTRA_MOVE_TYPE = "EXTRA_MOVE_TYPE";
    public static final String EXTRA_MOVE_TO_FOLDER_ID = "EXTRA_MOVE_TO_FOLDER_ID";
    public static final String EXTRA_MOVE_TO_FOLDER_NAME = "EXTRA_MOVE_TO_FOLDER_NAME";

    /**
     * Assigned in `observeViewModel`; every other method assumes it is already set.
     */
    private FolderSelectViewModel viewModel;

    private TextView createDirButton;
    private TextView moveHereButton;

    private NavCrumbView<FolderNav> folderNavCrumb;
    private RecyclerView fileListView;

    private TextView emptyMsgView;
    private View emptyCreateButton;
    private View emptyView;
    protected View contentLayout;
    private View folderTitleView;

    private View bottomLayout;
    private View bottomSpacer;
    private View divider;
    private CommonTabAdapter tabAdapter;
    private GFolderOnlyRefresher refreshHelper;

    private String mGroupId;
    private boolean isAdmin;
    /**
     * Files to move, taken from the intent; if it is empty, `moveFilesHere` does nothing.
     */
    private List<KdFileInfo> fileList;
    /**
     * Folder the files currently sit in, defaulted to "0" by `readIntent`; `canMoveHere` compares
     * it against the folder being browsed.
     */
    private String folderId;
    private String fatherId;
    /**
     * Folder last delivered by the folder observer, and the destination used by `moveFilesHere`
     * and the result intents.
     */
    private FolderNav currentFolder;

    private TextView navCloseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The call order matters: the observers need `viewModel` before `initView` builds the
        // adapter from its file source, and `loadRootFolder` needs `tabAdapter` and
        // `refreshHelper` to exist when its result arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_select_folder);
        setStatusBarColor(R.color.fc6);
        readIntent();
        observeViewModel();
        initView();
        loadRootFolder();
        bindClickListeners();
    }

    /**
     * Requests root id "0" with the same page size of 20 that `onFileListLoaded` hands to the
     * refresher; the result arrives through the folder observer.
     */
    private void loadRootFolder() {
        // Load the root folder list
        viewModel.loadFolder(mGroupId, "0", FolderNav.FOLDER_GROUP_ROOT_NAME,
                0, 0, 20, null, true);
    }

    @Override
    protected void onDestroy() {
        // Empties the navigation stack held by the file source before the activity goes away.
        viewModel.getFileSource().clearNavList();
        super.onDestroy();
        overridePendingTransition(R.anim.hold, R.anim.anim_top_to_bottom_out);
    }

    /**
     * A missing or empty folder id becomes "0", the root id, so files from the root compare equal
     * to the root folder. For example, with no extra given, folderId is "0"; at the root
     * `canMoveHere` then returns false.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mGroupId = intent.getStringExtra(EXTRA_GROUP_ID);
            isAdmin = intent.getBooleanExtra(EXTRA_IS_ADMIN, false);
            fileList = ResourceUtils.cast(intent.getSerializableExtra(EXTRA_FILE_LIST));
            folderId = intent.getStringExtra(EXTRA_FOLDER_ID);
            fatherId = intent.getStringExtra(EXTRA_FATHER_ID);
            if (TextUtils.isEmpty(folderId)) {
                folderId = "0";
            }
        }
    }

    /**
     * Start this activity with the file list to move.
     *
     * @param activity    the calling activity.
     * @param fileList    the list of files to be moved.
     * @param groupId     the group id.
     * @param isGroupAdmin whether the current user is group admin.
     * @param folderId    the current folder id of the files.
     * @param fatherId    the father folder id of the files.
     * @param requestCode the request code for the result.
     */
    public static void start(Activity activity, List<KdFileInfo> fileList, String groupId,
                             boolean isGroupAdmin, String folderId, String fatherId, int requestCode) {
        // The list is cast to `Serializable`, so a list type that is not serializable throws
        // `ClassCastException` here; the result comes back to the caller under `requestCode`.
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_FILE_LIST, (Serializable) fileList);
        bundle.putString(EXTRA_GROUP_ID, groupId);
        bundle.putBoolean(EXTRA_IS_ADMIN, isGroupAdmin);
        bundle.putString(EXTRA_FOLDER_ID, folderId);
        bundle.putString(EXTRA_FATHER_ID, fatherId);
        ActivityIntentTools.openActivityWithBundleForResult(activity, SelectMoveFolderActivity.class,
                bundle, requestCode);
        activity.overridePendingTransition(R.anim.anim_bottom_top_in, R.anim.hold);
    }

    /**
     * Pops the previous folder from the file source and reloads it from the first page; a null pop
     * means there is nothing to go back to, so false lets `onBackPressed` close the activity.
     */
    private boolean navigateUp() {
        FolderNav prevNav = viewModel.getFileSource().popFolderNav();
        if (prevNav != null) {
            viewModel.loadFolder(mGroupId, prevNav.folderId, prevNav.folderName,
                    0, 0, 20, null, true);
            return true;
        }
        return false;
    }

    /**
     * Runs only while the empty view is shown. The top margin is the title bar height, plus 56dp
     * when the folder title row is visible. On a screen where 1dp is 3px, with a 72px title bar,
     * that gives 72 + 168 = 240px.
     */
    private void updateEmptyViewMargin() {
        if (emptyView.getVisibility() == View.VISIBLE) {
            View emptyTwink = emptyView.findViewById(R.id.rl_empty_twink);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) emptyTwink.getLayoutParams();
            int space = DensityUtils.dip2px(SelectMoveFolderActivity.this, 56.0F);
            int dip48 = DensityUtils.dip2px(SelectMoveFolderActivity.this, 48.0F);
            int status = TitleBarState.getTitleBarHeight(SelectMoveFolderActivity.this);
            lp.bottomMargin = dip48;
            lp.topMargin = folderTitleView.getVisibility() == View.VISIBLE ? space + status : status;
            emptyTwink.setLayoutParams(lp);
        }
    }

    /**
     * Creating folders is allowed in single-chat groups and, in other groups, only for admins.
     */
    private boolean canCreateDir() {
        return ChatFileCheck.isSingleChatGroup(mGroupId) || isAdmin;
    }

    /**
     * Recomputes the empty state and the bottom bar from the adapter's current data and whether
     * the file source is at root, so it must run after the list has been updated.
     */
    private void updateBottomBar() {
        boolean isEmpty = ResourceUtils.isEmpty(tabAdapter.getDatas());
        boolean isRoot = viewModel.getFileSource().isAtRoot();
        updateEmptyState(isEmpty, isRoot);

        // With nothing to choose at root, there is no destination and no bar.
        if (isRoot && isEmpty) {
            // Empty root: hide bottom bar entirely
            bottomLayout.setVisibility(View.GONE);
            bottomSpacer.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomSpacer.setVisibility(View.VISIBLE);
            // Create folder: only at root
            boolean showCreateDir = isRoot && canCreateDir();
            divider.setVisibility(showCreateDir ? View.VISIBLE : View.GONE);
            createDirButton.setVisibility(showCreateDir ? View.VISIBLE : View.GONE);
            // Move here: always visible, dynamically enabled
            moveHereButton.setVisibility(View.VISIBLE);
            // Whether the button is enabled and which text colour it gets both follow
            // `canMoveHere` for the folder now shown.
            boolean canMove = canMoveHere();
            moveHereButton.setEnabled(canMove);
            moveHereButton.setTextColor(ResourcesCompat.getColorStateList(
                    getResources(), canMove ? R.color.color_selector_fc18_50 : R.color.theme_fc18_50, null));
        }
    }

    /**
     * Whether the current target folder allows moving here.
     * Files cannot be moved to their current folder or its father folder.
     */
    private boolean canMoveHere() {
        // Prefers the folder from the last result and falls back to the file source's current
        // entry; with neither, moving is disabled. For example, files in "A" whose parent is "B"
        // cannot be moved while "A" or "B" is shown, but can while any other folder is.
        FolderNav currentNav = currentFolder != null ? currentFolder
                : viewModel.getFileSource().getCurrentFolderNav();
        if (currentNav == null) {
            return false;
        }
        // Cannot move to the current folder of the selected files
        return !TextUtils.equals(folderId, currentNav.folderId)
                && !TextUtils.equals(fatherId, currentNav.folderId);
    }

    /**
     * Returns silently if there are no files, no group id, or no loaded destination. Unlike
     * `canMoveHere`, it uses only `currentFolder` and never the file source's entry.
     */
    private void moveFilesHere() {
        if (ResourceUtils.isEmpty(fileList)) {
            return;
        }
        if (TextUtils.isEmpty(mGroupId)) {
            return;
        }
        if (currentFolder == null || TextUtils.isEmpty(currentFolder.folderId)) {
            return;
        }


        viewModel.moveFiles(mGroupId, fileList, currentFolder.folderId);
    }

    private void bindClickListeners() {
        emptyCreateButton.setOnClickListener(this);
        moveHereButton.setOnClickListener(this);
        createDirButton.setOnClickListener(this);
        navCloseView.setOnClickListener(this);
    }

    private void observeViewModel() {
        // Obtains the view model and turns select mode off on its file source before any observer
        // is attached.
        viewModel = FolderSelectViewModel.obtain(this);
        viewModel.getFileSource().setSelectMode(false);

        viewModel.getFileRepository().getFolderResult().observe(this, new Observer<FolderResult>() {
            @Override
            public void onChanged(FolderResult result) {
                // `currentFolder` is set before `onFileListLoaded`, so `updateBottomBar` and
                // `canMoveHere` judge the newly loaded folder. The crumbs are rebuilt from the
                // stack returned by `pushFolderNav`.
                if (result == null) {
                    return;
                }
                currentFolder = FolderNav.getFolderTitle(result);
                tabAdapter.updateFolder(currentFolder);
                List<FolderNav> navList = viewModel.getFileSource().pushFolderNav(currentFolder);
                onFileListLoaded(result);
                folderNavCrumb.setCrumbs(navList);
                folderNavCrumb.scrollToLast();
            }
        });

        // The response body is ignored. The reload event is posted first, then the result is set.
        // The destination extras are added only when a folder is loaded; otherwise `RESULT_OK`
        // comes back with an empty intent.
        viewModel.getFileRepository().getMoveFileResult().observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject s) {
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_RELOAD_COMMON_TAB));

                Intent intent = new Intent();
                if (currentFolder != null) {
                    intent.putExtra(EXTRA_MOVE_TYPE, "move_file");
                    intent.putExtra(EXTRA_MOVE_TO_FOLDER_ID, currentFolder.folderId);
                    intent.putExtra(EXTRA_MOVE_TO_FOLDER_NAME, currentFolder.folderName);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Mirrors the file-move observer, but reports "move_folder" as the move type.
        viewModel.getFileRepository().getMoveFolderResult().observe(this, new Observer<JSONObject>() {
            @Override
            public void onChanged(JSONObject s) {
                EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_RELOAD_COMMON_TAB));

                Intent intent = new Intent();
                if (currentFolder != null) {
                    intent.putExtra(EXTRA_MOVE_TYPE, "move_folder");
                    intent.putExtra(EXTRA_MOVE_TO_FOLDER_ID, currentFolder.folderId);
                    intent.putExtra(EXTRA_MOVE_TO_FOLDER_NAME, currentFolder.folderName);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // A successful create reloads the folder being shown so the new folder appears in the
        // list.
        viewModel.getFileRepository().getCreateDirResult().observe(this, new Observer<CreateDirResult>() {
            @Override
            public void onChanged(CreateDirResult result) {
                if (result != null) {
                    refreshCurrentFolder();
                }
            }
        });
    }

    /**
     * Reloads the shown folder from its first page, using the same fallback as `canMoveHere`. The
     * reload event is posted even when no folder is known.
     */
    private void refreshCurrentFolder() {
        FolderNav current = currentFolder != null ? currentFolder
                : viewModel.getFileSource().getCurrentFolderNav();
        if (current != null) {
            viewModel.loadFolder(mGroupId, current.folderId, current.folderName,
                    0, 0, 20, null, true);
        }
        EventBus.getDefault().post(new GFEvent(GFEvent.NOTIFY_RELOAD_COMMON_TAB));
    }

    /**
     * Called when an operation started from the adapter completes; the shown folder is reloaded.
     */
    @Override
    public void onCompleted(String sourceId, String text, String fileId) {
        refreshCurrentFolder();
    }

    /**
     * Jumps to the top only when the result replaces the whole list, not when a page is appended.
     */
    private void scrollToTopIfReset(ListFileResult result) {
        if (result.isNeedResetAll() && fileListView != null) {
            fileListView.scrollToPosition(0);
        }
    }

    private void initView() {
        navCloseView = findViewById(R.id.fd_nav_close);
        bottomLayout = findViewById(R.id.llBottom);
        createDirButton = findViewById(R.id.tvBottomCreateDir);
        bottomSpacer = findViewById(R.id.bottomSpacer);
        moveHereButton = findViewById(R.id.tvBottomMoveHere);
        emptyMsgView = findViewById(R.id.tvEmptyMsg);
        divider = findViewById(R.id.divider);
        emptyCreateButton = findViewById(R.id.btnEmptyCreate);
        contentLayout = findViewById(R.id.ll_content);
        emptyView = findViewById(R.id.rl_move_folder_empty);
        folderNavCrumb = findViewById(R.id.folderNavCrumb);
        folderTitleView = findViewById(R.id.ll_folder_title);

        fileListView = findViewById(R.id.fileListRv);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        fileListView.setLayoutManager(manager);

        // The file source is configured before it is handed to the adapter. The adapter starts
        // with an empty list, on root "0", and fills from the first folder result.
        List<KdFileInfo> items = new ArrayList<>();
        FileCache fileSource = viewModel.getFileSource();
        fileSource.setRefreshing(true);
        fileSource.setGroupAdmin(isAdmin);
        fileSource.setGroupId(mGroupId);
        tabAdapter = new CommonTabAdapter(this, items, fileSource,
                "0", FolderNav.FOLDER_GROUP_ROOT_NAME);
        tabAdapter.setListener(this);
        fileListView.setAdapter(tabAdapter);

        // Initialize nav crumb with root as default
        List<FolderNav> navList = new ArrayList<>();
        // Seeds the crumb bar with the default root entry, so it has an item before the first load
        // finishes.
        navList.add(FolderNav.getFirstDefault());
        NavCrumbAdapter<FolderNav> adapter = new NavCrumbAdapter<>(
                SelectMoveFolderActivity.this, navList);
        folderNavCrumb.setDataSource(adapter);
        folderNavCrumb.setOnCrumbItemClickListener(new NavCrumbView.OnCrumbItemClickListener<FolderNav>() {
            @Override
            public void onItemClick(FolderNav item, int position) {
                // Tapping the crumb for the folder already shown does nothing. Root is requested
                // with "0" as both id and name; any other crumb is requested with its own name.
                if (currentFolder == null
                        || !TextUtils.equals(item.folderId, currentFolder.folderId)) {
                    if (TextUtils.equals(item.folderId, "0")) {
                        viewModel.loadFolder(mGroupId, "0", "0",
                                0, 0, 20, null, true);
                    } else {
                        viewModel.loadFolder(mGroupId, item.folderId, item.folderName,
                                0, 0, 20, null, true);
                    }
                }
            }
        });

        TwinklingRefreshLayout idTwink = findViewById(R.id.rl_twink);
        // The pull-to-refresh helper for the list receives the files' own folder and parent ids,
        // along with the adapter.
        refreshHelper = new GFolderOnlyRefresher(idTwink, tabAdapter, folderId, fatherId);
        refreshHelper.setRefreshListener(this);

        TwinklingRefreshLayout emptyRefresher = findViewById(R.id.rl_empty_twink);
        // The empty view has its own refresher, so the user can still pull to refresh when the
        // list is hidden.
        new GFileSimpleRefresher(emptyRefresher, tabAdapter).setRefreshListener(this);
    }

    /**
     * An empty folder swaps the list for the empty view. The create button and the "no folder at
     * all" message appear only when the root is empty, and the title row is hidden only in that
     * case. The margin is updated last because it reads the visibility just set.
     */
    private void updateEmptyState(boolean isEmpty, boolean isRoot) {
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        contentLayout.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
        emptyCreateButton.setVisibility(isEmpty && isRoot && canCreateDir() ? View.VISIBLE : View.GONE);
        emptyMsgView.setText(isEmpty && isRoot ? R.string.gf_no_folder_all : R.string.gf_no_folder);
        folderTitleView.setVisibility(isRoot && isEmpty ? View.GONE : View.VISIBLE);
        updateEmptyViewMargin();
    }

    @Override
    public void onItemSelected(PageParams pageParams) {
    }

    /**
     * Ends the refresh and load-more states, passes the result to the refresher with page size 20,
     * then updates the bar and scroll position.
     */
    private void onFileListLoaded(ListFileResult result) {
        refreshHelper.finishRefreshing(result.isNeedResetAll());
        refreshHelper.onFileListLoaded(20, result);
        refreshHelper.finishLoadMore();
        updateBottomBar();
        scrollToTopIfReset(result);
    }

    @Override
    public void onItemUpdated(String groupId, int index, KdFileInfo folderInfo) {
        viewModel.loadFolder(mGroupId, folderInfo.getFileId(), folderInfo.getFileName(),
                0, 0, 20, null, true);
    }

    @Override
    public void onItemChanged(String groupId, String fatherId, String fatherName, PageParams params) {
        viewModel.listFolderPage(groupId, fatherId, fatherName, params, false);
    }

    @Override
    public void onItemToggled(String groupId, boolean isReadOnly, int index, KdFileInfo fileInfo) {
        viewModel.loadFolder(mGroupId, fileInfo.getFileId(), fileInfo.getFileName(),
                0, 0, 20, null, true);
    }

    @Override
    public void onItemMoved(KdFileInfo item, int action) {
    }

    @Override
    public void onBackPressed() {
        if (!navigateUp()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == navCloseView) {
            finish();
        } else if (v == createDirButton || v == emptyCreateButton) {
            viewModel.getFileCache().showCreateFolderDialog(this, mGroupId, viewModel);
        } else if (v == moveHereButton) {
            moveFilesHere();
        }
    }
}
