/*
 * Sends a group id with two id lists to the set-space-group endpoint and ignores the reply body.
 * Callers fill the fields through the setters before the body is built.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetSpaceGroupRequest extends PureJSONRequest<Void> {

    private String groupId;
    /**
     * Both lists start empty, so a list the caller never sets is sent as an empty JSON array.
     */
    private List<String> spaceIds = new ArrayList<>();
    private List<String> leagueIds = new ArrayList<>();

    public SetSpaceGroupRequest(Response.ResponseCallback<Void> callback) {
        super(UrlUtils.buildUrl("api/linkspace/groupChat/pc/setSpaceGroup"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        // A null groupId is left out of the body because putOpt skips null values.
        object.putOpt("groupId", groupId);
        object.putOpt("spaceIds", new JSONArray(spaceIds));
        object.putOpt("leagueIds", new JSONArray(leagueIds));
        return object.toString();
    }

    @Override
    protected Void parse(String result) throws ParseException {
        // The reply is not read, so the callback always receives null on success.
        return null;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The list is kept by reference, so changes the caller makes before the body is built are sent
     * too.
     */
    public void setLeagueIds(List<String> leagueIds) {
        this.leagueIds = leagueIds;
    }

    public void setSpaceIds(List<String> spaceIds) {
        this.spaceIds = spaceIds;
    }
}
