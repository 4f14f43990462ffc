/*
 * Renders the organisation rows of a user profile: department, job title and role entries. Each
 * bind reads flags from an OrgInfoItem to show or hide icons, dividers and the expand area, and
 * may add the parent department path built by getParentDepartmentPath. Taps on the expand area go
 * to an OrgActionListener, while taps on the row itself branch on the item type: department rows
 * open the organisation structure screen and role rows open SetMyJobActivity. setListener must be
 * called before the expand area is tapped, and the constructor's Context must be an Activity
 * because navigation casts it.
 */
package com.galvonex.contact.xtuserinfo.userinfoprovider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.SetMyJobActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.dornemex.eas.eclite.model.PersonInfo;
import com.galvonex.contact.navorg.OrganStructureActivity;
import com.galvonex.contact.xtuserinfo.model.OrgInfoItem;

import java.io.Serializable;

import yzj.multitype.ItemViewProvider;

/**
 * 用户主页：组织信息，包括 部门信息、职位信息、角色信息
 *
 */
public class XTUserInfoOrgInfoViewProvider extends ItemViewProvider {
    private Context context;
    /**
     * Receives expand-area taps. The callback carries no argument, so it cannot tell one row from
     * another.
     */
    private OrgActionListener listener;

    static class OrgViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView valueText;
        private TextView longNameText;
        private TextView managerText;
        private TextView parttimeTipText;
        private ImageView rowIcon;
        private View deptDivider;
        private View deptDivideLine;
        private RelativeLayout expandLayout;
        private ImageView otherRowIcon;
        private RelativeLayout itemRootLayout;

