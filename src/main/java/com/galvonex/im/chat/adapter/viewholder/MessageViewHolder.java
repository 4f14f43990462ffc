package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.ui.ChatActivity;
import com.melvenix.android.ui.activity.MsgUnreadUsersActivity;

/**
 * The row under a side message's bubble: the reply count of a message that has replies, and on
 * one's own sent messages the read state (single chat) or the number of members who have not
 * read it yet (group chat), both from MsgViewContext.unreadCounts. The row is hidden when it has
 * nothing to show; FrameHolder measures it only while it is visible.
 */
public class MessageViewHolder {

    /** Request code ChatActivity.onActivityResult handles for the unread-users screen. */
    public static final int REQUEST_UNREAD_USERS = 45;

    private final Activity activity;
    public View replyAndUnreadContainer;
    private TextView replyCountView;
    private TextView unreadView;

    public MessageViewHolder(Activity activity, View root) {
        this.activity = activity;
        replyAndUnreadContainer = root.findViewById(R.id.ll_reply_and_unread);
        replyCountView = root.findViewById(R.id.tv_msg_reply_count);
        unreadView = root.findViewById(R.id.tv_msg_unread_count);
    }

    public boolean isIndicatorVisible() {
        return replyAndUnreadContainer != null && replyAndUnreadContainer.getVisibility() == View.VISIBLE;
    }

    public void bind(final RecMessageItem item, final MsgViewContext viewContext) {
        if (replyAndUnreadContainer == null || replyCountView == null || unreadView == null) {
            return;
        }
        boolean showReply = item != null && item.replyCount > 0;
        replyCountView.setVisibility(showReply ? View.VISIBLE : View.GONE);
        if (showReply) {
            replyCountView.setText(activity.getString(R.string.im_msg_reply_count, item.replyCount));
            replyCountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity instanceof ChatActivity && !activity.isFinishing()) {
                        String groupId = !TextUtils.isEmpty(item.groupId) ? item.groupId : viewContext.groupId;
                        ((ChatActivity) activity).openSubjectReplies(groupId, item.msgId);
                    }
                }
            });
        }
        String unreadText = item == null || viewContext == null ? null : unreadText(item, viewContext);
        unreadView.setVisibility(unreadText != null ? View.VISIBLE : View.GONE);
        if (unreadText != null) {
            unreadView.setText(unreadText);
            // Only the group count opens the list of who has and has not read the message.
            boolean group = viewContext.groupType != Group.SINGLE_GROUP;
            unreadView.setOnClickListener(!group ? null : new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, MsgUnreadUsersActivity.class);
                    intent.putExtra("groupId", viewContext.groupId);
                    intent.putExtra("msgId", item.msgId);
                    intent.putExtra("isContentEmpty", TextUtils.isEmpty(item.content));
                    activity.startActivityForResult(intent, REQUEST_UNREAD_USERS);
                }
            });
        }
        replyAndUnreadContainer.setVisibility(showReply || unreadText != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Null when nothing is shown: received messages, messages without the server's receipt (any
     * status but 1: 3 sending, 5 failed) and group messages without a cached count.
     */
    private String unreadText(RecMessageItem item, MsgViewContext viewContext) {
        if (item.isLeftShow() || TextUtils.isEmpty(item.msgId) || item.status != 1) {
            return null;
        }
        Integer count = viewContext.unreadCounts.get(item.msgId);
        if (viewContext.groupType == Group.SINGLE_GROUP) {
            return activity.getString(count != null && count > 0 ? R.string.im_msg_unread : R.string.im_msg_read);
        }
        if (count == null) {
            return null;
        }
        return count > 0 ? activity.getString(R.string.im_msg_unread_count, count) : activity.getString(R.string.im_msg_all_read);
    }
}
