/*
 * Hosts the search screen. It builds one tab per entry of the title array, each with a fragment
 * from SearchFragmentFactory, and shows the tabs in a pager kept in step with a tab bar. The
 * single edit box feeds every tab: each fragment is registered as its text watcher, and the
 * activity also watches it to toggle the clear icon. Intent extras choose the starting tab, seed
 * the box and switch load-more and refresh on the fragments. EventBus events, handled on the main
 * thread, switch pages, rewrite the box, set the clear icon or open the feedback popup.
 */
package com.galvonex.search.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.module.search.R;
import com.galvonex.search.all.cache.EsPageIndexHolder;
import com.galvonex.search.base.SearchBaseFragment;
import com.galvonex.search.entity.SearchInfo;
import com.galvonex.search.file.model.FileSearchModel;
import com.galvonex.search.home.event.EditTextEvent;
import com.galvonex.search.home.event.SearchEvent;
import com.galvonex.search.home.event.SearchKeywordEvent;
import com.galvonex.search.home.event.SearchResetEvent;
import com.galvonex.search.home.event.SearchVisibilityEvent;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMainActivity extends SwipeBackActivity implements TextWatcher {

    private EditText searchEditText;                        //搜索输入框
    private ImageView clearIcon;                            //清空文字Button

    private CommonTabLayout tabLayout;              //tab栏
    private NoScrollViewPager viewPager;            //viewPager

    private TextView cancelView;                    //取消按钮
    private SearchPagerAdapter pagerAdapter;

    private FeedbackPopup feedbackPopup;

    /**
     * Read from the search_from_message extra. It turns on load-more for every tab's fragment and
     * picks the analytics code for cancel clicks, "1" when set and "2" otherwise.
     */
    private boolean fromMessage = false;                 //来自消息
    /**
     * Read from the search_from_colleague extra. It turns on refresh for the fragments, and
     * initViews then opens tab 1 with the tab bar hidden and swiping off.
     */
    private boolean fromColleague = false;               //来自同事社交圈

    /**
     * Keyed by tab position 0..n-1 in order, so valueAt(i) and get(i) return the same tab. The
     * pager adapter shares this same array.
     */
    private SparseArray<SearchTab> tabs = new SparseArray<>();
    private ArrayList<CustomTabEntity> tabTitles = new ArrayList<>();


    /**
     * The text goes into the "content" extra, which fillSearchContent later copies into the edit
     * box.
     */
    public static void start(Activity activity, String title) {
        Intent intent = new Intent(activity, SearchMainActivity.class);
        intent.putExtra("content", title);
        activity.startActivity(intent);
    }

    private void initTabs() {
        String[] titles = getResources().getStringArray(R.array.search_main_tab_array);
        // Read by the same index as titles, so this array needs at least as many entries as the
        // title array.
        String[] hintTexts = getResources().getStringArray(R.array.search_main_et_hint_array_new);

        // Both flags must be read before the loop, because createTab copies them into each
        // fragment.
        if(getIntent().hasExtra("search_from_message")) {
            fromMessage = getIntent().getBooleanExtra("search_from_message", false);
        }

        if(getIntent().hasExtra("search_from_colleague")) {
            fromColleague = getIntent().getBooleanExtra("search_from_colleague", false);
        }

        for(int i=0; i<titles.length; i++) {
            SearchTab searchTab = createTab(i, titles[i], hintTexts[i]);
            tabs.append(i, searchTab);
            // The full class name is needed because SearchTab in this package is a different
            // class.
            tabTitles.add(new com.galvonex.search.entity.SearchTab(titles[i]));
            // Every tab's fragment watches the same edit box, so typing reaches all tabs, not just
            // the visible one.
            searchEditText.addTextChangedListener(searchTab.fragment);
        }
    }

    private SearchTab createTab(int position, String title, String hintText) {
        SearchTab tab = new SearchTab();
        // The position doubles as the factory type, so tab order sets which fragment sits where.
        tab.fragment = SearchFragmentFactory.createFragment(position);
        tab.fragment.setLoadMoreEnabled(fromMessage);
        tab.fragment.setRefreshEnabled(fromColleague);
        tab.position = position;
        tab.title = title;
        tab.hintText = hintText;
        return tab;
    }

    private void bindViews(View rootView) {
        searchEditText = ViewUtils.findView(rootView, R.id.search_main_et);
        clearIcon = ViewUtils.findView(rootView,R.id.search_header_clear);
        tabLayout = ViewUtils.findView(rootView, R.id.search_main_tab);
        viewPager = ViewUtils.findView(rootView, R.id.search_main_vp);
        cancelView = ViewUtils.findView(rootView, R.id.search_main_cancel_tv);
    }

    private void setListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Both swipes and setCurrentItem calls land here. Passing true moves the tab bar
                // to match the page.
                selectTab(position, true);
                AnalyticsUtils.trackTabSelected(String.valueOf(position), fromMessage, fromColleague);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabReselect(int position) {
            }

            @Override
            public void onTabSelect(int position) {
                // The bar already shows this position, so false is passed. setCurrentItem then
                // fires onPageSelected, which finds the bar in sync and only logs the analytics
                // event.
                selectTab(position, false);
                viewPager.setCurrentItem(position, false);
            }
        });

        cancelView.setOnClickListener(v -> {
            //点击取消，埋个点
            AnalyticsUtils.trackCancelClick(fromMessage ? "1" : "2");
            // If the keyboard is up, it is hidden first and finish runs 240 ms later; otherwise
            // the screen finishes at once.
            if(NetworkTipUtils.isSoftInputShowing(SearchMainActivity.this)) {
                NetworkTipUtils.hideSoftInput(SearchMainActivity.this);
                ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 240L);
            } else {
                finish();
            }
        });

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if(NetworkTipUtils.isSoftInputShowing(SearchMainActivity.this)) {
                        NetworkTipUtils.hideSoftInput(SearchMainActivity.this);
                    }
                } else if(keyCode == KeyEvent.KEYCODE_DEL) {
                    event.getAction();
                }
                // Returning false lets the edit box still handle every key in the normal way.
                return false;
            }
        });

        clearIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(searchEditText.getText())) {
                    searchEditText.setText("");
                }
                // The icon is hidden even when the box was already empty. This covers the file
                // tab, where the icon can show because of a file condition rather than text.
                clearIcon.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Called from both the pager and the tab bar. The flag says whether the tab bar still needs
     * moving.
     */
    private void selectTab(int position, boolean changeTabSelection) {
        if(changeTabSelection && position != tabLayout.getCurrentTab()) {
            tabLayout.setCurrentTab(position);
        }
        // valueAt(position) works because the keys equal the positions.
        searchEditText.setHint(tabs.valueAt(position).hintText);

        //update edittext clear icon visibility
        if(position == 3) {
            // File tab: the icon is shown when FileSearchModel holds a condition; without one, the
            // current visibility is left as it is.
            if(!FileSearchModel.getInstance().hasCondition()) {
                return;
            }
            clearIcon.setVisibility(View.VISIBLE);
        } else {
            // Other tabs: if there is text, the icon stays as afterTextChanged set it, and only an
            // empty box hides it. For example, leaving tab 3 with a file condition for tab 0 with
            // an empty box hides the icon.
            if(!TextUtils.isEmpty(searchEditText.getText())) {
                return;
            }
            clearIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit, including setText calls from events and from the clear icon.
        if(TextUtils.isEmpty(s)) {
            clearIcon.setVisibility(View.GONE);
        } else {
            clearIcon.setVisibility(View.VISIBLE);
        }
    }

    public String getSearchKeyword() {
        // Trimmed, so "  abc " yields "abc" and whitespace-only input yields "".
        return searchEditText.getText().toString().trim();
    }

    private void initViews() {
        // The activity's own watcher is added after the fragment watchers from initTabs.
        searchEditText.addTextChangedListener(this);

        tabLayout.setTabData(tabTitles);
        // Keeps up to four pages on each side of the current one alive, so with five tabs no page
        // is torn down on a swipe.
        viewPager.setOffscreenPageLimit(4);

        pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager(), tabs);
        viewPager.setAdapter(pagerAdapter);
        // Swiping is on by default; the colleague branch turns it off.
        viewPager.setScroll(true);

        // 来自同事社交圈则设置当前位置为同事标签页，并隐藏TAB栏，禁用滑动
        if(fromColleague) {
            viewPager.setCurrentItem(1, false);
            tabLayout.setVisibility(View.GONE);
            viewPager.setScroll(false);
        } else {
            viewPager.setCurrentItem(0, false);
        }
    }

    private void fillSearchContent() {
        if(getIntent().hasExtra("content")) {
            String searchContent = getIntent().getStringExtra("content");
            // A missing or empty extra leaves the box untouched. Otherwise the cursor is placed
            // after the text.
            if(!TextUtils.isEmpty(searchContent)) {
                searchEditText.setText(searchContent);
                searchEditText.setSelection(searchContent.length());
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Applies the fade to every exit, including the delayed finish from the cancel button.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order matters. bindViews must come before initTabs, which registers watchers on the
        // edit box. initTabs must fill tabs and tabTitles before initViews hands them to the pager
        // and tab bar. EventBus is registered last, because its handlers use those views.
        setContentView(R.layout.act_search_main);
        setStatusBarDefault();
        bindViews(getWindow().getDecorView());
        initTabs();
        setListeners();
        initViews();
        EventBus.getDefault().register(this);

        // After 300 ms this shows the keyboard, focuses the box and fills it from the extra.
        // Filling the box fires every tab's watcher.
        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NetworkTipUtils.showSoftInput(SearchMainActivity.this);
                searchEditText.requestFocus();
                fillSearchContent();
            }
        }, 300L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the keyboard whenever the screen leaves the foreground.
        if(NetworkTipUtils.isSoftInputShowing(this)) {
            NetworkTipUtils.hideSoftInput(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so no events reach the destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditTextEvent(EditTextEvent event) {
        // A null field leaves that part of the box unchanged. Empty text clears the box, and the
        // cursor is only moved when there is text to move past.
        if(event.hintText != null) {
            searchEditText.setHint(event.hintText);
        }
        if(event.text != null) {
            searchEditText.setText(event.text);
            if(event.text.length()>0) {
                searchEditText.setSelection(event.text.length());
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSearchItemMoreClickEvent(SearchEvent event) {
        AnalyticsUtils.trackMoreClick(event.searchType + "");
        // On tab 0 the type is stored in EsPageIndexHolder and the pager jumps to the tab for that
        // type. On other tabs the current fragment is told to narrow to the type.
        if(tabLayout.getCurrentTab()==0) {
            EsPageIndexHolder.getInstance().setSelectedIndex(event.searchType);
            int currentIndex;
            // Contact types go to tab 1, chat and group-message types to tab 2, and file types to
            // tab 3. Public account, app, knowledge-doc and robot types go to tab 4. Any other
            // type is stored but stays on tab 0. Each jump fires onPageSelected, which syncs the
            // tab bar.
            switch (event.searchType) {
                case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
                case SearchInfo.SEARCHTYPE_CONTACT:
                case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
                case SearchInfo.SEARCHTYPE_EXT_PERSON:
                    currentIndex = 1;
                    viewPager.setCurrentItem(currentIndex,false);
                    break;
                case SearchInfo.SEARCHTYPE_CHAT:
                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
                case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT: {
                    currentIndex = 2;
                    viewPager.setCurrentItem(currentIndex,false);
                }
                break;

                case SearchInfo.SEARCHTYPE_WEB_FILE:
                case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE: {
                    currentIndex = 3;
                    viewPager.setCurrentItem(currentIndex,false);
                }
                break;

                case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
                case SearchInfo.SEARCH_TYPE_WEB_APP:
                case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
                case SearchInfo.SEARCHTYPE_XT_ROBOT:
                    currentIndex = 4;
                    viewPager.setCurrentItem(currentIndex,false);
                    break;
            }
        } else {
            SearchBaseFragment fragment = tabs.valueAt(tabLayout.getCurrentTab()).fragment;
            if(fragment != null) {
                fragment.onTypeSelected(event.searchType);
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHistorySearchClickEvent(SearchKeywordEvent event) {
        // Stays 0 for any type not listed, which returns to tab 0. The grouping is the same as in
        // onSearchItemMoreClickEvent.
        int currentIndex = 0;
        switch (event.searchType) {
            case SearchInfo.SEARCHTYPE_RECENT_CONTACT:
            case SearchInfo.SEARCHTYPE_CONTACT:
            case SearchInfo.SEARCHTYPE_COOPERATION_PERSON:
            case SearchInfo.SEARCHTYPE_EXT_PERSON:
                currentIndex = 1;
                break;
            case SearchInfo.SEARCHTYPE_CHAT:
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG:
            case SearchInfo.SEARCHTYPE_WEB_GROUP_MSG_HIT: {
                currentIndex = 2;
            }
            break;

            case SearchInfo.SEARCHTYPE_WEB_FILE:
            case SearchInfo.SEARCHTYPE_WEB_YUN_FILE:
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_FILE: {
                currentIndex = 3;
            }
            break;

            case SearchInfo.SEARCHTYPE_PUBLICACCOUNT:
            case SearchInfo.SEARCH_TYPE_WEB_APP:
            case SearchInfo.SEARCHTYPE_WEB_KNOWLEDGE_DOC:
            case SearchInfo.SEARCHTYPE_XT_ROBOT:
                currentIndex = 4;
                break;
        }
        viewPager.setCurrentItem(currentIndex,false);

        // The fragment is looked up by the same index the pager just moved to.
        SearchBaseFragment fragment = tabs.valueAt(currentIndex).fragment;
        if(fragment != null) {
            // Hides the fragment's loading view, passes the keyword with a null first argument and
            // stores the type in the fragment's pendingSearchType.
            fragment.setLoadingVisible(false);
            fragment.postEditTextEvent(null, event.keyWord);
            fragment.pendingSearchType = event.searchType;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onClearIconVisibilityEvent(SearchVisibilityEvent event) {
        // The event carries a View visibility constant that is applied as given.
        clearIcon.setVisibility(event.visibility);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowFeedbackPopEvent(SearchResetEvent event) {
        if (feedbackPopup == null) {
            View contentView = LayoutInflater.from(this).inflate(R.layout.search_main_pop_feedback, null);
            feedbackPopup = new FeedbackPopup(this, contentView);
        }
        feedbackPopup.show();
    }
}
