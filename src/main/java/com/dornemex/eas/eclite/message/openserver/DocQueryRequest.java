/*
 * Builds one document-service request whose path comes from the constructor and whose JSON body is
 * filled key by key through the setters, all of which write into one lazily created object. The
 * body is never reset, so a setter called twice keeps the last value, and getJsonBody returns
 * whatever has been set so far, or an empty object if nothing was.
 */
package com.dornemex.eas.eclite.message.openserver;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A query to the document service (my files, downloads, favourites, a group's uploads, saving to
 * the cloud disk): the path says which, the setters fill the JSON body.
 */
public class DocQueryRequest extends NetRequest {

    private JSONObject body;

    /**
     * initRequest is empty, so this constructor is the only place the type, path and mode are set.
     */
    public DocQueryRequest(String path) {
        super();
        setTypeAndPath(6, path);
        setMode(2);
    }

    @Override
    public void initRequest() {
    }

    /**
     * Created on first use so that every setter and getJsonBody share the same object.
     */
    private JSONObject body() {
        if (body == null) {
            body = new JSONObject();
        }
        return body;
    }

    public void setParentId(String parentId) throws JSONException {
        body().put("parentId", parentId);
    }

    public void setKeyword(String keyword) throws JSONException {
        body().put("keyword", keyword);
    }

    public void setSortType(int sortType) throws JSONException {
        body().put("sortType", sortType);
    }

    public void setFileExt(String fileExt) throws JSONException {
        body().put("fileExt", fileExt);
    }

    public void setType(String type) throws JSONException {
        body().put("type", type);
    }

    public void setGroupId(String groupId) throws JSONException {
        body().put("groupId", groupId);
    }

    public void setUserId(String userId) throws JSONException {
        body().put("userId", userId);
    }

    public void setNetworkId(String networkId) throws JSONException {
        body().put("networkId", networkId);
    }

    public void setFileId(String fileId) throws JSONException {
        body().put("fileId", fileId);
    }

    public void setSource(String source) throws JSONException {
        body().put("source", source);
    }

    public void setPageIndex(int pageIndex) throws JSONException {
        body().put("pageIndex", pageIndex);
    }

    public void setPageSize(int pageSize) throws JSONException {
        body().put("pageSize", pageSize);
    }

    public void setStartIndex(int startIndex) throws JSONException {
        body().put("startIndex", startIndex);
    }

    /** -1: every kind of document. */
    public void setDocType(int docType) throws JSONException {
        body().put("docType", docType);
    }

    public void setDesc(boolean desc) throws JSONException {
        body().put("desc", desc);
    }

    public void setNeedTotal(boolean needTotal) throws JSONException {
        body().put("needTotal", needTotal);
    }

    public void setNeedCount(boolean needCount) throws JSONException {
        body().put("needCount", needCount);
    }

    @Override
    public NameValuePair[] getParams() {
        // Returns the shared empty pair array rather than null, because everything this request
        // carries goes in the JSON body.
        return NameValuePair.EMPTY;
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        // Returns the live object, not a copy, so a setter called afterwards still changes what
        // this returned.
        return body();
    }
}
