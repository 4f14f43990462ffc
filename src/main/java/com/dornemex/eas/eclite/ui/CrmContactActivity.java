/*
 * Shows the customer (CRM contact) list screen: a pull-to-refresh list with a search header and
 * four filter tags, or an intro pager when the presenter reports the list as empty. The activity
 * acts as the presenter's view, so `CrmContactPresenter` drives it through the View2 callbacks.
 * Those callbacks toggle the guide, content, error, tag and refresh areas, and they feed contacts
 * and footer state to the adapter. User actions go back the other way as presenter calls: tag
 * taps, item and button taps, pull-to-refresh, load-more on scrolling to the end, and search. The
 * title-bar scan button, when not hidden by `AppConfig.isMixed()`, checks the camera permission
 * under request code 1004 and opens the card scanner for result 101, which triggers a refresh.
 * `ReloadHandler` listens for `ReloadEvent` on the bus between `onCreate` and `onDestroy` and
 * refreshes the list.
 */
package com.dornemex.eas.eclite.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Subscribe;
import com.jgxxjs.yzj.R;
import com.melvenix.android.events.ReloadEvent;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.view.LoadingFooter;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ImageCaptureUtil;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.ToastUtils2;
import com.melvenix.android.config.AppConfig;
import com.galvonex.common.ui.widget.NaviIndicatorView;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.permission.PermissionUtils;
import com.galvonex.domain.ContactItem;
import com.galvonex.scan.CameraFetureBizActivity;
import com.galvonex.ui.adapter.CRMContactRecyclerAdapter;
import com.galvonex.ui.presenter.ContactListContract;
import com.galvonex.ui.presenter.CrmContactPresenter;
import com.galvonex.utils.pullfresh.PtrV9TopLoadingFrameLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户管理列表界面，附带引导说明页。
 */
