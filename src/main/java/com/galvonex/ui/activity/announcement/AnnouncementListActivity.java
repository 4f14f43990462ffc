/*
 * Shows one group's announcements in a paged, pull-to-refresh list backed by
 * AnnouncementPresenter. onCreate reads AnnouncementParams from the intent, builds the views, then
 * creates the presenter and asks at once for the first page. Pulling to refresh, or getting
 * RESULT_OK back from the edit or detail page (request code 99), reloads the list from the start
 * with an empty lastId. Scrolling to the end asks for the next page, keyed by the adapter's last
 * id. The admin flag in params decides whether the create button and the admin empty state appear.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.pulltorefresh.PullToRefreshLayout;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.util.V9LoadingDialog;
import com.dornemex.eas.eclite.support.dialog.DialogFactory;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

public class AnnouncementListActivity extends SwipeBackActivity implements AnnouncementContract.View2 {
    private RecyclerView              mRecyclerView;
    private PullToRefreshLayout       refreshLayout;
    private LoadingFooter             loadingFooter;
    private AnnouncementContract.Presenter presenter;
    private AnnouncementAdapter       adapter;
    private HeaderAndFooterWrapper    wrapper;
    private AnnouncementParams        params;
    private View                      managerCreateButton;
    private View                      noDataView;
    private TextView                  noDataText;
    private V9LoadingDialog           loadingDialog;

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        mTitleBar.setTopTitle(getString(R.string.group_announcement));
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("groupnotice_set");

                openEditPage();
            }
        });
        mTitleBar.setTitleRightImageVisible(true);
        mTitleBar.setTitleRightImageViewClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.traceEvent("groupnotice_tips");
                DialogFactory.createTitledDeptGroupDialog(AnnouncementListActivity.this, getString(R.string.group_announcement)).show();
            }
        });
        // When the preference flag is set, the same dialog is posted 300 ms later on the title
        // bar, and the flag is cleared straight away.
        if (AppPrefs.isFlagEnabled("Group_Announcement")) {
            mTitleBar.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogFactory.createTitledDeptGroupDialog(AnnouncementListActivity.this, getString(R.string.group_announcement)).show();
                }
            }, 300);
            AppPrefs.clearFlag("Group_Announcement");
        }
    }

    /**
     * The order matters: params must exist before initView (setTitle and showEmptyView read it)
     * and before initPresenter (which reads the group id). initView must run before initPresenter,
     * because the first load calls showLoading, which touches loadingFooter and wrapper. The
     * intent must carry AnnouncementParams under its class name, since params is used without a
     * null check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_announcement_list);
        initActionBar(this);
        initParams();
        initView();
        initPresenter();
    }

    private void initPresenter() {
        presenter = new AnnouncementPresenter(this);
        // The first load passes refresh=false, so it shows the footer spinner rather than the pull
        // spinner. The presenter then appends this page to its empty list and reports through
        // onLoadMoreFinished.
        presenter.loadAnnouncements(false, params.getGroupId(), "");
        presenter.start();
    }

    private void initParams() {
        params = getIntent().getParcelableExtra(AnnouncementParams.class.getName());
    }

    private void updateEmptyView() {
        // Counts the inner adapter, not the wrapper with its footer, so 0 means there are no
        // announcements.
        if (adapter.getItemCount() <= 0) {
            showEmptyView();
        } else {
            noDataView.setVisibility(View.GONE);
        }
    }

    private void openEditPage() {
        // 打开添加公告页面
        Intent intent = new Intent(this, AnnouncementEditActivity.class);
        intent.putExtra(AnnouncementParams.class.getName(), params);
        // Request code 99 is also used by the detail page; onActivityResult reloads the list when
        // either one returns RESULT_OK.
        startActivityForResult(intent, 99);
    }

    /**
     * Admins see the dotted empty text and a quick-create button; other users see the plain text
     * and no button.
     */
    private void showEmptyView() {
        noDataView.setVisibility(View.VISIBLE);
        if (params.isAdmin()) {
            noDataText.setText(R.string.no_announcement_dot);
            managerCreateButton.setVisibility(View.VISIBLE);
        } else {
            noDataText.setText(R.string.no_announcement);
            managerCreateButton.setVisibility(View.GONE);
        }
    }

    private void initView() {
        setTitle();
        noDataView = findViewById(R.id.no_data_view);
        managerCreateButton = noDataView.findViewById(R.id.manager_quick_create);
        noDataText = noDataView.findViewById(R.id.info);
        managerCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openEditPage();
            }
        });
        refreshLayout = findViewById(R.id.common_ptr_layout);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // refresh=true with an empty lastId makes the presenter replace its list rather
                // than append to it.
                refreshLayout.setRefreshing(true);
                presenter.loadAnnouncements(true, params.getGroupId(), "");
            }
        });
        loadingFooter = new LoadingFooter(this);
        adapter = new AnnouncementAdapter(this);
        // The recycler view is given the wrapper, which adds the loading footer, so every
        // notifyDataSetChanged must go to the wrapper. The adapter keeps a reference to it as
        // well.
        wrapper = new HeaderAndFooterWrapper<>(adapter);
        adapter.setHeaderAndFooterWrapper(wrapper);
        wrapper.addFooterView(loadingFooter.getView());

        mRecyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(wrapper);
        adapter.setOnItemClickListener(new AnnouncementAdapter.OnAnnouncementClickListener() {
            @Override
            public void onItemClick(AnnouncementEntity entity) {
                AnalyticsUtils.traceEvent("groupnotice_detail");
                Intent intent = new Intent(AnnouncementListActivity.this, AnnouncementDetailActivity.class);
                intent.putExtra("announcement_detail", entity);
                // The shared params object is changed in place with the clicked id. That noticeId
                // stays set when the same object is later passed to the edit page.
                params.setNoticeId(entity.getId());
                intent.putExtra(AnnouncementParams.class.getName(), params);
                startActivityForResult(intent, 99);
            }
        });
        mRecyclerView.addOnScrollListener(new OnRcvScrollListener(){
            @Override
            public void onReachedEnd() {
                super.onReachedEnd();
                // Skips the request while a page load is running, after the footer has reached
                // TheEnd, or while a pull refresh is in progress, so the same page is never
                // requested twice.
                if (loadingFooter.getState() == LoadingFooter.State.Loading
                        || loadingFooter.getState() == LoadingFooter.State.TheEnd
                        || refreshLayout.isRefreshing()) {
                    return;
                }
                // Treats pages as 10 items. With 20 items a next page is requested; with 17, the
                // last page came back short, so nothing is requested. An empty list (0) also
                // passes this check.
                if (adapter.getItemCount() % 10 != 0) {
                    return;
                }
                presenter.loadAnnouncements(false, params.getGroupId(), adapter.getLastId());
            }
        });
        wrapper.notifyDataSetChanged();
    }

    private void setTitle() {
        if (params.isAdmin()) {
            mTitleBar.setRightBtnStatus(View.VISIBLE);
            mTitleBar.setRightBtnText(getString(R.string.create_new));
        } else {
            mTitleBar.setRightBtnStatus(View.GONE);
        }
    }

    public void attachPresenter(AnnouncementContract.Presenter presenter) {

    }

    /**
     * Dismisses the dialog and drops the reference if one is set; onDestroy calls this.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public boolean isPageFinishing() {
        return isFinishing();
    }

    @Override
    public void showLoading() {
        // Puts the footer into Loading and notifies the wrapper so the footer view is bound again.
        loadingFooter.setState(LoadingFooter.State.Loading);
        wrapper.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(AnnouncementContract.Presenter presenter) {
        this.attachPresenter(presenter);
    }

    @Override
    public void showRefreshing() {
        refreshLayout.setRefreshing(true);
    }

    @Override
    public void showAnnouncements(List<AnnouncementEntity> entities) {
        adapter.setAnnouncements(entities);
        wrapper.notifyDataSetChanged();
        updateEmptyView();
    }

    @Override
    public void showToast(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ToastUtils2.showToast(this, msg);
    }

    @Override
    public void onLoadFinished(boolean success) {
        // The success flag picks Idle or TheEnd. TheEnd makes the scroll listener stop asking for
        // more pages until the footer state changes.
        loadingFooter.setState(success ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd);
        refreshLayout.setRefreshing(false);
        refreshLayout.setRefreshComplete();
    }

    @Override
    public void onLoadMoreFinished(boolean success) {
        // The footer state is set 300 ms later; false would set TheEnd, which blocks any further
        // load-more.
        loadingFooter.setStateDelayed(success ? LoadingFooter.State.Idle : LoadingFooter.State.TheEnd, 300);
        wrapper.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any OK result from the edit or detail page reloads the list from the start, showing the
        // pull spinner.
        if (requestCode == 99 && resultCode == RESULT_OK) {
            presenter.loadAnnouncements(true, params.getGroupId(), "");
        }
    }
}
