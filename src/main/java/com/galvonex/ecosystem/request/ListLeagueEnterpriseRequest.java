/*
 * Lists the organisations in one league and decodes the reply's "list" array into
 * LeagueEnterpriseBean objects. setLeagueId should be called before the body is built. The paging
 * values are fixed.
 */
package com.galvonex.ecosystem.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.common.util.JsonUtils;
import com.galvonex.ecosystem.data.LeagueEnterpriseBean;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListLeagueEnterpriseRequest extends PureJSONRequest<List<LeagueEnterpriseBean>> {
    private String leagueId;

    public ListLeagueEnterpriseRequest() {
        this(null);
    }

    public ListLeagueEnterpriseRequest(Response.ResponseCallback<List<LeagueEnterpriseBean>> callback) {
        super(UrlUtils.getApiUrl("api/league/organization/pc/listOrganizationByUser"), callback);
    }

    public void setLeagueId(String leagueId) {
        this.leagueId = leagueId;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.putOpt("leagueId", leagueId);
        // The body always asks for page 1 with size 500 and never for a later page. A null
        // leagueId is left out of the body.
        object.putOpt("page", 1);
        object.putOpt("size", 500);
        return object.toString();
    }

    @Override
    protected List<LeagueEnterpriseBean> parse(String json) throws ParseException {
        try {
            JSONObject object = new JSONObject(json);
            // The "list" array is reserialised to text for JsonUtils.parseList. A missing key ends
            // in ParseException.
            JSONArray array = object.getJSONArray("list");
            return JsonUtils.parseList(array.toString(), LeagueEnterpriseBean.class);
        } catch (Exception e) {
            throw new ParseException(e);
        }
    }
}
