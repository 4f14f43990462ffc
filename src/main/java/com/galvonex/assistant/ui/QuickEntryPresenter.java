/*
 * Manages the horizontal strip of quick-entry buttons. The strip is built once in the constructor,
 * and its data is replaced with each answer's entries. It can also carry a header entry for a jump
 * recommendation, and it moves between two anchors as the input mode changes. Taps in the strip
 * reach the AssistantUi listener through QuickEntryAdapter.
 */
package com.galvonex.assistant.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.adapter.QuickEntryAdapter;
import com.galvonex.assistant.net.model.CardClickTextBean;
import com.galvonex.assistant.net.model.SVoiceModel;

import java.util.List;

class QuickEntryPresenter {

    private QuickEntryAdapter quickEntryAdapter;
    private View quickEntryLayout;

    private AssistantActivity activity;
    private AssistantUi businessListener;

    QuickEntryPresenter(AssistantActivity activity, AssistantUi businessListener) {
        this.activity = activity;
        this.businessListener = businessListener;
        initView();
    }

    private void initView() {
        quickEntryLayout = activity.findViewById(R.id.rl_quick_entry);
        RecyclerView quickEntryRv = activity.findViewById(R.id.quickEntryRV);
        LinearLayoutManager llm = new LinearLayoutManager(activity);
        llm.setOrientation(LinearLayoutManager.HORIZONTAL);
        quickEntryRv.setLayoutManager(llm);
        quickEntryAdapter = new QuickEntryAdapter(businessListener);
        quickEntryRv.setAdapter(quickEntryAdapter);
    }

    /**
     * An empty title falls back to the customer-service string resource, and an empty image falls
     * back to the key "defaultKeFuIconCode". The url is stored as given.
     */
    void addQuickEntry(String imageUrl, String title, String url) {
        CardClickTextBean clickTextBean = new CardClickTextBean();
        if (TextUtils.isEmpty(title)) {
            title = ResourceUtils.getString2(R.string.tip_call_customer_service);
        }
        if (TextUtils.isEmpty(imageUrl)) {
            imageUrl = "defaultKeFuIconCode";
        }
        clickTextBean.setText(title);
        clickTextBean.setLogo(imageUrl);
        clickTextBean.setUrl(url);
        quickEntryAdapter.setHeaderBean(clickTextBean);
    }

    /**
     * When the adapter has no items the strip is made INVISIBLE rather than GONE, so it keeps its
     * space in the layout.
     */
    void showQuickEntries(List<CardClickTextBean> entries, SVoiceModel model) {
        quickEntryAdapter.setData(entries, model);
        quickEntryLayout.setVisibility(quickEntryAdapter.getItemCount() > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Text mode clears ALIGN_TOP and places the strip above the bottom bar. Voice mode clears
     * ABOVE and aligns the strip's top with the voice area. The other mode's rule is removed first
     * so the two rules never apply together.
     */
    void setBottomAnchor(boolean textMode) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) quickEntryLayout.getLayoutParams();
        int anchor = textMode ? R.id.rl_bottom_bar : R.id.act_assistant_rl_bottom;
        int rule = textMode ? RelativeLayout.ABOVE : RelativeLayout.ALIGN_TOP;
        lp.addRule(textMode ? RelativeLayout.ALIGN_TOP : RelativeLayout.ABOVE, 0);
        lp.addRule(rule, anchor);
        quickEntryLayout.setLayoutParams(lp);
    }
}
