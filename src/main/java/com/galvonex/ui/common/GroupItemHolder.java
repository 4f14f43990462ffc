/*
 * Looks up a group row's views once and then fills them for whichever group the list binds to the
 * row. bindAttributes runs reset, which empties the texts, hides the work status, type tag, top
 * and attention marks, and zeroes any existing badge, so each rebinding starts from a blank row.
 * bindGroup, bindLastMsg, bindUnreadBadge and setGroupTypeTag fill the row from a Group, while the
 * other setters only toggle single views. The unread badge is created on the first bindUnreadBadge
 * call, attached to unreadLayout, and kept for later rebindings.
 */
package com.galvonex.ui.common;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.app.context.AppContextHolder;
import com.galvonex.base.res.R;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.view.BadgeView;
import com.dornemex.eas.eclite.model.Group;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

/**
 * Holder for the GROUP row of the conversation and group lists: avatar with an unread badge, name,
 * group type tag, last message, time, and the top, attention and divider marks.
 */
public class GroupItemHolder extends BaseHolder {
    private ImageView avatarView;
    private TextView nameView;
    private TextView groupClassView;
    private TextView workStatusView;
    private TextView timeView;
    private View msgLayout;
    private TextView msgView;
    private View unreadLayout;
    private ImageView topIcon;
    private ImageView leftIcon;
    private ImageView attentionIcon;
    private View divider;
    /**
     * Null until bindUnreadBadge first runs, so reset only zeroes it once it exists.
     */
    private Badge unreadBadge;

    public GroupItemHolder(Context context, View parentView) {
        super(context);
        avatarView = (ImageView) parentView.findViewById(R.id.group_item_avatar);
        nameView = (TextView) parentView.findViewById(R.id.group_item_name);
        groupClassView = (TextView) parentView.findViewById(R.id.group_class_icon);
        workStatusView = (TextView) parentView.findViewById(R.id.group_item_work_status);
        timeView = (TextView) parentView.findViewById(R.id.group_item_time);
        msgLayout = parentView.findViewById(R.id.group_item_msg_layout);
        msgView = (TextView) parentView.findViewById(R.id.group_item_msg);
        unreadLayout = parentView.findViewById(R.id.group_item_unread_layout);
        topIcon = (ImageView) parentView.findViewById(R.id.group_item_top_icon);
        leftIcon = (ImageView) parentView.findViewById(R.id.group_item_left_icon);
        attentionIcon = (ImageView) parentView.findViewById(R.id.group_item_attention);
        divider = parentView.findViewById(R.id.group_item_divider);
        badgeView = new BadgeView(context, avatarView);
    }

