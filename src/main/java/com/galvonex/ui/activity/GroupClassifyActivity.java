/*
 * Shows the cached custom classifications and handles a pick in one of two ways. With a group id
 * and select-only mode off, the pick is saved on the server, the group is moved in
 * GroupClassifyCache from the old classification to the new one, and the pick is returned as
 * "tag_change_classify". Otherwise the pick is returned at once as "classify". A new
 * classification is added through a dialog and a server request; the list is then refreshed from
 * the cache and a "classify" result is set without closing the screen.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.domain.GroupClassifyEntity;
import com.galvonex.im.group.filter.cache.GroupClassifyCache;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.networksdk.network.Response;
import com.galvonex.request.AddClassifyRequest;
import com.galvonex.request.SetGroupClassifyRequest;
import com.galvonex.ui.adapter.GroupClassifyAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The custom group classifications: pick one for a group (it is saved on the server and returned
 * as "tag_change_classify"), pick one for a group being created (returned as "classify"), or add
 * a new one.
 */
public class GroupClassifyActivity extends SwipeBackActivity {
    private static final String EXTRA_CLASSIFY = "extra_classify";
    private static final String EXTRA_GROUP_ID = "extra_group_id";
    /**
     * When true, a pick returns at once with no server call, even if a group id is given.
     */
    private static final String EXTRA_SELECT_ONLY = "extra_select_only";
    /**
     * Opens the add dialog right after the list is loaded.
     */
    private static final String EXTRA_ONLY_ADD = "extra_only_add";

    private final List<GroupClassifyEntity> classifies = new ArrayList<>();
    private GroupClassifyAdapter adapter;
    private String groupId;
    private boolean selectOnly;

    /** Opened from a link recommending a classification for the group. */
    public static void start(Activity activity, GroupClassifyEntity classify, String groupId, int requestCode) {
        // start and startForResult build the same intent with select-only mode off.
        activity.startActivityForResult(intent(activity, classify, groupId, false), requestCode);
    }

    public static void startForResult(Activity activity, GroupClassifyEntity classify, String groupId, int requestCode) {
        activity.startActivityForResult(intent(activity, classify, groupId, false), requestCode);
    }

    public static void startWithSelectOnly(Activity activity, GroupClassifyEntity classify, String groupId, boolean selectOnly, int requestCode) {
        activity.startActivityForResult(intent(activity, classify, groupId, selectOnly), requestCode);
    }

    /**
     * No group id or classification is passed, so a pick from the list returns "classify" without
     * a server call.
     */
    public static void startOnlyAdd(Activity activity, int requestCode, boolean onlyAdd) {
        activity.startActivityForResult(new Intent(activity, GroupClassifyActivity.class).putExtra(EXTRA_ONLY_ADD, onlyAdd), requestCode);
    }

    /**
     * A null classification just leaves no row selected in the list.
     */
    private static Intent intent(Activity activity, GroupClassifyEntity classify, String groupId, boolean selectOnly) {
        return new Intent(activity, GroupClassifyActivity.class)
                .putExtra(EXTRA_CLASSIFY, classify)
                .putExtra(EXTRA_GROUP_ID, groupId)
                .putExtra(EXTRA_SELECT_ONLY, selectOnly);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_group_classify);
        initActionBar(this);
        mTitleBar.setTopTitle(R.string.group_classify_title);
        groupId = getIntent().getStringExtra(EXTRA_GROUP_ID);
        selectOnly = getIntent().getBooleanExtra(EXTRA_SELECT_ONLY, false);

        adapter = new GroupClassifyAdapter(this, classifies);
        // The current classification from the intent marks the selected row; it is null when none
        // was passed.
        adapter.setSelectedGroup((GroupClassifyEntity) getIntent().getSerializableExtra(EXTRA_CLASSIFY));
        adapter.setOnItemClickListener(new GroupClassifyAdapter.GroupClassifyListener() {
            @Override
            public void onGroupClick(GroupClassifyEntity classify) {
                choose(classify);
            }
        });
        ((ListView) findViewById(R.id.lv_group_classify)).setAdapter(adapter);
        findViewById(R.id.tv_group_classify_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddDialog();
            }
        });
        loadClassifies();
        if (getIntent().getBooleanExtra(EXTRA_ONLY_ADD, false)) {
            showAddDialog();
        }
    }

    private void loadClassifies() {
        // Cleared before refilling, so reloading after an add shows each classification once.
        classifies.clear();
        List<GroupClassifyEntity> cached = GroupClassifyCache.getInstance().getNormalClassifies();
        // A missing cache leaves the list empty.
        if (cached != null) {
            classifies.addAll(cached);
        }
        adapter.notifyDataSetChanged();
    }

    private void choose(final GroupClassifyEntity classify) {
        // For example, startOnlyAdd passes no group id, so a pick ends here with the "classify"
        // result.
        if (selectOnly || TextUtils.isEmpty(groupId)) {
            setResult(RESULT_OK, new Intent().putExtra("classify", classify));
            finish();
            return;
        }
        SetGroupClassifyRequest request = new SetGroupClassifyRequest(new Response.ResponseCallback<Void>() {
            @Override
            protected void onSuccess(Void result) {
                // The old id comes from the intent and is null when none was passed; the cache
                // moves the group from it to the new id.
                GroupClassifyEntity old = (GroupClassifyEntity) getIntent().getSerializableExtra(EXTRA_CLASSIFY);
                GroupClassifyCache.getInstance().changeGroupClassify(groupId, old != null ? old.id : null, classify.id);
                setResult(RESULT_OK, new Intent().putExtra("tag_change_classify", classify));
                finish();
            }

            @Override
            protected void onFail(NetworkException error) {
                // On failure the screen stays open for another pick.
                ToastUtils2.showToast(GroupClassifyActivity.this, error.getErrorMessage());
            }
        });
        // Parameters are set on the request after its callback is built and before it is queued.
        request.setParam(groupId, classify.id);
        NetworkManager.getInstance().enqueue(request);
    }

    private void showAddDialog() {
        DialogUtils.showEditDialog(this, ResourceUtils.getString2(R.string.group_classify_add), "", "", "",
                null, ResourceUtils.getString2(R.string.confirm), new MyDialogBase.ButtonClickListener() {
                    @Override
                    public void onBtnClick(View view) {
                        // The dialog hands the typed text over as the clicked view's tag; an empty
                        // entry does nothing.
                        String name = (String) view.getTag();
                        if (!TextUtils.isEmpty(name)) {
                            addClassify(name.trim());
                        }
                    }
                });
    }

    private void addClassify(String name) {
        NetworkManager.getInstance().enqueue(new AddClassifyRequest(new Response.ResponseCallback<GroupClassifyEntity>() {
            @Override
            protected void onSuccess(GroupClassifyEntity classify) {
                // The cache is updated before reloading because loadClassifies reads only from the
                // cache.
                GroupClassifyCache.getInstance().updateClassify(classify);
                loadClassifies();
                // The result is set without finishing, so it reaches the caller when the screen is
                // left, unless a later pick replaces it.
                setResult(RESULT_OK, new Intent().putExtra("classify", classify));
            }

            @Override
            protected void onFail(NetworkException error) {
                ToastUtils2.showToast(GroupClassifyActivity.this, error.getErrorMessage());
            }
        }, name));
    }
}
