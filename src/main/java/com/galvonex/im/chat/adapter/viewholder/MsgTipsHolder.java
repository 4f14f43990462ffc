/*
 * Draws the tips above a chat row: the set-name prompt on the first row, an unread or new-messages
 * divider, and the send time. bind decides each tip from the row's position, the previous message,
 * and state kept on ChatActivity. That state is lastMsgId, messageCount, belowNewMsgsDividerIds
 * and the adapter, and bind can change it as a side effect. The unread check runs before the
 * new-messages check, so a row that matches both shows the unread line.
 */
package com.galvonex.im.chat.adapter.viewholder;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.common.util.DateUtils;
import com.galvonex.im.chat.adapter.ChatAdapterWrapper;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.ui.ChatActivity;
import com.galvonex.language.LanguageSettings;
import com.galvonex.utils.TimeFormatter;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MsgTipsHolder {

    private Activity mActivity;
    public View setNameLayout;
    private TextView sendTimeView;
    private View unreadLayout;
    private TextView unreadDividerText;
    private MsgViewContext chatData;


    public MsgTipsHolder(Activity activity, View view) {
        this.mActivity = activity;
        unreadLayout = view.findViewById(R.id.layout_tips_unread);
        unreadDividerText = (TextView) view.findViewById(R.id.tv_new_or_unread_msgs_divider);
        sendTimeView = (TextView) view.findViewById(R.id.chatting_msg_item_tv_sendtime);
        setNameLayout = view.findViewById(R.id.layout_setname);
    }

    /**
     * Returns true when the bound message is the one stored in ChatActivity.lastMsgId. On that
     * match it also sets the activity's messageCount to zero and refreshes the at-tip, so binding
     * this row counts as reading up to it. A negative position, no activity, another activity type
     * or an empty lastMsgId each return false.
     */
    private boolean tryClearUnread(int position, MsgViewContext data, String msgId, final String lastMsgId) {
        if (position < 0) {
            return false;
        }
        if (mActivity == null) {
            return false;
        }

        if (mActivity instanceof ChatActivity) {
            final ChatActivity activity = (ChatActivity) mActivity;
            if (!TextUtils.isEmpty(activity.lastMsgId)) {
                if (TextUtils.equals(msgId, activity.lastMsgId)) {
                    ((ChatActivity) mActivity).messageCount = 0;
                    ((ChatActivity) mActivity).refreshAtTip();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first row, a row with no predecessor, or a forced message always shows its time.
     * Otherwise the gap must be at least 60 seconds: with the previous message at 10:00:00, a
     * message at 10:00:59 hides its time and one at 10:01:00 shows it.
     */
    private boolean shouldShowSendTime(RecMessageItem message, RecMessageItem lastMessage, int index) {
        return index <= 0 || lastMessage == null ||
                message.forceShowSendTime ||
                DateUtils.secondsBetween(lastMessage.sendTime, message.sendTime) >= 60L;
    }

    private void updateSendTime(boolean showSendTime, RecMessageItem message) {
        sendTimeView.setVisibility(showSendTime ? View.VISIBLE : View.GONE);
        if (!showSendTime) return;
        formatSendTime(sendTimeView, message.sendTime);
    }

    /**
     * The new-messages line goes under the message whose id is the first entry of
     * belowNewMsgsDividerIds. When the predecessor matches the second entry, the first entry is
     * removed and the row after it is rebound on the next frame, so that row no longer matches.
     * Example: with ids [A, B] and previous message B, A is removed, the list becomes [B], the row
     * after A is refreshed, and this row returns true.
     */
    private boolean checkUnreadBoundary(RecMessageItem message, RecMessageItem lastMsg) {
        if (lastMsg != null && !TextUtils.isEmpty(lastMsg.msgId)) {
            ChatActivity activity = (ChatActivity) mActivity;
            if (activity.belowNewMsgsDividerIds.size() == 0) {
                return false;
            } else {
                final ChatAdapterWrapper adapter = activity.messageAdapter;
                if (adapter == null) {
                    return false;
                }
                if (activity.belowNewMsgsDividerIds.size() > 1 && lastMsg.msgId.equals(activity.belowNewMsgsDividerIds.get(1))) {
                    final String removedMsgId = activity.belowNewMsgsDividerIds.remove(0);
                    adapter.recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecMessageItem temp = new RecMessageItem();
                            temp.msgId = removedMsgId;
                            // Uses lastIndexOf with a stub that holds only the removed id, so
                            // finding the row depends on RecMessageItem's equality. If nothing
                            // matches, no row is refreshed.
                            int start = adapter.mMessages.lastIndexOf(temp);
                            if (start != -1) {
                                start++;
                                if (start < adapter.mMessages.size()) {
                                    adapter.notifyItemChanged(start);
                                }
                            }
                        }
                    });
                }
                //后面的第一条消息才应该有分割线
                return lastMsg.msgId.equals(activity.belowNewMsgsDividerIds.get(0));
            }
        }
        return false;
    }

    /**
     * Normalizes the time through DateUtils.normalizeToGmt8 and parses it with the
     * second-precision format. It then formats it in the Chinese or ISO pretty style, depending on
     * the language. Any parse or format failure shows the raw sendTime string instead.
     */
    public static void formatSendTime(TextView tv, String sendTime) {
        try {
            String myTimeStr = DateUtils.normalizeToGmt8(sendTime);
            Date myTime = TimeFormatter.getDateTimeSecondFormat().parse(myTimeStr);
            SimpleDateFormat pretty;
            if (LanguageSettings.isChinese()) {
                pretty = TimeFormatter.getPrettyFormatCn();
            } else {
                pretty = TimeFormatter.getPrettyFormatIso();
            }
            String myTimeFormat = pretty.format(myTime).trim();
            tv.setText(myTimeFormat);
        } catch (Exception e) {
            tv.setText(sendTime);
        }
    }


    /**
     * Hides all three tips first so a rebound row starts clean, then works out each one again.
     * lastMessage is treated as the row above, both for the divider check and for the time gap.
     */
    public void bind(RecMessageItem data, RecMessageItem lastMessage, MsgViewContext context,
                     int position, int extraSize) {
        chatData = context;
        unreadLayout.setVisibility(View.GONE);
        sendTimeView.setVisibility(View.GONE);
        setNameLayout.setVisibility(View.GONE);
        // 只有在第一条消息的位置，才会显示设置本地名字的tips.
        if (context != null && context.loaded && position == 0) {
            setNameLayout.setVisibility(View.VISIBLE);
            setNameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicking hides the prompt and clears loaded, so later binds of row 0 stop
                    // showing it. It then opens group settings, passing an empty group id when
                    // none is set.
                    v.setVisibility(View.GONE);
                    chatData.loaded = false;
                    if (mActivity instanceof ChatActivity) {
                        ((ChatActivity) mActivity).startGroupSettingActivity(StringUtils2.isNullOrEmpty(chatData.groupId) ? "" : chatData.groupId, chatData.userId, true);
                        AnalyticsUtils.trackEvent("session_namemodify");
                    }
                }
            });
        }
        if (tryClearUnread(position, context, data.msgId, lastMessage == null ? "" : lastMessage.msgId)) {
            unreadLayout.setVisibility(View.VISIBLE);
            unreadDividerText.setText(mActivity.getString(R.string.chat_unread_msgs_line));
        } else if (checkUnreadBoundary(data, lastMessage)) {
            unreadLayout.setVisibility(View.VISIBLE);
            unreadDividerText.setText(mActivity.getString(R.string.chat_new_msgs_line));
        } else {
            unreadLayout.setVisibility(View.GONE);
        }
        boolean showSendTime = shouldShowSendTime(data, lastMessage, position);
        updateSendTime(showSendTime, data);

    }
}
