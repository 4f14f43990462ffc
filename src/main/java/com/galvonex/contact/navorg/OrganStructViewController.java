/*
 * Turns one OrgPeronsResponse into a flat list of row objects and hands it to
 * ViewCallback.refreshItems. The rows are section headers, a managers row, person rows, child
 * department rows, an unallotted-department row and a show-more row. load picks which sections
 * appear, and in what order, from the OrganizationalStructureSort preference and from searchMode.
 * The setters and setCallback must run before load, because load reads those fields and calls the
 * callback without a null check. Persons absent from PersonCacheHelper become placeholders holding
 * only an id, and their ids collect in missingPersonIds until reportMissingIds passes them to
 * PersonLoader. Department check states are mirrored into SelectedPersonsNotifier and
 * SelectedOrgIds.
 */
package com.galvonex.contact.navorg;

import android.content.Context;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.dao.PersonCacheHelper;
import com.melvenix.android.data.prefs.TeamPrefs;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.message.openserver.OrgPeronsResponse;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.contact.helper.PersonLoader;
import com.galvonex.contact.navorg.inavorg.OrganStructPresenter;
import com.galvonex.contact.navorg.items.DividerItem;
import com.galvonex.contact.navorg.items.OrganStructItem;
import com.galvonex.contact.navorg.items.OrganStructManagersItem;
import com.galvonex.contact.navorg.items.OrganStructMembersViewItem;
import com.galvonex.contact.navorg.items.OrganStructTextItem;
import com.galvonex.contact.navorg.selectedOrgs.SelectedOrgIds;
import com.galvonex.contact.navorg.selectedOrgs.SelectedPersonsNotifier;
import com.galvonex.contact.personselected.contract.PersonSelectController;

import java.util.ArrayList;
import java.util.List;

public class OrganStructViewController {
	private Context context;

	private OrganStructItem deptItem;
	private OrganStructManagersItem adminItem;
	private OrganStructMembersViewItem memberItem;
	private DividerItem headerItem;
	private OrganStructTextItem moreItem;

	/**
	 * In search mode, load shows every person with selection circles instead of managers and
	 * members, and child departments become checkable.
	 */
	private boolean searchMode = false;
	private boolean hideUnallot = false;
	private boolean isShowMe = false;
	private List<PersonDetail> selectedPersons;
    private ArrayList<String> selectedIds;
	/**
	 * Recomputed from preferences on each load; it decides where headers go in addAllPersons and
	 * addUnallotDept.
	 */
	private boolean sortByCustom = false;

	private ViewCallback callback;

	/**
	 * Rebuilt by load and passed to the callback as the same instance, which toggleDept and
	 * setDeptChecked later change in place.
	 */
	private List<Object> items = new ArrayList<Object>();
	// 所有人不可选项集合
	private List<PersonDetail> disabledPersons = null;
	// 所有展示人员集合
	private List<PersonDetail> allPersonDetails = new ArrayList<PersonDetail>();

	private boolean showChildren = true;

	/**
	 * Counts the person rows marked DISABLE during the current load; updateBottomState adds it to
	 * the selected count.
	 */
	private int disabledCount = 0;

	private List<OrganStructItem> checkedDepts = null;

	/**
	 * Unlike items, this list is not cleared by load, so ids gather across loads until
	 * clearMissingIds runs; the contains checks keep each id only once.
	 */
	private List<String> missingPersonIds = new ArrayList<String>();

	public OrganStructViewController(Context context) {
		this.context = context;
	}

