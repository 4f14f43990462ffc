/*
 * Caches the child views of one common_item_withavatar row and offers show and hide helpers,
 * unread-count display and last-message time text for list adapters. getHolder is the entry point.
 * On first use it builds the holder and stores it as the view's tag. On every call it resets the
 * left icon, left tips, badge, unread count and name drawables, so a recycled row starts clean
 * before the caller binds new data. getTimeText is static and is also used by the group cursor
 * adapter to turn a group's last-message time into display text.
 */
package com.melvenix.android.ui.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.BadgeView;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.common.util.DateUtils;
import com.galvonex.log.Logger;
import com.galvonex.utils.TimeFormatter;

public class AllCommonMemberHolder {

    public ImageView photoView;
    public LinearLayout itemLayout;
    public LinearLayout nameLayout;
    public LinearLayout dividerLayout;
    public ImageView leftIconView;
    public TextView leftTipsView;
    public TextView nameView;
    public TextView allPersonsView;
    public TextView unreadView;
    public TextView departmentView;
    public TextView timeView;
    public TextView searchDeptView;
    public ImageView rightIconView;
    public ImageView topIconView;
    public View infoLayout, photoLayout, contentLayout;
    public BadgeView badgeView;
    public View dividerLine;
    private boolean selectedFlag = false;
    private boolean pendingFlag = false;
    public View editOrgView;
    public View normalOrgView;
    public TextView editAddView, editNameView;
    public ImageView bottomIconView;
    public TextView dividerText;
    public TextView showSubDeptText;
    public TextView showMoreView;
    public ImageView sortIconView;
    public void setSelectable(boolean selectable) {
    }

    /**
     * A null group hides the unread view. Otherwise the group's count and push setting decide its
     * look. getHolder calls this with null to clear recycled rows.
     */
    public void updateUnread(Group group) {
        if (group == null) {
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            setUnreadCount(group.unreadCount, group.isEnablePush());
        }
    }

    /**
     * A count of zero or below hides the view but keeps its space. Above 99, only a small dot
     * drawable is shown on the right, with no text and no background; it is grey when push is off,
     * so 150 gives an empty small dot. From 1 to 99, the number is drawn on a big dot background,
     * again grey without push, so 5 shows "5" on a big dot. Each branch clears what the other
     * branch sets, which matters on reused rows.
     */
    public void setUnreadCount(int unreadCount, boolean isEnablePush) {
        if (unreadCount <= 0) {
            unreadView.setVisibility(View.INVISIBLE);
        } else {
            unreadView.setVisibility(View.VISIBLE);
            String unreadCountStr = unreadCount > 99 ? "99+" : "" + unreadCount;
            unreadView.setText(unreadCountStr);
            if (unreadCount > 99) {
                Drawable drawable = unreadView.getContext().getResources().getDrawable(isEnablePush ? R.drawable.common_tip_dot_small : R.drawable.common_tip_dot_small_grey);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                unreadView.setCompoundDrawables(null, null, drawable, null);
                unreadView.setBackgroundResource(0);
                unreadView.setText("");
            } else {
                unreadView.setCompoundDrawables(null, null, null, null);
                unreadView.setBackgroundResource(isEnablePush ? R.drawable.common_tip_dot_big : R.drawable.common_tip_dot_big_grey);
                unreadView.setText(String.valueOf(unreadCount));
            }
        }
    }

    public void hideLeftTips() {
        // The null check lets this run on a holder whose constructor left the fields unset.
        if (leftTipsView == null) return;
        leftTipsView.setVisibility(View.GONE);
    }

    public void hideLeftIcon() {
        if (leftIconView == null) return;
        leftIconView.setVisibility(View.GONE);
    }

    public void showRightIcon() {
        rightIconView.setVisibility(View.VISIBLE);
    }

