/*
 * Shows a smart FAQ answer card: answer text, an optional "guess" list of related questions, a
 * fold/expand control and a favor bar. On bind the item is cast to VoiceModelQuickItem. If the
 * content is an SCardTypeSmartFaqBean, its text is set and the recommend list is put into a
 * FaqGuessAdapter backed by the shared AssistantUi. AssistantCardHelper then sets up the fold
 * state on the holder. The holder's onClick hands expand or collapse requests to the same helper.
 */
package com.galvonex.assistant.adapter.provider;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.adapter.FaqGuessAdapter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.assistant.net.items.VoiceModelQuickItem;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.CardRecommend;
import com.galvonex.assistant.net.model.SCardTypeDataBase;
import com.galvonex.assistant.net.model.SCardTypeSmartFaqBean;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.ui.BottomFavorBar;

import java.util.List;

import yzj.multitype.ItemViewProvider;

public class SmartFaqProvider extends ItemViewProvider {

    /**
     * Shared UI handler, passed to the guess list adapter and to the favor bar.
     */
    private AssistantUi actionHandler;

    public SmartFaqProvider(AssistantUi actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_smart_faq, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelQuickItem item = (VoiceModelQuickItem) object;
        bindSmartFaq((ViewHolder) holder, item);

    }

    protected void bindSmartFaq(@NonNull ViewHolder viewHolder, VoiceModelQuickItem item) {
        if (item.model != null) {
            SCardTypeDataBase dataBase = item.model.getCard().getContent();
            if (dataBase instanceof SCardTypeSmartFaqBean) {
                SCardTypeSmartFaqBean smartFaq = (SCardTypeSmartFaqBean) dataBase;
                String contentString = smartFaq.getContent();
                viewHolder.contentText.setText(contentString);
                CardRecommend cardRecommend = smartFaq.getRecommend();
                // The guess section is hidden when the card carries no recommendation, so a
                // recycled row does not show an earlier card's guesses.
                if (cardRecommend != null) {
                    viewHolder.guessLayout.setVisibility(View.VISIBLE);
                    bindGuessList(item.model, viewHolder, cardRecommend);
                } else {
                    viewHolder.guessLayout.setVisibility(View.GONE);
                }

                // Runs only for smart-FAQ content, after the answer text and guess list are bound.
                // It receives the holder, whose public fold fields it can reach from its own
                // package.
                AssistantCardHelper.initFoldState(viewHolder);

            }

            // The favor bar and title are bound for every item with a model, whatever its content
            // type.
            bindFavorBar(viewHolder, item);
            viewHolder.titleText.setText(item.model.getTitle());


        }
    }

    private void bindGuessList(SVoiceModel voiceModel, ViewHolder viewHolder, CardRecommend cardRecommend) {
        List<CardClickTextBean> list = cardRecommend.getList();
        // A new adapter is built on each bind from the recommend list, the model and the handler,
        // replacing the one a recycled holder held.
        FaqGuessAdapter faqGuessAdapter = new FaqGuessAdapter(list,voiceModel,actionHandler);
        viewHolder.guessRecycler.setAdapter(faqGuessAdapter);

        viewHolder.guessText.setText(cardRecommend.getTitle());
    }

    private void bindFavorBar(ViewHolder viewHolder, VoiceModelQuickItem item) {
        viewHolder.favorBar.bind(item, actionHandler);
    }

    /**
     * The holder is its own click listener, and only taps on expandLayout are handled.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView contentText;
        private TextView guessText;
        private TextView titleText;
        private View guessLayout;
        public View moreLayout;
        public TextView expandText;
        public ImageView expandIcon;
        private BottomFavorBar favorBar;
        RecyclerView guessRecycler;
        public View guessGap;
        public View cardContainer;
        public View expandLayout;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            contentText = itemView.findViewById(R.id.tv_content);
            guessText = itemView.findViewById(R.id.tv_guess);
            titleText = itemView.findViewById(R.id.tv_title);
            guessLayout = itemView.findViewById(R.id.ll_guess);
            moreLayout = itemView.findViewById(R.id.ll_more);
            expandText = itemView.findViewById(R.id.tv_expand);
            guessRecycler = itemView.findViewById(R.id.guessRV);
            favorBar = itemView.findViewById(R.id.bottomFavorBar);
            guessGap = itemView.findViewById(R.id.guessGap);
            cardContainer = itemView.findViewById(R.id.rl_card_container);
            expandLayout = itemView.findViewById(R.id.ll_expand);
            expandIcon = itemView.findViewById(R.id.iv_expand);
            LinearLayoutManager layoutManager = new LinearLayoutManager(itemView.getContext());
            guessRecycler.setLayoutManager(layoutManager);

        }

        @Override
        public void onClick(View view) {
            if(view==expandLayout){
                // The state passed to the helper is derived from the label now shown. It is true
                // only when the label equals the R.string.xlistview_footer_hint_normal string, and
                // false for any other label.
                String text = expandText.getText().toString();
                AssistantCardHelper.updateExpandState(
                        TextUtils.equals(text, ResourceUtils.getString2(R.string.xlistview_footer_hint_normal)), this);
            }
        }
    }

}
