/*
 * Shows a paged list of a group's app messages, with a grid panel that slides down to narrow the
 * list to one app. onCreate builds a GroupAppPresenter for the "groupId" extra, wires the views
 * and then calls start(). The presenter calls back into this activity to fill the grid, set the
 * footer state and show or hide the empty view. The fields appId, appName and filterSelected hold
 * the filter state: a grid tap sets them and asks for page 1 of that app, back clears them and
 * restarts the presenter, and both pull-to-refresh and scroll-end paging read appId.
 */
package com.galvonex.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.AppMsg;
import com.melvenix.android.domain.AppType;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.ui.adapter.AppGridAdapter;
import com.galvonex.ui.adapter.SearchAppMsgAdapter;
import com.galvonex.ui.contract.AppMsgSearchContract;
import com.galvonex.ui.presenter.GroupAppPresenter;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SearchAppMsgActivity extends SwipeBackActivity implements AppMsgSearchContract.AppMsgSearchPresenter {
    private PtrV9TopLoadingFrameLayout refreshLayout;
    private ListView listView;
    private LoadingFooter footer;
    private SearchAppMsgAdapter messageAdapter;
    /**
     * Every list load goes through this object; it is assigned in onCreate and may be replaced
     * through setPresenter.
     */
    private AppMsgSearchContract.AppMsgSearchView presenter;
    private View emptyView;

    /**
     * An empty string means no app filter. It is kept non-null so the equals call in the grid
     * listener and the isEmpty checks never meet null.
     */
    private String appId = "";
    private String appName = "";

    private GridView filterGrid;
    private View filterPanel;
    private View filterPanelAnim;
    /**
     * The same list instance is handed to AppGridAdapter, so showResults refills it in place and
     * notifies the adapter rather than replacing it.
     */
    private List<AppType> appList = null;
    private Animation showFilterAnim;
    private Animation hideFilterAnim;
    private AppGridAdapter filterAdapter;
    /**
     * Becomes true on any grid tap, even a tap on the app already selected. It decides whether
     * back clears the filter or closes the screen.
     */
    private boolean filterSelected = false;

    /**
     * Both slides are built once and reused, and each lasts 200 ms. Show moves the panel from one
     * full own height above its place (-1) down to rest; hide moves it from rest back up by one
     * height.
     */
    private void initAnimations() {
        if (showFilterAnim == null) {
            showFilterAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0);
            showFilterAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    titleBar.setPopUpBtnStatus(0);
                    titleBar.setPopUpBtnText(ResourceUtils.getString2(R.string.cancel));
                    titleBar.setLeftBtnStatus(4);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            showFilterAnim.setDuration(200);
        }

        if (hideFilterAnim == null) {
            hideFilterAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                    0,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    0,
                    TranslateAnimation.RELATIVE_TO_SELF,
                    -1);
            hideFilterAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is set GONE only after the slide ends. While it slides out it
                    // still reads as visible, so toggleFilter picks hide again if tapped during
                    // the slide.
                    filterPanel.setVisibility(View.GONE);
                    titleBar.setLeftBtnStatus(0);
                    titleBar.setPopUpBtnText(ResourceUtils.getString2(R.string.app_operator_category));
                    titleBar.setLeftBtnIconAndText(R.drawable.selector_nav_btn_back_dark, "");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            hideFilterAnim.setDuration(200);
        }
    }

    /**
     * Only GONE counts as closed; VISIBLE and INVISIBLE both lead to hide.
     */
    private void toggleFilter() {
        if (filterPanel.getVisibility() == View.GONE)
            showFilter();
        else
            hideFilter();
    }

    private void initFilterView() {

        filterGrid = (GridView) findViewById(R.id.user_main_gridview);
        filterPanel = findViewById(R.id.ll_filter);
        filterPanelAnim = findViewById(R.id.ll_filter_animation);

        // The panel is only shown while open, so a tap on its background closes it.
        filterPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });

        appList = new ArrayList<>();
        filterAdapter = new AppGridAdapter(this, appList);
        filterGrid.setAdapter(filterAdapter);

        filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer is reset to Idle so that the scroll listener, which skips Loading and
                // TheEnd, can page again for the new app.
                setFooterState(LoadingFooter.State.Idle);
                filterSelected = true;
                AppType app = (AppType)filterAdapter.getItem(position);
                if (app != null) {
                    // Two taps do not reload: one on an app with an empty id, and one on the app
                    // already chosen. The panel still closes in both cases.
                    if (!TextUtils.isEmpty(app.getAppid()) && !appId.equals(app.getAppid())) {
                        filterAdapter.setSelectedAppId(app.getAppid());

                        appId = app.getAppid();
                        appName = app.getAppName();
                        titleBar.setTopTitle(appName);

                        // Asks for the first page with an empty last-message id. Scroll paging
                        // instead passes the adapter's last message id and false as the fourth
                        // argument.
                        presenter.showMessages(appId, "", 1, true, false);
                    }
                    hideFilter();
                }
            }
        });
    }

    private void showFilter() {
        // Opening is refused with a toast when the presenter has supplied no apps.
        if (appList != null && appList.size() <= 0) {
            ToastUtils2.showMessage(SearchAppMsgActivity.this, getString(R.string.ext_234));
            return;
        }
        filterPanel.setVisibility(View.VISIBLE);
        filterPanelAnim.startAnimation(showFilterAnim);
    }

    private void hideFilter() {
        filterPanelAnim.startAnimation(hideFilterAnim);
    }

    /**
     * With a filter active, the first back press clears appId and appName, restores the default
     * title and grid selection, resets the footer and calls presenter.start() to reload the
     * unfiltered list. Only a later press finishes.
     */
    private void handleBack() {
        if (filterSelected) {
            appId = "";
            appName = "";

            titleBar.setLeftBtnStatus(0);
            titleBar.setPopUpBtnText(ResourceUtils.getString2(R.string.app_operator_category));
            titleBar.setTopTitle(getString(R.string.group_app_msg));
            filterAdapter.setSelectedAppId(null);

            filterSelected = false;
            setFooterState(LoadingFooter.State.Idle);
            presenter.start();
        }
        else
            finish();
    }

    private void initView() {

        listView = (ListView) findViewById(R.id.search_app_msg_list);
        footer = new LoadingFooter(this);
        // The footer is added before setAdapter, as the classic ListView requires for footer
        // views.
        listView.addFooterView(footer.getView());
        messageAdapter = new SearchAppMsgAdapter(this);
        listView.setAdapter(messageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The AppMsg is read from the row view's tag under search_app_msg_filter, so the
                // adapter must tag each row with its message.
                presenter.showSearchResults((AppMsg)view.getTag(R.id.search_app_msg_filter));
            }
        });

        refreshLayout = (PtrV9TopLoadingFrameLayout) this.findViewById(R.id.common_ptr_layout);
        refreshLayout.setPtrHandler(new in.srain.cube.views.ptr.PtrDefaultHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads the current filter; unfiltered is true when appId is
                // empty.
                boolean unfiltered = TextUtils.isEmpty(appId);

                presenter.showEmptyState(appId, "", unfiltered);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Without a network, no page request is made.
                if (!com.melvenix.android.config.NetworkConfig.isNetworkAvailable()) {
                    return;
                }
                if (footer.getState() != LoadingFooter.State.Loading
                        && footer.getState() != LoadingFooter.State.TheEnd && !refreshLayout.isRefreshing()) {
                    // Example: with no headers and one footer, 21 items, where the first visible
                    // is 15 and 6 are visible. Then 15+6 >= 21 and 21 != 0+1, so the next page
                    // after the last message id is requested. The footer state check blocks
                    // repeats while Loading or TheEnd.
                    if (firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != 0
                            && totalItemCount != listView.getHeaderViewsCount() + listView.getFooterViewsCount()
                            && messageAdapter.getCount() > 0) {
                        presenter.showMessages(appId, messageAdapter.getLastMessageId(), 1, false, false);
                    }
                }
            }
        });

        emptyView = findViewById(R.id.common_nodata_view);

        initFilterView();
        initAnimations();
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();

        // The pop-up button starts at status 8 and is changed only by showResults once apps
        // arrive.
        titleBar.setTopTitle(getString(R.string.group_app_msg));
        titleBar.getTopRightBtn().setVisibility(View.GONE);
        titleBar.setPopUpBtnStatus(8);
        titleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same branching as handleBack: clear an active filter, otherwise finish.
                if (filterSelected)
                    handleBack();
                else
                    finish();
            }
        });

        titleBar.setPopUpBtnText(ResourceUtils.getString2(R.string.app_operator_category));
        titleBar.setTopPopClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFilter();
            }
        });
    }

    @Override
    public void setPage(int page) {

    }

    @Override
    public boolean hasMore() {
        return isFinishing();
    }

    @Override
    public void loadMore() {
        // A Loading footer is what stops the scroll listener from requesting more pages until the
        // state changes.
        footer.setState(LoadingFooter.State.Loading);
    }

    @Override
    public SearchAppMsgAdapter getAdapter() {
        return messageAdapter;
    }

    @Override
    public void setPresenter(AppMsgSearchContract.AppMsgSearchView presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void search() {
        // Only stops the pull-to-refresh indicator.
        refreshLayout.completeRefresh();
    }

    @Override
    public void clearKeyword() {
        // The empty view is shown when the adapter is null or holds no messages.
        if (messageAdapter != null && messageAdapter.getMessages() != null && messageAdapter.getMessages().size() > 0) {
            emptyView.setVisibility(View.GONE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void cancel() {
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setFooterState(final LoadingFooter.State state) {
        footer.setState(state);
    }

    @Override
    public void showResults(List<AppType> results) {
        // The shared grid list is emptied first, so a null or empty result leaves no apps. The
        // pop-up button gets status 0 when apps exist and 8 otherwise.
        appList.clear();
        if (results != null && results.size() > 0) {
            appList.addAll(results);
            titleBar.setPopUpBtnStatus(0);
        }
        else {
            titleBar.setPopUpBtnStatus(8);
        }
        filterAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.act_search_app_msg);
        presenter = new GroupAppPresenter(this);
        // The group id extra is passed as read and may be null.
        presenter.setGroupId(getIntent().getStringExtra("groupId"));

        initActionBar(this);

        initView();

        // start runs after initView because its callbacks touch the footer, the adapters and the
        // empty view.
        presenter.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and routed to handleBack, so an active filter is cleared before
        // the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
