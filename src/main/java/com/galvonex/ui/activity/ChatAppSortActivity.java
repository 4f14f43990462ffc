/*
 * Shows a chat group's app items in a horizontally scrolling BoardView, eight items per column,
 * and lets the user drag them into a new order. onCreate builds the board before it creates
 * ChatAppSortPresenter. The presenter then drives the screen through contract callbacks such as
 * showList, loadFirstPage and clearResults. Dragging an item or tapping the right title button
 * enters edit mode, and tapping that button again hands the deleted and reordered IDs to the
 * presenter. Leaving edit mode with unsaved order changes asks for confirmation, then rebuilds the
 * board from the list stored by setOriApps.
 */
package com.galvonex.ui.activity;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.core.util.Pair;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.galvonex.domain.AppItem;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.IndexItemHolder;
import com.galvonex.ui.contract.ContactSearchContract;
import com.galvonex.ui.presenter.ChatAppSortPresenter;
import com.galvonex.ui.view.draglistview.AppDragItem;
import com.galvonex.ui.view.draglistview.BoardView;
import com.galvonex.ui.view.draglistview.ItemAdapter;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.util.ArrayList;
import java.util.List;

public class ChatAppSortActivity extends SwipeBackActivity
        implements ContactSearchContract.ContactSearchPresenter {

    public static String EXTRA_GROUP_ID = "sort_groupid";

    public static String EXTRA_GROUP_TYPE = "sort_group_type";

    public static String EXTRA_GROUP_RANGE = "sort_group_range";

    /**
     * Typed as the contract's view interface although it holds the presenter object; it receives
     * deletion checks and sort results.
     */
    private ContactSearchContract.ContactSearchView presenter;

    private BoardView boardView;

    /**
     * Running count of columns added since the last showList reset; it gives each header its
     * one-based number.
     */
    private int columnIndex;

    /**
     * Top of the window's visible frame in pixels, measured lazily in showList; 0 means not
     * measured yet.
     */
    private int windowTop = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_app_sort);
        initActionBar(this);
        // initView runs before initPresenter so boardView already exists when the presenter starts
        // and calls back into showList or loadFirstPage.
        initView();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new ChatAppSortPresenter(this);
        presenter.setIntent(getIntent());
        presenter.start();
    }

    /**
     * Commits an edit session. The presenter first checks the deleted app IDs, and if it rejects
     * them, edit mode stays on. A changed order is sent as sorted IDs plus apps; an unchanged one
     * just leaves edit mode.
     */
    private void saveChanges() {
        if (presenter.validateKeyword(boardView.getDelGroupAppFIDs())) {
            if (boardView.hasOrderChanged()) {
                presenter.showResults(boardView.getSortGroupAppFIDs(), boardView.getSortApps());
            } else {
                clearResults();
            }
        }
    }

    /**
     * Wraps one column's items in an ItemAdapter under a header titled with ext_255 formatted with
     * the column's one-based number, so the third call after a reset shows 3.
     */
    private void addColumn(List<Pair<Long, AppItem>> items) {
        ItemAdapter listAdapter = new ItemAdapter(items, R.layout.drag_sort_item,
                R.id.item, true);
        View headerView = View.inflate(this, R.layout.column_header, null);
        CommonListItem sortTitleView = headerView.findViewById(R.id.common_list_item);
        IndexItemHolder smallTitleHolder = sortTitleView.getSmallTitleHolder();
        smallTitleHolder.setIndexBackgroundColor(getResources().getColor(R.color.dividing_line));
        smallTitleHolder.setTitle(String.format(getString(R.string.ext_255), columnIndex + 1));

        boardView.addColumnWithHeader(listAdapter, headerView, false);
        // Incremented after use, so the first column is numbered 1.
        columnIndex++;
    }

    private void initView() {
        boardView = findViewById(R.id.board_view);
        boardView.setSnapToColumnsWhenScrolling(true);
        boardView.setSnapToColumnWhenDragging(true);
        boardView.setSnapDragItemToTouch(true);
        boardView.setCustomDragItem(new AppDragItem(ChatAppSortActivity.this, R.layout.drag_sort_item));

        // Starting any drag counts as entering edit mode, so the button switches to done without a
        // prior tap.
        boardView.setBoardListener(new BoardView.BoardListener() {
            @Override
            public void onItemDragStarted(int column, int row) {
                titleBar.setRightBtnText(ResourceUtils.getString2(R.string.done));
                boardView.setEditMode(true);
            }

            @Override
            public void onItemDragEnded(int newColumn, int newRow) {

            }

            @Override
            public void onItemMoved(int newRow, int newColumn, int oldRow, int oldColumn) {

            }
        });

    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(ResourceUtils.getString2(R.string.ext_252));
        titleBar.setRightBtnStatus(View.VISIBLE);
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.edit));
        // The right button toggles: outside edit mode it enters edit mode, and inside edit mode it
        // saves.
        titleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (boardView.isEditMode()) {
                    saveChanges();
                } else {
                    titleBar.setRightBtnText(ResourceUtils.getString2(R.string.done));
                    boardView.setEditMode(true);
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
        boardView.backupApps();
    }

    /**
     * Re-sends the current order to the presenter only when the board reports a change; otherwise
     * nothing happens.
     */
    @Override
    public void loadNextPage() {
        if (boardView.hasOrderChanged()) {
            presenter.showResults(boardView.getSortGroupAppFIDs(), boardView.getSortApps());
        }
    }

    /**
     * Outside edit mode, back finishes the activity. In edit mode without changes it only leaves
     * edit mode. With changes a confirm dialog appears, and its ext_251 button leaves edit mode
     * and redraws the board from the original apps, discarding the drag result.
     */
    public void handleBackAction() {
        if (boardView.isEditMode()) {
            if (boardView.hasOrderChanged()) {
                DialogUtils.showConfirmDialog(this, null, getString(R.string.ext_249),
                        getString(R.string.ext_250), null,
                        getString(R.string.ext_251), new MyDialogBase.ButtonClickListener() {
                            @Override
                            public void onBtnClick(View v) {
                                clearResults();
                                showList(boardView.getOriApps());
                            }
                        }).show();
            } else {
                clearResults();
            }
        } else {
            finish();
        }
    }

    /**
     * Only resets the button text and edit mode; it does not undo a reordering, which
     * handleBackAction does separately.
     */
    @Override
    public void clearResults() {
        titleBar.setRightBtnText(ResourceUtils.getString2(R.string.edit));
        boardView.setEditMode(false);
    }

    /**
     * Non-null only while a loading dialog is showing; onTagSelected and cancelSearch keep it that
     * way.
     */
    private V9LoadingDialog loadingDialog = null;

    @Override
    public void cancelSearch() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK, whether or not anything was saved.
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    /**
     * Shows at most one loading dialog at a time, built with the given string; later calls are
     * ignored until cancelSearch clears the field.
     */
    @Override
    public void onTagSelected(String tagId) {
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this, tagId);
            loadingDialog.show();
        }
    }

    /**
     * Rebuilds every column from scratch and restarts header numbering at 1.
     */
    @Override
    public void showList(List<AppItem> appItems) {
        boardView.clearColumns();
        columnIndex = 0;

        List<Pair<Long, AppItem>> appItemPairs = new ArrayList<>();
        if (appItems != null && appItems.size() > 0) {
            int appCount = 0;

            // Splits the list into columns of 8. For 19 items the columns hold indexes 0-7, 8-15
            // and 16-18, with headers 1, 2 and 3. Each Pair keeps the item's index in the whole
            // list, not its position within the column.
            for (int i = 0; i < appItems.size(); i++) {
                AppItem appItem = appItems.get(i);
                appItemPairs.add(new Pair((long) i, appItem));
                appCount++;

                if (appCount % 8 == 0) {
                    // A copy is handed over because appItemPairs is cleared right after and reused
                    // for the next column.
                    List<Pair<Long, AppItem>> columnPairs = new ArrayList<>();
                    columnPairs.addAll(appItemPairs);
                    addColumn(columnPairs);
                    appItemPairs.clear();
                    appCount = 0;
                }
            }

            // Leftover items form a final, shorter column; an exact multiple of 8 leaves none.
            // Null or empty input leaves the board with no columns.
            if (appItemPairs.size() > 0) {
                addColumn(appItemPairs);
            }

        }

        // Measured only while the value is still 0, so a window whose visible frame starts at 0 is
        // measured again on every call.
        if (windowTop == 0) {
            // 记录窗口可见区域的顶部位置
            Rect rectangle = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            windowTop = rectangle.top;
        }

        boardView.attachToTitleBar(titleBar, windowTop);
        boardView.setDelListener();

        // The original list is kept so the discard path in handleBackAction can rebuild the board
        // from it.
        boardView.setOriApps(appItems);
    }

    @Override
    public void showToast(final String msg) {
        ToastUtils2.showToast(this, msg);
    }


    /**
     * Hardware back follows the same edit-mode rules as the title bar's left button.
     */
    @Override
    public void onBackPressed() {
        handleBackAction();
    }
}
