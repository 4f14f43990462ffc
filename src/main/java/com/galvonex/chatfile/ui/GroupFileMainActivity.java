/*
 * Shows a chat's group files in two fragments inside a ViewPager that stays in step with a
 * CommonTabLayout. Both fragments share a GroupFileViewModel, whose FileCache holds the group id,
 * the admin flag and the chosen files. Select mode is switched through the repository's
 * select-mode LiveData, by the title button and the back key, while refreshSelectState reads the
 * mode from the FileCache. Delete and move pass a copy of the chosen files to the FileCache.
 * onCreate ends by requesting the first documents page and the first media page of the group root.
 */
package com.galvonex.chatfile.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Group;
import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.galvonex.chatfile.data.FolderNav;
import com.galvonex.chatfile.data.GroupTransfer;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.GroupFileViewModel;
import com.galvonex.chatfile.ui.adapter2.GroupFilePageAdapter;
import com.galvonex.chatfile.ui.base.BaseGroupFileFragment;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat's group files, in two tabs: documents and folders, and pictures and videos. The title
 * bar's button turns the select mode on and off; while it is on, the bottom bar deletes or moves
 * the chosen files. The screen always returns RESULT_OK.
 */
public class GroupFileMainActivity extends SwipeBackActivity {

    private String groupId;
    private boolean isAdmin;
    private GroupFileViewModel viewModel;
    private FileCache fileCache;
    private GroupFilePageAdapter pageAdapter;
    private View bottomBar;
    private TextView deleteButton;
    private TextView moveButton;

