/*
 * Exchanges a username and password for an OAuth token pair using the x_auth client_auth form
 * parameters. parseNetworkResponse reads the raw body itself and builds an OauthToken, so parse is
 * never relied on. Callers set the public userName and passWord fields before the request is sent.
 */
package com.galvonex.account.login.request;

import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils;
import com.galvonex.config.EnvConfig;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.exception.ServerException;
import com.galvonex.networksdk.network.RawResponse;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.Request;

import java.util.HashMap;
import java.util.Map;

public class OauthRequest extends Request<OauthRequest.OauthToken> {

    public String userName;
    public String passWord;

    public OauthRequest(Response.ResponseCallback<OauthToken> callback) {
        super(1, UrlUtils.getUrl("snsapi/oauth/access_token"), callback);
    }

    @Override
    public Map<String, String> getParams() {
        // The capacity of 4 matches the four parameters put below.
        Map<String, String> params = new HashMap<>(4);
        params.put("x_auth_username", userName);
        params.put("x_auth_password", passWord);
        params.put("x_auth_mode", "client_auth");
        params.put("source", EnvConfig.consumerKey());

        return params;
    }

    @Override
    protected OauthToken parse(String text) throws ParseException {
        return null;
    }

    @Override
    public Response<OauthToken> parseNetworkResponse(RawResponse response) {

        try {
            // Any status other than 200 becomes an error with the ext_271 text. An empty body, a
            // decode failure, or a body that parseTokens cannot split all give the ext_270 text,
            // and every error here uses code -1.
            if (response.getStatusCode() != 200) {
                return Response.error(new ServerException(-1, ResourceUtils.getString2(R.string.ext_271)));
            }

            String text = new String(response.getData(), "UTF-8");

            if (TextUtils.isEmpty(text)) {
                return Response.error(new ServerException(-1, ResourceUtils.getString2(R.string.ext_270)));
            }

            OauthToken oauthToken = new OauthToken();
            oauthToken.parseTokens(text);
            return Response.success(oauthToken);
        } catch (Exception e) {
            return Response.error(new ServerException(-1, ResourceUtils.getString2(R.string.ext_270)));
        }
    }

    public class OauthToken {

        public String oauthToken;
        public String tokenSecret;

        /**
         * Takes the value of the first pair as the token and the value of the second as the
         * secret, whatever their key names, so "a=T&b=S" gives T and S. Fewer than two pairs, or a
         * pair without "=", throws an index exception that parseNetworkResponse turns into an
         * error. Text after a second "=" in a pair is dropped.
         */
        public void parseTokens(String text) {
            String[] array = text.split("&");
            oauthToken = array[0].split("=")[1].trim();
            tokenSecret = array[1].split("=")[1].trim();
        }
    }
}
