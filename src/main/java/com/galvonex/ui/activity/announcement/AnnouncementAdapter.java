/*
 * Shows a list of announcements in a RecyclerView, one inflated row each with title, content,
 * publisher and formatted publish time. The adapter itself is the click listener of every row.
 * Binding stores the row's entity in the view tag, so onClick can pass that entity to the
 * registered OnAnnouncementClickListener. The list is set by reference through setAnnouncements
 * and read by position, and getLastId exposes the id of its final entry.
 */
package com.galvonex.ui.activity.announcement;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.List;

public class AnnouncementAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    private Context mContext;
    private List<AnnouncementEntity> announcements;

    private OnAnnouncementClickListener listener = null;

    private HeaderAndFooterWrapper headerAndFooterWrapper;

    public interface OnAnnouncementClickListener {
        void onItemClick(AnnouncementEntity entity);
    }

    public AnnouncementAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Clearing to "" on empty input matters because holders are recycled: without it, a row would
     * keep the text of whichever announcement it showed before.
     */
    private void setTextIfNotEmpty(TextView textView, String text) {
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        } else {
            textView.setText("");
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView contentView;

        private TextView publisherView;
        private TextView publishTimeView;

        public ViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.announcement_title);
            contentView = (TextView) itemView.findViewById(R.id.announcement_content);
            publisherView = (TextView) itemView.findViewById(R.id.announcement_publisher);
            publishTimeView = (TextView) itemView.findViewById(R.id.announcement_publish_time);
        }
    }

    public void setOnItemClickListener(OnAnnouncementClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the id of the last entry, or null when ResourceUtils.isEmpty reports the list empty;
     * for entries built without setId that id is itself null.
     */
    public String getLastId() {
        if (!ResourceUtils.isEmpty(announcements)) {
            return announcements.get(announcements.size() - 1).getId();
        }
        return null;
    }

    public void setHeaderAndFooterWrapper(HeaderAndFooterWrapper headerAndFooterWrapper) {
        this.headerAndFooterWrapper = headerAndFooterWrapper;
    }

    public ViewHolder createAnnouncementViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(mContext).inflate(R.layout.announcement_item, parent, false);
        // One listener instance serves all rows; onClick tells them apart only through the tag set
        // in bindAnnouncementViewHolder.
        view.setOnClickListener(this);
        return new ViewHolder(view);
    }

    public void bindAnnouncementViewHolder(ViewHolder holder, int position) {
        AnnouncementEntity announcement = announcements.get(position);

        setTextIfNotEmpty(holder.titleView, announcement.getTitle());
        setTextIfNotEmpty(holder.contentView, announcement.getContent());
        setTextIfNotEmpty(holder.publisherView, announcement.getPublisher());
        setTextIfNotEmpty(holder.publishTimeView, announcement.getPublishTime());
        // The tag is the link back to the data: onClick casts it to AnnouncementEntity and hands
        // it to the listener.
        holder.itemView.setTag(announcement);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the adapter can be attached before setAnnouncements
        // is called.
        return (announcements == null) ? 0 : announcements.size();
    }

    /**
     * Only the reference is stored and no change notification is sent here, so the caller must
     * notify the adapter for the view to refresh.
     */
    public void setAnnouncements(List<AnnouncementEntity> announcements) {
        this.announcements = announcements;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until setOnItemClickListener has supplied a listener.
        if (listener != null) {
            listener.onItemClick((AnnouncementEntity) view.getTag());
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns this adapter's ViewHolder.
        bindAnnouncementViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAnnouncementViewHolder(parent, viewType);
    }
}