	// 普通模式是显示常用人员
	private void addMemberPersons(OrgPeronsResponse org, boolean rootedPersonLine) {
		if (org == null || org.memberPersons == null
				|| org.memberPersons.isEmpty())
			return;
		addHeader(ResourceUtils.getString2(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));
		int membersSize = org.memberPersons.size();
		List<Object> moreMembers = new ArrayList<Object>();
		for (int itemSperator = 0; itemSperator < membersSize; itemSperator++) {
			OrgInfo info = org.memberPersons.get(itemSperator);
			PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(info.personId);
			memberItem = new OrganStructMembersViewItem();
			if (p == null) {
				p = new PersonDetail();
				p.id = info.personId;
				if (!missingPersonIds.contains(info.personId))
					missingPersonIds.add(info.personId);
			}
			memberItem.setPersonDetail(p);
			memberItem.setOrgInfo(info);
			// Without child departments, every member gets a row and only the last row hides its
			// divider. With child departments, only indices 0 to 2 get rows and the rest go to
			// moreMembers for the callback; index 2 keeps its default divider. Example: five
			// members plus children give three rows, two deferred members, and a show-more row
			// because 5 > 3.
			if (org.children == null || org.children.isEmpty()) {
				items.add(memberItem);
				if (itemSperator == (membersSize - 1)) {
					memberItem.setShowDiverLine(false);
				} else {
					memberItem.setShowDiverLine(true);
				}
			} else {
				if (itemSperator < 3) {
				    items.add(memberItem);
				} else {
				    moreMembers.add(memberItem);
				}
				if (itemSperator != 2) {
                    memberItem.setShowDiverLine(true);
				}
			}


		}
        boolean hasMore = false;
        // The cursor means more pages only when it is non-null, non-empty and not the literal text
        // null. addMoreMembers is called even when the list is empty.
        if (org.cursor != null && !org.cursor.isEmpty() && !org.cursor.equals("null")) {
            hasMore = true;
        }
        callback.addMoreMembers(moreMembers, hasMore);
		if ((org.cursor != null && !org.cursor.isEmpty() && !org.cursor.equals("null"))
				|| (org.children != null && !org.children.isEmpty() && membersSize > 3))
			addShowMore(org, rootedPersonLine);
	}

	/**
	 * One moreItem instance is reused across loads, and only its text is reset.
	 */
	private void addShowMore(OrgPeronsResponse org, boolean rootedPersonLine) {
		if (org == null || org.memberPersons == null
				|| org.memberPersons.isEmpty())
			return;
		if (moreItem == null) {
			moreItem = new OrganStructTextItem();
		}
		moreItem.setText(ResourceUtils
				.getString2(R.string.contact_navorg_show_more));
		items.add(moreItem);
	}

	/**
	 * With showChildren set, each child row is checkable only in search mode and is checked when
	 * SelectedPersonsNotifier reports a selection under its parent and id; without showChildren,
	 * rows are not checkable. The last row hides its divider unless rootedDeptsLine is set.
	 */
	private void addChildDepts(OrgPeronsResponse org, boolean rootedDeptsLine) {
		if (org == null || org.children == null || org.children.isEmpty())
			return;
		addHeader(ResourceUtils
				.getString2(R.string.xt_nav_org_activity_tv_show_dept_son_text));
		for (int i = 0; i < org.children.size(); i++) {
			OrgInfo dept = org.children.get(i);
			deptItem = new OrganStructItem();
			deptItem.setOrgInfo(dept);
			if (showChildren) {
				deptItem.setCheckable(searchMode);
				if(SelectedPersonsNotifier.isAnySelected(dept.parentId,dept.id)){
					deptItem.setChecked(true);
				}else {
					deptItem.setChecked(false);
				}
			} else {
				deptItem.setCheckable(false);
			}

			if (i == (org.children.size() - 1) && !rootedDeptsLine) {
				deptItem.setShowDivider(false);
			} else {
				deptItem.setShowDivider(true);
			}
			items.add(deptItem);
		}
		// When anything under this department itself is selected, the department is also marked
		// selected in the notifier.
		if(showChildren && SelectedPersonsNotifier.isAnySelected(org.parentId,org.id))
			SelectedPersonsNotifier.setSelectedOrg(org,true,isShowMe);
	}

