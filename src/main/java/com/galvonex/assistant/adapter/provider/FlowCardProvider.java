/*
 * Renders a flow card row: a title, logo, optional corner badge, up to five label/value info rows,
 * zero to two action buttons and a favor bar. Binding starts from a VoiceModelListItem whose card
 * content must be an SCardTypeFlowBean. Rows are hidden first, and AssistantCardHelper then fills
 * the holder. Button taps either open the button's URL through SchemeRouter or build a ButtonClick
 * for the shared AssistantUi. When the button asks for it, that click is deferred through postTask
 * with the button text.
 */
package com.galvonex.assistant.adapter.provider;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.SchemeRouter;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.helper.AssistantCardHelper;
import com.galvonex.assistant.net.items.VoiceModelListItem;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SCardTypeDataBase;
import com.galvonex.assistant.net.model.SCardTypeFlowBean;
import com.galvonex.assistant.ui.BottomFavorBar;

import yzj.multitype.ItemViewProvider;

public class FlowCardProvider extends ItemViewProvider {

    /**
     * Shared UI handler: it receives posted tasks and dispatched button clicks, and it is passed
     * to every favor bar this provider binds.
     */
    private AssistantUi actionHandler;

    public FlowCardProvider(AssistantUi actionHandler) {
        this.actionHandler = actionHandler;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected ViewHolder createViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_assistant_flow_card, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder,
                     @NonNull Object object) {
        final VoiceModelListItem item = (VoiceModelListItem) object;
        bindFlowCard((ViewHolder) holder, item);
    }

    protected void bindFlowCard(@NonNull final ViewHolder viewHolder, final VoiceModelListItem item) {
        if (item.model != null) {

            // Status is hidden for every flow card bind; nothing in this provider ever makes it
            // visible again.
            viewHolder.statusText.setVisibility(View.GONE);
            // Only SCardTypeFlowBean content fills the card body. For any other content type only
            // the outer title below is updated, and the favor bar is not rebound.
            SCardTypeDataBase dataBase = item.model.getCard().getContent();
            if (dataBase instanceof SCardTypeFlowBean) {
                final SCardTypeFlowBean cardFlow = (SCardTypeFlowBean) dataBase;
                viewHolder.cardTitleText.setText(cardFlow.getTitle());
                viewHolder.icon.setVisibility(View.VISIBLE);
                ImageLoaderUtils.displayImageWithDefault(viewHolder.itemView.getContext(),
                        cardFlow.getLogo(), viewHolder.icon, R.drawable.assistant_icon_on_business);

                // All five info rows are reset to GONE before the helper runs, so rows a recycled
                // holder showed for an earlier card do not linger when this card has fewer
                // entries.
                viewHolder.info0Row.setVisibility(View.GONE);
                viewHolder.info1Row.setVisibility(View.GONE);
                viewHolder.info2Row.setVisibility(View.GONE);
                viewHolder.info3Row.setVisibility(View.GONE);
                viewHolder.info4Row.setVisibility(View.GONE);
                // The helper receives the whole holder; the info fields are public because the
                // helper lives in another package.
                AssistantCardHelper.bindFlowCard(viewHolder, cardFlow);

                // The badge shows only with a non-empty top-right logo URL; otherwise it is hidden
                // so a recycled row does not keep an earlier badge.
                if (!TextUtils.isEmpty(cardFlow.getTopRightLogo())) {
                    viewHolder.sectionIcon.setVisibility(View.VISIBLE);
                    ImageLoaderUtils.displayImageWithDefault(viewHolder.itemView.getContext(),
                            cardFlow.getTopRightLogo(), viewHolder.sectionIcon, R.drawable.assistant_icon_section_submitted);
                } else {
                    viewHolder.sectionIcon.setVisibility(View.GONE);
                }

                // A null or empty button list hides the whole button row. The two buttons' own
                // visibility is left as it was.
                if (cardFlow.getButton() == null || cardFlow.getButton().size() == 0) {
                    viewHolder.buttonList.setVisibility(View.GONE);
                } else {
                    viewHolder.buttonList.setVisibility(View.VISIBLE);
                    // With two or more buttons only the first two are shown; for example, a list
                    // of three leaves the third without a view.
                    if (cardFlow.getButton().size() >= 2) {
                        final CardClickTextBean btn1 = cardFlow.getButton().get(0);
                        final CardClickTextBean btn2 = cardFlow.getButton().get(1);
                        bindTextButton(viewHolder.confirmButton, viewHolder, item, btn1);
                        bindTextButton(viewHolder.confirmButton2, viewHolder, item, btn2);
                    } else {
                        // A single button goes into the second slot and the first slot is hidden.
                        final CardClickTextBean btn1 = cardFlow.getButton().get(0);
                        bindTextButton(viewHolder.confirmButton2, viewHolder, item, btn1);
                        viewHolder.confirmButton.setVisibility(View.GONE);
                    }
                }

                bindFavorBar(viewHolder, item);
            }
            viewHolder.titleText.setText(item.model.getTitle());
        }
    }

