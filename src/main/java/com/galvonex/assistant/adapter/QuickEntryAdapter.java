/*
 * Shows a RecyclerView of tappable quick-entry rows, each built from a CardClickTextBean with text
 * and an optional icon. setData stores the list and the voice model, puts the header bean first
 * when one is set, and refreshes. When a header is present, binding draws position 0 in the
 * selected style. Each holder receives the voice model at bind time. On a tap it either opens the
 * bean's URL or builds a ButtonClick for the AssistantUi. setData only checks for a header when it
 * runs, so setHeaderBean has to be called before it for the header to appear.
 */
package com.galvonex.assistant.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.ActivityAutoFinisher;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantHelper;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.ui.AssistantActivity;

import java.util.ArrayList;
import java.util.List;

public class QuickEntryAdapter extends RecyclerView.Adapter {

    /**
     * Handed to every holder at creation, where it posts tasks and receives dispatched button
     * clicks.
     */
    private AssistantUi actionHandler;
    /**
     * Comes from the latest setData call and is copied into each holder on bind, so clicks read
     * its id and keep-alive flag.
     */
    private SVoiceModel voiceModel;
    /**
     * Holds the list passed to setData as given. When a header exists, the header is inserted at
     * index 0 of that same list.
     */
    public List<CardClickTextBean> items;
    /**
     * Optional leading entry; while set, the first row gets the selected background and text
     * color.
     */
    private CardClickTextBean headerBean;

    public QuickEntryAdapter(AssistantUi actionHandler) {
        this.actionHandler = actionHandler;
    }

    private void updateBackground(EntryViewHolder holder, boolean isSelected) {
        holder.contentLayout.setBackgroundResource(isSelected ? R.drawable.assistant_quick_entry_sel_bg : R.drawable.assistant_quick_entry_nor_bg);
    }

    /**
     * The left text margin is 6dp beside an icon and 12dp without one, converted to pixels for the
     * screen density.
     */
    private void updateMargin(EntryViewHolder holder, boolean hasLogo) {
        // The cast requires the text view to sit directly in a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)holder.contentText.getLayoutParams();
        layoutParams.leftMargin = DensityUtils.dip2px(MelvenixApplication.getContext(), hasLogo ? 6.0F : 12.0F);
        holder.contentText.setLayoutParams(layoutParams);
    }

    private void updateTextColor(EntryViewHolder holder, boolean isSelected) {
        Resources resources = MelvenixApplication.getContext().getResources();
        // Selected rows use fc5 and the rest use white; no theme is passed.
        int color = ResourcesCompat.getColor(resources, isSelected ? R.color.fc5 : android.R.color.white, null);
        holder.contentText.setTextColor(color);
    }

    /**
     * Fills one row from getItem(position). If the list is empty the item is null and the row's
     * views stay as they were, but the holder still gets the voice model and a null tag, and
     * onClick ignores a null tag.
     */
    public void bindItem(@NonNull EntryViewHolder holder, int position) {
        CardClickTextBean model = getItem(position);
        if (model != null) {
            holder.contentText.setText(model.getText());
            String logo = model.getLogo();
            // The same flag also sets the text margin further down, so icon visibility and spacing
            // stay in step.
            boolean hasLogo = !TextUtils.isEmpty(logo);
            if (hasLogo) {
                holder.iconView.setVisibility(View.VISIBLE);

                // the logo is either a marker for the built-in service icon or a Base64-encoded image
                if(TextUtils.equals(logo, "defaultKeFuIconCode")){
                    holder.iconView.setImageResource(R.drawable.icon_zhuanshukefu_blue);
                }else {
                    byte[] bytes = Base64.decode(logo, Base64.DEFAULT);
                    // BitmapFactory returns null when the bytes are not a decodable image, and the
                    // icon then shows nothing.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    holder.iconView.setImageBitmap(bitmap);
                }
            } else {
                holder.iconView.setVisibility(View.GONE);
            }

            // Example: with header H and data [A, B], the list becomes [H, A, B]. Only H at
            // position 0 gets the selected background and color.
            updateBackground(holder, headerBean != null && position == 0);
            updateMargin(holder, hasLogo);
            updateTextColor(holder, headerBean != null && position == 0);
        }
        // Because holders are recycled, this runs on every bind so a reused holder never keeps a
        // stale voice model.
        holder.setVoiceModel(voiceModel);
        // The tag is how onClick and handleClick find the bean behind the tapped row.
        holder.contentLayout.setTag(model);
    }