    /**
     * The last message line. With an unread mention (type 0, the list row) the text starts with a
     * red "[有人@我]".
     */
    public static void setGroupMessage(int type, Group group, TextView view, String content) {
        // A null content shows as an empty line instead of reaching setText as null.
        String text = content == null ? "" : content;
        // The mention prefix needs type 0, a group, a pending mention and at least one unread
        // message. Once the count is 0 the plain text shows, even if the mention flag is still
        // set.
        if (type == 0 && group != null && group.isHasMention() && group.unreadCount > 0) {
            String tip = view.getContext().getString(R.string.group_list_mention_tip);
            // The tip comes first and only its own characters, 0 to tip.length(), are coloured, so
            // the message text keeps the view's colour. EXCLUSIVE_EXCLUSIVE keeps the span from
            // growing over text inserted at its edges.
            SpannableStringBuilder builder = new SpannableStringBuilder(tip).append(text);
            builder.setSpan(new ForegroundColorSpan(view.getContext().getResources().getColor(R.color.fc4)),
                    0, tip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            view.setText(builder);
        } else {
            view.setText(text);
        }
    }

    @Override
    public void bindAttributes(AttributeSet attributeSet) {
        reset();
    }

    /** Clears what a recycled row may still show from its previous group. */
    public void reset() {
        nameView.setText("");
        msgView.setText("");
        timeView.setText("");
        workStatusView.setVisibility(View.GONE);
        groupClassView.setVisibility(View.GONE);
        topIcon.setVisibility(View.GONE);
        attentionIcon.setVisibility(View.GONE);
        if (unreadBadge != null) {
            unreadBadge.setBadgeNumber(0);
        }
    }

    public void setGroupName(String name) {
        nameView.setText(name);
    }

    /** Name, avatar (the group's, or iconRes without one) and the person's work status. */
    public void bindGroup(Group group, String name, int iconRes, String workStatus) {
        setGroupName(name);
        // Virtual groups and groups without a header URL get the local icon and are not loaded
        // over the network.
        if (group.isInventGroup() || TextUtils.isEmpty(group.headerUrl)) {
            avatarView.setImageResource(iconRes);
        } else {
            // An absolute URL, https included, passes through unchanged, while a relative path
            // such as /a/b.png gets the app host put in front. The group type and tag then adjust
            // the URL, and iconRes is passed as the default image.
            String url = group.headerUrl.startsWith("http") ? group.headerUrl : AppContextHolder.getHost() + group.headerUrl;
            ImageLoaderUtils.displayDefaultCircle(mContext, Group.getAdjustedAvatarUrl(url, group.groupType, group.tag), avatarView, iconRes);
        }
        workStatusView.setText(workStatus);
        workStatusView.setVisibility(TextUtils.isEmpty(workStatus) ? View.GONE : View.VISIBLE);
    }

    /** The person's name goes with the avatar, for accessibility. */
    public void loadAvatar(String name) {
        avatarView.setContentDescription(name);
    }

    public void bindLastMsg(Group group, String content) {
        setGroupMessage(0, group, msgView, content);
    }

    /** Unread count on the avatar; dragging the badge away is reported to the listener. */
    public void bindUnreadBadge(Group group, Badge.OnDragStateChangedListener listener) {
        // Built once and reused, so repeated binds of a recycled row keep a single badge on
        // unreadLayout.
        if (unreadBadge == null) {
            unreadBadge = new QBadgeView(mContext).bindTarget(unreadLayout);
        }
        unreadBadge.setOnDragStateChangedListener(listener);
        // With push enabled the real count shows. With push muted, any unread message becomes -1,
        // which QBadgeView draws as a dot without a number, and no unread messages become 0, which
        // hides the badge. Example: 5 unread and muted gives -1, a dot.
        unreadBadge.setBadgeNumber(group.isEnablePush() ? group.unreadCount : (group.unreadCount > 0 ? -1 : 0));
    }

    public void setGroupTypeTag(String type, boolean isExt) {
        // Hidden first, so a row recycled from a tagged group loses its tag when no case below
        // matches.
        groupClassView.setVisibility(View.GONE);
        int text = 0;
        int background = R.drawable.bg_dept_group_icon;
        // The type string wins over isExt: an external group of type space still gets the space
        // tag and background. isExt only counts for other types, null included.
        if (TextUtils.equals(type, "dept")) {
            text = R.string.ext_588;
        } else if (TextUtils.equals(type, "entire")) {
            text = R.string.ext_588_1;
        } else if (TextUtils.equals(type, "space")) {
            text = R.string.ext_588_2;
            background = R.drawable.bg_linkspace_group_icon;
        } else if (isExt) {
            text = R.string.ext_group;
            background = R.drawable.bg_ext_group_icon;
        }
        // text stays 0 when nothing matched, and 0 is never a valid resource id, so the tag stays
        // hidden.
        if (text != 0) {
            groupClassView.setText(text);
            groupClassView.setBackgroundResource(background);
            groupClassView.setVisibility(View.VISIBLE);
        }
    }

    public void setTime(String time) {
        timeView.setText(time);
    }

    public void setTimeVisibility(int visibility) {
        timeView.setVisibility(visibility);
    }

    public void setMsgLayoutVisibility(int visibility) {
        msgLayout.setVisibility(visibility);
    }

    public void setUnreadVisibility(int visibility) {
        unreadLayout.setVisibility(visibility);
    }

    public void showTopIcon() {
        topIcon.setVisibility(View.VISIBLE);
    }

    public void hideTopIcon() {
        topIcon.setVisibility(View.GONE);
    }

    public void hideLeftIcon() {
        leftIcon.setVisibility(View.GONE);
    }

    public void setAttentionVisibility(int visibility) {
        attentionIcon.setVisibility(visibility);
    }

    public void setDividerVisibility(int visibility) {
        divider.setVisibility(visibility);
    }
}
