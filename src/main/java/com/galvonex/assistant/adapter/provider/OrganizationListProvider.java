/*
 * Shows a paged list of organization entries with a dot indicator. Each holder owns an
 * OrganizationPagerAdapter and an IndicatorAdapter, and wires a page listener once in its
 * constructor. On bind, the list from SCardTypeTextListBean content goes into the pager adapter,
 * the pager is reset to the first page, and the indicator is shown or hidden from the page count.
 * Page changes keep the selected dot in step with the visible page.
 */
package com.galvonex.assistant.adapter.provider;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.adapter.IndicatorAdapter;
import com.galvonex.assistant.adapter.OrganizationPagerAdapter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.items.VoiceModelMultiItem;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SCardTypeDataBase;
import com.galvonex.assistant.net.model.SCardTypeTextListBean;
import com.galvonex.assistant.ui.BottomFavorBar;

import java.util.List;

import yzj.multitype.ItemViewProvider;

public class OrganizationListProvider extends ItemViewProvider {

    private AssistantUi actionHandler;

    public OrganizationListProvider(AssistantUi actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected OrganizationListHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_organization_list, parent, false);
        // The handler is handed to the holder so its pager adapter can route entry taps to the
        // shared UI.
        return new OrganizationListHolder(view,actionHandler);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelMultiItem item = (VoiceModelMultiItem) object;
        bindOrganizationList((OrganizationListHolder) holder, item);
    }

    protected void bindOrganizationList(@NonNull final OrganizationListHolder holder, final VoiceModelMultiItem item) {
        if (item.model != null) {
            // An empty or null title hides the title view entirely instead of leaving a blank
            // line.
            if (!TextUtils.isEmpty(item.model.getTitle())) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(item.model.getTitle());
            } else {
                holder.titleText.setVisibility(View.GONE);
            }
            SCardTypeDataBase dataBase = item.model.getCard().getContent();
            if (dataBase instanceof SCardTypeTextListBean) {
                SCardTypeTextListBean textList = (SCardTypeTextListBean) dataBase;
                List<CardClickTextBean> list = textList.getData();

                // Data and message id go into the holder's existing adapter, which is reused
                // across binds instead of being rebuilt.
                holder.pagerAdapter.setData(list);
                holder.pagerAdapter.setMsgId(item.model.getId());
                // Setting the adapter again makes the ViewPager rebuild its pages from the new
                // data and start at the first page. That is why the indicator is set to index 0
                // right after.
                holder.viewPager.setAdapter(holder.pagerAdapter);
                holder.indicatorAdapter.setSelectedIndex(0);
                holder.indicatorAdapter.notifyDataSetChanged();

                // five entries per page; the indicator shows only with more than one page
                int size = list.size();
                int page = (int) Math.ceil(size / 5.0);
                if (page <= 1) {
                    holder.indicatorList.setVisibility(View.GONE);
                } else {
                    holder.indicatorList.setVisibility(View.VISIBLE);
                    // The page count is recomputed here and only passed to the indicator in this
                    // branch. For example, 12 entries give ceil(2.4) = 3 dots, while 0 to 5
                    // entries hide the indicator instead.
                    holder.indicatorAdapter.setSize((int) Math.ceil(list.size() / 5.0));
                }

            }

            // Bound for every item with a model, even when the content is not a text list.
            bindFavorBar(holder, item);
        }
    }

    private void bindFavorBar(OrganizationListHolder holder, VoiceModelMultiItem item) {
        holder.favorBar.bind(item, actionHandler);
    }

    static final class OrganizationListHolder extends RecyclerView.ViewHolder {

        ViewPager viewPager;
        OrganizationPagerAdapter pagerAdapter;
        IndicatorAdapter indicatorAdapter;
        RecyclerView indicatorList;
        TextView titleText;
        private BottomFavorBar favorBar;

        public OrganizationListHolder(@NonNull View itemView, AssistantUi actionHandler) {
            super(itemView);
            // The indicator adapter is created before the listener below, which captures it and
            // updates it on every page change.
            indicatorAdapter = new IndicatorAdapter();

            viewPager = itemView.findViewById(R.id.vp_organization_list);
            titleText = itemView.findViewById(R.id.tv_title);
            favorBar = itemView.findViewById(R.id.bottomFavorBar);

            pagerAdapter = new OrganizationPagerAdapter(actionHandler);
            viewPager.setAdapter(pagerAdapter);
            // Up to three pages on each side of the current one stay built, so swiping between
            // nearby pages does not recreate them.
            viewPager.setOffscreenPageLimit(3);

            indicatorList = itemView.findViewById(R.id.rv_indicator);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext(),
                    RecyclerView.HORIZONTAL, false);
            indicatorList.setLayoutManager(layoutManager);
            indicatorList.setAdapter(indicatorAdapter);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // The selected dot follows the visible page; the whole indicator list is
                    // redrawn on each change.
                    indicatorAdapter.setSelectedIndex(position);
                    indicatorAdapter.notifyDataSetChanged();
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        }
    }

}
