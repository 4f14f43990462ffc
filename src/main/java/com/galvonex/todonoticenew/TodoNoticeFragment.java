package com.galvonex.todonoticenew;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvenix.android.ui.KDBaseFragment;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.util.TipBarBuilder;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.log.Logger;
import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.data.QuickApprovalResult;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;
import com.galvonex.todonoticenew.event.TodoEventTracker;
import com.galvonex.todonoticenew.item.TodoNoticeItemAdapter;
import com.galvonex.todonoticenew.item.TodoNoticeItemFooter;
import com.galvonex.todonoticenew.item.TodoNoticeItemListener;
import com.galvonex.todonoticenew.model.TodoNoticeViewModel;
import com.galvonex.todonoticenew.model2.BooleanHolder;
import com.galvonex.todonoticenew.search.TodoSearchActivity;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class TodoNoticeFragment extends KDBaseFragment implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, TodoNoticeItemListener {

    /**
     * 一键忽略按钮
     */
    private TextView onekeyText;

    /**
     * Footer view appended to the list; its state (Loading, Idle, TheEnd) decides whether the
     * scroll listener may request another page.
     */
    private TodoNoticeItemFooter footer;
    private TodoNoticeItemAdapter adapter;

    /**
     * Passed to the adapter constructor in `onCreateView` and pushed into the view model before
     * every load, so it must be set before the view is created to reach the adapter.
     */
    private String appId;
    private View searchingProgress;
    private TextView noDataTipsText;
    private TextView batchText;
    /**
     * Message for both the one-key confirmation and the batch confirmation dialogs; `updateTexts`
     * assigns it per type, and type 2 leaves it unassigned.
     */
    private String onekeyTips;
    /**
     * true 底部选择tab为批量处理
     */
    private boolean selectMode;
    private ListView mListView;
    private PtrV9TopLoadingFrameLayout ptrLayout;
    private TextView searchHintText;
    private View noDataView;
    // 底部批量操作栏
    private View bottomCheckBar;

    private TextView checkedNumText;
    /**
     * Holds -1 or 1, copied from the view model after each list result; it chooses the order icon,
     * and the order toggle requests the opposite value.
     */
    private int order = -1;
    /**
     * 所属类别
     */
    private int todoType;
    private TodoNoticeViewModel viewModel;
    /**
     * Cleared while in select mode so `checkCanDoRefresh` refuses pull-to-refresh.
     */
    private boolean refreshEnabled = true;
    private View searchHeadRoot;
    /**
     * Set in `onCreateView` for types 0, -1 and -2; after `setSelectMode` runs, it stays true only
     * for type 0 outside select mode.
     */
    private boolean fastOpEnabled;
    /**
     * True only for type 1, where the batch button's visibility depends on the count of pending
     * items.
     */
    private boolean sortOptionEnabled;
    private View fastOperationLayout;
    private ImageView orderIcon;
    private int queryTodoType;
    /**
     * 当前页面暂无数据时显示的提示语内容
     */
    private String noDataTips = "";

    /**
     * Refresh (`isRefresh` true) empties the adapter, optionally shows the centre spinner, and
     * requests from the start with an empty source id and direction 0. Load-more sets the footer
     * to Loading and requests direction 1 after the last loaded item. It returns early if the
     * views are not yet created.
     */
    private void loadData(boolean isRefresh, boolean isShow) {
        if (ptrLayout == null || footer == null) {
            return;
        }
        if (isRefresh) {
            adapter.clearData();
            searchingProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
        } else {
            footer.setState(TodoNoticeItemFooter.State.Loading);
        }
        String sourceId = "";
        int direction = 0;
        if (!isRefresh) {
            direction = 1;
            TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(adapter.getCount() - 1 - mListView.getHeaderViewsCount());
            if (item != null) {
                sourceId = item.todosourceid;
            }
        }
        viewModel.setAppId(appId);
        viewModel.loadNoticeList(sourceId, direction);
    }

    private void initNoDataView(View view) {
        noDataView = view.findViewById(R.id.common_nodata_view);
        noDataTipsText = view.findViewById(R.id.common_nodata_view_tips);
    }

    /**
     * The negative button only dismisses; the caller's listener runs on the positive button.
     */
    private void showConfirmDialog(String messages, DialogInterface.OnClickListener onClickListener) {
        new AlertDialog.Builder(getActivity())
                .setMessage(messages)
                .setNegativeButton(R.string.todo_common_cancel_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.todo_common_confirm_string, onClickListener)
                .show();
    }

    /**
     * Tapping the search head opens the search screen with the type, query type and current hint
     * text. It is started from the hosting activity with request code 10086, so the result goes to
     * that activity rather than this fragment.
     */
    private void initSearchHead(View view) {
        searchHeadRoot = view.findViewById(R.id.search_head_root);
        View searchHead = view.findViewById(R.id.search_head);
        searchHintText = view.findViewById(R.id.todo_search_hint);

        // `setSearchHeadVisible` may still force GONE for the types that never show a search head.
        setSearchHeadVisible(View.VISIBLE);

        searchHead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), TodoSearchActivity.class);
                intent.putExtra("intent_key_todo_type", todoType);
                intent.putExtra("intent_key_query_todo_type", queryTodoType);
                intent.putExtra("hintText", "" + searchHintText.getText());
                getActivity().startActivityForResult(intent, 10086);
                getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                TodoEventTracker.trackSearch(todoType);
            }
        });
    }

    /**
     * The confirm button refuses to proceed with a toast when nothing is checked; otherwise it
     * asks for confirmation and then runs `batchApprove`.
     */
    private void initBatchBar(View view) {
        bottomCheckBar = view.findViewById(R.id.todo_checkbox_bottom);
        checkedNumText = view.findViewById(R.id.todo_checked_num_tv);
        TextView confirmTv = view.findViewById(R.id.bottom_tv_bath_agree);
        confirmTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CollectionUtils2.isEmpty(adapter.getCheckedItems())) {
                    Toast.makeText(mActivity, R.string.todo_notice_toast_tips1, Toast.LENGTH_SHORT).show();
                    return;
                }
                showConfirmDialog(onekeyTips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        batchApprove();
                    }
                });
            }
        });
    }

    private TodoNoticeViewModel createViewModel() {
        TodoNoticeViewModel viewModel = TodoNoticeActivity.obtainViewModel(getActivity(), todoType, queryTodoType);
        viewModel.getApprovalResultLiveData().observe(this, approvalObserver);
        viewModel.getDealResultLiveData().observe(this, removeObserver);
        viewModel.getLaterResultLiveData().observe(this, laterObserver);
        viewModel.getOneKeyDealLiveData().observe(this, ignoreObserver);
        return viewModel;
    }

    /**
     * Shows a loading dialog that stays up until `ignoreObserver` receives the one-key result and
     * dismisses it.
     */
    private void ignoreAllUnread() {
        AnalyticsUtils.trackEvent("event_oneKeyUnDealToDo_click");
        LoadingDialogHelper.getInstance().showLoadingMessage(mActivity,
                getString(R.string.todonotice_track_solving));
        viewModel.oneKeyDeal();
    }

    private void batchApprove() {
        LoadingDialogHelper.getInstance().showLoading(this.getActivity(), R.string.todo_notice_batch_dialog_tips2, true, false);
        List<TodoNoticeItem> items = adapter.getCheckedItems();
        List<String> ids = new ArrayList<>();
        for (TodoNoticeItem item : items) {
            ids.add(item.todosourceid);
        }
        Log.w("asos", "BatchApproval Size = " + ids.size());
        viewModel.quickApprove(ids);
    }

    /**
     * Runs after both success and failure. It leaves select mode and posts `BooleanHolder(false)`
     * to undo the `BooleanHolder(true)` posted on entry. It also redraws once after the silent
     * removals and refreshes the empty view.
     */
    private void refreshAfterApproval() {
        LoadingDialogHelper.getInstance().dismissLoading();
        setSelectMode(false);
        BusProvider.postOnMain(new BooleanHolder(false));
        adapter.notifyDataSetChanged();
        updateEmptyView(adapter.getCount() <= 0);
    }

    private void initScrollListener() {
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int state) {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Load-more needs all of these: the footer neither loading nor at the end, pull
                // layout enabled, last visible row reaching the total, a non-zero total that
                // exceeds headers plus footers (so at least one data row), and 10 or more data
                // items. For example, 10 items and 1 footer make a total of 11, so first 3 plus 8
                // visible equals 11 and triggers a load.
                if (footer.getState() != TodoNoticeItemFooter.State.Loading
                        && footer.getState() != TodoNoticeItemFooter.State.TheEnd
                        && ptrLayout.isEnabled()
                        && firstVisibleItem + visibleItemCount >= totalItemCount
                        && totalItemCount != 0
                        && totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount()
                        && adapter.getCount() >= 10) { // 排除掉footer view
                    loadData(false, false);
                }
            }
        });
    }

    private void updateTexts() {
        switch (todoType) {
            case -1:
                onekeyText.setText(R.string.todo_notice_ignore_all_at_me);
                onekeyTips = getString(R.string.todo_notice_onekey_tips_string_at_me);
                break;
            case -2:
                onekeyText.setText(R.string.todo_notice_ignore_all_important_msg);
                onekeyTips = getString(R.string.todo_notice_onekey_tips_string_important_msg);
                break;
            case 0:
                onekeyText.setText(R.string.todo_notice_ignore_all_notifications);
                onekeyTips = getString(R.string.todo_notice_onekey_tips_string_notifications);
                searchHintText.setText(R.string.todo_notifications_search_hint_text);
                break;
            case 1:
                onekeyTips = getString(R.string.todo_notice_onekey_tips_string_approval);
                searchHintText.setText(R.string.todo_approval_search_hint_text);
                break;
            case 2:
                searchHintText.setText(R.string.todo_processed_search_hint_text);
                break;
            case 3:
                onekeyText.setText(R.string.todo_notice_ignore_all_later);
                onekeyTips = getString(R.string.todo_notice_onekey_tips_string_later);
                searchHintText.setText(R.string.todo_later_search_hint_text);
                break;
        }
    }

    /**
     * Shows the operation bar and one-key button only when the adapter holds at least 2 items, for
     * example hidden at 1 and shown at 2.
     */
    private void updateFastOperation() {
        if (fastOpEnabled && adapter != null) {
            int visibility = adapter.getCount() >= 2 ? View.VISIBLE : View.GONE;
            fastOperationLayout.setVisibility(visibility);
            onekeyText.setVisibility(visibility);
        }
    }

    /**
     * Like `updateFastOperation` but counts pending items via `countPending`. Both write the
     * shared `fastOperationLayout` visibility, and in `handleNoticeList` this one runs second.
     */
    private void updateSortOperation() {
        if (sortOptionEnabled && adapter != null) {
            int visibility = adapter.countPending() >= 2 ? View.VISIBLE : View.GONE;
            fastOperationLayout.setVisibility(visibility);
            batchText.setVisibility(visibility);
        }
    }

    private void updateOrderIcon() {
        orderIcon.setImageResource(order == -1
                ? R.drawable.todo_selector_ic_positive_sequence
                : R.drawable.todo_selector_ic_reverse_order);
    }

    /**
     * The empty text is the universal resource formatted with `noDataTips`. The search head is
     * hidden while empty and restored, subject to the type rule, otherwise.
     */
    private void updateEmptyView(boolean isEmpty) {
        noDataView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        if (isEmpty) {
            setSearchHeadVisible(View.GONE);
            String content = ResourceUtils.getString2(R.string.todo_notice_nodata_new_universal);
            noDataTipsText.setText(String.format(content, noDataTips));
        } else {
            setSearchHeadVisible(View.VISIBLE);
        }
    }

    /**
     * Receives every list response for both refresh and load-more, since `loadData` emits nothing
     * itself.
     */
    private Observer<TodoNoticeListResult> noticeObserver = new Observer<TodoNoticeListResult>() {
        @Override
        public void onChanged(TodoNoticeListResult todoNoticeListResult) {
            handleNoticeList(todoNoticeListResult);
        }

        public void handleNoticeList(TodoNoticeListResult result) {
            // Stopped before the null check so a failed load does not leave the spinner or pull
            // header running.
            searchingProgress.setVisibility(View.GONE);
            ptrLayout.finishRefresh();
            if (result != null) {
                LinkedHashMap<String, TodoNoticeItem> todoItems = result.notices;
                if (todoItems != null && !todoItems.isEmpty()) {
                    // Items whose ids `onItemClick` recorded with `addSelectedSourceId` get `read`
                    // set to 1 before insertion, so reloaded pages keep showing them as read.
                    for (String id : viewModel.getSelectedSourceIds()) {
                        TodoNoticeItem item = todoItems.get(id);
                        if (item != null) {
                            item.read = 1;
                        }
                    }
                    adapter.addItems(todoItems);
                }
                // `more` false marks the end and stops further load-more. A null result sets Idle
                // instead, so scrolling can retry.
                footer.setState(result.more ? TodoNoticeItemFooter.State.Idle : TodoNoticeItemFooter.State.TheEnd);
                updateEmptyView(adapter.getCount() <= 0);
                updateFastOperation();
                updateSortOperation();
                // The view model's order is authoritative; the icon changes only once a result
                // arrives, not when the toggle is tapped.
                order = viewModel.getOrder();
                updateOrderIcon();
            } else {
                footer.setState(TodoNoticeItemFooter.State.Idle);
            }
        }
    };

    /**
     * Handles results from both batch approval and single-item approval from `onActionSelected`.
     */
    private Observer<QuickApprovalResult> approvalObserver = new Observer<QuickApprovalResult>() {
        @Override
        public void onChanged(QuickApprovalResult result) {
            onBatchApprovalResult(result);
        }

        public void onBatchApprovalResult(QuickApprovalResult result) {
            Toast toast;
            if (result != null && result.successIds.size() != 0) {
                Log.w("asos", "onSuccess bathApprovalCount = " + result.successIds.size());
                for (String id : result.successIds) {
                    // Removed without notifying so the list redraws once in `refreshAfterApproval`
                    // rather than once per id.
                    adapter.removeItemSilently(id);
                }
                refreshAfterApproval();
                toast = Toast.makeText(AppContextHolder.getApplication(), getString(R.string.todo_notice_toast_tips3, result.successIds.size()), Toast.LENGTH_SHORT);
            } else {
                // A null result or empty `successIds` still resets select mode and shows the
                // failure toast.
                refreshAfterApproval();
                toast = Toast.makeText(AppContextHolder.getApplication(), R.string.todo_notice_toast_tips4, Toast.LENGTH_SHORT);
            }
            toast.show();
        }
    };
    /**
     * Null or empty ids are ignored; otherwise the item is dropped and the empty view rechecked.
     */
    private Observer<String> removeObserver = new Observer<String>() {
        @Override
        public void onChanged(String result) {
            removeItem(result);
        }

        public void removeItem(String result) {
            if (!TextUtils.isEmpty(result)) {
                adapter.removeItem(result);
                updateEmptyView(adapter.getCount() <= 0);
            }
        }
    };

    private Observer<String> laterObserver = new Observer<String>() {
        @Override
        public void onChanged(String result) {
            removeItemAndShowTip(result);
        }

        public void removeItemAndShowTip(String result) {
            if (!TextUtils.isEmpty(result)) {
                TipBarBuilder.with(searchingProgress).setMode(0)
                        .setBackgroundColor(getResources().getColorStateList(R.color.theme_fc18_70).getDefaultColor())
                        .setText(getString(R.string.todo_later_tips1))
                        .setTextColor(getResources().getColorStateList(R.color.fc6).getDefaultColor())
                        .setAction(getString(R.string.todo_view_text), getResources().getColorStateList(R.color.fc6).getDefaultColor(), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), TodoNoticeActivity.class);
                                intent.putExtra("intent_key_todo_type", 3);
                                startActivity(intent);
                            }
                        })
                        .show();
                adapter.removeItem(result);
                updateEmptyView(adapter.getCount() <= 0);
            }
        }
    };

    private Observer<Boolean> ignoreObserver = new Observer<Boolean>() {
        @Override
        public void onChanged(Boolean result) {
            handleOneKeyResult(result);
        }

        public void handleOneKeyResult(Boolean result) {
            LoadingDialogHelper.getInstance().dismissLoading();
            // The `Boolean` is unboxed directly. On success the list is cleared, the empty view
            // shown and tags reloaded through the view model, with no new list request.
            if (result) {
                onekeyText.setVisibility(View.GONE);
                adapter.clearData();
                updateEmptyView(adapter.getCount() <= 0);
                viewModel.loadTags();
            } else {
                Toast.makeText(AppContextHolder.getApplication(), "一键忽略失败", Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Starts with an empty `appId`; callers can still set it, `queryTodoType` or the no-data tips
     * before the view is created.
     */
    public static TodoNoticeFragment newInstance(int type) {
        TodoNoticeFragment fragment = new TodoNoticeFragment();
        fragment.setTodoType(type);
        fragment.setAppId("");
        return fragment;
    }

    /**
     * `initSearchHead` and the `onekeyText` lookup must precede `updateTexts`, which writes both
     * views. The footer is added before `setAdapter`, which older `ListView` versions require.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.todo_fag_notice, container, false);
        initSearchHead(rootView);
        initNoDataView(rootView);
        fastOpEnabled = todoType == 0 || todoType == -1
                || todoType == -2;
        sortOptionEnabled = todoType == 1;
        View orderTimeLayout = rootView.findViewById(R.id.order_by_time);
        if (todoType == 1) {
            orderTimeLayout.setVisibility(View.VISIBLE);
        }
        orderIcon = rootView.findViewById(R.id.todo_ic_order);
        orderTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the opposite order and reloads from the start with the spinner.
                if (order == -1) {
                    viewModel.setOrder(1);
                } else {
                    viewModel.setOrder(-1);
                }
                loadData(true, true);
            }
        });
        fastOperationLayout = rootView.findViewById(R.id.todo_fragment_fast_operation_layout);
        onekeyText = rootView.findViewById(R.id.todonotice_onekey);
        batchText = rootView.findViewById(R.id.todonotice_batch);
        searchingProgress = rootView.findViewById(R.id.searching_progress);

        onekeyText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showConfirmDialog(onekeyTips, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ignoreAllUnread();
                    }
                });
            }
        });
        batchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters select mode and tells bus listeners; `refreshAfterApproval` performs the
                // reverse.
                setSelectMode(true);
                BusProvider.postOnMain(new BooleanHolder(true));
            }
        });
        mListView = rootView.findViewById(R.id.listView);
        // refresh和load more view
        footer = new TodoNoticeItemFooter(getActivity());
        adapter = new TodoNoticeItemAdapter(getActivity(), appId, todoType);
        adapter.setActionListener(this);
        mListView.addFooterView(footer.getView());
        mListView.setAdapter(adapter);

        ptrLayout = rootView.findViewById(R.id.ptr_layout);
        // A pull refresh reloads without the centre spinner, since the pull header already shows
        // progress. It is refused entirely in select mode.
        ptrLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                loadData(true, false);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View content, View header) {
                if (refreshEnabled) {
                    return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, content, header);
                }
                return false;
            }
        });
        initScrollListener();
        mListView.setOnItemClickListener(this);

        updateTexts();
        initBatchBar(rootView);
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logger.d("todo", "appId = " + appId + " isVisibleToUser = " + isVisibleToUser);
    }

    /**
     * The view model is created here rather than in `onCreateView` because it is obtained from the
     * activity. The order is reset to -1 before the first load, which needs the views already
     * built.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = createViewModel();
        viewModel.setOrder(-1);
        viewModel.getNoticeListLiveData().observe(this, noticeObserver);
        loadData(true, true);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // List positions include header rows, so the header count is subtracted to get the adapter
        // index.
        final TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position - mListView.getHeaderViewsCount());
        if (item == null) {
            return;
        }

        if (selectMode) {
            if (!item.canBatchApprove()) {
                return;
            }
            // At most 9 items can be checked. With 9 checked, tapping an unchecked item shows a
            // toast, while tapping a checked one still unchecks it, leaving 8.
            if (adapter.countChecked() >= 9 && !item.checked) {
                Toast.makeText(mActivity, R.string.todo_notice_toast_tips2, Toast.LENGTH_SHORT).show();
                return;
            }
            item.checked = !item.checked;
            adapter.notifyDataSetChanged();
            checkedNumText.setText(String.valueOf(adapter.countChecked()));
        } else {
            // Marked read locally and on the server side through the view model. For type -1 it is
            // also dealt and removed, before any URL is opened through the router.
            item.read = 1;
            adapter.notifyDataSetChanged();
            viewModel.markRead(item.todosourceid);
            if (todoType == -1) {
                viewModel.dealAndRemove(item.todosourceid);
            }
            if (!TextUtils.isEmpty(item.url)) {
                TodoNoticeRouter.getHandler().openTodoNotice(mActivity, item.sourceItem, item.url, item.appid, item.content, item.title);
            }
            viewModel.addSelectedSourceId(item.todosourceid);
            TodoEventTracker.trackLaterContent(item.todoType);
        }
    }

    @Override
    public void onRefresh() {
        loadData(true, true);
    }

    @Override
    public void onActionSelected(int position, int action, String actionTitle) {
        if (adapter == null) {
            return;
        }
        final TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position);
        //action的取值需要注意，-1代表审批，-2代表忽略
        if (action == -1) {
            showConfirmDialog(getString(R.string.todo_notice_batch_dialog_tips1), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    List<String> ids = new ArrayList<>();
                    ids.add(item.todosourceid);
                    viewModel.quickApprove(ids);
                }
            });
            TodoEventTracker.trackFinish(todoType);
        } else if (action == -2) {
            viewModel.dealNotice(item.todosourceid);
            TodoEventTracker.trackFinish(todoType);
        } else if (item.buttonInfo != null
                && item.buttonInfo.btnParamList != null
                && item.buttonInfo.btnParamList.size() > action) {
            String operated = item.buttonInfo.btnParamList.get(action).btnAction;
            if (TextUtils.equals(operated, "1")) {//暂不处理
                viewModel.transformToLater(item.todosourceid);
                TodoEventTracker.trackToLater(todoType);
            } else if (TextUtils.equals(operated, "2")) {//报备/忽略
                viewModel.dealAndRemove(item.todosourceid);
                adapter.removeItem(item.todosourceid);
                updateEmptyView(adapter.getCount() <= 0);
                TodoEventTracker.trackIgnore(todoType);
            }
        }
    }

    /**
     * Select mode disables pull-to-refresh and the fast operation, hides the search head, shows
     * the bottom bar and turns on adapter checkboxes. Leaving it restores all but `fastOpEnabled`,
     * which returns only for type 0.
     */
    public void setSelectMode(boolean select) {
        selectMode = select;
        refreshEnabled = !select;
        fastOpEnabled = !select && todoType == 0;
        setSearchHeadVisible(select ? View.GONE : View.VISIBLE);
        bottomCheckBar.setVisibility(select ? View.VISIBLE : View.GONE);
        adapter.setSelectable(select);
    }

    public void setAppId(String id) {
        appId = id;
    }

    /**
     * Must be called before `onCreateView`, which reads it to choose layout options and texts.
     */
    public void setTodoType(int type) {
        todoType = type;
    }

    /**
     * @param queryTodoType 具体的查询待办类型
     */
    public void setQueryTodoType(int queryTodoType) {
        this.queryTodoType = queryTodoType;
    }

    /**
     * Types -1 and -2, or a query type of -2, always hide the search head whatever visibility is
     * requested.
     */
    private void setSearchHeadVisible(int visibility) {
        if ((todoType == -1)
                || (todoType == -2)
                || (queryTodoType == -2)) {
            searchHeadRoot.setVisibility(View.GONE);
        } else {
            searchHeadRoot.setVisibility(visibility);
        }
    }

    /**
     * 无数据时的提示信息
     */
    public void setNoDataTips(String tips) {
        this.noDataTips = tips;
    }
}
