/*
 * Shows a report card in the assistant chat. Binding reads the card content of the item's model.
 * Only when that content is an SCardTypeReportBean does ReportShowContainer draw it and
 * BottomFavorBar get bound with the item and the AssistantUi callback. The model's title goes to
 * the status text whatever the card type, and nothing is bound when the model is null.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.items.VoiceModelBotItem;
import com.galvonex.assistant.net.model.SCardTypeDataBase;
import com.galvonex.assistant.net.model.SCardTypeReportBean;
import com.galvonex.assistant.ui.BottomFavorBar;
import com.galvonex.assistant.ui.ReportShowContainer;

import yzj.multitype.ItemViewProvider;

/**
 * 报告卡片
 */
public class ReportCardProvider extends ItemViewProvider {
    /**
     * The holder never uses this callback; it is only handed to BottomFavorBar on each report
     * bind.
     */
    private AssistantUi callback;

    public ReportCardProvider(AssistantUi callback) {
        this.callback = callback;
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindReportCard((ReportCardViewHolder) holder, (VoiceModelBotItem) item);
    }

    protected void bindReportCard(ReportCardViewHolder holder, VoiceModelBotItem item) {
        if (item.model != null) {
            // getCard() is used without a null check, so any non-null model is expected to carry a
            // card.
            SCardTypeDataBase data = item.model.getCard().getContent();
            if(data instanceof SCardTypeReportBean) {
                SCardTypeReportBean cardReport = (SCardTypeReportBean) data;
                holder.reportContainer.bind(cardReport);
                bindFavorBar(holder,item);
            }
            // This is set after the type check, so content that is not a report still shows its
            // title.
            holder.statusText.setText(item.model.getTitle());
        }
    }

    private void bindFavorBar(ReportCardViewHolder holder,VoiceModelBotItem item){
        holder.favorBar.bind(item,callback);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return newReportCardHolder(inflater, parent);
    }

    protected ReportCardViewHolder newReportCardHolder(LayoutInflater inflater, ViewGroup parent) {
        return new ReportCardViewHolder(inflater.inflate(R.layout.item_assistant_report_card, parent, false));
    }

    /**
     * Holds the three child views looked up once at creation, so each bind avoids repeated
     * findViewById calls.
     */
    static final class ReportCardViewHolder extends RecyclerView.ViewHolder {
        private TextView statusText;
        private ReportShowContainer reportContainer;
        private BottomFavorBar favorBar;
        public ReportCardViewHolder(View view){
            super(view);
            statusText = view.findViewById(R.id.tv_status);
            reportContainer = view.findViewById(R.id.reportShowContainer);
            favorBar = view.findViewById(R.id.bottomFavorBar);
        }
    }
}
