package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages that are ready-made views (e.g. the grids of the chat's function panel), one view per page.
 */
public class MyPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<View> pages;

    public MyPagerAdapter(Context context, List<View> pages) {
        this.context = context;
        this.pages = pages != null ? pages : new ArrayList<View>();
    }

    public Context getContext() {
        return context;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        // A page kept by the pager may still sit in the container; it is added only once.
        if (page.getParent() != container) {
            if (page.getParent() instanceof ViewGroup) {
                ((ViewGroup) page.getParent()).removeView(page);
            }
            container.addView(page);
        }
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
