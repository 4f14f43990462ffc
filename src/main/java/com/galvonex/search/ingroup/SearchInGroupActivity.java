/*
 * Hosts the in-group search screen. One EditText feeds both this activity, which toggles the clear
 * button and quick-action panel, and every tab fragment, which runs the debounced searches. The
 * intent extras supply the group and sender, and one fragment is built per tab title. Index 1 is
 * the file tab and every other index is the chat tab; fragments already restored by the
 * FragmentManager are reused. The fragments are shown in a non-swipeable pager kept in step with
 * the tab layout. Quick buttons switch tabs and trigger searches directly. EventBus delivers
 * quick-panel visibility and member selections, and the group search manager preloads data on
 * create and is released on destroy.
 */
package com.galvonex.search.ingroup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.common.util.DeviceUtils2;
import com.galvonex.common.util.NetworkTipUtils;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.common.util.ViewUtils;
import com.galvonex.common.ui.NoScrollViewPager;
import com.galvonex.module.search.R;
import com.galvonex.search.base.SearchInputWatcher;
import com.galvonex.search.base.SearchManager;
import com.galvonex.search.entity.SearchTab;
import com.galvonex.search.home.event.EditClearEvent;
import com.galvonex.search.ingroup.chatrecord.SearchInGroupChatFragment;
import com.galvonex.search.ingroup.event.GroupPersonSelectedEvent;
import com.galvonex.search.ingroup.event.QuickSearchVisibilityEvent;
import com.galvonex.search.ingroup.file.SearchInGroupFileFragment;
import com.galvonex.search.ingroup.model.GroupSearchManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchInGroupActivity extends SwipeBackActivity implements TextWatcher {

    private ImageView clearBtn;
    private EditText searchEdit;
    private CommonTabLayout tabLayout;
    private NoScrollViewPager viewPager;
    private TextView cancelBtn;

    /**
     * Keyed by tab index. The pager adapter holds this same array and maps positions with valueAt,
     * so keys 0..n-1 line up with pages.
     */
    private SparseArray<BaseSearchInGroupFragment> fragments = new SparseArray<>();
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private GroupSearchPagerAdapter pagerAdapter;

    private View groupMemChatBtn;
    private View atMeChatBtn;
    private View groupFileBtn;
    private View groupTimeBtn;

    private View quickLayout;


    private String groupId, senderId, groupName;
    private boolean groupAdmin;

    /**
     * Read from the extras and consumed once in onStart.
     */
    private boolean fromChatDoubleAction = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search_in_group);
        initStatusBar();

        // The order matters. findViews must come first, because initFromIntent adds watchers to
        // searchEdit and reads viewPager's id. initFromIntent must precede initViews, which uses
        // the filled tabEntities and fragments.
        findViews(getWindow().getDecorView());
        initFromIntent();
        bindListeners();
        initViews();

        ThreadUtils.getMainHandler().postDelayed(new Runnable() {
            @Override public void run() {
                NetworkTipUtils.showKeyboard(SearchInGroupActivity.this);
                searchEdit.requestFocus();
            }
        }, 300);

        // Registered here and unregistered in onDestroy; the subscriber methods below receive
        // events only in between.
        EventBus.getDefault().register(this);
        GroupSearchManager.getInstance().loadLatestFiles(groupId);
        GroupSearchManager.getInstance().loadFilterOptions(groupId);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        GroupSearchManager.getInstance().release();
    }

    @Override protected void onPause() {
        super.onPause();
        if (NetworkTipUtils.isKeyboardShowing(this)) {
            NetworkTipUtils.hideKeyboard(this);
        }
    }

    private void initFromIntent() {
        Bundle extra = getIntent().getExtras();
        // Without extras no fragments or tabs are created, and the pager stays empty.
        if (null == extra) return;
        groupId = extra.getString("groupId");
        fromChatDoubleAction = extra.getBoolean("IS_FROM_CHAT_DOUBLE_ACTION", false);
        senderId = extra.getString("senderId");
        groupName = extra.getString("name");
        groupAdmin = extra.getBoolean("isGroupAdmin");
        String[] titles = getResources().getStringArray(R.array.search_in_group_tab_array);
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0; i < titles.length; i++) {
            // This may be a restored instance. The fields below then take the current intent's
            // values, and empty values leave the fragment's own defaults.
            BaseSearchInGroupFragment fragment = createFragment(i);

            if (!TextUtils.isEmpty(groupId)) {
                fragment.groupId = groupId;
            }
            if (!TextUtils.isEmpty(senderId)) {
                fragment.senderId = senderId;
            }
            if (!TextUtils.isEmpty(groupName)) {
                fragment.groupName = groupName;
            }

            fragment.groupAdmin = groupAdmin;

            if (null != fragment) {
                fragments.append(i, fragment);
                tabEntities.add(new SearchTab(titles[i]));
                // Each fragment receives every change of the shared field after the activity's own
                // watcher.
                searchEdit.addTextChangedListener(fragment);
            }
        }
    }

    private void bindListeners() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override public void onPageSelected(int position) {
                AnalyticsUtils.trackEventWithValue("group_search_tab_click", null, String.valueOf(position));
                tabLayout.setCurrentTab(position);
                // Tab 0 shows the conversation hint; every other tab shows the alternate hint.
                if (position == 0) {
                    searchEdit.setHint(R.string.search_conversation_heard_et_hint);
                } else {
                    searchEdit.setHint(R.string.search_main_hint_array_3);
                }
            }

            @Override public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override public void onTabSelect(int position) {
                // Jumps without animation; the pager's page-change callback then sets the tab and
                // hint.
                viewPager.setCurrentItem(position, false);
            }

            @Override public void onTabReselect(int position) {

            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // If the keyboard is up, it is hidden first and the activity finishes 240 ms
                // later. The analytics event depends on whether the quick panel is still visible.
                if (NetworkTipUtils.isKeyboardShowing(SearchInGroupActivity.this)) {
                    NetworkTipUtils.hideKeyboard(SearchInGroupActivity.this);
                    ThreadUtils.getMainHandler().postDelayed(new Runnable() {
                        @Override public void run() {
                            AnalyticsUtils.trackEvent(quickLayout.getVisibility() == View.VISIBLE ? "group_search_cancel" : "group_search_result_cancel");
                            finish();
                        }
                    }, 240);
                } else {
                    finish();
                }
            }
        });

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // This check ends the recursion. Clearing the text makes afterTextChanged click
                // this button again, and on that nested click the field is already empty, so only
                // the clear event is posted.
                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    searchEdit.setText("");
                }
                EventBus.getDefault().post(new EditClearEvent());
            }
        });

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (NetworkTipUtils.isKeyboardShowing(SearchInGroupActivity.this)) {
                        NetworkTipUtils.hideKeyboard(SearchInGroupActivity.this);
                    }
                }
                // Returning false lets the EditText still handle Enter after the keyboard is
                // hidden.
                return false;
            }
        });

        groupMemChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsUtils.trackEventWithValue("group_search_click_quick", null, "1");
                showQuickSearch();
            }
        });

        atMeChatBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsUtils.trackEventWithValue("group_search_click_quick", null, "2");
                if (tabLayout.getCurrentTab() != 0) {
                    viewPager.setCurrentItem(0, false);
                }
                // The query is "@" followed by the current user's name. It is sent straight to the
                // tab-0 fragment, so the edit field text does not change.
                String name = "@" + Me.get().name;
                SearchInputWatcher fragment =
                        (SearchInputWatcher) pagerAdapter.getItem(0);
                fragment.search(name);

                quickLayout.setVisibility(View.GONE);
            }
        });
        groupFileBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AnalyticsUtils.trackEventWithValue("group_search_click_quick", null, "3");
                if (NetworkTipUtils.isKeyboardShowing(SearchInGroupActivity.this)) {
                    NetworkTipUtils.hideKeyboard(SearchInGroupActivity.this);
                }
                quickLayout.setVisibility(View.GONE);
                // Shows the file tab at index 1.
                viewPager.setCurrentItem(1, false);
                SearchInputWatcher openSearchFragment = fragments.get(1);
                if (openSearchFragment != null) {
                    openSearchFragment.isLocalOnly();
                }
            }
        });
        groupTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (NetworkTipUtils.isKeyboardShowing(SearchInGroupActivity.this)) {
                    NetworkTipUtils.hideKeyboard(SearchInGroupActivity.this);
                }
                quickLayout.setVisibility(View.GONE);
                viewPager.setCurrentItem(0, false);
                // The time filter is delegated to the tab-0 fragment.
                BaseSearchInGroupFragment fragment = fragments.get(0);
                if (fragment != null) {
                    fragment.onTimeFilterClick();
                }
            }
        });
    }

    private void findViews(View rootView) {
        searchEdit = ViewUtils.findView(rootView, R.id.search_in_group_et);
        // The activity becomes the field's first watcher, ahead of the fragments added in
        // initFromIntent.
        searchEdit.addTextChangedListener(this);
        clearBtn = ViewUtils.findView(rootView, R.id.search_header_clear);
        tabLayout = ViewUtils.findView(rootView, R.id.search_in_group_tab);
        viewPager = ViewUtils.findView(rootView, R.id.search_in_group_vp);
        cancelBtn = ViewUtils.findView(rootView, R.id.search_in_group_cancel);
        groupMemChatBtn = ViewUtils.findView(rootView, R.id.search_type_group_mem_chat);
        atMeChatBtn = ViewUtils.findView(rootView, R.id.search_type_at_me_chat);
        groupFileBtn = ViewUtils.findView(rootView, R.id.search_type_group_file);
        groupTimeBtn = ViewUtils.findView(rootView, R.id.search_type_group_time);

        quickLayout = ViewUtils.findView(rootView, R.id.search_in_group_quick_layout);
    }

    private void initStatusBar() {
        StatusBarUtils.setStatusBarColorResWithLight(this, R.color.fc6, true);
        DeviceUtils2.setStatusBarColor(this, this.getResources().getColor(R.color.fc6), 0);
        DeviceUtils2.fitStatusBar(findViewById(R.id.search_ingroup_root));
        DeviceUtils2.setLightStatusBar(this, true);
    }

    /**
     * 发送群成员搜索事件
     */
    private void postGroupMemberSearch() {
        // Hides the quick panel and shows tab 0. After 100 ms it posts the member-selection event
        // with the current sender.
        quickLayout.setVisibility(View.GONE);
        viewPager.setCurrentItem(0, false);
        quickLayout.postDelayed(new Runnable() {
            @Override public void run() {
                // In groups whose id ends with "_ext", the current user is identified by the
                // external id. For groupId "g1_ext" with senderId equal to the user's id, senderId
                // becomes getExtId().
                if (!TextUtils.isEmpty(groupId) && groupId.endsWith("_ext")
                        && TextUtils.equals(Me.get().id, senderId)) {

                    senderId = Me.get().getExtId();
                }
                GroupPersonSelectedEvent memberEvent = new GroupPersonSelectedEvent(groupName, senderId);
                // This activity's own priority-2 subscriber also receives this event and stores
                // its personId as senderId.
                EventBus.getDefault().post(memberEvent);
            }
        }, 100);
    }

    private void initViews() {
        tabLayout.setTabData(tabEntities);
        pagerAdapter = new GroupSearchPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Swiping between pages is disabled. An offscreen limit of 2 keeps up to two pages on each
        // side alive.
        viewPager.setScroll(false);
        viewPager.setOffscreenPageLimit(2);
    }

    private BaseSearchInGroupFragment createFragment(int type) {
        BaseSearchInGroupFragment fragment;

        // The tag follows FragmentPagerAdapter's "android:switcher:<viewId>:<position>" scheme, so
        // after recreation the fragment the manager restored is reused rather than duplicated.
        // viewPager must already be found.
        Fragment restored = getSupportFragmentManager().findFragmentByTag(
                "android:switcher:" + viewPager.getId() + ":" + type);
        if (restored instanceof BaseSearchInGroupFragment) {
            return (BaseSearchInGroupFragment) restored;
        }

        // Index 1 gives the file fragment; 0 and every other index give the chat fragment, so with
        // three titles tabs 0 and 2 would both be chat.
        switch (type) {
            case 1:
                fragment = SearchInGroupFileFragment.newInstance();
                break;
            case 0:
            default:
                fragment = SearchInGroupChatFragment.newInstance();
        }

        return fragment;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override public void afterTextChanged(Editable s) {
        // On empty text it hides the clear button, clicks it to post the clear event and shows the
        // quick panel. Any text does the reverse.
        if (TextUtils.isEmpty(s)) {
            clearBtn.setVisibility(View.GONE);
            clearBtn.performClick();

            quickLayout.setVisibility(View.VISIBLE);
        } else {
            clearBtn.setVisibility(View.VISIBLE);
            quickLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the event's visibility value straight to the quick panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickSearchVisibility(final QuickSearchVisibilityEvent event) {
        quickLayout.setVisibility(event.visibility);
    }

    public void showQuickSearch() {
        SearchManager.getService().selectGroupPerson(this, groupId);
    }

    /**
     * Priority 2 delivers this before lower-priority main-thread subscribers of the same event. It
     * records the chosen member and hides the quick panel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, priority = 2)
    public void onSelectGroupMemCallback(GroupPersonSelectedEvent event) {
        senderId = event.personId;
        quickLayout.setVisibility(View.GONE);
    }

    @Override protected void onStart() {
        super.onStart();

        // Runs on the first onStart after the flag is set, then clears it.
        if (fromChatDoubleAction) {
            fromChatDoubleAction = false;
            postGroupMemberSearch();
        }
    }

    /**
     * Serves pages from the activity's shared fragment array.
     */
    public static class GroupSearchPagerAdapter extends FragmentPagerAdapter {
        private SparseArray<BaseSearchInGroupFragment> fragments;

        GroupSearchPagerAdapter(FragmentManager fm, SparseArray<BaseSearchInGroupFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override public Fragment getItem(int position) {
            // Position is an index into the sorted keys, not a key lookup.
            return fragments.valueAt(position);
        }

        // Fragments are kept alive; nothing is destroyed
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override public int getCount() {
            return fragments.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            // Titles are just the position numbers; the visible tab labels come from the tab
            // layout's own data.
            return "" + position;
        }
    }
}
