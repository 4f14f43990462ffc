package com.galvonex.todonoticenew;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.widget.MsgView;
import com.squareup.otto.Subscribe;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.BusProvider;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.log.Logger;
import com.galvonex.todo.res.R;
import com.galvonex.todonoticenew.category.TagQuery;
import com.galvonex.todonoticenew.category.TodoCategory;
import com.galvonex.todonoticenew.category.TodoTagPopup;
import com.galvonex.todonoticenew.data.TabEntity;
import com.galvonex.todonoticenew.model2.BooleanHolder;
import com.galvonex.todonoticenew.model2.TodoNoticeHolder;
import com.galvonex.todonoticenew.model.TodoNoticeViewModel;
import com.galvonex.todonoticenew.model.TodoTabConfig;
import com.galvonex.todonoticenew.event.TodoEventTracker;

import java.util.ArrayList;
import java.util.List;

public class TodoNoticeActivity extends SwipeBackActivity {

    private View navHead, navHeadCheckbox;
    private CommonTabLayout tabLayout;
    private TodoFragmentPagerAdapter pagerAdapter;
    // 是否启用tabbar
    private boolean tabsEnabled = true;
    private TodoTagPopup categoryPopup;
    private List<TodoCategory> categories;
    private boolean categoryMode;
    /**
     * Read from the intent and 0 by default. Type 2 is what the processed button launches, and it
     * disables that button and the resume refresh.
     */
    private int todoType;
    private int queryTodoType;
    private String title;
    /**
     * Registered at the end of onCreate and unregistered in onDestroy, so the handlers only run
     * while the header views exist.
     */
    private TodoEventSubscriber eventSubscriber = new TodoEventSubscriber();
    /**
     * Set to false by onActivityResult for request 10086. The next onResume reads it, skips one
     * refresh and sets it back to true.
     */
    private boolean refreshOnResume = true;

    private class TodoEventSubscriber {
        @Subscribe
        public void onSwitchTodoTitleEvent(BooleanHolder onSelectModeEvent) {
            if (onSelectModeEvent.on) {
                // INVISIBLE keeps the normal header's space in the layout while the checkbox
                // header shows. The off branch uses GONE for the checkbox header instead.
                navHead.setVisibility(View.INVISIBLE);
                navHeadCheckbox.setVisibility(View.VISIBLE);
            } else {
                navHead.setVisibility(View.VISIBLE);
                navHeadCheckbox.setVisibility(View.GONE);
            }
        }

        @Subscribe
        public void onTodoNoticeChangedEvent(TodoNoticeHolder todoNoticeChangedEvent) {
            Logger.w("v10todo", "onTodoNoticeChangedEvent attach ");
        }
    }

    private void readIntentExtras() {
        todoType = getIntent().getIntExtra("intent_key_todo_type", 0);
        queryTodoType = getIntent().getIntExtra("intent_key_query_todo_type", -99);
        title = getIntent().getStringExtra("todoTitle");
        if (title == null) {
            title = getString(TodoTabConfig.tabTitles.get(todoType));
        }

        // If either type is -1 or -2, tabs are disabled. There is then no arrow, no tag loading,
        // and tab selection is ignored.
        if (todoType == -1 || queryTodoType == -1 || todoType == -2 || queryTodoType == -2) {
            tabsEnabled = false;
        }
    }

