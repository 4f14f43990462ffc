/*
 * Posts the open token and an update time to the get-contact-ext-users endpoint and streams the
 * raw response body into a file instead of parsing it as text. Call setParams and
 * setTargetFilePath before sending. The File result comes from parseNetworkResponse, while the
 * text parse method returns null. The constructor passes no callback.
 */
package com.galvonex.contact.request;

import com.melvenix.android.util.UrlUtils;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.config.EnvConfig;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.File;
import java.io.InputStream;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 下载外部联系人数据，响应内容直接写入目标文件
 */
public class DownloadContactExtPersonInfoRequest extends PureJSONRequest<File> {

    /**
     * This tag is used only by the write-failure log below.
     */
    private static final String TAG = "DownloadPersonInfoRequest";

    /**
     * Sent as updateTime, and the key is dropped from the body while the value is null.
     */
    private String mUpdateTime;
    private String mTargetFilePath;

    public DownloadContactExtPersonInfoRequest() {
        super(UrlUtils.buildUrl("/openaccess/extcontact/getContactExtUsers"), null);
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("appkey", "eHVudG9uZw");
        headers.put("signature", EnvConfig.headerSignature());
        return headers;
    }

    @Override
    public String getPureJSON() throws JSONException {
        JSONObject json= new JSONObject();
        json.put("token",EmpAccountManager.getInstance().getOpenToken());
        json.put("updateTime",mUpdateTime);
        return json.toString();
    }

    /**
     * The File result is produced by parseNetworkResponse, and this text parser returns null.
     */
    @Override
    protected File parse(String response) throws ParseException {
        return null;
    }

    @Override
    public Response<File> parseNetworkResponse(RawResponse resp) {
        InputStream in = null;
        try {
            in = resp.getInputStream();
            // If setTargetFilePath was never called, new File(null) throws NullPointerException,
            // which the catch below turns into an error response.
            File targetFile = new File(mTargetFilePath);
            // Commons IO creates missing parent directories and overwrites any existing file at
            // the path.
            FileUtils.copyInputStreamToFile(in, targetFile);
            return Response.success(targetFile);
        } catch (Exception e) {
            Logger.e(TAG, "写文件失败：", e);
            // Any failure, including a stream or path error, is returned as an error Response
            // wrapping NetworkException rather than thrown.
            return Response.error(new NetworkException(e));

        } finally {
            // Runs on every path, and closeQuietly accepts null, which covers a failure inside
            // getInputStream.
            IOUtils.closeQuietly(in);
        }
    }

    public void setParams(String updateTime) {
        this.mUpdateTime = updateTime;
    }

    public void setTargetFilePath(String path) {
        mTargetFilePath = path;
    }

}
