/*
 * Shows a mixed list of permission entries in a RecyclerView: tags, departments, members and
 * roles, each with its own row layout. Callers add wrappers through addWrappers, which appends
 * them and re-sorts the whole list by mode. getItemViewType maps each wrapper's view type to one
 * of four private codes, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills that holder from the same wrapper list. These codes are the only link
 * between creation and binding, so a new row kind needs a case in all three methods.
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.melvenix.android.image.ImageLoader;
import com.melvenix.android.ui.entity.ChangeAppPermissionWrapper;
import com.melvenix.android.ui.viewholder.DepartmentViewHolder;
import com.melvenix.android.ui.viewholder.MemberViewHolder;
import com.melvenix.android.ui.viewholder.TagViewHolder;
import com.galvonex.ui.adapter.viewholder.RoleViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChangeAppPermissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Private row-type codes handed to RecyclerView. Any wrapper view type without a case in
     * getItemViewType ends up as TYPE_TAG (0).
     */
    private final int TYPE_TAG = 0;
    private final int TYPE_DEPARTMENT = 1;
    private final int TYPE_MEMBER = 2;
    private final int TYPE_ROLE = 3;

    private Context mContext;

    private List<ChangeAppPermissionWrapper> wrapperList = new ArrayList<>();

    public ChangeAppPermissionAdapter(Context context) {
        mContext = context;
    }

    /**
     * Appends rather than replaces, then sorts the combined list by ascending mode.
     * Collections.sort is stable, so wrappers with equal modes keep the order they were added in.
     * For example, modes 2, 0, 2 added in one call end up as 0, 2, 2, with the two mode-2 entries
     * still in their original order.
     */
    public void addWrappers(List<ChangeAppPermissionWrapper> list) {
        if (wrapperList == null) {
            wrapperList = new ArrayList<>();
        }
        wrapperList.addAll(list);

        Collections.sort(wrapperList, new Comparator<ChangeAppPermissionWrapper>() {
            @Override
            public int compare(ChangeAppPermissionWrapper lhs, ChangeAppPermissionWrapper rhs) {
                return lhs.getMode() - rhs.getMode();
            }
        });
    }

    @Override
    public int getItemCount() {
        return wrapperList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at TYPE_TAG, so a tag and any view type without a case below both bind as a tag
        // row.
        int type = 0;
        switch (wrapperList.get(position).getViewType()) {
            case DEPARTMENT:
                type = TYPE_DEPARTMENT;
                break;
            case MEMBER:
                type = TYPE_MEMBER;
                break;
            case ROLE:
                type = TYPE_ROLE;
                break;
        }
        return type;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChangeAppPermissionWrapper wrapper = wrapperList.get(position);
        // Switches on the holder's own type instead of recomputing it from the wrapper, so each
        // cast below matches the holder built in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case TYPE_TAG:
                TagViewHolder tagViewHolder = (TagViewHolder) holder;
                tagViewHolder.labelView.setText(wrapper.getLabel());
                break;
            case TYPE_DEPARTMENT:
                DepartmentViewHolder departmentViewHolder = (DepartmentViewHolder) holder;
                // The check box and count are removed from the layout, while the arrow is made
                // INVISIBLE so it still takes up its space.
                departmentViewHolder.checkView.setVisibility(View.GONE);
                // A department row takes its name from the org detail listener when the wrapper
                // has one, and otherwise from its org info.
                if (wrapper.getOrgDetailListener() != null) {
                    departmentViewHolder.nameView.setText(wrapper.getOrgDetailListener().getName());
                } else {
                    departmentViewHolder.nameView.setText(wrapper.getOrgInfo().getName());
                }
                departmentViewHolder.arrowView.setVisibility(View.INVISIBLE);
                departmentViewHolder.countView.setVisibility(View.GONE);
                departmentViewHolder.dividerView.setVisibility(View.VISIBLE);

                break;
            case TYPE_MEMBER:
                MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
                // Member rows hide the title section and keep the status icon's space empty. They
                // show the job title and load the avatar from the person's photo URL, with the
                // common person drawable as the placeholder.
                memberViewHolder.mTitleLayout.setVisibility(View.GONE);
                memberViewHolder.nameView.setText(wrapper.getPersonDetail().name);
                memberViewHolder.jobTitleView.setVisibility(View.VISIBLE);
                memberViewHolder.jobTitleView.setText(wrapper.getPersonDetail().jobTitle);
                memberViewHolder.dividerView.setVisibility(View.VISIBLE);
                memberViewHolder.statusView.setVisibility(View.INVISIBLE);
                //显示头像
                ImageLoader.loadAvatar(mContext, wrapper.getPersonDetail().photoUrl, memberViewHolder.avatarView,
                                        R.drawable.common_img_people);
                break;
            case TYPE_ROLE:
                RoleViewHolder roleHolder = (RoleViewHolder) holder;
                // Role rows hide the check box and arrow entirely and show the role name and
                // description from the wrapper's role data.
                roleHolder.checkView.setVisibility(View.GONE);
                roleHolder.descView.setText(wrapper.getRoleDataListener().roleDesc);
                roleHolder.nameView.setText(wrapper.getRoleDataListener().roleName);
                roleHolder.arrowView.setVisibility(View.GONE);
                break;

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case TYPE_TAG:
                // Inflating with attachToRoot false lets the parent supply layout params while
                // leaving it to RecyclerView to attach the view.
                view = LayoutInflater.from(mContext).inflate(R.layout.app_permission_tag, parent, false);
                viewHolder = new TagViewHolder(view);
                break;
            case TYPE_DEPARTMENT:
                view = LayoutInflater.from(mContext).inflate(R.layout.department_select_item, parent, false);
                viewHolder = new DepartmentViewHolder(view);
                break;
            case TYPE_MEMBER:
                view = LayoutInflater.from(mContext).inflate(R.layout.colleague_list_item_new, parent, false);
                viewHolder = new MemberViewHolder(view);
                break;

            case TYPE_ROLE:
                view = LayoutInflater.from(mContext).inflate(R.layout.role_select_item, parent, false);
                viewHolder = new RoleViewHolder(view);
                break;
        }
        return viewHolder;
    }
}
