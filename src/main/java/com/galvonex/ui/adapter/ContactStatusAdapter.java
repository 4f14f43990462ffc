/*
 * Fills a ListView with status rows, reusing inflated rows through a StatusViewHolder kept in each
 * view's tag. Each row can show an emoji icon looked up in ExprUtils.compactEmojiCodeMap, the
 * status text, and a check mark when the item equals the status passed to setSelectedStatus. The
 * item that matches the localized custom placeholder is drawn as grey hint text. Only the last row
 * can show the edit link or the arrow, depending on whether it is that placeholder. Taps on the
 * edit link reach the StatusClickListener with the position and item, and the listener is read at
 * tap time.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.contact.status.domain.StatusInfo;
import com.galvonex.utils.ExprUtils;

import java.util.List;

public class ContactStatusAdapter extends BaseAdapter {

    /**
     * Overwritten on every getView call, so it holds the item of the row bound most recently, not
     * a value tied to any one row.
     */
    StatusInfo currentStatus;
    private Context context;
    private List<StatusInfo> statuses;
    private StatusClickListener listener;

    private StatusInfo selectedStatus;

    public ContactStatusAdapter(Context context, List<StatusInfo> statuses) {
        this.context = context;
        this.statuses = statuses;
    }

    /**
     * Returns false only when type is exactly "custom" and the status text equals the localized
     * contact_status_custom string; a null status, an empty field or any mismatch returns true.
     * For example, type "custom" with status text "Busy" returns true.
     */
    private boolean isNotCustomStatus(StatusInfo status) {
        if (status == null) {
            return true;
        }
        String type = status.getType();
        String value = status.getStatus();
        // The negated OR is the De Morgan form of "both fields are non-empty and both match",
        // which is the single case that returns false.
        if (!(TextUtils.isEmpty(type) || TextUtils.isEmpty(value) || !type.equals("custom") || !value.equals(ResourceUtils.getString2(R.string.contact_status_custom)))) {
            return false;
        }
        return true;
    }

    public void setOnStatusClickListener(StatusClickListener listener) {
        this.listener = listener;
    }

    /**
     * Rows compare against this with StatusInfo.equals; the new value only shows on rows bound
     * after the call.
     */
    public void setSelectedStatus(StatusInfo status) {
        this.selectedStatus = status;
    }

    @Override
    public int getCount() {
        return statuses.size();
    }

    @Override
    public Object getItem(int i) {
        return statuses.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        StatusViewHolder viewHolder = null;
        // A null view means no row can be recycled, so one is inflated and its holder is stored in
        // the tag; otherwise the cached holder is reused.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.contact_status_listview_item, viewGroup, false);
            viewHolder = new StatusViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (StatusViewHolder) view.getTag();
        }

        currentStatus = statuses.get(i);
        Integer iconResId;
        // The lookup result is assigned inside the condition. An empty emoji, a missing map entry
        // or a negative resource id hides the icon.
        if (!StringUtils2.isEmpty(currentStatus.getEmoji()) && ((iconResId = ExprUtils.compactEmojiCodeMap.get(currentStatus.getEmoji())) != null && iconResId >= 0)) {
            viewHolder.iconView.setVisibility(View.VISIBLE);
            viewHolder.iconView.setBackgroundResource(iconResId);
        } else {
            viewHolder.iconView.setVisibility(View.GONE);
        }

        if (!StringUtils2.isEmpty(currentStatus.getStatus())) {
            viewHolder.contentText.setVisibility(View.VISIBLE);
            // Each branch clears the property the other branch sets, because a recycled row may
            // still carry the previous item's text or hint.
            if (!isNotCustomStatus(currentStatus)) {
                viewHolder.contentText.setText("");
                viewHolder.contentText.setHint(currentStatus.getStatus());
                viewHolder.contentText.setHintTextColor(context.getResources().getColor(R.color.fc2));
            } else {
                viewHolder.contentText.setHint("");
                viewHolder.contentText.setText(currentStatus.getStatus());
            }
            // The check mark can only appear on rows whose status text is non-empty; rows with
            // empty text hide both the text and the check.
            if (selectedStatus != null && currentStatus.equals(selectedStatus)) {
                viewHolder.checkIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkIcon.setVisibility(View.GONE);
            }
        } else {
            viewHolder.contentText.setVisibility(View.GONE);
            viewHolder.checkIcon.setVisibility(View.GONE);
        }

        boolean isLast = i == statuses.size() - 1 ? true : false;
        // Reset on every bind so that a recycled row that was once last does not keep its arrow.
        viewHolder.arrowIcon.setVisibility(View.GONE);
        if (isLast) {
            // The last row hides its divider in both cases: a normal status shows the edit link,
            // and the custom placeholder shows the arrow instead.
            if (isNotCustomStatus(currentStatus)) {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.editText.setVisibility(View.VISIBLE);
            } else {
                viewHolder.dividerView.setVisibility(View.GONE);
                viewHolder.arrowIcon.setVisibility(View.VISIBLE);
                viewHolder.editText.setVisibility(View.GONE);
            }
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
            viewHolder.editText.setVisibility(View.GONE);
        }

        // Runs after the last-row logic, so for the first row the big divider wins. In a one-item
        // list row 0 is also the last row, and both rules apply.
        if (i == 0) {
            viewHolder.dividerBigView.setVisibility(View.VISIBLE);
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerBigView.setVisibility(View.GONE);
        }

        // A new listener replaces the old one on every bind. It captures this row's index and
        // reads statuses.get(i) when tapped, so it reports the list content at tap time.
        viewHolder.editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onStatusEdit(i, statuses.get(i));
                }
            }
        });
        return view;
    }

    /**
     * Caches the child view lookups so each recycled row calls findViewById only once.
     */
    class StatusViewHolder {
        public ImageView iconView;
        public TextView contentText;
        public ImageView checkIcon;
        public TextView editText;
        public View dividerView;
        public View dividerBigView;
        public ImageView arrowIcon;

        public StatusViewHolder(View convertView) {
            iconView = (ImageView) convertView.findViewById(R.id.contact_status_item_icon);
            contentText = (TextView) convertView.findViewById(R.id.contact_status_item_content);
            checkIcon = (ImageView) convertView.findViewById(R.id.contact_status_item_check);
            editText = (TextView) convertView.findViewById(R.id.contact_status_item_edit);
            dividerView = convertView.findViewById(R.id.contact_status_item_divider);
            dividerBigView = convertView.findViewById(R.id.contact_status_item_divider_big);
            arrowIcon = (ImageView) convertView.findViewById(R.id.contact_status_right_arrow);
        }
    }

    /**
     * Set through setOnStatusClickListener; a null listener makes edit taps do nothing.
     */
    public interface StatusClickListener {
        void onStatusEdit(int position, StatusInfo status);
    }
}