        public OrgViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.contact_text);
            valueText = itemView.findViewById(R.id.contact_value);
            managerText = itemView.findViewById(R.id.contact_manager_people);
            parttimeTipText = itemView.findViewById(R.id.contact_parttime_tip);
            rowIcon = itemView.findViewById(R.id.ho_row_img);
            deptDivider = itemView.findViewById(R.id.dept_divider);
            deptDivideLine = itemView.findViewById(R.id.dept_divide_line);
            expandLayout = itemView.findViewById(R.id.rl_dept_down);
            otherRowIcon = itemView.findViewById(R.id.other_row_img);
            itemRootLayout = itemView.findViewById(R.id.rl_orginfo_item_root);
            longNameText = itemView.findViewById(R.id.tv_dept_longname);
        }
    }

    public XTUserInfoOrgInfoViewProvider(Context context) {
        this.context = context;
    }

    /**
     * 获取父部门路径
     */
    private String getParentDepartmentPath(PersonInfo personInfo) {
        // Returns "" when there is no person or no department string, but null when the path has a
        // single segment. The caller treats both as empty and hides the long name.
        if (personInfo == null || TextUtils.isEmpty(personInfo.fulldepartment)) {
            return "";
        }

        String deptDetailPath = personInfo.fulldepartment;
        // Both "!" and "/" count as separators. For example, "Head!Sales/East" becomes
        // "Head/Sales/East", splits into three parts, and the loop joins all but the last into
        // "Head/Sales".
        deptDetailPath = deptDetailPath.replace("!", "/");
        String[] parts = deptDetailPath.split("/");
        // A single segment such as "Sales" has no parent, so it falls to the else branch.
        if (parts != null && parts.length > 1) {
            StringBuilder sb = new StringBuilder();
            for (int index = 0; index < parts.length - 1; index++) {
                if (index != 0) {
                    sb.append("/");
                }

                sb.append(parts[index]);

            }
            return sb.toString();

        } else {
            return null;
        }
    }

    /**
     * 点击人员，进入人员组织页面
     */
    private void openOrgStructure(String orgId) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // orgId selects the node the structure screen opens on. The remaining extras are boolean
        // flags passed along with it.
        bundle.putString("orgId", orgId);
        bundle.putBoolean("isFromNormalOrg", false);
        intent.putExtras(bundle);
        intent.putExtra("intent_is_hide_close_btn", true);
        intent.putExtra("intent_is_org_hidden_mode", true);
        // After startActivity, overridePendingTransition applies the activity_in_from_right and
        // hold animations to this transition.
        intent.setClass(context, OrganStructureActivity.class);
        ((Activity) context).startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.activity_in_from_right, R.anim.hold);
    }

    protected OrgViewHolder createDepartmentHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.xtuserinfo_department_item_view, parent, false);
        return new OrgViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindDepartment((OrgViewHolder) holder, (OrgInfoItem) item);
    }

    public void setListener(OrgActionListener listener) {
        this.listener = listener;
    }

    protected void bindDepartment(OrgViewHolder holder, OrgInfoItem orgItem) {
        holder.titleText.setText(orgItem.getOrgName());
        holder.valueText.setText(orgItem.getOrgDesc());
        //下面的控件都是根据item的属性来显隐的
        holder.rowIcon.setVisibility(orgItem.isHighlighted() ? View.VISIBLE : View.GONE);
        holder.managerText.setVisibility(orgItem.hasChildren() ? View.VISIBLE : View.GONE);
        holder.deptDivideLine.setVisibility(orgItem.isSelected() ? View.VISIBLE : View.GONE);
        holder.expandLayout.setVisibility(orgItem.isMarkedNew() ? View.VISIBLE : View.GONE);
        holder.deptDivider.setVisibility(orgItem.isShowDivider() ? View.VISIBLE : View.GONE);
        // otherRowIcon changes only when one of these two flags is set. If both are set, the
        // disabled image wins because it is applied second.
        if (orgItem.isVisible()) {
            holder.otherRowIcon.setImageResource(R.drawable.user_info_open_img);
        }
        if (orgItem.isDisabled()) {
            holder.otherRowIcon.setImageResource(R.drawable.user_info_close_img);
        }
        // The long name appears only for items that have more info and a non-empty parent path.
        // Every other case hides it, so a reused holder does not show a stale path.
        if (orgItem.hasMoreInfo()) {
            String parentPath = getParentDepartmentPath(orgItem.getPersonInfo());
            if (TextUtils.isEmpty(parentPath)) {
                holder.longNameText.setVisibility(View.GONE);
            } else {
                holder.longNameText.setVisibility(View.VISIBLE);
                holder.longNameText.setText(parentPath);
            }
        } else {
            holder.longNameText.setVisibility(View.GONE);
        }

        //点击箭头展开，点击item跳转到相关详情
        holder.expandLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOrgClick();
            }
        });
        holder.itemRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only Department and RoleInfo rows react. Every other type falls to default and
                // the tap is ignored.
                switch (orgItem.getItemType()) {
                    case Department: {
                        // Department rows that are not highlighted ignore taps entirely; rowIcon
                        // is hidden for those same rows.
                        if (!orgItem.isHighlighted()) {
                            return;
                        }
                        // The structure screen opens only for a non-empty orgId whose description
                        // is not the navorg_unsetting text. The analytics event below is recorded
                        // for any highlighted department tap, whether or not a screen opened.
                        if (!"".equals(orgItem.getOrgId()) && !context.getString(R.string.navorg_unsetting).equals(orgItem.getOrgDesc())) {
                            openOrgStructure(orgItem.getOrgId());
                        }
                        AnalyticsUtils.trackEvent("contact_info_department");
                        break;
                    }
                    case RoleInfo: {
                        Intent it = new Intent();
                        it.setClass(context, SetMyJobActivity.class);
                        // Without a PersonInfo, the activity still starts with
                        // intent_is_from_roleinfo set but with no role data. roleInfo is put as a
                        // Serializable extra, so its runtime type must implement Serializable or
                        // the cast throws.
                        if (orgItem.getPersonInfo() != null) {
                            it.putExtra("intent_roleinfo_data", (Serializable) orgItem.getPersonInfo().roleInfo);
                        }

                        it.putExtra("intent_is_from_roleinfo", true);
                        ((Activity) context).startActivity(it);
                        break;
                    }
                    default:
                        break;
                }
            }
        });

    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createDepartmentHolder(inflater, parent);
    }

    public interface OrgActionListener {
        void onOrgClick();
    }

    public enum OrgItemType {
        Department,//部门
        JobTitle,//职位
        RoleInfo//角色
    }
}
