/*
 * Shows a card holding a vertical list of feature entries. onBindViewHolder casts the item to
 * VoiceModelCardItem, sets the title and, when the card content is an SCardTypeInfoListBean, puts
 * its data list into a new FindFeatureInfoAdapter on the nested RecyclerView. The favor bar is
 * then bound to the shared AssistantUi.
 */
package com.galvonex.assistant.adapter.provider;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.adapter.FindFeatureInfoAdapter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.items.VoiceModelCardItem;
import com.galvonex.assistant.net.model.SCardTypeDataBase;
import com.galvonex.assistant.net.model.SCardTypeInfoListBean;
import com.galvonex.assistant.ui.BottomFavorBar;

import java.util.List;

import yzj.multitype.ItemViewProvider;

public class InfoListProvider extends ItemViewProvider {

    /**
     * Used only to bind the favor bar.
     */
    private AssistantUi actionHandler;

    public InfoListProvider(AssistantUi actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected InfoListHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_info_list, parent, false);
        return new InfoListHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelCardItem item = (VoiceModelCardItem) object;
        bindInfoList((InfoListHolder) holder, item);
    }

    protected void bindInfoList(@NonNull InfoListHolder holder, VoiceModelCardItem item) {
        if (item.model != null) {
            holder.titleText.setText(item.model.getTitle());
            // Any content type other than SCardTypeInfoListBean leaves the nested list with
            // whatever adapter a recycled holder already had.
            SCardTypeDataBase dataBase = item.model.getCard().getContent();
            if (dataBase instanceof SCardTypeInfoListBean) {
                SCardTypeInfoListBean infoList = (SCardTypeInfoListBean) dataBase;
                List<SCardTypeInfoListBean.SFeatureInfo> list = infoList.getData();
                // A new adapter is built on every bind from the list and the model, so the nested
                // list never keeps entries from a previous item.
                FindFeatureInfoAdapter adapter = new FindFeatureInfoAdapter(list, item.model);
                holder.infoListRecycler.setAdapter(adapter);
            }

            // The favor bar is bound whether or not the content was an info list.
            bindFavorBar(holder, item);
        }
    }

    private void bindFavorBar(InfoListHolder holder, VoiceModelCardItem item) {
        holder.favorBar.bind(item, actionHandler);
    }

    static final class InfoListHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private RecyclerView infoListRecycler;
        private BottomFavorBar favorBar;

        public InfoListHolder(@NonNull View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.tv_title);
            infoListRecycler = itemView.findViewById(R.id.infoListRV);
            // The layout manager is attached once per holder; each bind only swaps the adapter.
            infoListRecycler.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
            favorBar = itemView.findViewById(R.id.bottomFavorBar);
        }
    }
}
