/*
 * A node of an organization tree that stands for either a department or a person entry. A
 * department uses id, parentId, isLeaf and personCount. A person entry has personId set. Nodes are
 * built by the JSON constructor, by Gson through fromJson, or through setters. Int flags count as
 * true only when they equal 1, and name doubles as the crumb title.
 */
package com.dornemex.eas.eclite.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.data.BaseData;
import com.galvonex.request.IProguardKeeper;
import com.galvonex.ui.crumb.CrumbItem;

import java.io.Serializable;

import org.json.JSONObject;

public class OrgInfo extends BaseData implements IProguardKeeper, CrumbItem, Serializable {
	private static final long serialVersionUID = 1L;

	public String id, parentId, personCount, weight;
	public boolean isLeaf;
	/**
	 * Defaults to "0". isBussinessUnti is true only for the exact text "1".
	 */
	public String businessUnit = "0";
	public int lastFirstPos;
	public int firstTop;

	public int orgUserType;

	
	public String personId;
	public String job;
	public int isPartJob;
	public String photoUrl;

	public OrgInfo() {
	}

	public String name;
	public int status;

    public int isAdmin;

	/**
	 * Reads only the person-side keys, so id, parentId and isLeaf keep their defaults. Missing
	 * keys give "" or 0. job is reset to null when it holds the literal text "null".
	 */
	public OrgInfo(JSONObject json) {
		this.personId = json.optString("personId");
		this.job = json.optString("job");
		if("null".equals(job)){
			job = null;
		}
		this.isPartJob = json.optInt("isPartJob");
		this.orgUserType = json.optInt("orgUserType");
		this.name = json.optString("name");
		this.photoUrl = json.optString("photoUrl");
		this.status = json.optInt("status");
		this.isAdmin=json.optInt("isAdmin");
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String count) {
		this.personCount = count;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLeaf() {
		return isLeaf;
	}

	public void setLeaf(boolean isLeaf) {
		this.isLeaf = isLeaf;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	/**
	 * Gson goes through the no-argument constructor here, so businessUnit keeps "0" unless the
	 * JSON supplies it.
	 */
	public static OrgInfo fromJson(String json) {
	    return new Gson().fromJson(json, OrgInfo.class);
	}

	/**
	 * Equality is by id when this id is non-null, otherwise by identity. hashCode follows
	 * the same rule.
	 */
	@Override
	public boolean equals(Object o) {
		if (o != null && o instanceof OrgInfo && id != null)
			return id.equals(((OrgInfo) o).id);
		else
			return super.equals(o);
	}

	@Override
	public int hashCode() {
		return id != null ? id.hashCode() : super.hashCode();
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}
	/**
	 * A node built from JSON without a personId key gets "", so it reads as a department.
	 */
	public boolean isPerson() {
		return !TextUtils.isEmpty(personId);
	}
	@Override
	public String getTitle() {
		return name;
	}

	public boolean isLeader() {
		return (orgUserType == 1);
	}

	public boolean isParttimeJob() {
		return (isPartJob == 1);
	}
	
	public boolean isBussinessUnti(){
		return !TextUtils.isEmpty(businessUnit) && businessUnit.equals("1");
	}
}
