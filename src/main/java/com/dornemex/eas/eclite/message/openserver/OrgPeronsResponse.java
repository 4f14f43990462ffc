/*
 * Decodes one department's view of the organisation tree: its id, name, parent and counts, its
 * child departments, its people split into leaders and members, its unassigned people and its
 * chain of parent departments. All values come from the "data" object inside decodeBody. The lists
 * are appended to and never cleared, so decoding twice into one instance would duplicate entries.
 * allPersons holds leaders then members, and isOnlyMember and isOrgEmpty answer from these lists.
 * A missing data object only sets isOrgNull.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.model.OrgInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrgPeronsResponse extends NetResponse implements Serializable {

	/**
	 * Set to true when decodeBody finds no data object; every other field then keeps its default.
	 */
	public boolean isOrgNull = false;
	public String id;// 部门id
	public String name;// 部门名称
	public String parentId;// 父部门id
	public String personCountAll;// 人数
	public ArrayList<OrgInfo> children = new ArrayList<OrgInfo>();// 子部门
	public ArrayList<OrgInfo> adminPersons = new ArrayList<OrgInfo>();// 管理者
	public ArrayList<OrgInfo> memberPersons = new ArrayList<OrgInfo>();// 成员
	public ArrayList<OrgInfo> allPersons = new ArrayList<OrgInfo>();// 所有成员
	public ArrayList<OrgInfo> unallotPersons = new ArrayList<OrgInfo>();// 未分配人员
	public ArrayList<OrgInfo> parentOrgList = new ArrayList<OrgInfo>();// 父部门列表
	public String cursor = "";// 透传参数，涉及查询更多使用
	public int firstTop;
	public int unallotPersonCount = 0;// 未分配人员个数
	public String unallotPersonCountVirtual;// 未分配人员个数(虚拟)
	public int lastFirstPos = 0;
	public boolean setOrgAttribute = false; // 是否显示部门设置-权限

	public String appUriForOrgan = "";
	public String appNameForOrgan = "";

	public boolean isOrgNull() {
		return isOrgNull;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParentId() {
		return parentId;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setOrgNull(boolean isOrgNull) {
		this.isOrgNull = isOrgNull;
	}

	/**
	 * True for a department with no child departments and at least one non-leader member. Leaders
	 * alone do not count, because only memberPersons is checked: no children and two leaders gives
	 * false.
	 */
	public boolean isOnlyMember() {
		return children.isEmpty() && !memberPersons.isEmpty();
	}

	/**
	 * Unassigned people are not counted. allPersons is filled only by decodeBody, so an instance
	 * that was never decoded also reads as empty.
	 */
	public boolean isOrgEmpty() {
		return children.isEmpty() && allPersons.isEmpty();
	}

	@Override
	protected void decodeBody(JSONObject json) throws Exception {

		JSONObject data = json.optJSONObject("data");
		// optJSONObject returns null when "data" is missing or is not an object, and that is
		// treated as no department.
		if (data == null || "null".equals(data.toString())) {
			isOrgNull = true;
			return;
		}
		id = data.optString("id");
		name = data.optString("name");
		parentId = data.optString("parentId");
		// optString renders a JSON null as the text "null", so that text is turned back into a
		// real null parent id.
		if ("null".equals(parentId)) {
			parentId = null;
		}
		personCountAll = data.optString("personCount");
		// optInt gives 0 when the count is absent or not numeric.
		unallotPersonCount = data.optInt("unallotPersonCount");
		unallotPersonCountVirtual = data.optString("unallotPersonCountVirtual");
		String ts = data.optString("personCursor");
		// When "personCursor" is missing or empty, the cursor comes from "cursor" instead.
		if (ts.length() == 0) {
			cursor = data.optString("cursor");
		} else {
			cursor = data.optString("personCursor");
		}
		setOrgAttribute = data.optBoolean("setOrgAttribute");
		appUriForOrgan = data.optString("appUri");
		appNameForOrgan = data.optString("appName");
		// 添加子部门
		JSONArray array = data.optJSONArray("children");
		if (array != null) {
			JSONObject objTmp;
			// Non-object entries are skipped, and child departments keep only id, name,
			// personCount and parentId.
			for (int i = 0; i < array.length(); i++) {
				objTmp = array.optJSONObject(i);
				if (objTmp != null) {
					OrgInfo org = new OrgInfo();
					org.id = objTmp.optString("id");
					org.name = objTmp.optString("name");
					org.personCount = objTmp.optString("personCount");
					org.parentId = objTmp.optString("parentId");
					children.add(org);
				}
			}
		}
		// 添加管理者和成员
		array = data.optJSONArray("person");
		if (array != null) {
			JSONObject objTmp;
			for (int i = 0; i < array.length(); i++) {
				objTmp = array.optJSONObject(i);
				if (objTmp != null) {
					OrgInfo personTmp = new OrgInfo(objTmp);
					// Each person lands in exactly one of the two lists, chosen by isLeader.
					if (personTmp.isLeader()) {
						adminPersons.add(personTmp);
					} else {
						memberPersons.add(personTmp);
					}
				}
			}
		}
		// Leaders go in before members, so allPersons lists leaders first, then members, each
		// group in server order.
		allPersons.addAll(adminPersons);
		allPersons.addAll(memberPersons);
		// 未分配人员列表
		array = data.optJSONArray("unallotPersons");
		if (array != null) {
			JSONObject objTmp;
			for (int i = 0; i < array.length(); i++) {
				objTmp = array.optJSONObject(i);
				if (objTmp != null) {
					OrgInfo personTmp = new OrgInfo(objTmp);
					unallotPersons.add(personTmp);
				}
			}
		}
		// 父部门列表
		array = data.optJSONArray("parentOrgList");
		if (array != null && array.length() > 0) {
			JSONObject objTmp;
			for (int i = 0; i < array.length(); i++) {
				objTmp = array.optJSONObject(i);
				if (objTmp != null) {
					// Parent departments keep only their name and id.
					OrgInfo orgTmp = new OrgInfo();
					orgTmp.name = objTmp.optString("name");
					orgTmp.id = objTmp.optString("id");
					parentOrgList.add(orgTmp);
				}
			}
		}
	}
}