    /**
     * ViewModelProviders.of(activity) returns the same activity-scoped model on every call, so
     * each call here overwrites that shared model's two types.
     */
    public static TodoNoticeViewModel obtainViewModel(FragmentActivity activity, int todoType, int queryTodoType) {
        TodoNoticeViewModel model = ViewModelProviders
                .of(activity)
                .get(TodoNoticeViewModel.class);
        model.setTodoType(todoType);
        model.setQueryTodoType(queryTodoType);
        return model;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.todo_act_todo);
        setStatusBarColor(R.color.bg1);
        readIntentExtras();
        initNavHead();
        initTabs();
        initCategoryPopup();
        // Runs after initCategoryPopup, because the tag observer calls categoryPopup.updateTags.
        loadCategories();
        BusProvider.register(eventSubscriber);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.unregister(eventSubscriber);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不恢复已保存的界面状态
    }

    /**
     * The cast requires the badge to sit in a RelativeLayout. The badge is made visible and
     * centered vertically beside the tab title.
     */
    private void centerMsgView(MsgView msgView) {
        if (msgView == null) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) msgView.getLayoutParams();
        msgView.setVisibility(View.VISIBLE);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        msgView.setLayoutParams(params);
    }

    /**
     * The observer is tied to this activity's lifecycle. It replaces categories only with a
     * non-null, non-empty list, so an empty or failed result keeps the defaults. loadTags is
     * called after the observer is attached, so the result is not missed.
     */
    private void observeCategories() {
        TodoNoticeViewModel viewModel = obtainViewModel(this, todoType, queryTodoType);
        viewModel
                .getTagListLiveData()
                .observe(this, new Observer<TagQuery>() {
                    @Override
                    public void onChanged(TagQuery tagQuery) {
                        if (tagQuery != null && !CollectionUtils2.isEmpty(tagQuery.list)) {
                            categories = tagQuery.list;
                            categoryPopup.updateTags(categories);
                        }
                    }
                });
        viewModel.loadTags();

    }

    /**
     * Defaults are set first, so the popup has entries even when tabs are disabled or the tag load
     * returns nothing.
     */
    private void loadCategories() {
        categories = TodoNoticeViewModel.createDefaultTags();
        if (tabsEnabled) {
            observeCategories();
        }
    }

    private void initNavHead() {
        navHead = findViewById(R.id.todo_nav_head);
        navHeadCheckbox = findViewById(R.id.todo_nav_head_checkbox);
        View ivBack = findViewById(R.id.todo_nav_head_iv_back);
        TextView tvAllSelect = findViewById(R.id.todo_nav_head_tv_processed);
        // The processed screen (type 2) hides this button, so it cannot open yet another processed
        // screen.
        if (todoType == 2) {
            tvAllSelect.setVisibility(View.GONE);
        }

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvAllSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a new instance as type 2 with the current type as its query type. Request
                // code 10086 is matched in onActivityResult to skip the reload when this screen
                // comes back.
                Intent intent = new Intent(TodoNoticeActivity.this, TodoNoticeActivity.class);
                intent.putExtra("intent_key_todo_type", 2);
                intent.putExtra("intent_key_query_todo_type", todoType);
                startActivityForResult(intent, 10086);
                TodoEventTracker.trackToDone(todoType);
            }
        });

        TextView tvCancel = findViewById(R.id.todo_nav_head_tv_close);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navHead.setVisibility(View.VISIBLE);
                navHeadCheckbox.setVisibility(View.GONE);
                // Only the fragment under the current tab leaves select mode. The header is
                // switched back here directly, not through the bus.
                TodoNoticeFragment currentFragment = getFragmentAt(tabLayout.getCurrentTab());
                currentFragment.setSelectMode(false);
            }
        });
    }

    private void initTabs() {
        tabLayout = (CommonTabLayout) findViewById(R.id.todo_common_tab);
        // A width of 0 hides the selection indicator under the tab.
        tabLayout.setIndicatorWidth(0);
        ArrayList<CustomTabEntity> tabEntityList = new ArrayList<>();
        ArrayList<TodoNoticeFragment> fragments = new ArrayList<>();
        // Exactly one tab and one fragment are built, so the valid page position is 0.
        tabEntityList.add(new TabEntity(title));
        TodoNoticeFragment todoNoticeFragment = TodoNoticeFragment.newInstance(todoType);
        todoNoticeFragment.setNoDataTips(title);
        todoNoticeFragment.setQueryTodoType(queryTodoType);
        fragments.add(todoNoticeFragment);
        tabLayout.setTabData(tabEntityList);
        if (tabsEnabled) {
            // Starts with a downward arrow on tab 0.
            setTabArrow(0, 0, true);
        }

        NoScrollViewPager noticeVp = (NoScrollViewPager) findViewById(R.id.todo_notice_viewpager);
        pagerAdapter = new TodoFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        noticeVp.setAdapter(pagerAdapter);
        noticeVp.setCurrentItem(0);
        // ViewPager raises a limit below 1 to 1.
        noticeVp.setOffscreenPageLimit(0);
        noticeVp.setScroll(false);
        noticeVp.setSmooth(false);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if (tabsEnabled) {
                    onTabPositionSelected(position);
                }
            }

            // With a single tab that is already current, taps on it arrive here rather than in
            // onTabSelect.
            @Override
            public void onTabReselect(int position) {
                if (tabsEnabled) {
                    if (categoryMode) {
                        selectCategory(position);
                    } else {
                        // 弹出分类选择框
                        if (!categoryPopup.isShowing()) {
                            setTabArrow(position, 1, true);
                            categoryPopup.updateTags(categories);
                            categoryPopup.showAsDropDown(navHead);
                        }
                    }
                } else {
                    if (categoryMode) {
                        selectCategory(position);
                    }
                }
            }
        });
    }

    private void initCategoryPopup() {
        // The listener reads the categories field when a tag is clicked, so it sees any list the
        // tag observer has stored since then.
        categoryPopup = new TodoTagPopup(this, categories, new TodoTagPopup.TagSelectListener() {
            @Override
            public void onTagClick(int position, String categoryId) {
                updateCategorySelection(position, categories);
                TextView view = tabLayout.getTitleView(tabLayout.getCurrentTab());
                // Position 0 restores the screen title, and any other position uses the tag's
                // name. For example, clicking position 2 sets the tab text to
                // categories.get(2).getTagName().
                String title = (position == 0? TodoNoticeActivity.this.title: categories.get(position).getTagName());
                view.setText(title);
                TodoNoticeFragment fragment = pagerAdapter.getFragment(tabLayout.getCurrentTab());
                // The fragment is filtered by the chosen tag id and then reloaded.
                fragment.setAppId(categories.get(position).getTagId());
                fragment.onRefresh();
            }
        });
        categoryPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup in any way turns the current tab's arrow back to pointing
                // down.
                setTabArrow(tabLayout.getCurrentTab(), 0, true);
            }
        });

    }

    private void setRightDrawable(TextView textView, int drawableRes) {
        // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to its
        // minimum size first, or nothing would show.
        Drawable drawable = getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, null, drawable, null);
    }

    /**
     * 设置tab箭头
     *
     * @param tab       tab位置
     * @param direction 1上箭头，其他为下箭头
     * @param enable    false时隐藏箭头
     */
    private void setTabArrow(final int tab, final int direction, boolean enable) {
        // The tab's message badge holds the arrow. Its background is made transparent so that only
        // the right-side drawable shows.
        if (enable) {
            tabLayout.showMsg(tab, 0);
            tabLayout.setMsgMargin(tab, 8, 0);
            MsgView msgView = tabLayout.getMsgView(tab);
            if (msgView != null) {
                centerMsgView(msgView);
                msgView.setBackgroundColor(Color.parseColor("#00000000"));
                int res = direction == 1 ? R.drawable.todo_take_up : R.drawable.todo_drop_down;
                setRightDrawable(msgView, res);
            }
        } else {
            tabLayout.hideMsg(tab);
        }
    }

    /**
     * Marks only the entry at position as selected and clears all the others. For an empty list or
     * position >= size it changes nothing; a negative position clears every entry.
     */
    private void updateCategorySelection(int position, List<TodoCategory> categories) {
        if (CollectionUtils2.isEmpty(categories)) return;
        if (position >= categories.size()) return;
        for (int i = 0; i < categories.size(); i++) {
            TodoCategory category = categories.get(i);
            if (i == position) {
                category.setSelect(true);
            } else {
                category.setSelect(false);
            }
        }
    }

    /**
     * Resets to the first category, restores the title, clears the fragment's app id and reloads
     * it. The title comes from the current tab, while the fragment comes from the given position.
     */
    private void selectCategory(int position) {
        updateCategorySelection(0, categories);
        TextView tab = tabLayout.getTitleView(tabLayout.getCurrentTab());
        tab.setText(title);
        getFragmentAt(position).setAppId("");
        getFragmentAt(position).onRefresh();
    }

    private TodoNoticeFragment getFragmentAt(int tab) {
        return pagerAdapter.getFragment(tab);
    }

    /**
     * Shows the arrow on the chosen tab, 0 or 1, and hides it on the other. Any other position
     * changes nothing.
     */
    private void onTabPositionSelected(int position) {
        switch (position) {
            case 0:
                setTabArrow(0, 0, true);
                setTabArrow(1, 0, false);
                break;
            case 1:
                setTabArrow(0, 0, false);
                setTabArrow(1, 0, true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 10086 is the request used by the processed button, and Android delivers it before the
        // following onResume.
        if (requestCode == 10086) {
            refreshOnResume = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The processed screen (type 2) never reloads on resume.
        if (todoType == 2) {
            return;
        }

        if (refreshOnResume == false) {
            // Resetting the flag means only one resume is skipped after returning.
            refreshOnResume = true;
            return;
        } else {
            TodoNoticeFragment fragment = getFragmentAt(tabLayout.getCurrentTab());
            if (fragment != null) {
                fragment.onRefresh();
            }
        }
    }

    /**
     * Forwards a page selection to the given activity: the arrows are updated first, then the tab
     * highlight moves to match.
     */
    public class OnPageChangeListener implements ViewPager.OnPageChangeListener {
        TodoNoticeActivity activity;

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int i) {
            activity.onTabPositionSelected(i);
            activity.tabLayout.setCurrentTab(i);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
