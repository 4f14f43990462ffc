/*
 * Asks for contact changes since a given update time and streams the response body straight into a
 * file instead of parsing it as text. Call setParams and setTargetFilePath before the request
 * runs. The open token is read from the account manager when the body is built.
 */
package com.galvonex.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载个人信息
 *
 */
public class DownloadPersonInfoRequest extends PureJSONRequest<File> {

    private static final String TAG = "DownloadPersonInfoRequest";

    private String mUpdateTime;

    private String mTargetFilePath;

    public DownloadPersonInfoRequest() {
        super(UrlUtils.buildUrl(
                "/openaccess/contacts/getChangedAddress"), null);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds the fixed app key and the environment signature on top of the base headers,
        // replacing any base entries with those names.
        Map<String, String> maps = super.getHeaders();
        maps.put("appkey", "eHVudG9uZw");
        maps.put("signature", EnvConfig.headerSignature());
        return maps;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("token", EmpAccountManager.getInstance().getOpenToken());
        object.put("updateTime", mUpdateTime);
        return object.toString();
    }

    @Override
    protected File parse(String data) throws ParseException {
        // Returns null; the File result is built in parseNetworkResponse instead.
        return null;
    }

    @Override
    public Response<File> parseNetworkResponse(RawResponse response) {
        InputStream is = null;
        try {
            is = response.getInputStream();
            // A null target path makes new File throw NullPointerException, which lands in the
            // catch and becomes an error response.
            File targetFile = new File(this.mTargetFilePath);
            FileUtils.copyInputStreamToFile(is, targetFile);
            return Response.success(targetFile);
        } catch (Exception ex) {
            Logger.e(TAG, "写文件失败：", ex);
            return Response.error(new NetworkException(ex));
        } finally {
            // Closes the stream on both success and failure; closeQuietly ignores a null stream.
            IOUtils.closeQuietly(is);
        }
    }

    public void setParams(String updateTime) {
        mUpdateTime = updateTime;
    }

    public void setTargetFilePath(String targetFilePath) {
        this.mTargetFilePath = targetFilePath;
    }
}
