/*
 * Shows a list of suggested FAQ entries, one row per CardClickTextBean, for one assistant card.
 * bindItem stores each row's bean as the tag of the clickable layout and hands the holder the
 * card's SVoiceModel. A click reads that tag back. If the bean has a url, the click opens it
 * through AssistantHelper or SchemeRouter and stops there. Otherwise it builds a ButtonClick from
 * the bean and the model id and sends it to the AssistantUi listener, first posting the row text
 * when the bean asks for that.
 */
package com.galvonex.assistant.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ActivityAutoFinisher;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.ui.AssistantActivity;

import java.util.List;

public class FaqGuessAdapter extends RecyclerView.Adapter<FaqGuessAdapter.FaqViewHolder> {

    /**
     * Public and may be null; getItemCount and getItem treat a null or empty list as having no
     * rows.
     */
    public List<CardClickTextBean> items;
    private AssistantUi listener;
    private SVoiceModel voiceModel;

    public FaqGuessAdapter(List<CardClickTextBean> items, SVoiceModel model, AssistantUi listener) {
        this.items = items;
        this.listener = listener;
        this.voiceModel = model;
    }


    @NonNull
    @Override
    public FaqViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return this.inflateViewHolder(viewGroup, i);
    }

    /**
     * The tag is set even when the bean is null. The model is set on every bind because a holder
     * is recycled across positions.
     */
    public void bindItem(@NonNull FaqViewHolder holder, int i) {
        CardClickTextBean item = getItem(i);
        if (item != null) {
            holder.contentView.setText(item.getText());
        }
        holder.contentLayout.setTag(item);
        holder.setVoiceModel(voiceModel);
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.isEmpty(items) ? 0 : items.size();
    }

    public CardClickTextBean getItem(int position) {
        // Returns null only for an empty or null list; any other position is passed straight to
        // List.get.
        if (ResourceUtils.isEmpty(items)) {
            return null;
        }
        return items.get(position);
    }

    public FaqGuessAdapter.FaqViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new FaqGuessAdapter.FaqViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_assistant_faq_item, viewGroup, false)
                , listener);
    }

    @Override
    public void onBindViewHolder(@NonNull FaqViewHolder holder, int i) {
        this.bindItem(holder, i);
    }

    static final class FaqViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView contentView;
        View contentLayout;
        View dividerView;
        private AssistantUi listener;
        private SVoiceModel voiceModel;

        FaqViewHolder(View view, AssistantUi listener) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            dividerView = view.findViewById(R.id.divider);
            contentLayout = view.findViewById(R.id.ll_content);
            this.listener = listener;
            contentLayout.setOnClickListener(this);
        }

        void setVoiceModel(SVoiceModel voiceModel) {
            this.voiceModel = voiceModel;
        }

        private void sendClick(CardClickTextBean bean) {
            ButtonClick click = new ButtonClick();
            // Without a model the click carries a null id.
            click.setId(voiceModel == null ? null : voiceModel.getId());
            click.setEventType(bean.getEventType());
            click.setEventData(bean.getEventData());
            click.setShowLoading(bean.isShowLoading());
            // The list is asked to scroll only when the selected text is not posted first.
            click.setNeedScroll(!bean.isShowSelectText());
            listener.dispatchButtonClick(click);
        }

        private void handleClick(View view) {
            // This is the bean that bindItem stored on the layout.
            final CardClickTextBean clickBean = (CardClickTextBean) view.getTag();
            String url = clickBean.getUrl();
            // A non-empty url takes over the click, and in that case the listener is never
            // reached.
            if (!TextUtils.isEmpty(url)) {
                // The helper is consulted only inside AssistantActivity, and a true result ends
                // the click. Any other context, or a false result, falls through to the scheme
                // router.
                if (view.getContext() instanceof AssistantActivity)
                    if (AssistantHelper.handleUrlJump((AssistantActivity) view.getContext(), url)) {
                        return;
                    }
                // The finisher is built from the item view's context cast to Activity. Keep-alive
                // comes from the card model and is false when there is none.
                ActivityAutoFinisher activityAutoFinisher = new ActivityAutoFinisher((Activity) itemView.getContext());
                activityAutoFinisher.setKeepAlive(voiceModel != null && voiceModel.isKeepAlive());
                SchemeRouter.openUrl(view.getContext(), url, null, null);

                // Success is reported right after the url is handed to the router.
                activityAutoFinisher.onResult(true);
                return;
            }

            // With no listener, clicks driven by events are dropped.
            if (listener == null) return;

            // With showSelectText, the row text is posted to the listener along with a task that
            // sends the click. Otherwise the click is sent at once.
            if (clickBean.isShowSelectText()) {
                listener.postTask(clickBean.getText(), new Runnable() {
                    @Override
                    public void run() {
                        sendClick(clickBean);
                    }
                });
            } else {
                sendClick(clickBean);
            }
        }

        @Override
        public void onClick(View view) {
            if (view == contentLayout) {
                handleClick(view);
            }
        }
    }

}