public class CrmContactActivity extends SwipeBackActivity implements ContactListContract.View2,
        View.OnClickListener {

    /**
     * The three arrays run in parallel: index i gives one intro page its title, body text and
     * image, and `initViewPager` builds one page per title.
     */
    private String[] titles;//标题
    private String[] contents;// 内容
    private int[] images;//图片

    private ViewPager viewPager;
    private List<View> pageViews;
    private NaviIndicatorView indicatorView;
    private Button inviteButton;//底部按钮

    private View contentView;
    private View guideView;
    private View noDataTipsView;
    private View tagNoDataView;
    private View lineView;

    private LinearLayout headerSearchLayout;
    private LinearLayout tagLayout;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private PtrV9TopLoadingFrameLayout ptrLayout;
    private LoadingFooter loadingFooter;

    private ContactListContract.Presenter presenter;
    private CRMContactRecyclerAdapter adapter;

    private CRMContactRecyclerAdapter.OnContactActionListener itemListener;

    /**
     * Adapter position of the last visible row, updated on every scroll and read when scrolling
     * stops to decide whether to load more.
     */
    private int lastVisiblePosition;

    /**
     * Registered on the bus in `onCreate` and unregistered in `onDestroy`, so reload events only
     * reach a live activity.
     */
    private ReloadHandler reloadHandler = new ReloadHandler();

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        titleBar.setTopTitle(R.string.client);
        // In mixed mode the screen keeps only its title and has no scan-card button.
        if (AppConfig.isMixed()) {
            return;
        }
        titleBar.setRightBtnText(R.string.titlebar_popupwinodw_item_scan_card_api);
        titleBar.setTopRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackEvent("contact_customer_scancard_button_click");
                // Without the camera permission it asks for it under request code 1004;
                // `onRequestPermissionsResult` then opens the scanner if the user grants it, so
                // both paths end in the same launch.
                if (!PermissionUtils.hasPermission(CrmContactActivity.this, Manifest.permission.CAMERA)) {
                    PermissionUtils.requestPermission(CrmContactActivity.this, 1004, Manifest.permission.CAMERA);
                } else {
                    // Request code 101 is the one `onActivityResult` watches to refresh the list
                    // after a card is added.
                    CameraFetureBizActivity.startWithTitle(CrmContactActivity.this, 101, 303, ResourceUtils.getString2(R.string.add_client));
                }
            }
        });
    }

    public void attachPresenter(ContactListContract.Presenter presenter) {
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
        // Ends the pull-to-refresh animation started by the header's `PtrDefaultHandler`.
        ptrLayout.completeRefresh();
    }

    @Override
    public void showEmpty() {
        // Only redraws the adapter with whatever data it already holds; the guide/content switch
        // is done separately by `setEmptyVisible`.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setPresenter(ContactListContract.Presenter presenter) {
        attachPresenter(presenter);
    }

    @Override
    public void showContacts(List<ContactItem> items) {
        adapter.setContacts(items);

    }

    @Override
    public void setFooterState(LoadingFooter.State state) {
        loadingFooter.setState(state);

    }

    @Override
    public void setEmptyVisible(boolean visible) {
        if (visible) {
            // An empty result swaps the whole list area for the intro pager with its indicator and
            // invite button.
            guideView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            guideView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setErrorVisible(boolean visible) {
        noDataTipsView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setRefreshing(boolean refresh) {
        // Shows or hides the no-data view under the tag row, not the pull-to-refresh spinner.
        tagNoDataView.setVisibility(refresh ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // The tag row and its divider line are shown and hidden together.
        tagLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        lineView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setMoreEnabled(boolean enable) {
        headerSearchLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFooterEnabled(boolean enable) {
        // Hides or shows the whole pull-to-refresh container, and the list inside it along with
        // it.
        ptrLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showToast(String msg) {
        ToastUtils2.show(this, msg);
    }

    @Override
    public void setCount(int pos) {
        // Highlights the tag at index pos and resets all others; tag order is the one built in
        // `initTagViews` (all, in charge, joined, focused). A pos outside 0..childCount-1 leaves
        // every tag in the normal style.
        for (int i = 0; i < tagLayout.getChildCount(); ++i) {
            View tagItem = tagLayout.getChildAt(i);
            TextView tvTagName = (TextView) tagItem.findViewById(R.id.tv_tag_name_normal);
            if (pos == i) {
                tvTagName.setTextColor(ResourceUtils.getColor(R.color.fc5));
                tagItem.findViewById(R.id.tv_tag_item_normal).setBackgroundResource(R.drawable.shape_todo_notice_tag_select_bg);
            } else {
                tvTagName.setTextColor(ResourceUtils.getColor(R.color.fc2));
                tagItem.findViewById(R.id.tv_tag_item_normal).setBackgroundResource(R.drawable.shape_todo_notice_tag_bg);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed result is ignored before the request code is checked.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == 101) {
            presenter.onRefresh();
        }
    }

    @Override
    public void onClick(View v) {
        // Tag views are matched by identity, and their child index becomes the sort index passed
        // to the presenter. For example, tapping the third tag tracks
        // "contact_customer_part_click" and calls `onSortChanged(2)`.
        for (int i = 0; i < tagLayout.getChildCount(); ++i) {
            if (v == tagLayout.getChildAt(i)) {
                trackTabClick(i);
                presenter.onSortChanged(i);
            }
        }

        // The search header is registered with this listener in `bindClickListeners`; its tap is
        // forwarded as `presenter.onAttach(this)`.
        if (v == headerSearchLayout) {
            presenter.onAttach(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置内容
        titles = new String[]{ResourceUtils.getString2(R.string.crm_tile_1), ResourceUtils.getString2(R.string.crm_tile_2), ResourceUtils.getString2(R.string.crm_tile_3)};
        contents = new String[]{ResourceUtils.getString2(R.string.crm_content_1), ResourceUtils.getString2(R.string.crm_content_2), ResourceUtils.getString2(R.string.crm_content_3)};
        images = new int[]{R.drawable.crm_value_intro_1, R.drawable.crm_value_intro_2, R.drawable.crm_value_intro_3};
        setContentView(R.layout.act_crm_contact_act);
        // `initView` has to run before `initIndicator` and `initViewPager`, because it looks up
        // `viewPager` and creates the adapter and footer. The presenter is built and started only
        // after all views exist, since its callbacks touch `adapter`, `ptrLayout` and
        // `loadingFooter`.
        initActionBar(this);
        initView();
        initIndicator();
        initViewPager();
        presenter = new CrmContactPresenter(this);
        presenter.start();
        BusProvider.register(reloadHandler);
    }

    /**
     * 初始化焦点指示器
     */
    private void initIndicator() {
        indicatorView = (NaviIndicatorView)findViewById(R.id.animation_indicator_view);
        // Three dots, matching the three intro pages built from the arrays.
        indicatorView.setCirclesCounts(3);
        indicatorView.setCircleRadius(getResources().getDimensionPixelSize(R.dimen.indicator_radius));
        indicatorView.setCircleStoken(getResources().getDimensionPixelSize(R.dimen.indicator_margin));
    }

    /**
     * 初始化ViewPager，使用 ViewPagerAdapter 适配数据
     */
    private void initViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        pageViews = new ArrayList<>();
        for(int i = 0; i < titles.length; i++) {
            // Each page is inflated without being attached; the pager adapter adds it to the
            // container when the page is instantiated.
            View view = inflater.inflate(R.layout.viewpager_item_crm_value_intro, viewPager, false);
            // 添加View
            ((TextView)view.findViewById(R.id.tv_h1)).setText(titles[i]);
            ((TextView)view.findViewById(R.id.tv_h2)).setText(contents[i]);
            ((ImageView)view.findViewById(R.id.iv)).setImageResource(images[i]);
            pageViews.add(view);
        }
        // 填充ViewPager的数据适配器
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(viewPagerAdapter);
        // The listener only forwards scroll offsets so the dot indicator tracks swiping.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    /**
     * 创建ViewPagerAdapter
     */
    class ViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the same pre-built page views for the adapter's whole life, so instantiating a
         * page re-adds an existing view instead of inflating a new one.
         */
        public List<View> pageViews; // 作为pageAdapter的数据源

        public ViewPagerAdapter(List<View> pageViews) {
            this.pageViews = pageViews;
        }
        // 删除页卡
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the view only; it stays in `pageViews` and is added again if the user
            // swipes back to it.
            container.removeView((View)object);
        }
        // 这个方法用来实例化页卡
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pageViews.get(position));
            // The view itself is the page key, which is why `isViewFromObject` compares by
            // identity.
            return pageViews.get(position);
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // `POSITION_NONE` makes the pager treat every page as changed and rebuild it when the
            // adapter is notified.
            return POSITION_NONE;

        }
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
        }
    }

    /**
     * 创建ViewPager的PageChangeListener
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float v, int i1) {
            // Forwards the page index and fraction, e.g. halfway from page 0 to 1 gives (0, 0.5f),
            // so the indicator dot moves with the finger.
            if (indicatorView != null)
                indicatorView.onPageScrolled(arg0, v);
        }

        @Override
        public void onPageSelected(int arg0) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    }

    @Override//申请权限的回调
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionCallback() {
            @Override
            public void onGranted(int requestCode, List<String> perms) {
                // Only the camera request made by the scan button leads anywhere; a denial does
                // nothing.
                if(requestCode == 1004) {
                    CameraFetureBizActivity.startWithTitle(CrmContactActivity.this, 101, 303, ResourceUtils.getString2(R.string.add_client));
                }
            }

            @Override
            public void onDenied(int requestCode, List<String> perms) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(reloadHandler);
    }

    class ReloadHandler {
        @Subscribe
        public void onReload(ReloadEvent event) {
            // `presenter` is set in `onCreate` before the handler is registered, so it is non-null
            // whenever an event arrives.
            presenter.onRefresh();
        }
    }

    private void bindClickListeners() {
        headerSearchLayout.setOnClickListener(this);
        // Tag taps reach `onClick` through the listeners set on each tag in `initTagViews`, not
        // through this container listener.
        tagLayout.setOnClickListener(this);
    }

    private void initTagViews() {

        // The order of these strings fixes the tag indices used by `setCount`, `trackTabClick` and
        // `onSortChanged`.
        int[] resIds = {R.string.all,
                R.string.i_charge,
                R.string.i_join,
                R.string.i_focus
        };

        for (int resId : resIds) {
            View itemTagView = LayoutInflater.from(this).inflate(R.layout.act_todo_notice_tag_drag_item, tagLayout, false);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // New `LinearLayout.LayoutParams` start with zero margins, so each tag ends up with
            // only a 12dp left gap.
            layoutParams.setMargins(ImageCaptureUtil.dip2px(this, 12), layoutParams.topMargin, layoutParams.rightMargin, layoutParams.bottomMargin);
            itemTagView.setLayoutParams(layoutParams);

            RelativeLayout tagView = (RelativeLayout) itemTagView.findViewById(R.id.tv_tag_item_normal);
            RelativeLayout.LayoutParams subLayoutParams = (RelativeLayout.LayoutParams) tagView.getLayoutParams();
            // Clears the horizontal margins of the inner tag background and copies the outer tag's
            // vertical margins, which are zero.
            subLayoutParams.setMargins(0, layoutParams.topMargin, 0, layoutParams.bottomMargin);
            tagView.setLayoutParams(subLayoutParams);

            TextView tvTagText = (TextView) itemTagView.findViewById(R.id.tv_tag_name_normal);
            tvTagText.setText(resId);

            //大圆角背景字体
            TextView tvTagTextBig = (TextView) itemTagView.findViewById(R.id.tv_tag_name_normal_big);
            // The tag text is set on both the normal label and the large rounded-background label.
            tvTagTextBig.setText(resId);

            itemTagView.setOnClickListener(this);
            tagLayout.addView(itemTagView);
        }

    }

    private void initView() {
        headerSearchLayout = (LinearLayout) findViewById(R.id.header_search_layout);
        noDataTipsView = findViewById(R.id.no_data_tips_layout);
        tagNoDataView = findViewById(R.id.view_tag_nodata);
        tagLayout = (LinearLayout) findViewById(R.id.tag_layout);
        lineView = findViewById(R.id.view_line);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        ptrLayout = (PtrV9TopLoadingFrameLayout) findViewById(R.id.common_ptr_layout);
        contentView = findViewById(R.id.ll_content);
        guideView = findViewById(R.id.rl_guide);

        // `initRecyclerView` must run before the footer setup below, because it creates the
        // adapter that receives the footer view.
        initTagViews();
        initRecyclerView();
        bindClickListeners();
        TextView search = (TextView) headerSearchLayout.findViewById(R.id.txtSearchedit);
        search.setText(R.string.search_btn);
        loadingFooter = new LoadingFooter(this);
        loadingFooter.setTextColorRes(getResources().getColor(R.color.fc2));
        FrameLayout footerLayout = new FrameLayout(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        footerLayout.setLayoutParams(lp);
        footerLayout.addView(loadingFooter.getView());
        adapter.setFooterView(footerLayout);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Reserves the divider's height below every item, but `onDraw` skips the last attached
            // child, so that child gets blank space with no line. For example, with 5 attached
            // children only 4 dividers are painted.
            Drawable mDivider = getResources().getDrawable(R.drawable.bg_listview_diver);
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, mDivider.getIntrinsicHeight());

            }
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
                int left, right, top, bottom;
                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount - 1; i++) {
                    final View child = parent.getChildAt(i);
                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    left = child.getLeft() - params.leftMargin;
                    // The divider spans the child plus its horizontal margins and sits in the
                    // space reserved just under the child's bottom margin.
                    right = child.getRight() + params.rightMargin + mDivider.getIntrinsicWidth();
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + mDivider.getIntrinsicHeight();
                    mDivider.setBounds(left, top, right, bottom);
                    mDivider.draw(c);
                }
            }
        });
        ptrLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout in_Frame) {
                // Pull-down refreshes are reported as `onPullRefresh`, kept apart from the
                // `onRefresh` calls made after a scan result or a reload event.
                presenter.onPullRefresh();
            }
        });
        viewPager = (ViewPager)findViewById(R.id.vPager);
        inviteButton = (Button)findViewById(R.id.invite_web_import_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guide page's bottom button is wired to the presenter's search action.
                presenter.onSearch();
            }
        });
    }

    private void initRecyclerView() {
        itemListener = new CRMContactRecyclerAdapter.OnContactActionListener() {
            @Override
            public void onContactClick(int pos) {
                AnalyticsUtils.trackEvent("contact_customer_list_click");
                // Row taps and the row's follow button both report the adapter position to the
                // presenter, and each logs its own analytics event first.
                presenter.onSelectionChanged(pos);
            }

            @Override
            public void onContactButtonClick(int pos) {
                AnalyticsUtils.trackEvent("contact_customer_list_follow_button_click");
                presenter.onFilterChanged(pos);
            }
        };

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CRMContactRecyclerAdapter(new ArrayList<ContactItem>(), itemListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more is blocked while a page is loading, after the footer reports the end,
                // and during a pull refresh, so only one fetch runs at a time.
                if(getLoadingState() == LoadingFooter.State.Loading || getLoadingState() == LoadingFooter.State.TheEnd || ptrLayout.isRefreshing()){
                    return;
                }
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Fires only when scrolling stops with the last adapter item visible. For example,
                // if the adapter reports 21 items, load-more runs only when `lastVisiblePosition`
                // is 20.
                if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisiblePosition == totalItemCount - 1) { // 最后一条可见，是FooterView
                    // 当前状态，不是加载状态。并且，不是全部加载完成状态。
                    // 加载更多...
                    presenter.onLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // This cast relies on the `LinearLayoutManager` set just above.
                lastVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
            }
        });
    }

    private LoadingFooter.State getLoadingState(){
        return loadingFooter.getState();
    }

    private void trackTabClick(int pos) {
        String event = null;
        // Positions 0–3 map to the four tags; any other position logs nothing.
        switch (pos) {
            case 0:
                event = "contact_customer_all_click";
                break;
            case 1:
                event = "contact_customer_my_click";
                break;
            case 2:
                event = "contact_customer_part_click";
                break;
            case 3:
                event = "contact_customer_follow_click";
                break;
            default: break;
        }
        if (event != null) {
            AnalyticsUtils.trackEvent(event);
        }
    }
}
