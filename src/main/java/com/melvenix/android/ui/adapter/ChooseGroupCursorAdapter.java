/*
 * Binds chat group rows from a database Cursor into a choose-a-group list. bindView caches a
 * GroupViewHolder in the row's tag and turns the current cursor row into a Group. It then resets
 * the group holder and fills in the name, type tag, avatar, badge, time, top icon, last message
 * and divider. For single groups, person details come from PersonDetailPrefetcher's cache, and a
 * cache miss queues the id for fetching. getItem moves the adapter's cursor to the given position
 * and builds a Group from it.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.GroupCursorHelper;
import com.galvonex.im.group.FoldedGroupType;
import com.galvonex.im.group.PersonDetailPrefetcher;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.GroupItemHolder;

public class ChooseGroupCursorAdapter extends CursorAdapter {

    public ChooseGroupCursorAdapter(Context context, Cursor c) {
        super(context, c);
    }

    private class GroupViewHolder {
        private CommonListItem commonItem;
        private GroupItemHolder groupHolder;

        public GroupViewHolder(View view) {
            // The layout inflated in newView must contain group_item, or this cast and the next
            // line fail.
            commonItem = (CommonListItem) view.findViewById(R.id.group_item);
            groupHolder = commonItem.getGroupHolder();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        GroupViewHolder holder;
        // The holder is built once per row view and found again through the tag on later binds.
        if (view.getTag() == null) {
            holder = new GroupViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (GroupViewHolder) view.getTag();
        }
        // Skips binding when the list item supplies no group holder.
        if (holder == null || holder.groupHolder == null) {
            return;
        }
        Group group = GroupCursorHelper.fromCursor(cursor);

        // Clears badge and state first because the row view may be showing a different group from
        // an earlier bind.
        holder.groupHolder.hideBadge(holder.groupHolder.badgeView);
        holder.groupHolder.reset();
        holder.groupHolder.setGroupName(group.groupName);
        holder.groupHolder.badgeView.hide();


        // A group with an empty class still gets a tag call, with an empty string, so an old tag
        // is replaced.
        if(!group.isGroupClassEmpty()){
            holder.groupHolder.setGroupTypeTag(group.groupClass, group.isExtGroup());
        }else{
            holder.groupHolder.setGroupTypeTag("", group.isExtGroup());
        }
        if (group.groupType == Group.SINGLE_GROUP) {
            // For a single group the groupId is used as the person key in the prefetch cache.
            PersonDetail detail = PersonDetailPrefetcher.getInstance().getCachedDetail(group.groupId);
            if (detail != null) {
                holder.groupHolder.updateBadge(holder.groupHolder.badgeView, detail, mContext.getResources().getDimensionPixelSize(R.dimen.dimen_42));
                holder.groupHolder.loadAvatar(detail.name);
                bindGroupItem(group, holder, detail.workStatus);
            } else {
                // Queues the id for fetching. This bind goes on with an empty work status and no
                // badge.
                PersonDetailPrefetcher.getInstance().add(group.groupId);
                bindGroupItem(group, holder, "");
            }
        } else {
            bindGroupItem(group, holder, "");
        }

        holder.groupHolder.setTime(com.melvenix.android.ui.adapter.AllCommonMemberHolder.getTimeText(group));

        if (group.isTop()) {
            holder.groupHolder.showTopIcon();
        } else {
            holder.groupHolder.hideTopIcon();
        }
        // In this chooser the left icon and unread count are always hidden, while the message and
        // time are always shown.
        holder.groupHolder.hideLeftIcon();

        holder.groupHolder.setMsgLayoutVisibility(View.VISIBLE);
		holder.groupHolder.setTimeVisibility(View.VISIBLE);
        holder.groupHolder.setUnreadVisibility(View.GONE);

        String groupContent = GroupCursorHelper.getGroupContent(group, group.isInventGroup());
        holder.groupHolder.bindLastMsg(group, groupContent);

        // Only the last row hides its divider: with 5 rows, position 4 hides it and positions 0 to
        // 3 show it. The -1 check rules out a cursor positioned before the first row.
        if (cursor.getPosition() != -1 && cursor.getPosition() == cursor.getCount() - 1) {
            holder.groupHolder.setDividerVisibility(View.GONE);
        } else {
            holder.groupHolder.setDividerVisibility(View.VISIBLE);
        }

    }

    @Override
    public Object getItem(int position) {
        if (position < 0 || mCursor == null) {
            return null;
        }
        // Moves the adapter's shared cursor, so anything reading mCursor afterwards sees this
        // position.
        mCursor.moveToPosition(position);
        return GroupCursorHelper.fromCursor(mCursor);
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.choose_group_item, parent, false);
    }

    /**
     * Folded ("invent") groups take their title and icon from FoldedGroupType, looked up by
     * groupId. Single groups get the people icon, and all other groups get the group icon and
     * their own name.
     */
    private void bindGroupItem(Group group, GroupViewHolder holder, String workStatus) {
        String name = group.isInventGroup() ? ResourceUtils.getString2(FoldedGroupType.findByKey(group.groupId).getTitleResId()) : group.groupName;
        int resId = group.groupType == Group.SINGLE_GROUP ? R.drawable.common_img_people : group.isInventGroup() ? FoldedGroupType.findByKey(group.groupId).getIconResId() : R.drawable.common_img_group;
        holder.groupHolder.bindGroup(group, name, resId, workStatus);
    }

}
