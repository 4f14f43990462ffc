/*
 * Asks for a hybrid app's package by app id and company id, then uses Gson to map the reply onto
 * the nested ResponseData, whose private fields are filled by reflection and read only through
 * getters. Keys missing from the reply leave numeric fields at 0 and text fields null.
 */
package com.galvonex.request;

import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;
import com.google.gson.Gson;
import com.melvenix.android.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The enabled offline package of a hybrid app: version, file and title colours.
 */
public class GetEnableHybridAppReq extends PureJSONRequest<GetEnableHybridAppReq.ResponseData> {
    private String appId;
    private String eid;

    public GetEnableHybridAppReq(Response.ResponseCallback<ResponseData> callback) {
        super(UrlUtils.buildUrl("openaccess/lightapp/getEnableHybridApp"), callback);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEId(String eid) {
        this.eid = eid;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("eid", eid);
        return json.toString();
    }

    @Override
    protected ResponseData parse(String data) throws ParseException {
        try {
            return new Gson().fromJson(data, ResponseData.class);
        } catch (RuntimeException e) {
            throw new ParseException(e);
        }
    }

    /**
     * Field names must match the reply's JSON keys exactly, since Gson maps by field name and
     * there are no naming annotations; renaming a field silently leaves it unset.
     */
    public static class ResponseData {
        /**
         * ver is an int while codeVer is text, so a non-numeric ver in the reply makes Gson throw,
         * reported as ParseException.
         */
        private int ver;
        private String codeVer;
        private String appIndex;
        private int channel;
        private String fileUrl;
        private String md5;
        /**
         * A long, so sizes beyond the int range still parse.
         */
        private long size;
        private String titleBgColor;
        private String titlePbColor;

        public int getVer() {
            return ver;
        }

        public String getCodeVer() {
            return codeVer;
        }

        public String getAppIndex() {
            return appIndex;
        }

        public int getChannel() {
            return channel;
        }

        public String getFileUrl() {
            return fileUrl;
        }

        /**
         * Exposed as getMD5 although the field is md5; only the field name matters to Gson.
         */
        public String getMD5() {
            return md5;
        }

        public long getSize() {
            return size;
        }

        public String getTitleBgColor() {
            return titleBgColor;
        }

        public String getTitlePbColor() {
            return titlePbColor;
        }
    }
}
