/*
 * Renders one page of clickable organization rows for OrganizationPagerAdapter. Each row shows the
 * bean text, with a divider on every row but the last. A click turns the bean into a ButtonClick
 * tagged with the page's message id and sends it to the AssistantUi listener. When the bean asks
 * for it, the row text is posted first with a task that sends the click.
 */
package com.galvonex.assistant.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.galvonex.assistant.business.AssistantUi;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.CardClickTextBean;

import java.util.List;

public class OrganizationAdapter extends RecyclerView.Adapter<OrganizationAdapter.OrganizationViewHolder> {

    private List<CardClickTextBean> items;
    private AssistantUi listener;
    private String msgId;

    /**
     * Package-private: the pager builds one of these per page, passing a sublist of at most five
     * beans.
     */
    OrganizationAdapter(AssistantUi listener, String msgId,
                        List<CardClickTextBean> beans) {
        this.listener = listener;
        this.msgId = msgId;
        this.items = beans;
    }

    private void sendClick(CardClickTextBean bean) {
        ButtonClick click = new ButtonClick();
        click.setEventData(bean.getEventData());
        click.setEventType(bean.getEventType());
        click.setNeedScroll(!bean.isShowSelectText());
        click.setShowLoading(bean.isShowLoading());
        // The id comes from the pager's msgId at the time the page was created.
        click.setId(msgId);
        listener.dispatchButtonClick(click);
    }


    @Override
    @NonNull
    public OrganizationViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return this.inflateViewHolder(viewGroup, i);
    }

    public void bindItem(@NonNull OrganizationViewHolder holder, int i) {
        // The list must be non-null, because both this line and getItemCount use it directly.
        final CardClickTextBean bean = items.get(i);
        holder.contentView.setText(bean.getText());
        boolean isLast = i == items.size() - 1;
        // With 5 beans, rows 0 to 3 show a divider and row 4 does not.
        holder.divider.setVisibility(isLast ? View.GONE : View.VISIBLE);
        // A new listener is set on each bind, so a recycled row always captures the bean for its
        // current position.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored until both a listener and a non-empty message id are present.
                if (listener == null || TextUtils.isEmpty(msgId)) {
                    return;
                }

                // With showSelectText, the text is posted along with a task that sends the click,
                // and needScroll is false. Otherwise the click is sent at once with needScroll
                // true.
                if (bean.isShowSelectText()) {
                    listener.postTask(bean.getText(), new Runnable() {
                        @Override
                        public void run() {
                            sendClick(bean);
                        }
                    });
                } else {
                    sendClick(bean);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public OrganizationAdapter.OrganizationViewHolder inflateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OrganizationAdapter.OrganizationViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_assistant_organization_item, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrganizationAdapter.OrganizationViewHolder organizationViewHolder, int i) {
        bindItem(organizationViewHolder, i);
    }

    static final class OrganizationViewHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        View contentLayout;
        View divider;

        OrganizationViewHolder(View view) {
            super(view);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            divider = view.findViewById(R.id.divider);
            contentLayout = view.findViewById(R.id.ll_content);
        }
    }

}
