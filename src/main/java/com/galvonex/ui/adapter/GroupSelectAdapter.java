/*
 * Lists chat groups in ListView rows built on a CommonListItem's ContactInfoHolder, showing the
 * group name, avatar, last message, group-type tag and a pinned marker. In selectable mode each
 * row gets a left check box. The box is ticked when the group, turned into a PersonDetail by
 * toPersonDetail, is found in selectedPersons. Rows are recycled through a GroupItemViewHolder
 * kept in the view's tag.
 */
package com.galvonex.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jgxxjs.yzj.R;
import com.dornemex.eas.eclite.model.Group;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.im.group.FoldedGroupType;
import com.galvonex.ui.common.CommonListItem;
import com.galvonex.ui.common.ContactInfoHolder;

import java.util.List;

public class GroupSelectAdapter extends BaseAdapter {

    private Context mContext;

    private List<Group> groups;

    private List<PersonDetail> selectedPersons;

    private boolean selectable;

    /**
     * Copies the group id, name and header URL into a new PersonDetail flagged isFake. Because it
     * is static, other code can build the same kind of object that getView compares against
     * selectedPersons.
     */
    public static PersonDetail toPersonDetail(Group group) {
        PersonDetail personDetail = new PersonDetail();
        personDetail.id = group.groupId;
        personDetail.name = group.groupName;
        personDetail.photoUrl = group.headerUrl;
        personDetail.isFake = true;
        return personDetail;
    }

    @Override
    public int getCount() {
        // A null group list gives a count of 0, and getItem then returns null.
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return groups != null ? groups.get(i) : null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupItemViewHolder groupItemViewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.group_select_list_item, parent, false);
            groupItemViewHolder = new GroupItemViewHolder(convertView);
            convertView.setTag(groupItemViewHolder);
        } else {
            groupItemViewHolder = (GroupItemViewHolder) convertView.getTag();
        }
        // This PersonDetail is only used for the selection check below.
        PersonDetail personDetail = toPersonDetail(groups.get(position));
        Group group = groups.get(position);
        groupItemViewHolder.contactHolder.setFirstLineTextOrEmpty(group.groupName);
        int icon = R.drawable.common_img_people;
        // Invented groups take their avatar icon from the FoldedGroupType found by the group's id;
        // all other groups use the default people icon.
        if (group != null && group.isInventGroup()) {
            FoldedGroupType type = FoldedGroupType.findByKey(group.groupId);
            icon = type.getIconResId();
        }
        groupItemViewHolder.contactHolder.bindGroupAvatar(group, icon);
        groupItemViewHolder.contactHolder.bindLastMessage(group);
        // Clears any first-line drawables left on a recycled row before the type tag is set again.
        groupItemViewHolder.contactHolder.clearFirstLineDrawables();
        // A group without a class still calls setGroupTypeTag, with an empty string, so the
        // recycled row's old tag is replaced and the ext-group flag is still passed.
        if (!group.isGroupClassEmpty()) {
            groupItemViewHolder.contactHolder.setGroupTypeTag(group.groupClass, group.isExtGroup());
        } else {
            groupItemViewHolder.contactHolder.setGroupTypeTag("", group.isExtGroup());
        }

        if (group.isTop()) {
            groupItemViewHolder.contactHolder.setTopAvatarVisibility(View.VISIBLE);
        } else {
            groupItemViewHolder.contactHolder.setTopAvatarVisibility(View.GONE);
        }

        if (selectable) {
            groupItemViewHolder.contactHolder.setLeftCheckVisibility(View.VISIBLE);
            int resId;
            // The check depends on List.contains and therefore on PersonDetail.equals matching the
            // object built from the group. A null selectedPersons leaves every box unticked.
            if (selectedPersons != null && selectedPersons.contains(personDetail)) {
                resId = R.drawable.common_select_check;
            } else {
                resId = R.drawable.common_select_uncheck;
            }
            groupItemViewHolder.contactHolder.setLeftCheckImageRes(resId);
        } else {
            groupItemViewHolder.contactHolder.setLeftCheckVisibility(View.GONE);
        }
        // The first row draws no divider; every later row does.
        if (position == 0) {
            groupItemViewHolder.divider.setVisibility(View.GONE);
        } else {
            groupItemViewHolder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Resolves the ContactInfoHolder from the row's CommonListItem once per inflated row.
     */
    class GroupItemViewHolder {
        private ContactInfoHolder contactHolder;
        private View divider;

        public GroupItemViewHolder(View convertView) {
            contactHolder = ((CommonListItem) convertView.findViewById(R.id.common_list_item)).getContactInfoHolder();
            divider = convertView.findViewById(R.id.common_item_withavatar_diverline);
        }
    }
}
