/*
 * Pager adapter in which each page is a four-column grid of apps built from one inner list.
 * setData replaces the page lists. instantiateItem inflates a page, gives it its own
 * CommonAppAdapter, adds the view to the container and returns that view as the page key, which
 * isViewFromObject matches by identity. getItemPosition always returns POSITION_NONE, so after
 * notifyDataSetChanged every page is destroyed and rebuilt from the current data.
 */
package com.galvonex.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.viewpager.widget.PagerAdapter;

import com.jgxxjs.yzj.R;
import com.galvonex.domain.CommonAppBean;
import com.galvonex.ui.adapter.viewholder.AppListHolder;

import java.util.ArrayList;
import java.util.List;

public class AppListViewPager extends PagerAdapter {

    private Activity activity;
    private List<List<CommonAppBean>> pages = new ArrayList<>();

    public AppListViewPager(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every existing page as gone, which is how new page
        // data reaches pages already on screen.
        return POSITION_NONE;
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
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View root = View.inflate(activity, R.layout.app_list_item_layout, null);
        AppListHolder holder = new AppListHolder(root);
        bindPage(position, holder);
        container.addView(root);
        return root;
    }

    private void bindPage(int position, AppListHolder holder) {
        List<CommonAppBean> items = pages.get(position);
        // Each page shows four apps per row; a page with 10 apps fills rows of 4, 4 and 2.
        holder.appList.setLayoutManager(new GridLayoutManager(activity, 4));
        CommonAppAdapter adapter = new CommonAppAdapter(activity);
        holder.appList.setAdapter(adapter);
        adapter.setData(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned as the key.
        container.removeView((View) object);
    }

    /**
     * A null argument is ignored and the current pages stay. The method sends no notify, so the
     * pager only rebuilds after notifyDataSetChanged is called.
     */
    public void setData(List<List<CommonAppBean>> data) {
        if (data != null) {
            pages.clear();
            pages.addAll(data);
        }
    }
}
