/*
 * Shows the group's apps in a four-column RecyclerView grid and reorders them by long-press
 * dragging through ItemTouchHelper and DragAdapter. ChatAppSortPresenter is created after the grid
 * exists, so its showList callback can fill the adapter. Edit mode and order state live in the
 * adapter. The right title button either enters edit mode or saves, sending deleted and reordered
 * IDs to the presenter. Backing out of edit mode with unsaved changes asks first, then restores
 * the adapter's original list.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.domain.AppItem;
import com.galvonex.ui.adapter.DragAdapter;
import com.galvonex.ui.contract.ContactSearchContract;
import com.galvonex.ui.presenter.ChatAppSortPresenter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;
import com.galvonex.utils.helper.ItemDragHelperCallback;

import java.util.List;

public class ChatAppSortActivityCompat extends SwipeBackActivity
        implements ContactSearchContract.ContactSearchPresenter {

    private ContactSearchContract.ContactSearchView presenter;

    private RecyclerView recyclerView;

    private DragAdapter dragAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_app_sort_compat);
        initActionBar(this);
        initView();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new ChatAppSortPresenter(this);
        presenter.setIntent(getIntent());
        presenter.start();
    }

    /**
     * Saving needs the presenter to accept the deleted IDs first; if it does not, edit mode stays
     * on. Otherwise a changed order is sent with the adapter's apps, and an unchanged one just
     * exits edit mode.
     */
    private void saveChanges() {
        if (presenter.validateKeyword(dragAdapter.getDelGroupAppFIDs())) {
            if (dragAdapter.hasOrderChanged()) {
                presenter.showResults(dragAdapter.getSortGroupAppFIDs(), dragAdapter.getApps());
            } else {
                clearResults();
            }
        }
    }

    private void initView() {
        recyclerView = findViewById(R.id.recyclerView);
        // Four items per row.
        GridLayoutManager mgr = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(mgr);
        // Long-press starts a drag anywhere on an item; the moves themselves are handled by
        // ItemDragHelperCallback.
        ItemDragHelperCallback callback = new ItemDragHelperCallback() {
            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }
        };
        ItemTouchHelper helper = new ItemTouchHelper(callback);
        helper.attachToRecyclerView(recyclerView);

        // Starts with no data; showList supplies the list once the presenter has it.
        dragAdapter = new DragAdapter(this, null);
        recyclerView.setAdapter(dragAdapter);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.ext_252);
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.edit));
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dragAdapter.isEditMode()) {
                    saveChanges();
                } else {
                    titleBar.setRightBtnText(ResourceUtils.getString2(R.string.done));
                    dragAdapter.setEditMode(true);
                }
            }
        });

        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackAction();
            }
        });
    }

    @Override
    public void setPresenter(ContactSearchContract.ContactSearchView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void loadFirstPage() {
        dragAdapter.backupApps();
    }

    /**
     * Guards against a call arriving before initView has created the adapter, and sends the order
     * only when it changed.
     */
    @Override
    public void loadNextPage() {
        if (dragAdapter == null) {
            return;
        }

        if (dragAdapter.hasOrderChanged()) {
            presenter.showResults(dragAdapter.getSortGroupAppFIDs(), dragAdapter.getApps());
        }
    }

    /**
     * Outside edit mode, back finishes the activity. In edit mode without changes it only leaves
     * edit mode. With changes, the confirm button leaves edit mode and calls restoreApps to put
     * back the original order.
     */
    public void handleBackAction() {
        if (dragAdapter.isEditMode()) {
            if (dragAdapter.hasOrderChanged()) {
                DialogUtils.showConfirmDialog(this, null, getString(R.string.ext_249),
                        getString(R.string.ext_250), null,
                        getString(R.string.ext_251), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                clearResults();
                                dragAdapter.restoreApps();
                            }
                        }).show();
            } else {
                clearResults();
            }
        } else {
            finish();
        }
    }

    @Override
    public void clearResults() {
        titleBar.setRightBtnText(R.string.edit);
        dragAdapter.setEditMode(false);
    }

    /**
     * Non-null only while a loading dialog is up.
     */
    private V9LoadingDialog loadingDialog = null;

    @Override
    public void cancelSearch() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Has the same effect as the first tap on the right button, for callers outside the title bar.
     */
    public void enterEditMode() {
        titleBar.setRightBtnText(R.string.done);
        dragAdapter.setEditMode(true);
    }

    @Override
    public void finish() {
        // Each exit reports RESULT_OK regardless of whether a save happened.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Ignored while a dialog is already showing, so at most one exists at a time.
     */
    @Override
    public void onTagSelected(String tagId) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, tagId);
            loadingDialog.show();
        }
    }

    /**
     * Replaces the adapter's original list and redraws the whole grid.
     */
    @Override
    public void showList(List<AppItem> items) {
        dragAdapter.setOriApps(items);
        dragAdapter.notifyDataSetChanged();
    }

    @Override
    public void showToast(final String msg) {
        ToastUtils2.showToast(this, msg);
    }

    @Override
    public void onBackPressed() {
        handleBackAction();
    }

    /**
     * Dismisses any loading dialog still showing so it does not outlive the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelSearch();
    }
}