    /**
     * Whether the current user manages the group is read from the stored group.
     */
    public static void start(Context context, String groupId, int tab) {
        Group group = Cache.loadGroup(groupId);
        // A group missing from the stored cache counts as not managed by the current user.
        Intent intent = newIntent(context, groupId, group != null && group.isGroupManagerIsMe(), tab);
        if (!(context instanceof Activity)) {
            // Android will not start an activity from a non-Activity context, such as the
            // application, unless the intent asks for a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void start(Activity activity, String groupId, boolean isAdmin, int tab) {
        activity.startActivity(newIntent(activity, groupId, isAdmin, tab));
    }

    /**
     * A negative requestCode starts the screen without waiting for its result.
     */
    public static void startForResult(Activity activity, String groupId, boolean isAdmin, int tab, int requestCode) {
        Intent intent = newIntent(activity, groupId, isAdmin, tab);
        if (requestCode < 0) {
            activity.startActivity(intent);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /**
     * onCreate defaults to tab 0 and a false admin flag when these extras are missing.
     */
    private static Intent newIntent(Context context, String groupId, boolean isAdmin, int tab) {
        Intent intent = new Intent(context, GroupFileMainActivity.class);
        intent.putExtra("EXTRA_GROUP_ID", groupId);
        intent.putExtra("EXTRA_IS_ADMIN", isAdmin);
        intent.putExtra("EXTRA_ANCHOR_TAB_POS", tab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.im_group_file_main);
        initActionBar(this);
        groupId = getIntent().getStringExtra("EXTRA_GROUP_ID");
        isAdmin = getIntent().getBooleanExtra("EXTRA_IS_ADMIN", false);
        // Each starter above sets the admin extra, so this lookup runs only for an intent built
        // without it. A missing group again means false.
        if (!getIntent().hasExtra("EXTRA_IS_ADMIN") && !TextUtils.isEmpty(groupId)) {
            Group group = Cache.loadGroup(groupId);
            isAdmin = group != null && group.isGroupManagerIsMe();
        }
        setResult(RESULT_OK);

        viewModel = GroupFileViewModel.obtain(this);
        fileCache = viewModel.getFileSource();
        fileCache.setGroupId(groupId);
        fileCache.setGroupAdmin(isAdmin);

        // One GroupTransfer carrying the same group id and admin flag is given to both pages.
        GroupTransfer transfer = new GroupTransfer(groupId, isAdmin);
        ArrayList<BaseGroupFileFragment> fragments = new ArrayList<>();
        fragments.add(TabCommonFilePage.newInstance(transfer));
        fragments.add(TabMediaFilePage.newInstance(transfer));
        pageAdapter = new GroupFilePageAdapter(getSupportFragmentManager(), fragments);

        final ViewPager viewPager = findViewById(R.id.vp_group_file);
        final CommonTabLayout tabLayout = findViewById(R.id.tl_group_file);
        viewPager.setAdapter(pageAdapter);
        tabLayout.setTabData(ChatFileCheck.createTabs());
        // This listener and the page listener below each follow the other: a tap moves the page,
        // and a swipe moves the tab indicator.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabLayout.setCurrentTab(position);
            }
        });
        int tab = getIntent().getIntExtra("EXTRA_ANCHOR_TAB_POS", 0);
        // Page 0 is already current, so only tabs from 1 to count minus 1 are applied. With two
        // pages, tab 1 opens the media page, while 0, a negative tab or 5 leaves the first page
        // showing.
        if (tab > 0 && tab < pageAdapter.getCount()) {
            viewPager.setCurrentItem(tab);
            tabLayout.setCurrentTab(tab);
        }

        bottomBar = findViewById(R.id.ll_group_file_bottom);
        deleteButton = findViewById(R.id.tv_group_file_delete);
        moveButton = findViewById(R.id.tv_group_file_move);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen files are copied at the moment of the click; deletion also gets the
                // admin flag and the view model.
                viewModel.getFileCache().deleteFiles(GroupFileMainActivity.this, groupId, isAdmin, chosenFiles(), viewModel);
            }
        });
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.getFileCache().moveFiles(GroupFileMainActivity.this, groupId, isAdmin, chosenFiles());
            }
        });
        viewModel.getFileRepository().getSelectMode().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean selectMode) {
                // Both null and false count as off, so leaving select mode drops every chosen file
                // before the bar and title are refreshed.
                if (!Boolean.TRUE.equals(selectMode)) {
                    fileCache.clearSelectedFiles();
                }
                refreshSelectState();
            }
        });
        // This runs once directly, so the title, button text and bottom bar match the starting
        // mode before any LiveData change arrives.
        refreshSelectState();
        // Both tabs show the group root; its first pages (the sizes the tabs page by) are fetched
        // here, and each tab draws its list from the shared view model.
        viewModel.listDocs(groupId, "0", FolderNav.FOLDER_GROUP_ROOT_NAME, 0, 0, 20, null, true);
        viewModel.listImagesAndVideos(groupId, "0", FolderNav.FOLDER_GROUP_ROOT_NAME, 0, 0, 32, null, true);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.im_group_file_title);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the opposite of the cache's current mode, so each tap switches
                // select mode on or off.
                viewModel.getFileRepository().getSelectMode().setValue(!fileCache.isSelectMode());
            }
        });
    }

    private List<KdFileInfo> chosenFiles() {
        // The copy lets the selection map change later without changing the list already handed to
        // delete or move.
        return new ArrayList<>(fileCache.getSelectedFiles().values());
    }

    /**
     * Shows the count of chosen files and enables the bottom bar when there are any.
     */
    public void refreshSelectState() {
        boolean selectMode = fileCache.isSelectMode();
        int count = fileCache.getSelectedFiles().size();
        titleBar.setRightBtnText(selectMode ? R.string.im_group_file_cancel_select : R.string.im_group_file_select);
        if (selectMode) {
            // With three files chosen, the title is the count string formatted with 3.
            titleBar.setTopTitle(getString(R.string.im_group_file_selected_count, count));
        } else {
            titleBar.setTopTitle(R.string.im_group_file_title);
        }
        bottomBar.setVisibility(selectMode ? View.VISIBLE : View.GONE);
        // With no files chosen, both actions stay disabled even though the bar is visible.
        deleteButton.setEnabled(count > 0);
        moveButton.setEnabled(count > 0);
    }

    @Override
    public void onBackPressed() {
        // In select mode, Back only leaves select mode; a second press closes the screen.
        if (fileCache.isSelectMode()) {
            viewModel.getFileRepository().getSelectMode().setValue(false);
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // pageAdapter stays null if onCreate ended before it was built, so it is checked before
        // release.
        if (pageAdapter != null) {
            pageAdapter.onRelease();
        }
    }
}
