/*
 * Turns the data.data array of a file-list reply into KdFileInfo items, each marked unread; when
 * either level is missing, fileList stays the empty list it starts with.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.support.net.NetResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileListResponse extends NetResponse {

	public List<KdFileInfo> fileList = new ArrayList<KdFileInfo>();

	@Override
	protected void decodeBody(JSONObject json) throws Exception {

		final JSONObject data = json.optJSONObject("data");
		if(data == null) {
			return;
		}
		JSONArray jsonArray = data.optJSONArray("data");
		if (jsonArray != null) {
			int size = jsonArray.length();
			fileList = new ArrayList<KdFileInfo>(size);
			for (int i = 0; i < size; i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                // Entries that are not JSON objects are skipped, so fileList can be shorter than
                // the array.
                if(jsonObject != null) {
                    KdFileInfo kdFileInfo = new KdFileInfo(jsonObject);
                    kdFileInfo.setIsRead(false);
                    fileList.add(kdFileInfo);
                }
			}
		}
	}
}