	/**
	 * Builds one managers row from all admins with non-blank ids, with no header before it.
	 */
	private void addAdmins(OrgPeronsResponse org) {
		if (org == null || org.adminPersons == null
				|| org.adminPersons.isEmpty())
			return;
		adminItem = new OrganStructManagersItem();
		List<PersonDetail> admins = new ArrayList<PersonDetail>();
		for (int i = 0; i < org.adminPersons.size(); i++) {
			String personId = org.adminPersons.get(i).personId;
			if(StringUtils2.isBlank(personId)) continue;
			PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(personId);
			if (p == null) {
				p = new PersonDetail();
				p.id = personId;
				if (!missingPersonIds.contains(personId))
					missingPersonIds.add(personId);
			}
			admins.add(p);
		}
		adminItem.setManagers(admins);
		items.add(adminItem);
	}

	/**
	 * Used by the custom-sort list: every member gets a row, with no three-row limit, no show-more
	 * row and no addMoreMembers call.
	 */
	private void addMembersSimple(OrgPeronsResponse org) {
		if (org == null || org.memberPersons == null
				|| org.memberPersons.isEmpty())
			return;
		addHeader(ResourceUtils
				.getString2(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));
		int membersSize = org.memberPersons.size();
		for (int itemSperator = 0; itemSperator < membersSize; itemSperator++) {
			OrgInfo info = org.memberPersons.get(itemSperator);
			PersonDetail p = PersonCacheHelper.getInstance().getPersonDetail(info.personId);
			memberItem = new OrganStructMembersViewItem();
			if (p == null) {
				p = new PersonDetail();
				p.id = info.personId;
				if (!missingPersonIds.contains(info.personId)) {
					missingPersonIds.add(info.personId);
				}
			}
			memberItem.setPersonDetail(p);
			memberItem.setOrgInfo(info);
			if (itemSperator == (membersSize - 1)) {
				memberItem.setShowDiverLine(false);
			} else {
				memberItem.setShowDiverLine(true);
			}
			items.add(memberItem);
		}
	}

