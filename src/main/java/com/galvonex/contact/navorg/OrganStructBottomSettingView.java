/*
 * Builds a bottom bar of three text buttons for one department (department settings, add people,
 * add sub-department) and turns each tap into an activity launch. createView inflates the layout
 * and registers this object as the listener for all three buttons. bindOrg then stores the
 * department, rebuilds the manager list from Cache and sets the settings label. If bindOrg runs
 * before createView, the label stays unset until a later bindOrg. Every launch casts mContext to
 * Activity, and the two screens that return results use request codes 4 (add people) and 5
 * (settings).
 */
package com.galvonex.contact.navorg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.AddSonDepartmentActivity;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.domain.PersonContactResultBackType;
import com.galvonex.contact.domain.PersonContactUIInfo;
import com.galvonex.contact.personselected.PersonContactsSelectActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrganStructBottomSettingView implements View.OnClickListener {
	/**
	 * Set only by bindOrg and null until then. While it is null, the settings and sub-department
	 * taps do nothing, and add-people still launches but without an OrgId extra.
	 */
	private OrgPeronsResponse org;
	private BottomSettingHolder views;
	public Context mContext;
	/**
	 * Refilled on every bindOrg and handed whole to the settings screen as a Serializable extra;
	 * it is not reloaded at tap time.
	 */
	List<PersonDetail> managers = new ArrayList<PersonDetail>();

	public OrganStructBottomSettingView(Context context) {
		mContext = context;
	}

	/**
	 * Root departments (blank parent id) get the root label and all others get the plain one.
	 */
	private void updateSettingText() {
		if (views == null || org == null) return;
		if (StringUtils2.isBlank(org.getParentId())) {
			views.deptSettingView.setText(mContext.getString(R.string.org_dept_root_setting));
		} else {
			views.deptSettingView.setText(mContext.getString(R.string.org_dept_setting));
		}
	}

	private void openAddSubDept() {
		AnalyticsUtils.traceEvent("contact_dep_add");
		// Does nothing until bindOrg has supplied a non-null org. The mContext cast also requires
		// the context to be an Activity.
		if (org == null) return;
		AddSonDepartmentActivity.launch(((Activity) mContext), true, org.getId(),org.getName(), 3, false);
		AnalyticsUtils.traceEvent("contact_dpt_add");

	}
	
	/**
	 * Opens the person picker set up for adding people, with the organization, phone-contact and
	 * self entries shown. The result type asks for the person list back, and the result is
	 * requested under code 4.
	 */
	private void openAddMember() {
		AnalyticsUtils.traceEvent("contact_mem_add");
        Intent intent = new Intent(mContext, PersonContactsSelectActivity.class);
        /**初始化赋予选择Bundle**/
        intent.putExtra("is_initselectpersononcreate_choice", true);
        intent.putExtra("fromwhere", mContext.getResources().getString(R.string.personcontactselect_title_addpeople));

        // The type key goes into a Bundle that putExtras merges into the same extras as the direct
        // putExtra calls.
        Bundle arg = new Bundle();
        arg.putString("intent_is_from_type_key", "IS_FROM_DEPT_ADD_PEOPLE");
        intent.putExtra("IS_FROM_DEPT_ADD_PEOPLE", true);

        if (org != null && org.getId() != null) {
            intent.putExtra("OrgId", org.getId());
        }
        intent.putExtras(arg);
        PersonContactUIInfo personContactUIInfo = new PersonContactUIInfo();
        personContactUIInfo.setTitle(mContext.getResources().getString(R.string.personcontactselect_title_addpeople));
        personContactUIInfo.setBottomBtnText(mContext.getResources().getString(R.string.personcontactselect_btnText_confirm));
        personContactUIInfo.setShowOrganizationView(true);
        personContactUIInfo.setShowMobileContactView(true);
        personContactUIInfo.setShowMe(true);
        intent.putExtra("intent_personcontact_select_personcontactuiinfo", personContactUIInfo);

        PersonContactResultBackType personContactResultBackType = new PersonContactResultBackType();
        personContactResultBackType.setNeedPersonListBack(true);
        intent.putExtra("personcontactselect_needresult_type", personContactResultBackType);

		((Activity) mContext).startActivityForResult(intent, 4);
    }

	/**
	 * Skips null names and writes the separator only between names already added. Example: names
	 * A, null, B give A、B. A null list, or a list of only null names, gives an empty string, which
	 * openDeptSetting replaces with the unset text.
	 */
	private String joinNames(List<PersonDetail> list) {
		if (list == null) return "";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			String name = list.get(i).name;
			if (name == null) continue;
			if (sb.length() > 0) sb.append("、");
			sb.append(name);
		}
		return sb.toString();
	}

	/**
	 * The list is cleared first so that a new department never keeps the previous one's managers.
	 * Admins missing from Cache get a placeholder holding only their id, so their name is null and
	 * joinNames skips them.
	 */
	private void loadManagers(OrgPeronsResponse org) {
		managers.clear();
		if (org == null || org.adminPersons == null || org.adminPersons.isEmpty())
			return;
		for (OrgInfo admin : org.adminPersons) {
			if (admin == null) continue;
			PersonDetail p = Cache.getPersonDetail(admin.personId);
			if (p == null) {
				p = new PersonDetail();
				p.id = admin.personId;
			}
			managers.add(p);
		}
	}

	/**
	 * Does nothing unless the department has both a name and an id and the current user is an
	 * admin.
	 */
	private void openDeptSetting(final OrgPeronsResponse org) {
		if (org == null || org.getName() == null || org.getId() == null) {
			return;
		}

		if (!Me.get().isAdmin()) {// 非管理员直接返回
			return;
		}
		Intent intent = new Intent();
		intent.putExtra("is_from_dept_setting", true);
		intent.putExtra("is_from_dept_setting_orgid", org.getId());
		// Sends the managers loaded at bind time; their joined names are added below.
		intent.putExtra("is_from_dept_setting_managers", (Serializable) managers);
		intent.putExtra("is_from_dept_setting_deptname", org.getName().toString());
		intent.putExtra("intent_deptgroup_deptmember_count", org.personCountAll);

		String managerName = joinNames(managers);
		if (StringUtils2.isEmpty(managerName)) {
			managerName = mContext.getResources().getString(R.string.navorg_unsetting);
		}
		intent.putExtra("is_from_dept_setting_managerName", managerName);
		// A blank parent id marks the root department, so the screen gets the root-manager flag
		// and a different analytics event is logged.
		if (org != null && StringUtils2.isBlank(org.getParentId())) {
			intent.putExtra("is_from_dept_setting_root_manager", true);
			AnalyticsUtils.traceEvent("contact_set");
		} else {
			intent.putExtra("is_from_dept_setting_root_manager", false);
			AnalyticsUtils.traceEvent("contact_dep_set");
		}

		intent.setClass(mContext, AddSonDepartmentActivity.class);
		((Activity) mContext).startActivityForResult(intent, 5);
	}

    /**
     * Each call inflates a new view with no parent and replaces views, so only the latest view
     * receives label updates.
     */
    private View getContentView() {
        View v = LayoutInflater.from(mContext).inflate(R.layout.act_organstruct_bottom_setting, null);
        views = new BottomSettingHolder(v);
		views.deptSettingView.setOnClickListener(this);
		views.addPeopleView.setOnClickListener(this);
		views.addSubDeptView.setOnClickListener(this);
        return v;
    }

    public View createView() {
        return getContentView();
    }

	/**
	 * org is assigned first because updateSettingText reads the field, while loadManagers works on
	 * the argument.
	 */
	public void bindOrg(OrgPeronsResponse org) {
		this.org = org;
		loadManagers(org);
		updateSettingText();
	}

	@Override
    public void onClick(View v) {
        // Clicks from any other view id fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_dept_setting:
				openDeptSetting(org);
                break;
            case R.id.tv_add_people:
                openAddMember();
                break;
            case R.id.tv_add_sondept:
                openAddSubDept();
                break;
        }
    }

	/**
	 * Looks up the three buttons once per inflated view so later label updates need no
	 * findViewById.
	 */
	class BottomSettingHolder {
		public TextView addPeopleView;
		public TextView addSubDeptView;
		public TextView deptSettingView;

		public BottomSettingHolder(View parentView) {
            addPeopleView = (TextView) parentView.findViewById(R.id.tv_add_people);
            addSubDeptView = (TextView) parentView.findViewById(R.id.tv_add_sondept);
            deptSettingView = (TextView) parentView.findViewById(R.id.tv_dept_setting);
		}
	}
}
