/*
 * Holds one public account read from JSON: its id, name, photo fields and member user ids. parse
 * is the only code shown that fills these fields. It reads the optional strings through JsonUtils,
 * so missing or null ones become null, derives photoId from photoUrl, and copies memberIds into a
 * LinkedList that isInMember then searches.
 */
package com.dornemex.eas.eclite.model.publicaccount;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.controller.HeaderController;
import com.dornemex.eas.eclite.model.json2.JsonUtils;
import com.galvonex.common.util.Md5Utils;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PublicAccount extends HeaderController.Header {
	
	private static final long serialVersionUID = 1L;
	 private String publicId;
	  private String name;
	  private List<String> memberIds;

	  public List<String> getMemberIds() {
	    return this.memberIds;
	  }

	  public String getName() {
	    return this.name;
	  }

	  public String getPhotoId() {
	    return this.photoId;
	  }

	  public String getPhotoUrl() {
	    return this.photoUrl;
	  }

	  public String getPublicId() {
	    return this.publicId;
	  }

	  public boolean isInMember(String userId) {
	    return this.memberIds.contains(userId);
	  }

	  public static PublicAccount parse(JSONObject json)
	    throws Exception
	  {
	    PublicAccount pub = new PublicAccount();

	    pub.publicId = JsonUtils.getString(json, "publicId");
	    pub.name = JsonUtils.getString(json, "name");
	    pub.photoUrl = JsonUtils.getString(json, "photoUrl");
	    pub.photoId = JsonUtils.getString(json, "photoId");
	    // photoId becomes the Md5Utils digest string of photoUrl, or "" when photoUrl is null or
	    // empty.
	    pub.photoId = (StringUtils2.isEmpty(pub.photoUrl) ? "" : Md5Utils.encryptMD5ToString(pub.photoUrl));
	    // This is read with org.json directly rather than through JsonUtils, so a missing or null
	    // memberIds throws a JSONException and parse fails.
	    JSONArray members = json.getJSONArray("memberIds");
	    pub.memberIds = new LinkedList<String>();
	    int len = members.length();
	    for (int i = 0; i < len; ++i) {
	      pub.memberIds.add(members.getString(i));
	    }
	    return pub;
	  }

}
