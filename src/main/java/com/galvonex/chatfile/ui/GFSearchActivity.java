/*
 * Runs a name search over one group's files. The keyboard's search action trims the input and asks
 * GFSearchViewModel for page 1 with the replace flag set. The observed search-result LiveData then
 * replaces the adapter's rows. The view model's FileCache is marked with the group id, the admin
 * flag and the searching flag before the adapter receives it. A tap on a hit opens its preview
 * with all listed hits, a tap on the owner's name opens that person's files, and the view model is
 * released when the screen is destroyed.
 */
package com.galvonex.chatfile.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.chatfile.callback.FileActionCallback;
import com.galvonex.chatfile.data.PageParams;
import com.galvonex.chatfile.data.response.GFSearchResult;
import com.galvonex.chatfile.helper.ChatFileCheck;
import com.galvonex.chatfile.model.GFSearchViewModel;
import com.galvonex.chatfile.ui.adapter2.GFSearchAdapter;
import com.galvonex.chatfile.viewmodel.FileCache;
import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.ui.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches a group's files by name. The search key is sent when the keyboard's search action is
 * pressed; the first page replaces the shown hits. A hit opens its preview.
 */
public class GFSearchActivity extends SwipeBackActivity implements FileActionCallback<KdFileInfo, PageParams> {

    /**
     * This is null when the intent lacks the extra; it is passed as is to the cache, the search
     * and the file openers.
     */
    private String groupId;
    private GFSearchViewModel viewModel;
    private GFSearchAdapter adapter;
    private View emptyView;

    public static void start(Activity activity, String groupId, boolean isAdmin) {
        Intent intent = new Intent(activity, GFSearchActivity.class);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isAdmin", isAdmin);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupId = getIntent().getStringExtra("groupId");
        setContentView(R.layout.im_gf_search);
        initActionBar(this);

        viewModel = GFSearchViewModel.obtain(this);
        FileCache cache = viewModel.getFileSource();
        cache.setGroupId(groupId);
        cache.setGroupAdmin(getIntent().getBooleanExtra("isAdmin", false));
        // The searching flag is set on the same cache the adapter is given, before the adapter is
        // built.
        cache.setSearching(true);
        RecyclerView listView = findViewById(R.id.rv_gf_search);
        emptyView = findViewById(R.id.tv_gf_search_empty);
        listView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GFSearchAdapter(this, new ArrayList<KdFileInfo>(), cache);
        adapter.setListener(this);
        listView.setAdapter(adapter);

        final EditText keyInput = findViewById(R.id.et_gf_search);
        keyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; any other editor action returns false, so
                // the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(keyInput.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        viewModel.getSearchResult().observe(this, new Observer<GFSearchResult>() {
            @Override
            public void onChanged(GFSearchResult result) {
                // Unlike the folder screen, a null result clears the list, and the empty view then
                // shows.
                adapter.replaceItems(result == null ? new ArrayList<KdFileInfo>() : result.getFileInfoList());
                emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    private void search(String key) {
        // Input that is blank, or only spaces trimmed to nothing, sends no request and keeps the
        // hits already shown.
        if (TextUtils.isEmpty(key)) {
            return;
        }
        // search hands its first three arguments on in this order as (key, page, group id).
        viewModel.search(key, groupId, 1, true);
    }

    @Override
    public void onItemUpdated(String id, int position, KdFileInfo data) {
    }

    @Override
    public void onItemToggled(String id, boolean toggled, int position, KdFileInfo file) {
        @SuppressWarnings("unchecked")
        List<KdFileInfo> shown = adapter.getDatas();
        // Opens the preview with request code 101 and the list of hits now shown.
        viewModel.getFileCache().openFile(this, groupId, file, shown, 101);
    }

    @Override
    public void onItemSelected(PageParams data) {
    }

    @Override
    public void onItemMoved(KdFileInfo file, int position) {
        ChatFileCheck.openMyAllFiles(this, file, groupId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view model is released after the framework's own teardown and only when the activity
        // is destroyed.
        viewModel.release();
    }
}
