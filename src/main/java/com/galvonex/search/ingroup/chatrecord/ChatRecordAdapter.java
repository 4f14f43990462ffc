/*
 * Backs the list of message search hits. Each row shows the group's avatar and name, a send time,
 * and the message text, with highlighted text rendered as HTML when there is any. Rows are added
 * with addMessages and removed with clearMessages, and both notify the list. Row views are
 * recycled through a ViewHolder2 kept in the view's tag. A click passes that row's SearchInfo to
 * the ItemClickListener given to the constructor.
 */
package com.galvonex.search.ingroup.chatrecord;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.DateUtil;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.core.res.AppResources;
import com.galvonex.module.search.R;
import com.galvonex.search.entity.SearchInfo;

import java.util.LinkedList;
import java.util.List;

public class ChatRecordAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Rows in the order they were appended; getView and getItem index straight into this list.
     */
    private List<SearchInfo> messageList = new LinkedList<>();
    private ItemClickListener itemClickListener;

    public interface ItemClickListener {
        void onItemClick(SearchInfo info);
    }

    public ChatRecordAdapter(Context context, ItemClickListener listener) {
        this.mContext = context;
        itemClickListener = listener;
    }

    public void clearMessages() {
        messageList.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the end, so page after page of results builds up in one list; duplicates are not
     * filtered out.
     */
    synchronized public void addMessages(List<SearchInfo> list) {
        messageList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messageList.size();
    }

    @Override
    public Object getItem(int position) {
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it changes meaning once the list is cleared and
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SearchInfo searchInfo = messageList.get(position);
        ViewHolder2 holder;
        // A view is inflated only when none is offered for reuse; the holder stored in its tag
        // lets a recycled view skip the findViewById lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_msg_item,
                    parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        String groupName = searchInfo.group.groupName;
        String imgUrl = ImageLoaderUtils.appendSpecParam(searchInfo.group.headerUrl, 180);
        ImageLoaderUtils.displayAppCenterImage(AppContextHolder.getApplication(), imgUrl, holder.avatar, AppResources.DrawableRes.common_img_people, false, "", 8, 14, 20);
        holder.nameView.setText(groupName);
        String time = DateUtil.formatRelativeDate(searchInfo.message.sendTime);
        String todayText = mContext.getString(R.string.search_file_today_text);
        // An empty relative date shows "Unknown". When the relative form equals the "today" string
        // resource, the clock time is shown instead, so a message sent today shows its time rather
        // than the word for today.
        if (TextUtils.isEmpty(time)) {
            time = "Unknown";
        } else if (!TextUtils.isEmpty(todayText) && todayText.equals(time)) {
            time = DateUtil.formatTime(searchInfo.message.sendTime);
        }
        holder.timeView.setText(time);
        CharSequence content = searchInfo.message.content;
        if (!TextUtils.isEmpty(content)) {
            // Without highlight data the raw content is shown. Otherwise the highlight is turned
            // into HTML colored with theme_fc18 and parsed with Html.fromHtml.
            if (searchInfo.highlight == null || searchInfo.highlight.isEmpty()) {
                holder.contentView.setText(content);
            } else {
                holder.contentView.setText(Html.fromHtml(SearchInfo.getHighLightToShowForHtml(searchInfo.highlight
                        , mContext.getResources().getColor(R.color.theme_fc18))));
            }
        } else {
            holder.contentView.setText(content);
        }
        // The listener is set again on every bind, so a recycled view reports the row it now
        // shows, not the row it was first created for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(searchInfo);
                }
            }
        });
        return convertView;
    }

    /**
     * Caches the four child views of chat_msg_item so getView looks them up once per inflated row.
     */
    public class ViewHolder2 {
        ImageView avatar;
        TextView nameView;
        TextView contentView;
        TextView timeView;

        public ViewHolder2(View v) {
            avatar = (ImageView) v.findViewById(R.id.msg_avatar);
            nameView = (TextView) v.findViewById(R.id.msg_name);
            contentView = (TextView) v.findViewById(R.id.msg_content);
            timeView = (TextView) v.findViewById(R.id.msg_time);
        }
    }
}
