/*
 * Lists one group folder's documents and sub-folders in a RecyclerView that is fed by the
 * file-list LiveData of FolderDetailViewModel. onCreate reads the folder and group from the intent
 * and gives the group id and admin flag to the view model's FileCache before that cache goes to
 * the adapter. It then observes the list and only afterwards calls createDir with the folder's
 * ids. Row events come back through the FileActionCallback methods: a tap opens a nested folder
 * screen or a file preview, and a tap on the owner's name opens that person's files.
 */
package com.galvonex.chatfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.response.ListFileResult;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.FolderDetailViewModel;
import com.galvonex.chatfile.ui.adapter2.CommonTabAdapter;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The documents and sub-folders of one group folder. A file opens its preview, a sub-folder opens
 * another of these screens, and the owner's name opens that person's files.
 */
public class FolderDetailActivity extends SwipeBackActivity implements FileActionCallback<KdFileInfo, PageParams> {

    private String folderId;
    private String folderName;
    private String groupId;
    private boolean isAdmin;
    private FolderDetailViewModel viewModel;
    private CommonTabAdapter adapter;
    private View emptyView;

    /**
     * A negative requestCode starts the screen without waiting for its result.
     */
    public static void start(Activity activity, String folderId, boolean isAdmin, String folderName, String groupId, int requestCode) {
        Intent intent = new Intent(activity, FolderDetailActivity.class);
        intent.putExtra("folderId", folderId);
        intent.putExtra("isAdmin", isAdmin);
        intent.putExtra("folderName", folderName);
        intent.putExtra("groupId", groupId);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        folderId = getIntent().getStringExtra("folderId");
        folderName = getIntent().getStringExtra("folderName");
        groupId = getIntent().getStringExtra("groupId");
        isAdmin = getIntent().getBooleanExtra("isAdmin", false);
        setContentView(R.layout.im_folder_detail);
        initActionBar(this);
        // The result is set once, early, so a caller that waits for a result gets RESULT_OK
        // however the screen is closed.
        setResult(RESULT_OK);

        viewModel = FolderDetailViewModel.obtain(this);
        FileCache cache = viewModel.getFileSource();
        // The cache gets the group id and admin flag before the adapter below is built with it.
        cache.setGroupId(groupId);
        cache.setGroupAdmin(isAdmin);
        RecyclerView listView = findViewById(R.id.rv_folder_files);
        emptyView = findViewById(R.id.tv_folder_empty);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonTabAdapter(this, new ArrayList<KdFileInfo>(), cache, folderId, folderName);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        // The activity is the lifecycle owner, so updates are delivered only while it is active
        // and stop once it is destroyed.
        viewModel.getFileRepository().getFileList().observe(this, new Observer<ListFileResult>() {
            @Override
            public void onChanged(ListFileResult result) {
                // A null value keeps the rows already shown, but the empty view is still worked
                // out again from the adapter's count.
                if (result != null) {
                    adapter.replaceItems(result.getFileList());
                }
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
        viewModel.createDir(groupId, folderId, folderName, null);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The title is read straight from the intent extra, not from the folderName field.
        titleBar.setTopTitle(getIntent().getStringExtra("folderName"));
    }

    @Override
    public void onItemUpdated(String id, int position, KdFileInfo data) {
    }

    /**
     * A row tap: folders open their own screen, files their preview.
     */
    @Override
    public void onItemToggled(String id, boolean toggled, int position, KdFileInfo file) {
        if (file.isFolder()) {
            // A nested folder inherits this screen's admin flag and group id, and -1 starts it
            // without waiting for a result. Folder A opening sub-folder B therefore opens B with
            // the same group and rights.
            start(this, file.getFileId(), isAdmin, file.getFileName(), groupId, -1);
        } else {
            @SuppressWarnings("unchecked")
            List<KdFileInfo> shown = adapter.getDatas();
            // The preview receives every row now shown along with the tapped file, and request
            // code 101.
            viewModel.getFileCache().openFile(this, groupId, file, shown, 101);
        }
    }

    @Override
    public void onItemSelected(PageParams data) {
    }

    /**
     * A tap on the owner's name.
     */
    @Override
    public void onItemMoved(KdFileInfo file, int position) {
        // The group id is passed along so the owner's files are looked up within this group.
        ChatFileCheck.openMyAllFiles(this, file, groupId);
    }
}
