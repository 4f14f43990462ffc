/*
 * Converts the reply's "data" object into a PersonDetail through PersonDetailHelper and exposes it
 * through the getter.
 */
package com.dornemex.eas.eclite.message;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;

import org.json.JSONObject;

public class PersonDetailResponse extends NetResponse {

	private PersonDetail personDetail;

	@Override
	protected void decodeBody(JSONObject jObj)throws Exception {
		// getJSONObject throws when "data" is missing, so in that case the person detail stays
		// null.
		JSONObject data = jObj.getJSONObject("data");
		this.personDetail = PersonDetailHelper.json2PersonDetail(data);
	}

	public PersonDetail getPersonDetail() {
		return personDetail;
	}
}
