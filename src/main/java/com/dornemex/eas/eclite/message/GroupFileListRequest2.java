/*
 * Requests one page of a group's files of a chosen kind using a GET with an openToken header. The
 * constructor maps the numeric kind to a name and fixes the path, and the same filters are exposed
 * both as parameters and as a JSON body.
 */
package com.dornemex.eas.eclite.message;

import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;
import com.dornemex.emp.prefs.EmpAccountManager;

import org.json.JSONObject;

public class GroupFileListRequest2 extends NetRequest {
    public int fileOffset;
    public int folderOffset;
    public String groupId;
    public int limit;
    public String sort;
    public String type;

    public GroupFileListRequest2(int type) {
        this.fileOffset = 0;
        this.limit = 20;
        this.type = typeName(type);
        setTypeAndPath(6, "docrest/v1/group/file/list/type");
    }

    @Override
    public void initRequest() {
        setMethod("GET");
    }

    @Override
    public NameValuePair[] getHeaders() {
        return NameValuePair.of("openToken", EmpAccountManager.getInstance().getOpenToken()).toArray();
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject object = new JSONObject();
        object.put("groupId", this.groupId);
        if (!StringUtils2.isEmpty(this.type)) {
            object.put("type", this.type);
        }
        if (!StringUtils2.isBlank(this.sort)) {
            object.put("sort", this.sort);
        }
        // Values equal to the defaults (offsets 0, limit 20) are left out of the body, while
        // getParams sends every value.
        if (this.fileOffset != 0) {
            object.put("fileOffset", this.fileOffset);
        }
        if (this.folderOffset != 0) {
            object.put("folderOffset", this.folderOffset);
        }
        if (this.limit != 20) {
            object.put("limit", this.limit);
        }
        return object;
    }

    @Override
    public NameValuePair[] getParams() {
        return NameValuePair.of("groupId", this.groupId).of("sort", this.sort).ofInt("fileOffset", this.fileOffset).ofInt("folderOffset", this.folderOffset).ofInt("limit", this.limit).of("type", this.type).toArray();
    }

    private String typeName(int type) {
        // Maps 0 to doc, 1 to img, 4 to other and 5 to allfolder; any other number, such as 2,
        // falls back to doc.
        return type == 0 ? "doc" : type == 1 ? "img" : type == 4 ? "other" : type == 5 ? "allfolder" : "doc";
    }
}
