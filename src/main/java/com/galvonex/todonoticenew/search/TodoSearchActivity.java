package com.galvonex.todonoticenew.search;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.jakewharton.rxbinding2.widget.RxTextView;
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent;
import com.jakewharton.rxbinding2.widget.TextViewTextChangeEvent;
import com.melvenix.android.config.AppConfig2;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.module.todo.R;
import com.galvonex.todonoticenew.TodoNoticeRouter;
import com.galvonex.todonoticenew.data.QuickApprovalResult;
import com.galvonex.todonoticenew.data.TodoNoticeItem;
import com.galvonex.todonoticenew.data.TodoNoticeListResult;
import com.galvonex.todonoticenew.item.TodoNoticeItemAdapter;
import com.galvonex.todonoticenew.item.TodoNoticeItemFooter;
import com.galvonex.todonoticenew.item.TodoNoticeItemListener;
import com.galvonex.todonoticenew.model.TodoNoticeViewModel;
import com.galvonex.todonoticenew.search.model.TodoSearchViewModel;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class TodoSearchActivity extends SwipeBackActivity
        implements AdapterView.OnItemClickListener, TodoNoticeItemListener {

    private ListView mListView;
    private EditText searchEditText;
    private ImageView clearImageView;
    private TextView tipsTextView;
    private TextView cancelTextView;
    /**
     * Created in initViews; the text listeners and all observers call it, so initViews must run
     * before bindListeners.
     */
    private TodoNoticeItemAdapter adapter;
    private TodoNoticeItemFooter footer;
    private TodoSearchViewModel searchViewModel;
    /**
     * Holds only the debounced search subscription so that onDestroy can dispose it.
     */
    private Disposable searchDisposable;
    /**
     * Read from the intent (default 0); it picks the tips text and is passed to both the adapter
     * and the search view model.
     */
    private int todoType;
    private int queryTodoType;
    private String hintText = "";
    private TodoNoticeViewModel noticeViewModel;

    private void readIntentExtras() {
        todoType = getIntent().getIntExtra("intent_key_todo_type", 0);
        queryTodoType = getIntent().getIntExtra("intent_key_query_todo_type", 0);
        // getStringExtra gives null when the extra is absent, which then reaches setHint in
        // initViews.
        hintText = getIntent().getStringExtra("hintText");
    }

    private void bindViews() {
        mListView = findViewById(R.id.todo_list_search);
        tipsTextView = findViewById(R.id.todo_search_tips);
        searchEditText = findViewById(R.id.search_main_et);
        cancelTextView = findViewById(R.id.search_main_cancel_tv);
        clearImageView = findViewById(R.id.search_header_clear);
    }

    /**
     * The negative button only dismisses the dialog; the supplied listener runs only on confirm.
     */
    private void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(R.string.todo_common_cancel_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setPositiveButton(R.string.todo_common_confirm_string, listener).show();
    }

    private void bindListeners() {
        cancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skipping setText when the field is already empty avoids firing a needless
                // text-change event.
                if (TextUtils.isEmpty(searchEditText.getText())) {
                    return;
                }
                searchEditText.setText("");
            }
        });

        RxTextView.textChangeEvents(searchEditText).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<TextViewTextChangeEvent>() {

                    @Override
                    public void accept(TextViewTextChangeEvent event) throws Exception {
                        // Reacts on every edit without debounce, so the clear icon and the reset
                        // list appear at once while a search is still pending.
                        if (!TextUtils.isEmpty(event.text())) {
                            clearImageView.setVisibility(View.VISIBLE);
                        } else {
                            clearImageView.setVisibility(View.GONE);
                            showTimeLimitTips();
                            adapter.clearData();
                        }
                    }

                });


        // The debounce means only the text held 400 ms after the last edit is searched; typing
        // "abc" quickly gives one search for "abc", not three.
        searchDisposable =
                RxTextView.afterTextChangeEvents(searchEditText)
                        .debounce(400L, TimeUnit.MILLISECONDS)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<TextViewAfterTextChangeEvent>() {
                            @Override
                            public void accept(TextViewAfterTextChangeEvent event) throws Exception {
                                Editable editable = event.editable();

                                if (editable != null && editable.length() > 0) {
                                    // Old results are cleared before resetSearch and search, so
                                    // the new first page is not appended to the previous keyword's
                                    // rows.
                                    adapter.clearData();
                                    tipsTextView.setText(R.string.todo_search_searching_text);
                                    searchViewModel.setKeyword(editable.toString());
                                    searchViewModel.resetSearch();
                                    searchViewModel.search();
                                } else {
                                    // An empty query still resets the keyword and paging but
                                    // starts no search, so a later nextPage begins from a clean
                                    // state.
                                    searchViewModel.setKeyword("");
                                    searchViewModel.resetSearch();
                                }
                            }
                        });

        mListView.setOnItemClickListener(this);
    }

    /**
     * Called after rows are removed, so the tip returns only when the last row is gone.
     */
    private void updateEmptyState() {
        if (adapter.getCount() == 0) {

            showTimeLimitTips();

        }
    }


    private void showTimeLimitTips() {

        // Types 0 to 3 each map to their own time-limit tip; any other value hides the tips view
        // instead.
        switch (todoType) {
            case 0:
                tipsTextView.setText(R.string.todo_notifications_search_time_limit_tips);
                break;
            case 1:
                tipsTextView.setText(R.string.todo_approval_search_time_limit_tips);
                break;
            case 2:
                tipsTextView.setText(R.string.todo_processed_search_time_limit_tips);
                break;
            case 3:
                tipsTextView.setText(R.string.todo_latter_search_time_limit_tips);
                break;
            default:
                tipsTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    public void initViews() {

        searchEditText.setHint(hintText);
        footer = new TodoNoticeItemFooter(this);
        adapter = new TodoNoticeItemAdapter(this, "", this.todoType);
        // The footer is added before setAdapter, which older ListView versions require for footer
        // views.
        mListView.addFooterView(footer.getView());
        mListView.setAdapter(adapter);
        adapter.setActionListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // When load-more is disabled by config, scrolling never requests further pages.
                if (!AppConfig2.isLoadMoreEnabled()) {
                    return;
                }
                // load the next page once the list is scrolled to its end
                if ((footer.getState() != TodoNoticeItemFooter.State.Loading && footer.getState() != TodoNoticeItemFooter.State.TheEnd)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0)
                        && (totalItemCount != mListView.getHeaderViewsCount() + mListView.getFooterViewsCount())
                        && adapter.getCount() >= 10) {
                    // Setting Loading first stops the repeated onScroll calls during one fling
                    // from requesting the same page again. Example: 10 rows plus the footer give
                    // totalItemCount 11; with firstVisibleItem 3 and visibleItemCount 8, 3 + 8 >=
                    // 11, so the next page is requested.
                    footer.setState(TodoNoticeItemFooter.State.Loading);
                    searchViewModel.nextPage();
                    searchViewModel.search();
                }
            }
        });
    }

    @Override
    public void onActionSelected(final int position, final int childpos, String sourceId) {
        if (adapter == null || position < 0) {
            return;
        }

        final TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position);
        // The bound check only rejects indexes at or past the list size, so the negative codes -1
        // and -2 pass whenever a button list exists.
        if (item.buttonInfo == null || item.buttonInfo.btnParamList == null || (item.buttonInfo.btnParamList.size() <= childpos)) {
            //按鈕為空，则不处理，防止数组越界
            return;
        }

        if (childpos == -1) { // 批量审批

            showConfirmDialog(getString(R.string.todo_notice_batch_dialog_tips1), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    List<String> list = new ArrayList<>();
                    list.add(item.todosourceid);
                    // The result arrives later through approvalObserver, which removes the
                    // approved rows.
                    noticeViewModel.quickApprove(list);
                }
            });

            return;
        }

        if (childpos == -2) {
            // No row is removed here; transferObserver removes it once the view model reports the
            // id.
            noticeViewModel.transformToLater(item.todosourceid);
            return;
        }

        //regular buttons
        String btnAction = item.buttonInfo.btnParamList.get(childpos).btnAction;
        if (TextUtils.equals(btnAction, "1")) {
            // Action "1" approves at once without the confirm dialog used for childpos -1.
            noticeViewModel.quickApprove(Collections.singletonList(item.todosourceid));
        } else if (TextUtils.equals(btnAction, "2")) {
            noticeViewModel.dealAndRemove(item.todosourceid);
            // The row is removed locally right away; fallbackObserver may later try to remove the
            // same id and then refresh the empty tip.
            adapter.removeItem(item.todosourceid);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_notice_act_search);
        setStatusBarColor(R.color.bg1);
        // bindViews must come before initViews and bindListeners, since both use the found views.
        convertActivityFromTranslucent(this);
        bindViews();
        readIntentExtras();
        initViews();
        showTimeLimitTips();
        bindListeners();

        // Both view models are scoped to this activity, and the observers use it as lifecycle
        // owner, so callbacks stop once it is destroyed.
        searchViewModel = ViewModelProviders.of(this).get(TodoSearchViewModel.class);
        noticeViewModel = ViewModelProviders.of(this).get(TodoNoticeViewModel.class);
        noticeViewModel.getLaterResultLiveData().observe(this, transferObserver);
        // Type and query type are set before any search can run, because searches start only from
        // the debounced text or scroll callbacks.
        searchViewModel.setType(todoType);
        searchViewModel.setQueryTodoType(queryTodoType);
        searchViewModel.getResultLiveData().observe(this, searchResultObserver);
        noticeViewModel.getApprovalResultLiveData().observe(this, approvalObserver);
        noticeViewModel.getDealResultLiveData().observe(this, fallbackObserver);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ListView position counts header views, so they are subtracted to get the adapter
        // index.
        final TodoNoticeItem item = (TodoNoticeItem) adapter.getItem(position - mListView.getHeaderViewsCount());
        if (item == null) {
            return;
        }
        // Only items with a non-empty url are opened; clicks on other rows do nothing.
        if (!TextUtils.isEmpty(item.url) && !TextUtils.isEmpty(item.url)) {
            TodoNoticeRouter.getHandler().openTodoNotice(this, item.sourceItem, item.url, item.appid, item.content, item.title);
        }

    }

    private Observer<String> transferObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String pushId) {
            handleTransfer(pushId);
        }

        public void handleTransfer(String pushId) {
            // A non-empty id means the move succeeded and that row is removed; a null or empty id
            // shows the retry toast.
            if (!TextUtils.isEmpty(pushId)) {
                Toast.makeText(TodoSearchActivity.this, "已转为稍后处理事项", Toast.LENGTH_SHORT).show();
                adapter.removeItem(pushId);

            } else {
                Toast.makeText(TodoSearchActivity.this, "转为稍后处理事项失败，请重试！", Toast.LENGTH_SHORT).show();
            }
        }
    };

    private Observer<String> fallbackObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String pushId) {
            handleFallback(pushId);
        }

        public void handleFallback(String pushId) {
            // Null or empty ids are ignored; otherwise the row is removed and the tip is restored
            // if the list became empty.
            if (!TextUtils.isEmpty(pushId)) {
                adapter.removeItem(pushId);
                updateEmptyState();
            }
        }
    };

    private Observer<QuickApprovalResult> approvalObserver = new Observer<QuickApprovalResult>() {

        @Override
        public void onChanged(@Nullable QuickApprovalResult result) {
            handleApprovalResult(result);
        }

        public void handleApprovalResult(QuickApprovalResult result) {
            Toast toast;
            // A null result or an empty success list both show the failure toast.
            if (null == result || result.successIds.size() == 0) {
                // The application context is used so the toast does not reference this activity.
                toast = Toast.makeText(AppContextHolder.getAppContext(), R.string.todo_notice_toast_tips4, Toast.LENGTH_SHORT);

            } else {
                Log.w("asos", "onSuccess bathApprovalCount = " + result.successIds.size());

                for (String id : result.successIds) {
                    // Rows are removed without a redraw each time, and one notifyDataSetChanged
                    // follows; for example 3 success ids give one refresh and a message formatted
                    // with 3.
                    adapter.removeItemSilently(id);
                }

                adapter.notifyDataSetChanged();
                updateEmptyState();
                String msg = getString(R.string.todo_notice_toast_tips3, result.successIds.size());
                toast = Toast.makeText(AppContextHolder.getAppContext(), msg, Toast.LENGTH_SHORT);

            }

            toast.show();
        }


    };


    private Observer<TodoNoticeListResult> searchResultObserver = new Observer<TodoNoticeListResult>() {

        @Override
        public void onChanged(@Nullable TodoNoticeListResult result) {
            handleSearchResult(result);
        }

        public void handleSearchResult(TodoNoticeListResult result) {
            // A null result shows the empty tip and resets the footer to Idle, so scrolling can
            // request a page again.
            if (result == null) {
                tipsTextView.setText(R.string.todo_search_results_tips_empty);
                footer.setState(TodoNoticeItemFooter.State.Idle);
                return;

            }

            LinkedHashMap<String, TodoNoticeItem> dataMap = result.notices;
            // When the server reports no more pages the footer becomes TheEnd, which the scroll
            // listener checks before loading more.
            footer.setState(result.more ? TodoNoticeItemFooter.State.Idle : TodoNoticeItemFooter.State.TheEnd);
            if (dataMap != null && !dataMap.isEmpty()) {
                // Pages are appended to the rows already shown; only the debounced new-keyword
                // path clears them.
                adapter.addItems(dataMap);
            }
            if (dataMap == null || dataMap.isEmpty()) {
                tipsTextView.setText(R.string.todo_search_results_tips_empty);
            } else {
                // The tip shows the text in the field at the moment the result arrives.
                tipsTextView.setText(
                        ResourceUtils.formatString(
                                R.string.todo_search_results_tips_format,
                                searchEditText.getText()));
            }
        }
    };


}
