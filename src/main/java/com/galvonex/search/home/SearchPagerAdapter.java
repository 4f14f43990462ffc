/*
 * Feeds the pager with fragments from the tab array it shares with SearchMainActivity. Count,
 * items and titles come straight from that array, keyed by position.
 */
package com.galvonex.search.home;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class SearchPagerAdapter extends FragmentPagerAdapter {

    private SparseArray<SearchTab> tabs;

    public SearchPagerAdapter(FragmentManager fm, SparseArray<SearchTab> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        return tabs.valueAt(position).fragment;
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    /**
     * Left empty, so pages that leave the offscreen range are not detached and each fragment keeps
     * its view.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Looks up by key rather than index; the result is the same, since the keys equal the
        // positions.
        return tabs.get(position).title;
    }
}
