/*
 * Posts scan-login parameters to a scanned URL for ScanActivity and ScanSuccessUtil. Callers set
 * the form map with setParameter before enqueueing, because getParams returns exactly that map, or
 * null if none was set. The response body is never parsed: parseNetworkResponse maps the status
 * code straight to success or error.
 */
package com.galvonex.scan;

import com.dornemex.emp.prefs.EmpAccountManager;
import com.melvenix.android.util.StrUtils;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.Map;

public class ScanLoginSuccessRequest extends Request<Integer> {
    private Map<String, String> mParams;

    public ScanLoginSuccessRequest(String url, Response.ResponseCallback<Integer> responseListener) {
        super(1, url, responseListener);
    }

    @Override
    protected boolean needOpenTokenInHeader() {
        // the open token goes to the app's own server and the account login host only
        return StrUtils.isOwnHost(getUrl()) || ScanActivity.isQrLoginUrl(getUrl());
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        if (needOpenTokenInHeader()) {
            headers.put("openToken", EmpAccountManager.getInstance().getOpenToken());
        }
        return headers;
    }

    @Override
    public Map<String, String> getParams() {
        return mParams;
    }

    @Override
    protected Integer parse(String data) throws ParseException {
        return null;
    }

    @Override
    public Response parseNetworkResponse(RawResponse response) {
        // Status 200 becomes a success carrying 200; any other status, such as 302, becomes a
        // NetworkException whose message is the code, "302".
        int code = response.getStatusCode();
        return code == 200 ? Response.success(code) : Response.error(new NetworkException(String.valueOf(code)));
    }

    public void setParameter(Map<String, String> mParams) {
        this.mParams = mParams;
    }
}
