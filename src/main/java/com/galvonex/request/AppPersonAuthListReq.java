/*
 * Requests the applications a person has authorized. It posts oid, openToken, type and eid, and
 * turns the JSON array reply into PersonAuth items. Lombok's @Data on the request generates
 * accessors for those four fields, and callers set them before sending. A malformed reply fails
 * the whole request with ParseException.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Data
public class AppPersonAuthListReq extends PureJSONRequest<List<AppPersonAuthListReq.PersonAuth>> {
    /**
     * Null values here are left out of the body by org.json.
     */
    private String oid;
    private String openToken;
    private String type;
    private String eid;

    public AppPersonAuthListReq(Response.ResponseCallback<List<PersonAuth>> callback) {
        super(UrlUtils.buildUrl("openapi/client/v1/authorization/rest/personauth/list"), callback);
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("oid", oid);
        json.put("openToken", openToken);
        json.put("type", type);
        json.put("eid", eid);
        return json.toString();
    }

    @Override
    protected List<PersonAuth> parse(String result) throws ParseException {
        List<PersonAuth>data=new ArrayList<>();
        try{
            JSONArray array =new JSONArray(result);
            for (int i=0;i<array.length();i++){
                JSONObject authObject=array.getJSONObject(i);
                PersonAuth authType=new PersonAuth();
                authType.setAppName(authObject.optString("appName"));
                authType.setAppId(authObject.optString("appId"));
                authType.setStatus(authObject.optInt("status"));
                authType.setOid(authObject.optString("oid"));
                data.add(authType);
            }
        }catch (JSONException e)
        {
            e.printStackTrace();
            // Rethrown after printing, so the request reports a parse error instead of delivering
            // a partial list.
            throw new ParseException(e);
        }
        return data;
    }

    /**
     * Non-static inner class, so each item holds a reference to the request that created it. Its
     * equals, hashCode and toString are written by hand over appName, app id, status and oid.
     */
    public class PersonAuth {
        private String appName;
        /**
         * Stored as mAppId but exposed as appId through getAppId and setAppId, which equals and
         * hashCode use.
         */
        private String mAppId;
        private int status;
        private String oid;

        public String getOid() {
            return oid;
        }

        /**
         * equals calls this on the other object, so a subclass that overrides it can refuse
         * equality with a plain PersonAuth; both sides must accept each other.
         */
        protected boolean canEqual(Object o) {
            return o instanceof PersonAuth;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof PersonAuth)) {
                return false;
            }
            PersonAuth other = (PersonAuth) o;
            if (!other.canEqual(this)) {
                return false;
            }
            String appName = getAppName();
            String otherAppName = other.getAppName();
            if (appName == null ? otherAppName != null : !appName.equals(otherAppName)) {
                return false;
            }
            String appId = getAppId();
            String otherAppId = other.getAppId();
            if (appId == null ? otherAppId != null : !appId.equals(otherAppId)) {
                return false;
            }
            if (getStatus() != other.getStatus()) {
                return false;
            }
            String oid = getOid();
            String otherOid = other.getOid();
            if (oid == null ? otherOid != null : !oid.equals(otherOid)) {
                return false;
            }
            return true;
        }

        public String getAppId() {
            return mAppId;
        }

        public String getAppName() {
            return appName;
        }

        public int getStatus() {
            return status;
        }

        @Override
        public int hashCode() {
            String appName = getAppName();
            int result = (appName == null ? 43 : appName.hashCode()) + 59;
            String appId = getAppId();
            result = (result * 59 + (appId == null ? 43 : appId.hashCode())) * 59 + getStatus();
            String oid = getOid();
            return result * 59 + (oid != null ? oid.hashCode() : 43);
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public void setAppId(String mAppId) {
            this.mAppId = mAppId;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public String toString() {
            return "AppPersonAuthListReq.PersonAuth(mAppName=" + getAppName() + ", mAppId=" + getAppId() + ", mStatus="
                    + getStatus() + ", mOId=" + getOid() + ")";
        }
    }
}
