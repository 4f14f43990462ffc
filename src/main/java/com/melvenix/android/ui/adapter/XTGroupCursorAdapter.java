/*
 * Binds group rows from a database cursor. Each row becomes a Group through GroupCursorHelper, and
 * its data fills the GroupItemHolder of a CommonListItem. bindView resets the holder, then sets
 * the unread badge, name, type tag, avatar, time, top icon, message visibility and last message.
 * Single chats take person details from PersonDetailPrefetcher's cache and queue a fetch on a
 * miss. setCheckVisible controls whether the message, time and unread parts appear.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.BusProvider;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.galvonex.im.ConcernPersonApi;
import com.galvonex.im.group.FoldedGroupType;
import com.galvonex.im.group.PersonDetailPrefetcher;
import com.galvonex.im.group.filter.model.GroupClassifyCount;
import com.galvonex.ui.common.CommonListItem;

/**
 * 群组列表adapter
 */
public class XTGroupCursorAdapter extends CursorAdapter {

    private LayoutInflater mInflater;
    private Activity mAct;
    private boolean checkVisible = true;

    public XTGroupCursorAdapter(Activity act) {
        // Starts with no cursor and with auto-requery off, so a cursor must be supplied later
        // before rows show.
        super(act, null, false);

        mAct = act;
        mInflater = LayoutInflater.from(act);
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a negative position or when there is no cursor. Otherwise it moves the
        // adapter's cursor to the position and builds a new Group from that row.
        if (position < 0 || getCursor() == null) return null;
        getCursor().moveToPosition(position);
        return GroupCursorHelper.fromCursor(getCursor());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mInflater.inflate(R.layout.v8_group_item, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder;
        if (view.getTag() == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Skips the row when the CommonListItem yields no group holder.
        if (holder == null || holder.groupHolder == null) {
            return;
        }

        final Group group = GroupCursorHelper.fromCursor(cursor);

        // The reset comes first so nothing set for the row's earlier group remains before the new
        // values are applied.
        holder.groupHolder.reset();
        // When the unread badge is dragged, a GroupClassifyCount carrying the drag state and this
        // group is posted on the main thread through the bus.
        holder.groupHolder.bindUnreadBadge(group, (dragState, badge, targetView) -> BusProvider.postOnMain(new GroupClassifyCount(dragState, group)));
        holder.groupHolder.setGroupName(group.groupName);

        // Folded (invented) groups and groups without a class get an empty type tag. The external
        // flag is passed in both cases.
        if (!group.isGroupClassEmpty() && !group.isInventGroup()) {
            holder.groupHolder.setGroupTypeTag(group.groupClass, group.isExtGroup());
        } else {
            holder.groupHolder.setGroupTypeTag("", group.isExtGroup());
        }

        if (group.groupType == Group.SINGLE_GROUP) {
            // A cached detail supplies the badge, the avatar name and the work status. On a miss
            // the id is queued for prefetch, the badge is hidden and the work status stays blank
            // for this bind.
            PersonDetail detail = PersonDetailPrefetcher.getInstance().getCachedDetail(group.groupId);
            if (detail != null) {
                holder.groupHolder.updateBadge(holder.groupHolder.badgeView, detail, mAct.getResources().getDimensionPixelSize(R.dimen.dimen_42));
                holder.groupHolder.loadAvatar(detail.name);
                bindGroupHolder(group, holder, detail.workStatus);
            } else {
                PersonDetailPrefetcher.getInstance().add(group.groupId);
                holder.groupHolder.badgeView.hide();
                bindGroupHolder(group, holder, "");
            }
        } else {
            holder.groupHolder.badgeView.hide();
            bindGroupHolder(group, holder, "");
        }
        // Uses the same time rules as AllCommonMemberHolder.getTimeText.
        holder.groupHolder.setTime(AllCommonMemberHolder.getTimeText(group));
        if (group.isTop()) {
            holder.groupHolder.showTopIcon();
        } else {
            holder.groupHolder.hideTopIcon();
        }
        holder.groupHolder.hideLeftIcon();
        // The flag is read on every bind, so a change made through setCheckVisible shows on rows
        // bound afterwards.
        boolean checkVisible = this.checkVisible;
        if (checkVisible) {
            holder.groupHolder.setMsgLayoutVisibility(View.VISIBLE);
            holder.groupHolder.setTimeVisibility(View.VISIBLE);
            holder.groupHolder.setUnreadVisibility(View.VISIBLE);
        } else {
            holder.groupHolder.setMsgLayoutVisibility(View.GONE);
            holder.groupHolder.setTimeVisibility(View.GONE);
            holder.groupHolder.setUnreadVisibility(View.GONE);
        }
        holder.groupHolder.bindLastMsg(group, GroupCursorHelper.getGroupContent(group, group.isInventGroup()));
        if (cursor.getPosition() != -1) {
            cursor.getPosition();
            int lastIndex = cursor.getCount() - 1;
        }
        holder.groupHolder.setDividerVisibility(View.GONE);
        // The attention marker is set only when special attention is on in the team prefs;
        // otherwise this bind does not touch it.
        if (TeamPrefs.hasSpecialAttention()) {
            holder.groupHolder.setAttentionVisibility(ConcernPersonApi.isConcernPerson(group.groupId) ? View.VISIBLE : View.GONE);
        }
    }

    public void setCheckVisible(boolean visibility) {
        this.checkVisible = visibility;
    }

    private void bindGroupHolder(Group group, ViewHolder holder, String workStatus) {
        // For folded groups, the title and icon come from the FoldedGroupType found by groupId.
        // The single-chat check runs first, so single chats always get the people icon and other
        // groups get the group icon. A folded single chat would therefore take the folded title
        // with the people icon.
        String groupName = group.isInventGroup() ? ResourceUtils.getString2(FoldedGroupType.findByKey(group.groupId).getTitleResId()) : group.groupName;
        int iconRes = 0;
        if (group.groupType == Group.SINGLE_GROUP) {
            iconRes = R.drawable.common_img_people;
        } else if (group.isInventGroup()) {
            iconRes = FoldedGroupType.findByKey(group.groupId).getIconResId();
        } else {
            iconRes = R.drawable.common_img_group;
        }
        holder.groupHolder.bindGroup(group, groupName, iconRes, workStatus);
    }

    private class ViewHolder {
        private CommonListItem listItem;
        private com.galvonex.ui.common.GroupItemHolder groupHolder;

        public ViewHolder(View view) {
            listItem = (CommonListItem) view.findViewById(R.id.group_item);
            groupHolder = listItem.getGroupHolder();
        }
    }
}
