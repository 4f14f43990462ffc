/*
 * Recycler row for a sign group. It shows a running number, the group name, the joined department
 * names and the joined point names, and it has delete and edit icons. bindViews looks up the child
 * views, and bindData fills them for the item at a position and wires the icons. onClick passes
 * the clicked view and the stored position to the listener, which can tell delete from edit by the
 * view.
 */
package com.galvonex.checkin.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.filelist.ListItem;
import com.melvenix.android.ui.itemView.BaseRecyclerItemHolder;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.List;

public class SignGroupItemHolder extends BaseRecyclerItemHolder implements View.OnClickListener {

    private TextView tvId;
    private TextView tvGroupName;
    private TextView tvDeptName;
    private TextView tvPointName;
    private ImageView imDelete;
    private ImageView imEdit;

    /**
     * Position from the last bindData call; clicks report this position.
     */
    private int mPos;

    private BaseRecyclerItemHolder.OnItemClickListener listener;

    public SignGroupItemHolder(ViewGroup parent, BaseRecyclerItemHolder.OnItemClickListener l) {
        super(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.sign_group_item, parent, false));
        this.listener = l;
    }

    private void bindClickListeners() {
        imDelete.setOnClickListener(this);
        imEdit.setOnClickListener(this);
    }

    /**
     * A null or empty list gives the placeholder text. Otherwise the names are joined with commas
     * and the trailing comma is removed, so ["A","B"] becomes "A,B".
     */
    private String formatDeptNames(List<SignDepartmentInfo> deptList) {
        if (deptList == null || deptList.isEmpty()) {
            return ResourceUtils.getString2(R.string.checkin_group_manage_item_dept_name_empty);
        }

        StringBuffer stringBuffer = new StringBuffer();
        for (SignDepartmentInfo info : deptList) {
            stringBuffer.append(info.departmentName);
            stringBuffer.append(",");
        }

        stringBuffer.deleteCharAt(stringBuffer.length() - 1);
        return stringBuffer.toString();
    }

    /**
     * Uses a point's alias when it is non-empty and its pointName otherwise. pointList must not be
     * null; an empty list gives "", and the length check keeps deleteCharAt from running on an
     * empty builder.
     */
    private String formatPointNames(List<SignPointInfo> pointList) {
        StringBuilder sb = new StringBuilder();
        for (SignPointInfo pointInfo : pointList) {
            String pointName = StringUtils2.isEmpty(pointInfo.alias) ? pointInfo.pointName : pointInfo.alias;
            sb.append(pointName).append(",");
        }

        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }

        return sb.toString();
    }

    @Override
    public void bindViews(View view) {
        tvId = view.findViewById(R.id.tv_sign_group_id);
        tvGroupName = view.findViewById(R.id.tv_sign_group_name);
        tvDeptName = view.findViewById(R.id.tv_sign_group_dept);
        tvPointName = view.findViewById(R.id.tv_sign_group_point);
        imDelete = view.findViewById(R.id.im_sign_group_del);
        imEdit = view.findViewById(R.id.im_sign_group_edt);
    }

    @Override
    public void bindData(List<ListItem> data, int position) {
        mPos = position;
        ListItem listItem = data.get(position);
        // Items of any other type are skipped, and the views keep whatever they showed before.
        if (!(listItem instanceof SignGroupInfo)) {
            return;
        }

        SignGroupInfo groupInfo = (SignGroupInfo) listItem;
        // The number shown is position + 1, so the first row shows the label followed by 1.
        tvId.setText(ResourceUtils.getString2(R.string.sign_group) + (position + 1));
        tvGroupName.setText(groupInfo.getSignGroupName());
        tvDeptName.setText(formatDeptNames(groupInfo.getSignDeptList()));
        tvPointName.setText(formatPointNames(groupInfo.getSignPointList()));

        // The same listener is set again on each bind, which does no harm.
        bindClickListeners();
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onItemClick(view, mPos);
        }
    }
}
