/*
 * Moves staff to a department by posting JSON. Its top level holds eid and nonce, and its "data"
 * entry is a Gson-serialised string of eid, longName, the staff list (under the key "array") and
 * orgId. setOpenId replaces the staff list with a single entry, so calling it once before sending
 * moves one person.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.google.gson.Gson;
import com.dornemex.eas.eclite.support.net.NetParam;
import com.dornemex.eas.eclite.support.net.NetRequest;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SettingDepartmentRequest extends NetRequest {

	public String eid;
	public String longName;
	public String nonce;
	public List<Staff> staffs;
	public String orgId;
	
	@Override
	public NetParam[] getParams() {
		// Nothing goes as plain parameters; every value travels in the JSON body.
		return null;
	}
	
	@Override
	public JSONObject getJsonBody() throws Exception {
		JSONObject res = new JSONObject();
		res.put("eid", eid);
		res.put("nonce", nonce);
		Data data = new Data(eid, longName, staffs, orgId);
		Gson gson = new Gson();
		String dataStr = gson.toJson(data);
		// "data" is a JSON string nested inside the object, not a nested object, so its quotes
		// arrive escaped.
		res.put("data", dataStr);
		return res;
	}

	@Override
	public void initRequest() {
		setUrl(3, "openaccess/person/moveorg");
		
	}


	@Override
	public boolean isPostJson() {
		return true;
	}

	public void setOpenId(String openId) {
		// Creates the list on first use and clears it afterwards. Calling setOpenId("a") then
		// setOpenId("b") leaves only "b".
		if(staffs==null){
			staffs = new ArrayList<SettingDepartmentRequest.Staff>();
		}else{
			staffs.clear();
		}
		staffs.add(new Staff(openId));
	}
	
	/**
	 * Gson writes these field names as keys, so renaming array or any other field changes what the
	 * server receives.
	 */
	private class Data implements Serializable {
		public String eid;
		public String longName;
		public List<Staff> array;
		public String orgId;
		
		public Data(String eid, String longName, List<Staff> array, String orgId) {
			super();
			this.eid = eid;
			this.longName = longName;
			this.array = array;
			this.orgId = orgId;
		}
	}
	
	private class Staff implements Serializable {
		public String openId;

		public Staff(String openId) {
			super();
			this.openId = openId;
		}
		
	}
	
}