	/**
	 * Falls back to unallotPersons when allPersons is null or empty. That branch adds its rows and
	 * reports them, then returns if allPersons is null. If allPersons is an empty list, the main
	 * loop runs zero times and only the cursor check can still add a row.
	 */
	private void addAllPersons(OrgPeronsResponse org) {
		int allPersonsSize = 0;
		boolean isAddAllItems = true;
		if ((org == null || org.allPersons == null || org.allPersons.isEmpty())) {
			if (org != null && org.unallotPersons != null && !org.unallotPersons.isEmpty()) {
				allPersonsSize = org.unallotPersons.size();
				isAddAllItems = false;
			} else {
				return;
			}
		} else {
			allPersonsSize = org.allPersons.size();
		}

		if(!isAddAllItems){
			for (int i = 0; i < allPersonsSize; i++) {
				OrgInfo orginfo = org.unallotPersons.get(i);
				PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(orginfo.personId);
				if (personDetail == null) {
					personDetail = new PersonDetail();
					personDetail.id = orginfo.getId();
					if (!missingPersonIds.contains(orginfo.personId))
						missingPersonIds.add(orginfo.personId);
				}
				// Every person is recorded before the self and blacklist filters, so skipped
				// persons still count toward the total in updateBottomState.
				allPersonDetails.add(personDetail);

				if (!isShowMe && Me.get().isCurrentMe(personDetail.id)){
					continue;
				}
				if (OrganStructPresenter.isInBlacklist(personDetail)) continue;
				if(PersonSelectController.isInBlacklist1(personDetail)){
					continue;
				}

				OrganStructMembersViewItem memberItem = new OrganStructMembersViewItem();
				// 可选人集合不为空，需要判断该人员是否属于可选范围
                if (selectedPersons != null && selectedPersons.contains(personDetail)) {
                    memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.SELECT);
                } else {
                	if(disabledPersons != null && disabledPersons.contains(personDetail)){
                		memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.DISABLE);
                    	disabledCount++;
                    }else {
						if(selectedIds != null && selectedIds.contains(personDetail.id)) {
							memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.DISABLE);
							disabledCount++;
						}else{
							memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.UN_SELECT);
						}
					}
                }
                memberItem.setOrgInfo(orginfo);
                memberItem.setPersonDetail(personDetail);
                // The divider check uses the source index, so when a filter skips the last person,
                // no row hides its divider.
                if (i == (allPersonsSize - 1)) {
                    memberItem.setShowDiverLine(false);
                } else {
                    memberItem.setShowDiverLine(true);
                }
                items.add(memberItem);
			}
			callback.setAllPersons(allPersonDetails);
			if (org.allPersons == null)
				return;
			allPersonsSize = org.allPersons.size();
		}

		if (sortByCustom)//按自定义排序显示标题
			addHeader(ResourceUtils
					.getString2(R.string.xt_nav_org_quick_person_tv_show_dept_people1_text));

		boolean isAddHeader = false;
		for (int itemSperator = 0; itemSperator < allPersonsSize; itemSperator++) {
			OrgInfo orginfo = org.allPersons.get(itemSperator);
			PersonDetail personDetail = PersonCacheHelper.getInstance().getPersonDetail(orginfo.personId);
			if (personDetail == null) {
				personDetail = new PersonDetail();
				personDetail.id = orginfo.getId();
				if (!missingPersonIds.contains(orginfo.personId))
					missingPersonIds.add(orginfo.personId);
			}
			allPersonDetails.add(personDetail);

			if (!isShowMe && Me.get().isCurrentMe(personDetail.id)){
				continue;
			}
			if (OrganStructPresenter.isInBlacklist(personDetail)) continue;
			if(PersonSelectController.isInBlacklist1(personDetail)){
				continue;
			}

			OrganStructMembersViewItem memberItem = new OrganStructMembersViewItem();
			// 可选人集合不为空，需要判断该人员是否属于可选范围
			if (selectedPersons != null && selectedPersons.contains(personDetail)) {
				memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.SELECT);
			} else {
				if(disabledPersons != null && disabledPersons.contains(personDetail)){
					memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.DISABLE);
					disabledCount++;
				}else {
					if(selectedIds != null && selectedIds.contains(personDetail.id)) {
						memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.DISABLE);
						disabledCount++;
					}else{
						memberItem.setSelectCircleType(OrganStructMembersViewItem.SelectCircleType.UN_SELECT);
					}
				}
			}
			memberItem.setOrgInfo(orginfo);
			memberItem.setPersonDetail(personDetail);
			if (itemSperator == (allPersonsSize - 1)) {
				memberItem.setShowDiverLine(false);
			} else {
				memberItem.setShowDiverLine(true);
			}
			items.add(memberItem);
			isAddHeader = true;
		}
		callback.setAllPersons(allPersonDetails);

		//移至最前面
		if(isAddHeader && !sortByCustom){
			DividerItem item = new DividerItem();
			item.setType(ResourceUtils
					.getString2(R.string.act_add_sondepartment_tv_manager_type_text));
			items.add(0,item);
		}

		boolean needShowMore = false;
		if (org.cursor != null && !org.cursor.isEmpty() && !org.cursor.equals("null"))
			needShowMore = true;

		if (needShowMore){
			addShowMore(org, false);
		}
	}

	private void addUnallotDept(OrgPeronsResponse org) {
		// Only the root department (empty parent id) with a positive unallotted count gets this
		// row, and not when the department's own name is the fixed unallotted name.
		if (org == null
				|| org.unallotPersonCount <= 0
				|| !TextUtils.isEmpty(org.getParentId())
				|| TextUtils.equals(org.name, "未分配部门")) return;
		if (!sortByCustom)
			addHeader("");
		OrgInfo dept = new OrgInfo();
		dept.setId("unallotpersonid_20170118");
		dept.setName(context.getString(R.string.org_unallot_department));
		// The count is hidden only when the virtual count is exactly 0 and the viewer is not an
		// admin. Example: count 7 with virtual 0 for a non-admin gives an empty count, while a
		// blank virtual count or a virtual count of 3 shows 7.
		if (StringUtils2.isBlank(org.unallotPersonCountVirtual) || !org.unallotPersonCountVirtual.equals("0") || Me.get().isAdmin()) {
			dept.setPersonCount(org.unallotPersonCount + "");
		} else {
			dept.setPersonCount("");
		}
		OrganStructItem deptItem = new OrganStructItem();
		deptItem.setCheckable(false);
		deptItem.setOrgInfo(dept);
		deptItem.setShowDivider(false);
		items.add(deptItem);
	}

	/**
	 * headerItem holds only the most recently added header.
	 */
	private void addHeader(String type) {
		headerItem = new DividerItem();
		headerItem.setType(type);
		items.add(headerItem);
	}

	public void load(OrgPeronsResponse resp, boolean rootedPersons) {
		// Each load starts from empty rows, persons and disabled count, but missingPersonIds is
		// kept.
		items.clear();
		allPersonDetails.clear();
		disabledCount = 0;
		String sort = TeamPrefs.getString("OrganizationalStructureSort");
		// Custom order outside search: managers, child departments, the unallotted row unless
		// hidden, then all members. Custom order in search: child departments, the unallotted row
		// regardless of hideUnallot, all persons, then the footer. In both, the child list draws
		// its last divider for root departments.
		if(!StringUtils2.isBlank(sort) && "1".equals(sort)){//按自定义排序显示
			sortByCustom = true;
			if (!searchMode) {//非搜索页面
				addAdmins(resp);
				boolean rootPerson = false;
				if (resp != null && TextUtils.isEmpty(resp.parentId))
					rootPerson = true;
				addChildDepts(resp, rootPerson);
				if(!hideUnallot)
					addUnallotDept(resp);
				addMembersSimple(resp);
			} else {
				boolean rootPerson = false;
				if (resp != null && TextUtils.isEmpty(resp.parentId))
					rootPerson = true;
				addChildDepts(resp, rootPerson);
				addUnallotDept(resp);
				addAllPersons(resp);
				updateBottomState(resp);
			}
			callback.refreshItems(items);
			return;
		}
		// Default order: managers and capped members outside search, or all persons in search.
		// Then come child departments and the unallotted row unless hidden, and the footer is
		// updated in both modes.
		sortByCustom = false;
		if (!searchMode) {
			addAdmins(resp);
			addMemberPersons(resp, rootedPersons);
		} else {
			addAllPersons(resp);
		}
		addChildDepts(resp, false);
		if(!hideUnallot)
			addUnallotDept(resp);

		updateBottomState(resp);
		callback.refreshItems(items);
	}

	public void setCallback(ViewCallback callback) {
		this.callback = callback;
	}

	/**
	 * Flips the first department row equal to si, mirrors the new state into
	 * SelectedPersonsNotifier, and refreshes even when no row matches.
	 */
	public void toggleDept(OrganStructItem si) {
		if ((si == null) || (items == null) || (items.isEmpty()))
			return;

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) instanceof OrganStructItem) {
				OrganStructItem item = (OrganStructItem) (items.get(i));
				if ((item == null) || (!item.equals(si)))
					continue;
				boolean checked = item.isChecked();
				((OrganStructItem) (items.get(i))).setChecked(!checked);
				SelectedPersonsNotifier.setSelectedOrg(item.getOrgInfo(),!checked,isShowMe);
				break;
			}
		}
		if (callback != null)
			callback.refreshItems(items);
	}

	public void clearMissingIds(){
		missingPersonIds.clear();
	}

	/**
	 * Sends the ids collected so far. clearMissingIds is a separate call, so the list stays until
	 * it is called.
	 */
	public void reportMissingIds(){
		PersonLoader.getInstance().loadPersons(missingPersonIds);
	}

	public void setHideUnallot(boolean hideUnallot) {
		this.hideUnallot = hideUnallot;
	}

	public void setSelectedPersons(List<PersonDetail> selectedPersons) {
		this.selectedPersons = selectedPersons;
	}
	
	public void setDisabledPersons(List<PersonDetail> disabledPersons) {
		this.disabledPersons = disabledPersons;
	}

	public void setSearchMode(boolean searchMode) {
		this.searchMode = searchMode;
	}

	public void setShowChildren(boolean showChildren) {
		this.showChildren = showChildren;
	}

	public void updateBottomState(OrgPeronsResponse resp){
		// The footer appears only in search mode with showChildren set, and only for a non-root
		// department with no child departments and some persons. A null resp.children counts as no
		// child departments; resp.allPersons must be non-null to reach the later checks.
		if( !searchMode || !showChildren || resp == null || StringUtils2.isBlank(resp.getParentId()) ||
				(resp.children != null && !resp.children.isEmpty()) || resp.allPersons.isEmpty() || allPersonDetails.isEmpty()){
			callback.updateFooter(false,false,"");
			return;
		}

		// When nothing is selected, the footer is shown with the department name but the
		// all-selected flag is false.
		if(selectedPersons == null || selectedPersons.isEmpty()){
			callback.updateFooter(true,false, resp.getName());
			return;
		}

		// All-selected means the selected count plus disabledCount equals every recorded person.
		// Example: 10 persons with 6 selected and 4 disabled give 6 + 4 = 10, so enBottomBtn is
		// true. A person skipped by a filter still counts in the total, so the flag is set only if
		// that person is in selectedPersons.
		int count = 0;
		for(int i = 0; i < allPersonDetails.size(); i++){
			if(selectedPersons.contains(allPersonDetails.get(i)))
				count++;
		}
		if(count + disabledCount == allPersonDetails.size())
			callback.updateFooter(true,true,resp.getName());
		else
			callback.updateFooter(true,false,resp.getName());
	}

	/**
	 * 根据通知设置是否选择
	 */
	public void setDeptChecked(String orgId,String type, boolean isChecked) {
		// Checking marks every unchecked department row and adds its id to SelectedOrgIds.
		// Unchecking clears every department row and removes each id, whatever orgId is. A new
		// OrgInfo built from orgId, with type as its parentId, is then passed to the notifier.
		if( items == null || items.isEmpty()) return;

		for(int i = 0; i < items.size(); i++){
			if(!(items.get(i) instanceof OrganStructItem)) continue;
			OrganStructItem item = (OrganStructItem)items.get(i);
			if(item == null || item.getOrgInfo() == null) continue;
			boolean checked = item.isChecked();
			if(isChecked ){
				if(!checked) {
					item.setChecked(true);
					SelectedOrgIds.getInstance().select(item.getOrgInfo().id);
				}
			}else{
				item.setChecked(false);
				SelectedOrgIds.getInstance().remove(item.getOrgInfo().id);
			}
		}
		OrgInfo org = new OrgInfo();
		org.id = orgId;
		org.parentId = type;
		SelectedPersonsNotifier.setSelectedOrg(org,isChecked,isShowMe);
		if (callback != null)
			callback.refreshItems(items);
	}

    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = selectedIds;
    }

	public void setShowMe(boolean showMe) {
		isShowMe = showMe;
	}

	/**
	 * Implemented by the screen. refreshItems receives the rebuilt row list, addMoreMembers the
	 * members past the first three, setAllPersons every recorded person, and updateFooter the
	 * footer visibility, the all-selected flag and the department name.
	 */
	public interface ViewCallback {
		public void refreshItems(List<Object> resp);
		
		public void addMoreMembers(List<Object> resp, boolean hasMore);

		public void setAllPersons(List<PersonDetail> persons);

		public void updateFooter(boolean isShow,boolean enBottomBtn,String deptValue);
	}
}
