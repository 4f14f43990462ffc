/*
 * Pager adapter over a fixed list of group file fragments copied at construction. destroyItem is a
 * no-op, so pages stay attached after they are paged away. getItemPosition returns POSITION_NONE,
 * which makes ViewPager treat every page as changed on notifyDataSetChanged. onRelease empties the
 * list, after which getCount is zero.
 */
package com.galvonex.chatfile.ui.adapter2;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;

import com.galvonex.chatfile.ui.base.BaseGroupFileFragment;

import java.util.ArrayList;

public class GroupFilePageAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<BaseGroupFileFragment> mFragments;

    public GroupFilePageAdapter(FragmentManager fm, ArrayList<BaseGroupFileFragment> fragments) {
        super(fm);
        fragmentManager = fm;
        // The adapter keeps its own list, so later adds or removes on the caller's list do not
        // change the pager.
        mFragments = new ArrayList<>();
        mFragments.addAll(fragments);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Fragments are not destroyed when paged away.
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return PagerAdapter.POSITION_NONE;
    }

    public BaseGroupFileFragment getFragment(int position) {
        // Negative positions give null; a position at or past the size throws
        // IndexOutOfBoundsException.
        if (position < 0) {
            return null;
        }
        return mFragments.get(position);
    }

    public void onRelease() {
        if (mFragments != null) {
            mFragments.clear();
        }
    }
}