    /**
     * Sets text, visibility and a fresh listener on every bind, so a recycled button always acts
     * on the current item and button data.
     */
    private void bindTextButton(TextView button, final ViewHolder viewHolder, final VoiceModelListItem item, final CardClickTextBean btn) {
        button.setText(btn.getText());
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleTextClick(btn, item, viewHolder);
            }
        });
    }

    /**
     * A non-empty URL takes precedence, and the event is not sent. Otherwise the click is sent
     * immediately, or deferred through postTask with the button text when isShowSelectText is
     * true.
     */
    private void handleTextClick(final CardClickTextBean btn, final VoiceModelListItem item, final ViewHolder viewHolder) {
        if (TextUtils.isEmpty(btn.getUrl())) {
            if (btn.isShowSelectText()) {
                actionHandler.postTask(btn.getText(), new Runnable() {
                    @Override
                    public void run() {
                        sendButtonClick(btn, item);
                    }
                });
            } else {
                sendButtonClick(btn, item);
            }
        } else {
            // The row's context is used to open the URL, so navigation starts from the activity
            // hosting the list.
            SchemeRouter.openUrl(viewHolder.itemView.getContext(), btn.getUrl(), null);
        }
    }

    private void sendButtonClick(CardClickTextBean btn, VoiceModelListItem item) {
        ButtonClick buttonClick = new ButtonClick();
        buttonClick.setEventData(btn.getEventData());
        buttonClick.setEventType(btn.getEventType());
        // The click is tied to the message by the model id, read when the click happens, not when
        // the row was bound.
        buttonClick.setId(item.model.getId());
        buttonClick.setShowLoading(btn.isShowLoading());
        // The flag is true only when no select text was posted first. For example,
        // isShowSelectText true gives setNeedScroll(false).
        boolean needSendSelectText = !btn.isShowSelectText();
        buttonClick.setNeedScroll(needSendSelectText);
        actionHandler.dispatchButtonClick(buttonClick);
    }

    private void bindFavorBar(ViewHolder viewHolder, VoiceModelListItem item) {
        viewHolder.favorBar.bind(item, actionHandler);
    }

    /**
     * Public because AssistantCardHelper, in another package, reads and writes its public info
     * fields.
     */
    public static final class ViewHolder extends RecyclerView.ViewHolder {

        TextView statusText;
        TextView titleText;
        TextView cardTitleText;
        ImageView icon;
        ImageView sectionIcon;
        LinearLayout buttonList;
        TextView confirmButton;
        TextView confirmButton2;

        /**
         * Rows 0 to 4 each pair a first and second TextView. Their indices line up with the layout
         * ids looked up in the constructor.
         */
        public RelativeLayout info0Row;
        public TextView info0FirstText;
        public TextView info0SecondText;

        public RelativeLayout info1Row;
        public TextView info1FirstText;
        public TextView info1SecondText;

        public RelativeLayout info2Row;
        public TextView info2FirstText;
        public TextView info2SecondText;

        public RelativeLayout info3Row;
        public TextView info3FirstText;
        public TextView info3SecondText;

        public RelativeLayout info4Row;
        public TextView info4FirstText;
        public TextView info4SecondText;

        private BottomFavorBar favorBar;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            statusText = itemView.findViewById(R.id.tv_status);
            titleText = itemView.findViewById(R.id.tv_title);
            cardTitleText = itemView.findViewById(R.id.tv_card_title);
            favorBar = itemView.findViewById(R.id.bottomFavorBar);

            icon = itemView.findViewById(R.id.iv_icon);
            sectionIcon = itemView.findViewById(R.id.iv_card_section);
            buttonList = itemView.findViewById(R.id.ll_btn_list);
            confirmButton = itemView.findViewById(R.id.btn_card_confirm);
            confirmButton2 = itemView.findViewById(R.id.btn_card_confirm2);

            info0FirstText = itemView.findViewById(R.id.tv_info0_pair_first);
            info0SecondText = itemView.findViewById(R.id.tv_info0_pair_second);

            info1FirstText = itemView.findViewById(R.id.tv_info1_pair_first);
            info1SecondText = itemView.findViewById(R.id.tv_info1_pair_second);

            info2FirstText = itemView.findViewById(R.id.tv_info2_pair_first);
            info2SecondText = itemView.findViewById(R.id.tv_info2_pair_second);

            info3FirstText = itemView.findViewById(R.id.tv_info3_pair_first);
            info3SecondText = itemView.findViewById(R.id.tv_info3_pair_second);

            info4FirstText = itemView.findViewById(R.id.tv_info4_pair_first);
            info4SecondText = itemView.findViewById(R.id.tv_info4_pair_second);

            info0Row = itemView.findViewById(R.id.rl_info0);
            info1Row = itemView.findViewById(R.id.rl_info1);
            info2Row = itemView.findViewById(R.id.rl_info2);
            info3Row = itemView.findViewById(R.id.rl_info3);
            info4Row = itemView.findViewById(R.id.rl_info4);
        }
    }

}
