/*
 * Supplies list rows for groups, each showing an avatar and the group name. getView inflates a row
 * only when no recycled one is offered and keeps the row's view lookups in a holder stored as its
 * tag. loadAvatar chooses the image source from the group's type.
 */
package com.dornemex.eas.eclite.ui.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.image.ImageLoaderUtils;
import com.dornemex.eas.eclite.model.Group;
import com.galvonex.im.group.FoldedGroupType;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    /**
     * Stored by reference, so later changes to the caller's list appear once the list view is
     * refreshed.
     */
    private List<Group> groups;
    private LayoutInflater mInflater;

    public GroupListAdapter(List<Group> groups, Context context) {
        super();
        this.groups = groups;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    private GroupListViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflated without a parent.
            convertView = mInflater.inflate(R.layout.simple_group_list_adapter_view, null);
            holder = new GroupListViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupListViewHolder) convertView.getTag();
        }
        Group group = groups.get(position);
        // A null entry leaves a recycled row's previous avatar and name in place.
        if (group != null) {
            loadAvatar(group, R.drawable.common_img_group, "", holder.avatarView);
            holder.nameText.setText(group.groupName);
        }

        return convertView;
    }

    class GroupListViewHolder {
        ImageView avatarView;
        TextView nameText;

        public GroupListViewHolder(View convertView) {
            nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
            avatarView = (ImageView) convertView.findViewById(R.id.iv_group_photo);
        }
    }
    
    public void loadAvatar(Group group, int resId, String text, ImageView imageView) {
        if(group == null) {
            return;
        }
        //头像地址
        String headerUrl = Group.getAdjustedAvatarUrl(group.headerUrl, group.groupType, group.tag);
        //内置类型
        if(group.isInventGroup()) {
            // Built-in groups use the icon registered for their groupId and drop the URL and the
            // text.
            resId = FoldedGroupType.findByKey(group.groupId).getIconResId();
            headerUrl = "";
            text = "";
        }
        //关联企业圈
        if (group.isRelationGroup()) {
            // Checked after the built-in case, so a relation group's placeholder wins if both
            // cases apply.
            resId = R.drawable.relation_company;
        }
        // Passes the chosen URL, placeholder resource and text on to the shared image loader.
        ImageLoaderUtils.displayAppCenterImage(
                MelvenixApplication.getContext()
                , headerUrl
                , imageView
                , resId
                , false
                , text
                , 10
                , 17
                , 25);
    }

}
