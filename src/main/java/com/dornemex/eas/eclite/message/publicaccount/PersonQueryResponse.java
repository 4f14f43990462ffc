/*
 * Decodes person records from a reply whose "data" is either an object carrying a "list" array or
 * the array itself. Each entry is turned into a PersonDetail by PersonDetailHelper.
 */
package com.dornemex.eas.eclite.message.publicaccount;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonQueryResponse extends NetResponse{
	public List<PersonDetail> persons;
	
	@Override
	protected void decodeBody(JSONObject json) throws Exception {
		Object data = null;
		try {
			// A missing "data" key makes get throw JSONException; the exception is printed, data
			// stays null, and the else branch below returns early.
			data = json.get("data");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		JSONArray arrayData = null;
		if(data instanceof JSONObject){
			JSONObject dataObject = (JSONObject)data;
			arrayData = dataObject.optJSONArray("list");
		}else if(data instanceof JSONArray){
			arrayData = (JSONArray)data;
		}else{
			return;
		}
		
		// persons stays null when the array is empty or absent, so callers must handle null as
		// well as an empty list.
		if(arrayData != null && arrayData.length() > 0){
			persons = new ArrayList<PersonDetail>();
			for (int i = 0; i < arrayData.length(); i++) {				
				JSONObject obj = arrayData.optJSONObject(i);
				PersonDetail p = PersonDetailHelper.json2PersonDetail(obj);
				// Entries that the helper turns into null, including non-object entries that
				// optJSONObject gives as null, are left out.
				if (p != null) {
					persons.add(p);
				}
			}
		}
	}

}
