package com.galvonex.todonoticenew;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 待办事项页，viewPager适配器
 **/
public class TodoFragmentPagerAdapter extends FragmentPagerAdapter {
    private FragmentManager fragmentManager;
    private ArrayList<TodoNoticeFragment> mFragments;

    TodoFragmentPagerAdapter(FragmentManager fm, ArrayList<TodoNoticeFragment> fragments) {
        super(fm);
        fragmentManager = fm;
        // The list is copied here, so getCount and getFragment depend only on the fragments passed
        // at construction.
        mFragments = new ArrayList<>();
        mFragments.addAll(fragments);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        return getFragment(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 不将destroyItem传递给父类，以避免fragment与当前对象同时销毁
    }

    public TodoNoticeFragment getFragment(int position) {
        // A position outside 0 to size-1 throws IndexOutOfBoundsException.
        return mFragments.get(position);
    }

}
