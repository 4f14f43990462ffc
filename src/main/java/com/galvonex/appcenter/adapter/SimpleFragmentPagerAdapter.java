/*
 * Base ViewPager adapter whose page count is fixed at construction. Each page's fragment and title
 * come from the subclass's createFragment and createPageTitle for that position. The fragments are
 * managed by the activity's support fragment manager.
 */
package com.galvonex.appcenter.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 创建Fragment 和PageTitle,用于 ViewPager的适配器
 */
public abstract class SimpleFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Never changes after construction, so positions run from 0 to count minus 1.
     */
    private int mCount;
    private FragmentActivity activity;


    public SimpleFragmentPagerAdapter(FragmentActivity activity, int count) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        this.mCount = count;
    }


    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return createPageTitle(position);
    }

    /**
     * 创建fragment
     */
    public abstract Fragment createFragment(int position);

    /**
     * 创建title
     */
    public abstract CharSequence createPageTitle(int position);
}
