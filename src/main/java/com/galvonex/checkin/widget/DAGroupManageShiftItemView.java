/*
 * Shows one shift attendance group with the same row layout and text as the fixed-group row, but
 * hides the delete and edit icons and makes the whole row one click target that reports the bound
 * group. bind fills the texts through the fixed row's static joiners, and taps before bind or
 * without a listener do nothing.
 */
package com.galvonex.checkin.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.domain.SignGroupInfo;

/**
 * Row of a shift attendance group in the group list: shift groups are set up on the web, so the
 * row has no edit buttons and a tap opens that guide.
 */
public class DAGroupManageShiftItemView extends FrameLayout implements View.OnClickListener {

    public interface OnShiftItemClickListener {
        void onShiftClick(SignGroupInfo signGroupInfo);
    }

    private final TextView tvId;
    private final TextView tvGroupName;
    private final TextView tvDeptName;
    private final TextView tvPointName;
    private SignGroupInfo group;
    private OnShiftItemClickListener listener;

    public DAGroupManageShiftItemView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.sign_group_item, this, true);
        tvId = findViewById(R.id.tv_sign_group_id);
        tvGroupName = findViewById(R.id.tv_sign_group_name);
        tvDeptName = findViewById(R.id.tv_sign_group_dept);
        tvPointName = findViewById(R.id.tv_sign_group_point);
        // The shared layout contains both icons; GONE also removes the space they would take.
        findViewById(R.id.im_sign_group_del).setVisibility(GONE);
        findViewById(R.id.im_sign_group_edt).setVisibility(GONE);
        // The row's own listener, so a tap anywhere on it reaches onClick.
        setOnClickListener(this);
    }

    public void bind(SignGroupInfo group, int index) {
        this.group = group;
        // Numbering as in the fixed row: the sign_group string with index appended.
        tvId.setText(ResourceUtils.getString2(R.string.sign_group) + index);
        tvGroupName.setText(group.getSignGroupName());
        tvDeptName.setText(DAGroupManageFixedItemView.deptNames(group.getSignDeptList()));
        tvPointName.setText(DAGroupManageFixedItemView.pointNames(group.getSignPointList()));
    }

    public void setOnItemClickListener(OnShiftItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null && group != null) {
            listener.onShiftClick(group);
        }
    }
}