    public void hideRightIcon() {
        rightIconView.setVisibility(View.GONE);
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, unlike the GONE used by the other hide
     * helpers.
     */
    public void hideTopIcon() {
        topIconView.setVisibility(View.INVISIBLE);
    }

    /**
     * Only a view whose id is common_item_withavatar gets its children looked up. For any other
     * view every field stays null and only a debug message is logged.
     */
    public AllCommonMemberHolder(View view) {
        int id = view.getId();
        if (id == R.id.common_item_withavatar) {
            photoView = (ImageView) view
                    .findViewById(R.id.common_item_withavatar_iv_photo1);
            itemLayout = (LinearLayout) view
                    .findViewById(R.id.common_item_withavatar);
            nameLayout = (LinearLayout) view
                    .findViewById(R.id.common_item_withavatar_ll_name);
            dividerLayout = (LinearLayout) view.findViewById(R.id.item_loadmore_divider);
            nameView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_name);
            allPersonsView = (TextView) view
                    .findViewById(R.id.tv_dept_all_persons);
            unreadView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_unread);
            departmentView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_department);
            leftIconView = (ImageView) view
                    .findViewById(R.id.common_item_withavatar_leftIcon);
            leftTipsView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_left_tips);
            timeView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_time);
            searchDeptView = (TextView) view
                    .findViewById(R.id.common_item_withavatar_tv_search_dept);
            rightIconView = (ImageView) view
                    .findViewById(R.id.common_item_withavatar_iv_righticon);
            topIconView = (ImageView) view
                    .findViewById(R.id.common_item_withavatar_iv_top);
            // The top and right icons start hidden, and callers show them as needed.
            hideTopIcon();
            infoLayout = view
                    .findViewById(R.id.common_item_withavatar_ll_info);
            photoLayout = view
                    .findViewById(R.id.common_item_withavatar_fl_photo);
            // The BadgeView is built around the photo view, so the photo view must be found before
            // this line.
            badgeView = new BadgeView(photoView.getContext(), photoView);
            contentLayout = view
                    .findViewById(R.id.common_item_withavatar_ll_content);
            dividerLine = view.findViewById(R.id.common_item_withavatar_diverline);
            this.hideRightIcon();
            editOrgView = view.findViewById(R.id.view_org_edit);
            normalOrgView = view.findViewById(R.id.view_org_normal);
            editAddView = (TextView) view.findViewById(R.id.tv_edit_add);
            editNameView = (TextView) view.findViewById(R.id.tv_edit_name);
            bottomIconView = view.findViewById(R.id.relation__bottom_icon);
            dividerText = view.findViewById(R.id.tv_divider_line);
            showSubDeptText = (TextView) view.findViewById(R.id.tv_show_sondept_text);
            showMoreView = (TextView) view.findViewById(R.id.tv_dept_show_more);
            sortIconView = view.findViewById(R.id.iv_navorg_listview_sort);
        } else {
            Logger.d("AllCommonMemberHolder", "AllCommonMemberHolder 是不对的");
        }
    }

    /**
     * Null-safe, so getHolder can call it even when no badge was created.
     */
    public static void hideBadge(BadgeView badgeView) {
        if (badgeView == null) {
            return;
        }
        badgeView.hide();
    }

    private static String cleanText(final String textString) {
        return DateUtils.normalizeToGmt8(textString);
    }

    /**
     * Picks the raw time string, then formats it. For types other than relation company and
     * relation group, the last message's sendTime wins. Without a last message, lastMsgSendTime is
     * used, and an empty value returns "" at once. Relation types always read lastMsgSendTime,
     * with no empty check. The chosen string goes through normalizeToGmt8 and then
     * TimeFormatter.prettyFromDateString.
     */
    static String getTimeText(Group group) {
        String timeStr;
        if (group.groupType != Group.RELATION_COMPANY_TYPE && group.groupType != Group.RELATION_GROUP_TYPE) {
            if (group.lastMsg != null) {
                timeStr = group.lastMsg.sendTime;
            } else {
                if (StringUtils2.isEmpty(group.lastMsgSendTime)) {
                    return "";
                }
                timeStr = group.lastMsgSendTime;
            }
        } else {
            timeStr = group.lastMsgSendTime;
        }
        return TimeFormatter.prettyFromDateString(cleanText(timeStr));
    }


    /**
     * Call this once per bind with the row's root view. The first call creates the holder and
     * stores it as the tag, and later calls reuse it. The returned holder is read back from the
     * tag.
     */
    public static AllCommonMemberHolder getHolder(View view) {
        AllCommonMemberHolder holder = (AllCommonMemberHolder) view.getTag();
        if (holder == null) {
            holder = new AllCommonMemberHolder(view);
            view.setTag(holder);
        }
        holder.hideLeftIcon();
        holder.hideLeftTips();
        hideBadge(holder.badgeView);
        holder.updateUnread(null);
        // Clearing the compound drawables removes any icon that an earlier bind put beside the
        // name.
        holder.nameView.setCompoundDrawables(null, null, null, null);
        return (AllCommonMemberHolder) view.getTag();
    }
}
