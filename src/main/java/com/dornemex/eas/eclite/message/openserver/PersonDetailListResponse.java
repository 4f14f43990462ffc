/*
 * Resolves the ids in the response's "data" array to PersonDetail objects held locally, not built
 * from the response. It uses PersonCacheHelper when useDao is true and Cache.findPersonById
 * otherwise. Ids with no local match are dropped, so list can be shorter than the array.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.melvenix.android.dao.PersonCacheHelper;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonDetailListResponse extends NetResponse {

	public ArrayList<PersonDetail> list = new ArrayList<PersonDetail>();
	private final boolean useDao;
	
	public PersonDetailListResponse(boolean useDao) {
		super();
		this.useDao = useDao;
	}

	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		// A missing or JSON-null "data" leaves list empty.
		if(!json.has("data") || json.isNull("data")){
			return;
		}
		JSONArray array = json.optJSONArray("data");
		for(int i = 0; i < array.length(); i++) {
			PersonDetail person = null;
			if(useDao) {
				person = PersonCacheHelper.getInstance().findByWbUserId(array.optString(i), true);
			}else{
				person = Cache.findPersonById(array.optString(i));
			}
			// Unresolved ids are skipped rather than stored as null.
			if(person != null) {
				list.add(person);
			}
		}
	}

}
