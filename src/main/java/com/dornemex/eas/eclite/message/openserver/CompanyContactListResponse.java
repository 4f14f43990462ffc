/*
 * Turns the response's "data" array into a list of CompanyContact through
 * CompanyContact.getCompanyContacts. A null body leaves companyContacts null.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.domain.CompanyContact;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.List;

import org.json.JSONObject;

public class CompanyContactListResponse extends NetResponse {
	public List<CompanyContact> companyContacts;
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		if(json==null){
			return;
		}
		companyContacts = CompanyContact.getCompanyContacts(json.optJSONArray("data"));
	}

}