    /**
     * Example: header H with beanList null gives a new list [H]; with beanList [A] it gives [H, A]
     * by inserting into the passed list. Without a header the list is kept unchanged.
     */
    public void setData(List<CardClickTextBean> beanList, SVoiceModel voiceModel) {
        this.items = beanList;
        this.voiceModel = voiceModel;
        if (headerBean != null) {
            if (ResourceUtils.isEmpty(items)) {
                items = new ArrayList<>();
                items.add(headerBean);
            } else {
                items.add(0, headerBean);
            }
        }
        notifyDataSetChanged();
    }

    public void setHeaderBean(CardClickTextBean headerBean) {
        this.headerBean = headerBean;
    }

    @Override
    public int getItemCount() {
        return ResourceUtils.isEmpty(items) ? 0 : items.size();
    }

    @NonNull
    public EntryViewHolder createEntryViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new EntryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_assistant_quick_entry, parent, false), actionHandler);
    }

    public CardClickTextBean getItem(int position) {
        // Only emptiness is checked; the position is trusted to be below getItemCount.
        return ResourceUtils.isEmpty(items)?null:items.get(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((EntryViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createEntryViewHolder(parent, viewType);
    }

    /**
     * Holds one row's views. It turns taps on the content layout into either a URL jump or a
     * button-click dispatch through the AssistantUi.
     */
    static final class EntryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView contentText;

        View contentLayout;

        ImageView iconView;

        private AssistantUi actionHandler;
        private SVoiceModel voiceModel;

        EntryViewHolder(@NonNull View itemView, AssistantUi actionHandler) {
            super(itemView);

            contentText = itemView.findViewById(R.id.tv_content);
            contentLayout = itemView.findViewById(R.id.rl_content);
            iconView = itemView.findViewById(R.id.iv_icon);

            contentLayout.setOnClickListener(this);

            this.actionHandler = actionHandler;
        }


        /**
         * A non-empty URL wins over the event path. Inside AssistantActivity, AssistantHelper gets
         * the first try and a handled URL stops there. Otherwise SchemeRouter opens it, wrapped by
         * an ActivityAutoFinisher.
         */
        private void handleClick(View view) {
            final CardClickTextBean clickBean = (CardClickTextBean) view.getTag();

            String url = clickBean.getUrl();
            if (!TextUtils.isEmpty(url)) {
                if (view.getContext() instanceof AssistantActivity) {
                    if (AssistantHelper.handleUrlJump(((AssistantActivity) view.getContext()), url)) {
                        return;
                    }
                }
                // Casting the item context to Activity means the list must be hosted in an
                // Activity.
                final ActivityAutoFinisher autoFinisher = new ActivityAutoFinisher((Activity) itemView.getContext());
                // Keep-alive is set only when a voice model exists and reports keep-alive; a null
                // model counts as false.
                autoFinisher.setKeepAlive(voiceModel != null && voiceModel.isKeepAlive());
                SchemeRouter.openUrl(view.getContext(), url, null, null);
                autoFinisher.onResult(true);

                return;
            }

            if (actionHandler != null) {
                // When the bean asks to show its text, the text and the dispatch go to postTask
                // together, and postTask decides when the dispatch runs.
                if (clickBean.isShowSelectText()) {
                    actionHandler.postTask(clickBean.getText(), new Runnable() {
                        @Override
                        public void run() {
                            sendButtonClick(clickBean);
                        }
                    });
                } else {
                    sendButtonClick(clickBean);
                }

            }
        }

        /**
         * Copies the bean's event type, event data and loading flag. The id is taken from the
         * voice model, or null when there is none.
         */
        private void sendButtonClick(CardClickTextBean clickBean) {
            ButtonClick buttonClick = new ButtonClick();
            buttonClick.setId(voiceModel == null ? null : voiceModel.getId());
            buttonClick.setEventType(clickBean.getEventType());
            buttonClick.setEventData(clickBean.getEventData());
            buttonClick.setShowLoading(clickBean.isShowLoading());
            // Scrolling is requested only when no selected text was posted; for example,
            // isShowSelectText true gives needScroll false.
            buttonClick.setNeedScroll(!clickBean.isShowSelectText());
            actionHandler.dispatchButtonClick(buttonClick);
        }

        void setVoiceModel(SVoiceModel voiceModel) {
            this.voiceModel = voiceModel;
        }

        @Override
        public void onClick(View view) {
            // Acts only on the content layout. Null tags from unbound or null-item rows are
            // skipped so handleClick never casts null.
            if (view == contentLayout && view.getTag() != null) {
                handleClick(view);
            }
        }
    }
}
