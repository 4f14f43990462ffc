/*
 * Backs a ListView of app-message search results, showing title, send time, sender name and app
 * avatar per row. Rows are reused through the convertView tag, which holds an AppMsgViewHolder.
 * Each row also stores its AppMsg under a separate tag key. setMessages replaces the list and
 * appendMessages grows it, and both refresh the list.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.domain.AppMsg;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.melvenix.android.domain.AppMsg;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class SearchAppMsgAdapter extends BaseAdapter {

    public class AppMsgViewHolder {
        public ContactInfoHolder contactInfoHolder;
        public View dividerView;

        public AppMsgViewHolder(View itemView) {
            dividerView = itemView.findViewById(R.id.line_divider);
            CommonListItem commonListItem = itemView.findViewById(R.id.common_list_item);
            contactInfoHolder = commonListItem.getContactInfoHolder();
        }
    }

    private Context mContext;
    private List<AppMsg> messages;

    public SearchAppMsgAdapter(Context context) {
        super();
        mContext = context;
    }

    public List<AppMsg> getMessages() {
        return messages;
    }

    /**
     * Returns the id of the last message, or null when the list is null or empty.
     */
    public String getLastMessageId() {
        String messageId = null;
        if (messages != null && messages.size() > 0) {
            AppMsg message = messages.get(messages.size() - 1);
            messageId = message.getMessageId();
        }
        return messageId;
    }

    public void setMessages(List<AppMsg> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void appendMessages(List<AppMsg> messages) {
        // Needs an earlier setMessages with a non-null, modifiable list, and adds to that same
        // list object the caller passed.
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (null == messages) ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return (null == messages) ? null : messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppMsgViewHolder holder = null;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.search_app_msgs_item, parent, false);
            holder = new AppMsgViewHolder(convertView);
            // The holder lives in the view's tag so a recycled convertView skips the findViewById
            // calls.
            convertView.setTag(holder);
        } else {
            holder = (AppMsgViewHolder) convertView.getTag();
        }
        AppMsg message = messages.get(position);
        // Concatenating with an empty string turns each value into text, so a null object becomes
        // the text "null".
        holder.contactInfoHolder.setSecondLineTextOrEmpty(message.getSendTime() + "");
        holder.contactInfoHolder.setFirstLineTextOrEmpty(message.getTitle() + "");
        String name = "";
        PersonDetail person = Cache.getPersonDetail(message.getPersonId() + "");
        // The sender name is the current user's own name when the id is theirs, else the cached
        // person's name, else empty.
        if (Me.get().isCurrentMe(message.getPersonId() + "")) {
            name = Me.get().name;
        } else {
            if (null != person) {
                name = person.name;
            }
        }
        holder.contactInfoHolder.setFileOwnerVisibility(View.VISIBLE);
        holder.contactInfoHolder.setFileOwnerText(name + "");

        holder.contactInfoHolder.loadAppAvatar(message.getThumbUrl());
        // Stored under its own key so it does not replace the holder kept in the default tag.
        convertView.setTag(R.id.search_app_msg_filter, message);

        // The divider is hidden on the last row and shown on all others. It is reset on each bind
        // because views are reused.
        if (position == getCount() - 1) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
