/*
 * Shows one fixed-time attendance group as a list row and turns taps on its two icon buttons into
 * delete or edit callbacks that carry the bound group. The constructor inflates the row layout and
 * wires both icons to this view. bind stores the group and fills the four text fields, and clicks
 * that come before the first bind or without a listener are dropped. The static name joiners are
 * also used by the shift-group row, so both rows format departments and check points the same way.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.domain.SignDepartmentInfo;
import com.galvonex.checkin.domain.SignGroupInfo;
import com.galvonex.checkin.domain.SignPointInfo;

import java.util.List;

/**
 * Row of a fixed-time attendance group in the group list: its number, name, departments and check
 * points, with delete and edit buttons.
 */
public class DAGroupManageFixedItemView extends FrameLayout implements View.OnClickListener {

    /**
     * Receives the group currently bound to the row; the row itself does nothing on delete or
     * edit.
     */
    public interface OnFixedItemClickListener {
        void onDeleteClick(SignGroupInfo signGroupInfo);

        void onEditClick(SignGroupInfo signGroupInfo);
    }

    private final TextView tvId;
    private final TextView tvGroupName;
    private final TextView tvDeptName;
    private final TextView tvPointName;
    private final View imDelete;
    private final View imEdit;
    private SignGroupInfo group;
    private OnFixedItemClickListener listener;

    public DAGroupManageFixedItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sign_group_item, this, true);
        tvId = findViewById(R.id.tv_sign_group_id);
        tvGroupName = findViewById(R.id.tv_sign_group_name);
        tvDeptName = findViewById(R.id.tv_sign_group_dept);
        tvPointName = findViewById(R.id.tv_sign_group_point);
        imDelete = findViewById(R.id.im_sign_group_del);
        imEdit = findViewById(R.id.im_sign_group_edt);
        imDelete.setOnClickListener(this);
        imEdit.setOnClickListener(this);
    }

    /**
     * index counts from 1.
     */
    public void bind(SignGroupInfo group, int index) {
        this.group = group;
        // The label is the sign_group string with index appended, so index 3 shows that string
        // followed by "3".
        tvId.setText(ResourceUtils.getString2(R.string.sign_group) + index);
        tvGroupName.setText(group.getSignGroupName());
        tvDeptName.setText(deptNames(group.getSignDeptList()));
        tvPointName.setText(pointNames(group.getSignPointList()));
    }

    public void setOnItemClickListener(OnFixedItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener == null || group == null) {
            return;
        }
        // Identity checks against the two icons; a click from any other view is ignored.
        if (v == imDelete) {
            listener.onDeleteClick(group);
        } else if (v == imEdit) {
            listener.onEditClick(group);
        }
    }

    /**
     * Joins department names with commas and no spaces, e.g. names A and B give "A,B"; a null or
     * empty list gives the empty-departments resource string instead.
     */
    static String deptNames(List<SignDepartmentInfo> depts) {
        if (depts == null || depts.isEmpty()) {
            return ResourceUtils.getString2(R.string.checkin_group_manage_item_dept_name_empty);
        }
        StringBuilder sb = new StringBuilder();
        for (SignDepartmentInfo dept : depts) {
            // The separator depends on the builder's length, so an empty first name adds no
            // leading comma and the next name follows without one.
            sb.append(sb.length() > 0 ? "," : "").append(dept.departmentName);
        }
        return sb.toString();
    }

    /**
     * Joins check points the same way, showing each point's alias when it is non-empty and its
     * pointName otherwise; an empty list gives an empty string.
     */
    static String pointNames(List<SignPointInfo> points) {
        StringBuilder sb = new StringBuilder();
        for (SignPointInfo point : points) {
            sb.append(sb.length() > 0 ? "," : "").append(TextUtils.isEmpty(point.alias) ? point.pointName : point.alias);
        }
        return sb.toString();
    }
}
