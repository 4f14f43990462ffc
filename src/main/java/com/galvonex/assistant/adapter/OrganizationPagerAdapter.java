/*
 * Pages a list of CardClickTextBean into groups of five, each shown as its own RecyclerView backed
 * by an OrganizationAdapter. instantiateItem builds a PageHolder that adds its RecyclerView to the
 * pager, and that holder serves as the page key. isViewFromObject and destroyItem find the view
 * through the holder. setMsgId and setData should come before pages are built, since each page
 * takes the id and its slice when it is created.
 */
package com.galvonex.assistant.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.model.CardClickTextBean;

import java.util.ArrayList;
import java.util.List;

public class OrganizationPagerAdapter extends PagerAdapter {

    private List<CardClickTextBean> items = new ArrayList<>();
    private AssistantUi listener;
    private String msgId;

    public OrganizationPagerAdapter(AssistantUi ui) {
        listener = ui;
    }

    static final class PageHolder {
        RecyclerView recyclerView;
        OrganizationAdapter adapter;

        public PageHolder(ViewGroup container, AssistantUi listener, String msgId,
                          List<CardClickTextBean> beans) {
            recyclerView = new RecyclerView(container.getContext());
            recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext()));
            ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so each page fills the pager in both
            // directions.
            layoutParams.width = -1;
            layoutParams.height = -1;
            recyclerView.setLayoutParams(layoutParams);
            adapter = new OrganizationAdapter(listener, msgId, beans);
            recyclerView.setAdapter(adapter);
            ViewGroup oldGroup = (ViewGroup) recyclerView.getParent();
            if (oldGroup != null) {
                oldGroup.removeView(recyclerView);
            }
            container.addView(recyclerView, layoutParams);
        }
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        // A view belongs to a page only when the key is a PageHolder whose RecyclerView is that
        // view.
        return PageHolder.class.isInstance(o)
                && view == ((PageHolder) o).recyclerView;
    }

    @Override
    public int getCount() {
        // Rounds up so that a partial group still gets a page: 12 items give ceil(2.4) = 3 pages
        // of 5, 5 and 2; 0 items give 0 pages.
        return (int) Math.ceil(items.size() / 5d);
    }

    @Nullable
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Page 2 of 12 items is subList(10, 12), because the end index is clamped to the size. The
        // sublist is a view onto items.
        List<CardClickTextBean> beans = items.subList(position * 5,
                (position + 1) * 5 > items.size() ? items.size() : (position + 1) * 5);
        // msgId is read here, so an id set after a page is built does not reach that page.
        return new PageHolder(container, listener, msgId, beans);
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (PageHolder.class.isInstance(object)) {
            // Only the view is removed; the holder and its adapter are left for the pager to
            // release.
            container.removeView(((PageHolder) object).recyclerView);
        }
    }

    /**
     * Does not notify. A null argument replaces the list with a new empty one.
     */
    public void setData(List<CardClickTextBean> items) {
        if (items != null) {
            this.items = items;
        } else {
            this.items = new ArrayList<>();
        }
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }
}
