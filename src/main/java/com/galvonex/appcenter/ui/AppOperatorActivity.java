/*
 * Shows two tabs over a pager: page 0 holds an AppCenterFragmentOld set to show type 3, and page 1
 * an AppCategoryFragment. initViews builds the adapter from titles and links the TabLayout to the
 * pager. It then gives each tab a custom view whose indicator bar is as wide as the title text and
 * visible only while that tab is selected. The title bar carries the same search button as the
 * other app center screens, plus optional back text from the "backStr" extra.
 */
package com.galvonex.appcenter.ui;

import android.os.Bundle;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.appcenter.R;
import com.galvonex.appcenter.adapter.SimpleFragmentPagerAdapter;
import com.melvenix.android.util.ActivityIntentTools;
import com.galvonex.appcenter.view.AppOperatorViewPager;

/**
 * 功能描述：运营组件的列表
 */
public class AppOperatorActivity extends SwipeBackActivity {
    private TabLayout tabLayout;
    private AppOperatorViewPager viewPager;
    /**
     * Resolved when the activity object is constructed. Its length sets the page count passed to
     * the adapter.
     */
    private String[] titles = new String[]{ResourceUtils.
            getString2(R.string.app_sort_title1), ResourceUtils.getString2(R.string.app_sort_title2)};

    private SimpleFragmentPagerAdapter pagerAdapter;

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.tl_header);
        viewPager = (AppOperatorViewPager) findViewById(R.id.vp_content);
        viewPager.setCanSlide(false);
        pagerAdapter = new SimpleFragmentPagerAdapter(AppOperatorActivity.this, titles.length) {
            @Override
            public Fragment createFragment(int pos) {
                // Every position other than 1 gets the old center fragment, which means page 0
                // with two titles.
                if (pos == 1) {
                    return new AppCategoryFragment();
                }
                AppCenterFragmentOld centerFragmentOld = new AppCenterFragmentOld();
                centerFragmentOld.setShowType(3);
                return centerFragmentOld;
            }

            @Override
            public CharSequence createPageTitle(int pos) {
                return titles[pos];
            }
        };
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (position == 2) {
                    mTitleBar.setRightBtnStatus(View.INVISIBLE);
                } else {
                    mTitleBar.setRightBtnStatus(View.VISIBLE);
                    mTitleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Must follow setAdapter: setupWithViewPager creates the tabs from the adapter's page
        // titles, and the loop below needs them to exist.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // Inflated with tabLayout as parent but not attached. This gives the view layout
            // params, which are read further down to size the indicator.
            RelativeLayout customView = (RelativeLayout) LayoutInflater.from(AppOperatorActivity.this)
                    .inflate(R.layout.tablayout_item_layout, tabLayout, false);
            TextView textView = customView.findViewById(R.id.tv_title);
            View view = customView.findViewById(R.id.v_indicator);
            textView.setText(tab.getText());
            tab.setCustomView(customView);
            // The first tab is selected and its indicator shown by hand, because the selection
            // listener is only added after this loop and does not see this selection.
            if (i == 0) {
                tab.select();
                view.setVisibility(View.VISIBLE);
            }
            TextPaint tp = textView.getPaint();
            ViewGroup.LayoutParams params = view.getLayoutParams();
            // The indicator is resized to the measured width of the title. Example: a title
            // measuring 56 px gets a 56 px bar.
            params.width = (int) tp.measureText(tab.getText() + "");
        }
        // getCustomView is expected to be non-null here, since the loop above gave every tab a
        // custom view.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                //选中后显示条
                View view = tab.getCustomView().findViewById(R.id.v_indicator);
                if (view != null) {
                    view.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                View view = tab.getCustomView().findViewById(R.id.v_indicator);
                if (view != null) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // An optional "backStr" extra replaces the left button's text, and without it the button
        // is left as the base class set it.
        if (getIntent() != null && getIntent().hasExtra("backStr")) {
            String backStr = getIntent().getStringExtra("backStr");
            mTitleBar.setLeftBtnText(backStr);
        }
        // The title comes from the TeamPrefs flag, and the search button opens
        // AppCenterActivityOld with show type 2.
        mTitleBar.setTopTitle(TeamPrefs.isAppCenterType3()
                ? R.string.ext_54
                : R.string.app_center);
        mTitleBar.setRightBtnStatus(View.VISIBLE);
        mTitleBar.setRightBtnIcon(R.drawable.selector_nav_btn_search);
        mTitleBar.setTopRightClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle dataBundle = new Bundle();
                dataBundle.putInt("BUNDLE_SHOW_TYPE", 2);
                ActivityIntentTools.gotoActivity(AppOperatorActivity.this, AppCenterActivityOld.class,
                        dataBundle);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_app_operator);
        initActionBar(this);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
