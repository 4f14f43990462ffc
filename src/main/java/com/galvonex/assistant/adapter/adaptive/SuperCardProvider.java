/*
 * Binds assistant reply items to a layout holding a title, a swipeable pager of Adaptive Cards and
 * a page indicator. Each ViewHolder owns one AdaptiveCardPagerAdapter and one IndicatorAdapter.
 * bindCard loads the reply's card list and model into the pager adapter, binds the favor bar and
 * sizes the indicator. The pager's page listener then keeps the indicator selection in step with
 * swipes.
 */
package com.galvonex.assistant.adapter.adaptive;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.adapter.IndicatorAdapter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.items.VoiceModelItem;
import com.galvonex.assistant.ui.BottomFavorBar;
import com.galvonex.assistant.ui.WrapViewPager;

import java.util.List;

import yzj.multitype.ItemViewProvider;

public class SuperCardProvider extends ItemViewProvider  {
    private AssistantUi host;

    public SuperCardProvider(AssistantUi host) {
        this.host = host;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup root) {
        return createViewHolder(inflater, root);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object content) {
        // The item content must be a VoiceModelItem and the holder one made by createViewHolder,
        // or the casts throw.
        bindCard((ViewHolder) holder, (VoiceModelItem) content);
    }

    /**
     * Overridable factory. The inflated layout must contain every id the holder looks up.
     */
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup root) {
        return new ViewHolder(inflater.inflate(R.layout.item_assistant_adaptive_cards,root, false), host);
    }

    protected void bindCard(ViewHolder holder, VoiceModelItem model) {
        // Items with no model return early and keep whatever the recycled holder last showed.
        if (model.model == null) return;

        String title = model.model.getTitle();
        holder.statusText.setText(title);
        // A null or empty title hides the status text.
        holder.statusText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        final List<String> cardList = model.model.getCardList();
        // Without a host, the cards and the favor bar are not rebound.
        if (host != null) {
            holder.cardAdapter.setData(cardList);
            holder.cardAdapter.setVoiceModel(model.model);
            // The adapter is set again after its data changes, so the pager drops the recycled
            // item's pages and builds new ones.
            holder.cardPager.setAdapter(holder.cardAdapter);
            holder.favorBar.bind(model, host);
        }
        int size = ResourceUtils.isEmpty(cardList) ? 0 : cardList.size();
        // With one card or none the indicator is hidden. For example, three cards show the
        // indicator with setSize(3).
        if (size <= 1) {
            holder.indicatorView.setVisibility(View.GONE);
        } else {
            holder.indicatorView.setVisibility(View.VISIBLE);
            holder.indicatorAdapter.setSize(size);
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        private WrapViewPager cardPager;
        private AdaptiveCardPagerAdapter cardAdapter;
        private RecyclerView indicatorView;
        private BottomFavorBar favorBar;
        private IndicatorAdapter indicatorAdapter = new IndicatorAdapter();
        private TextView statusText;

        public ViewHolder(View itemView,AssistantUi host) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tv_status);
            cardPager = itemView.findViewById(R.id.cardViewPager);
            favorBar = itemView.findViewById(R.id.bottomFavorBar);
            cardAdapter = new AdaptiveCardPagerAdapter(host);
            indicatorView = itemView.findViewById(R.id.rv_indicator);
            cardPager.setAdapter(cardAdapter);
            // Keeps up to three pages on each side alive, so short card lists are built once and
            // not destroyed while swiping.
            cardPager.setOffscreenPageLimit(3);
            indicatorView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            indicatorView.setAdapter(indicatorAdapter);
            cardPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The selection follows the pager position, and notifyDataSetChanged redraws
                    // every indicator item.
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
