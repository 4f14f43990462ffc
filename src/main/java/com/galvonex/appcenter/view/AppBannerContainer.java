/*
 * Manages an app banner header: a header view scaled to one height, holding an auto-scrolling
 * pager and a dot indicator. bindView must run first; it looks up the views and builds an adapter
 * that forwards item binding, clicks and closes to the abstract subclass hooks. setBanners then
 * shows or hides the header, sets the dot count, and turns auto-scroll on only for two or more
 * items. autoScrollEnabled remembers that choice so onResume can restart scrolling after onPause.
 */
package com.galvonex.appcenter.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.melvenix.android.util.ResourceUtils;
import com.galvonex.appcenter.R;
import com.galvonex.common.ui.widget.NaviIndicatorView;

import java.util.List;

public abstract class AppBannerContainer<T> {

    private MyAutoPagerAdapter adapter;
    private AutoScrollViewPager pager;
    private NaviIndicatorView indicator;
    private View headerView;
    private Context context;

    private int height;
    private boolean autoScrollEnabled = false;

    public AppBannerContainer(Context context) {
        this.context = context;
    }

    public void bindView(View rootView) {
        headerView = rootView.findViewById(R.id.app_local_header);
        // The same scaled height is applied to the header here and to each page image through
        // setImageHeight below.
        height= ResourceUtils.getScaledDimen(context);
        ResourceUtils.setViewSize(headerView,0,height);

        pager = (AutoScrollViewPager) rootView.findViewById(R.id.vPager);
        // Pages advance every 3 s, and each automatic page animation runs 3 times longer than its
        // normal duration.
        pager.setInterval(3 * 1000);
        pager.setAutoScrollDurationFactor(3);
        indicator = (NaviIndicatorView) rootView.findViewById(R.id.animation_indicator_view);

        adapter = new MyAutoPagerAdapter<T>(R.layout.auto_pager_app_item) {

            @Override
            public void bindItemView(T item, ImageView ivImage, View ivClose) {
                AppBannerContainer.this.bindItemView(item, ivImage, ivClose);
            }

            @Override
            public void onItemClose(T item, int position) {
                // Closing removes the page, then updates scrolling. With 0 pages left the header
                // is hidden; with 1 left auto-scroll stops because there is nothing to cycle. The
                // indicator is reset to the new count before the subclass hook runs.
                adapter.remove(position);

               int count= adapter.getCount();
                if (count <=0){
                     autoScrollEnabled = false;
                     pager.stopAutoScroll();
                    if (headerView!=null){
                        headerView.setVisibility(View.GONE);
                    }
                }else if (adapter.getCount() <= 1){
                    autoScrollEnabled = false;
                    pager.stopAutoScroll();
                }
                indicator.setCirclesCounts(count);
                AppBannerContainer.this.onItemClose(item,position);
            }

            @Override
            public void onItemClick(T item, int position) {
                AppBannerContainer.this.onItemClick(item);
            }
        };
        adapter.setImageHeight(height);
        pager.setAdapter(adapter);
        indicator.setContentView(pager);
        indicator.setCircleRadius(context.getResources().getDimensionPixelSize(R.dimen.app_tab_bottom_line));
        indicator.setCircleStoken(context.getResources().getDimensionPixelSize(R.dimen.common_margin_dz2));
        indicator.setBottomMargin(context.getResources().getDimensionPixelSize(R.dimen.common_margin_dz2));
        indicator.setCircleNormalColor(context.getResources().getColor(R.color.btn_light_disable_login));
        indicator.setCircleSelectedColor(context.getResources().getColor(android.R.color.white));
    }

    public abstract void bindItemView(T item, ImageView ivImage, View ivClose);

    public abstract void onItemClick(T item);

    /**
     * Null or empty data only hides the header; the adapter keeps its old items.
     */
    public void setBanners(List<T> data) {
        if (data == null || data.isEmpty()) {
            if (headerView != null) {
                headerView.setVisibility(View.GONE);
            }
            return;
        }
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        }
        if (indicator != null) {
            indicator.setCirclesCounts(data.size());
        }
        if (pager != null) {
            if (data.size() <= 1) {
                this.autoScrollEnabled = false;
                pager.stopAutoScroll();
            } else {
                this.autoScrollEnabled = true;
                pager.startAutoScroll();
            }
        }

        // The adapter keeps this same list, so closing a page also removes that item from the
        // caller's list.
        if (adapter != null) {
            adapter.setData(data);
            adapter.notifyDataSetChanged();
        }

    }

    public abstract void onItemClose(T item, int position);

    public void onDestroy() {
        if (pager != null) {
            pager.stopAutoScroll();
        }
    }

    /**
     * Stops the timer but leaves autoScrollEnabled set, which onResume checks.
     */
    public void onPause(){
        if (pager != null) {
            pager.stopAutoScroll();
        }
    }

    /**
     * Restarts only if auto-scroll is still on.
     */
    public void onResume(){
        if (pager != null && autoScrollEnabled) {
            pager.startAutoScroll();
        }
    }
}
