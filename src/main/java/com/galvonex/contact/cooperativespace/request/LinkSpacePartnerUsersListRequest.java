/*
 * Requests one page of a partner's users within a space and turns the response into PersonDetail
 * objects. The setters fill the fields that getPureJSON writes into the body, so they must be
 * called before the request is sent. parse reads the "list" array, converts each object with
 * PersonDetailHelper and merges the item's roles into its job title.
 */
package com.galvonex.contact.cooperativespace.request;

import android.text.TextUtils;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.PersonDetail;
import com.dornemex.eas.eclite.model.helper.PersonDetailHelper;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：获取合作伙伴的用户列表
 * <p>
 * url : /api/linkspace/spaceUser/app/userList
 */
public class LinkSpacePartnerUsersListRequest extends PureJSONRequest<List<PersonDetail>> {

    private String spaceId;
    private String partnerId;
    private int page;
    private int size;
    private String userType;


    public LinkSpacePartnerUsersListRequest(Response.ResponseCallback<List<PersonDetail>> responseCallback) {
        super(UrlUtils.buildUrl("api/linkspace/spaceUser/app/userList"), responseCallback);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "YOUR_APP_KEY");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject remote = new JSONObject();
        remote.put("spaceId", spaceId);
        remote.put("partnerId", partnerId);
        remote.put("page", page);
        remote.put("size", size);
        // JSONObject.put with a null value removes the key, so any string field left unset is left
        // out of the body; an unset page or size is sent as 0.
        remote.put("userType", userType);
        return remote.toString();
    }

    @Override
    protected List<PersonDetail> parse(String json) throws ParseException {
        try {
            // This stays null when the response has no list or an empty one, so the callback
            // receives null rather than an empty list.
            List<PersonDetail> partners = null;
            JSONObject jsonObject = new JSONObject(json);
            JSONArray list = jsonObject.optJSONArray("list");
            if (list != null && list.length() > 0) {
                partners = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject item = list.optJSONObject(i);
                    // Entries in the list that are not JSON objects are skipped.
                    if (item != null) {
                        PersonDetail signParter = PersonDetailHelper.json2PersonDetail(item);
                        // Every parsed user gets status 3, whatever the JSON contained.
                        signParter.status = 3;

                        String jobTitle;
                        // 身份处理
                        JSONArray roles = item.optJSONArray("roles");
                        StringBuilder sb = new StringBuilder();
                        jobTitle = signParter.jobTitle;
                        sb.append(jobTitle);

                        if (roles != null && roles.length() > 0) {
                            for (int j = 0, len = roles.length(); j < len; j++) {
                                // The separator goes before a role when a title comes first or
                                // when the role is not the first one. For example, title
                                // "Engineer" with roles Admin and Owner gives
                                // "Engineer\t\t|\t\tAdmin\t\t|\t\tOwner", while an empty title
                                // with the same roles gives "Admin\t\t|\t\tOwner".
                                if (!TextUtils.isEmpty(jobTitle) || j > 0)
                                    sb.append("\t\t|\t\t");
                                sb.append(roles.optString(j).toString());
                            }
                        }
                        signParter.jobTitle = sb.toString();
                        partners.add(signParter);
                    }
                }
            }
            return partners;
        } catch (Exception e) {
            // Any failure, including malformed JSON, is rethrown as a ParseException.
            throw new ParseException(e);
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSpaceId(String spaceId) {
        this.spaceId = spaceId;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
