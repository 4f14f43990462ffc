/*
 * Lists organisations for picking in single- or multi-select mode, and reports check-box taps and
 * row taps to an OrgSelectListener. In multi-select, the check mark follows whether the org is in
 * the caller's selectedOrgs list. In single-select it follows selectedPosition, which a tap on a
 * row or on its check box sets. A non-empty selectedId overrides both modes and checks only the
 * org with that id. In mode 1, the check box is hidden for any org whose businessUnit is not "1".
 */
package com.melvenix.android.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.model.OrgInfo;

import java.util.ArrayList;
import java.util.List;

public class OrgSelectAdapter extends BaseAdapter {
    /**
     * -1 means no row is chosen in single-select. setOrgs resets it, because a position in the old
     * list has no meaning in the new one.
     */
    int selectedPosition = -1;
    /**
     * setOrgs copies entries into this list, so later changes to the caller's list do not show
     * here.
     */
    private List<OrgInfo> orgs = new ArrayList<OrgInfo>();
    private boolean multiSelect = false;
    private Context mContext;
    /**
     * Held by reference and checked with contains, which compares entries through OrgInfo's
     * equals.
     */
    private ArrayList<OrgInfo> selectedOrgs;
    private OrgSelectListener listener;

    // 记录需要预选的组织id
    private String selectedId;

    // 为1时只有businessUnit为"1"的组织可选，默认为0
    private int mode = 0;

    public OrgSelectAdapter(Context mContext, boolean multiSelect,
                            ArrayList<OrgInfo> selectedOrgs, int mode) {
        this.mContext = mContext;
        this.multiSelect = multiSelect;
        this.selectedOrgs = selectedOrgs;
        this.mode = mode;

    }

    public void setListener(OrgSelectListener listener) {
        this.listener = listener;
    }

    public void setOrgs(List<OrgInfo> orgList) {
        orgs.clear();
        orgs.addAll(orgList);
        // Does not notify the list view; the caller must redraw for the new orgs to appear.
        selectedPosition = -1;
    }

    @Override
    public int getCount() {
        return orgs != null ? orgs.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return orgs != null ? orgs.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        OrgViewHolder holder;
        final OrgInfo orgInfo = orgs.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.department_select_item,
                    null);
            holder = new OrgViewHolder();
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.common_member_item_tv_name);
            holder.checkView = (ImageView) convertView
                    .findViewById(R.id.common_member_item_iv_check);
            holder.arrowView = (ImageView) convertView
                    .findViewById(R.id.common_member_item_iv_righticon);
            holder.countView = (TextView) convertView
                    .findViewById(R.id.common_org_item_tv_count);
            convertView.setTag(R.id.common_member_it, position);
            convertView.setTag(holder);
        } else {
            holder = (OrgViewHolder) convertView.getTag();
        }

        final String id = orgInfo.id;
        String pid = orgInfo.parentId;
        String name = orgInfo.name;
        final boolean isLeaf = orgInfo.isLeaf;
        String personCount = orgInfo.personCount;

        if (!StringUtils2.isEmpty(name)) {
            holder.nameView.setText(name.trim());
        } else {
            holder.nameView.setText("");
        }
        if (StringUtils2.isEmpty(personCount)) {
            holder.countView.setVisibility(View.GONE);
        } else {
            holder.countView.setVisibility(View.VISIBLE);
            holder.countView.setText(personCount);
        }
        // INVISIBLE rather than GONE keeps the arrow's space on leaf rows, so rows stay aligned.
        holder.arrowView.setVisibility(!isLeaf ? View.VISIBLE : View.INVISIBLE);
        convertView.setTag(R.id.common_member_it, position);

        // The position is written to the tag just above and read straight back, so itemPosition
        // equals position. Example: position 5 is stored as 5, turned into the string "5", and
        // parsed back to 5.
        int itemPosition = Integer.parseInt(String.valueOf(convertView.getTag(R.id.common_member_it)));
        if (multiSelect) {
            // If selectedOrgs is null in multi-select mode, the check image stays as the recycled
            // row had it.
            if (selectedOrgs != null) {
                if (!selectedOrgs.contains(orgInfo)) {
                    holder.checkView
                            .setImageResource(R.drawable.common_select_uncheck);
                } else {
                    holder.checkView
                            .setImageResource(R.drawable.common_select_check);
                }
            }
        } else {
            // Example: with selectedPosition 2, row 2 shows a check and the other rows do not;
            // with -1, no row shows a check.
            if (selectedPosition == -1 || selectedPosition != itemPosition) {
                holder.checkView
                        .setImageResource(R.drawable.common_select_uncheck);
            } else {
                holder.checkView
                        .setImageResource(R.drawable.common_select_check);
            }
        }

        // 预选
        if (!StringUtils2.isEmpty(selectedId)) {
            // 有预选的Id时，只勾选该Id对应的组织
            if (orgInfo.id.equals(selectedId)) {
                // The preselected id wins over both modes, even after the user has tapped another
                // row.
                holder.checkView.setImageResource(R.drawable.common_select_check);
            } else {
                holder.checkView
                        .setImageResource(R.drawable.common_select_uncheck);
            }
        } else {
            // With no preselected id, single-select rows other than selectedPosition stay unchecked,
            // as set above. Multi-select keeps its state.
            if (!multiSelect && selectedPosition != itemPosition)
                holder.checkView
                        .setImageResource(R.drawable.common_select_uncheck);
        }

        // mode为1时，只有businessUnit为"1"的组织显示勾选框
        if (mode == 1 && (TextUtils.isEmpty(orgInfo.businessUnit) || !"1".equals(orgInfo.businessUnit))) {
            // A null, empty or different businessUnit hides the box while keeping its space; its
            // click listener below is still attached.
            holder.checkView.setVisibility(View.INVISIBLE);
        } else {
            holder.checkView.setVisibility(View.VISIBLE);
        }

        // Both taps store the position before calling out, and neither redraws, so check marks
        // change on the next bind. A row tap also passes isLeaf as captured when the row was
        // bound.
        holder.checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onOrgCheck(orgInfo);
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                if (listener != null) {
                    listener.onOrgClick(orgInfo, isLeaf);
                }
            }
        });

        return convertView;
    }

    public class OrgViewHolder {
        TextView nameView;
        TextView countView;
        ImageView checkView;
        ImageView arrowView;
    }

    public interface OrgSelectListener {
        void onOrgCheck(OrgInfo org);

        void onOrgClick(OrgInfo org, boolean isLeaf);
    }

    /**
     * Does not redraw. A null or empty id turns preselection off, and the normal selection rules
     * apply again.
     */
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

}
