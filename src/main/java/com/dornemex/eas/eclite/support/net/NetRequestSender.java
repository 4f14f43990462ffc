/*
 * Builds and runs one blocking OkHttp call for a NetRequest on the caller's thread, and writes the
 * outcome into the given NetResponse. send joins getBaseUrl(type) with the request's full path.
 * doRequest adds common headers, encodes parameters according to method and mode, and executes
 * through one shared OkHttpClient that signs requests with the static OAuth consumer. It then
 * either records an error on the response or decodes the body into it. setHostUrl must run before
 * any request whose base URL derives from hostUrl, and setTokenWithSecret changes the signing
 * token for all later calls.
 */
package com.dornemex.eas.eclite.support.net;

import android.content.Intent;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.dornemex.eas.eclite.ui.listener.ResponseListener;
import com.galvonex.language.LanguageSettings;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.network.CommonHeaderInterceptor;
import com.galvonex.networksdk.network.HttpOAuthConsumer;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.okhttp.NetworkConfig;
import com.galvonex.networksdk.okhttp.OkHttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import se.akerfeldt.okhttp.signpost.SigningInterceptor;

@Deprecated
public class NetRequestSender {

    private static MediaType jsonMediaType = MediaType.parse("application/json");
    private static MediaType octetMediaType = MediaType.parse("application/octet-stream");
    /**
     * xuntongUrl, gol3Url and hostUrl stay null until setHostUrl sets all three.
     */
    private static String xuntongUrl;
    private static String gol3Url;
    private static String hostUrl;
    private static String tokenDomain = "";
    private static String apiDomain = "";
    private static String mixedDomain = "";
    /**
     * Must stay declared above okHttpClient, because static fields initialize in text order. The
     * okHttpClient initializer calls getOkHttpClient, which hands this consumer to
     * SigningInterceptor.
     */
    private static HttpOAuthConsumer oauthConsumer = new HttpOAuthConsumer();
    private static final Random random = new Random(System.nanoTime());
    private static OkHttpClient okHttpClient = getOkHttpClient();

    public static void send(NetRequest request, NetResponse resp) {
        String url = getBaseUrl(request.getType()) + request.getFullPath();
        doRequest(request, resp, url);
    }

    /**
     * The other names callers use for send: it runs on the caller's thread.
     */
    public static void sendRequest(NetRequest request, NetResponse resp) {
        send(request, resp);
    }

    public static void sendSync(NetRequest request, NetResponse resp) {
        send(request, resp);
    }

    /**
     * Sends on the caller's thread, then hands the filled response to the listener.
     */
    public static void send(NetRequest request, NetResponse resp, ResponseListener listener) {
        send(request, resp);
        if (listener != null) {
            listener.onResponse(resp);
        }
    }

    private static void doRequest(NetRequest request, NetResponse resp, String url) {
        Request.Builder builder = new Request.Builder()
                .addHeader("User-Agent", NetworkConfig.getUserAgent() + ";lang:" + LanguageSettings.getLanguageTag() + "" + ";")
                .addHeader("Accept-Language", LanguageSettings.getLanguageTag())
                .url(url);
        // A fresh UUID is generated per call and sent as X-Request-Id.
        String reqId = UUID.randomUUID().toString();
        builder.addHeader("X-Request-Id", reqId);
        byte[] buf;
        try {
            // Extra pairs go into the query string first, for every method and mode. Later GET
            // parameters are appended to this rewritten URL.
            NameValuePair[] extraParams = request.getExtraParams();
            if (extraParams != null) {
                HttpUrl.Builder extraBuilder = HttpUrl.parse(url).newBuilder();
                for (NameValuePair pair : extraParams) {
                    if (pair.value != null) {
                        extraBuilder.addQueryParameter(pair.name, pair.value);
                    }
                }
                url = extraBuilder.build().toString();
                builder.url(url);
            }
            // Only GET and POST get parameters. Any other method string leaves OkHttp's default
            // GET, with just the URL and the extra params.
            if ("GET".equals(request.getMethod())) {
                // GET with mode 2 or 3 sends no params from getParams, only the URL.
                if (request.getMode() == 1) {
                    HttpUrl.Builder httpBuilder = HttpUrl.parse(url).newBuilder();
                    for (NameValuePair pair : request.getParams()) {
                        // Pairs with a null value are dropped here and in every encoding below, so
                        // a null never reaches OkHttp's builders.
                        if (pair.value != null){
                            httpBuilder.addQueryParameter(pair.name, pair.value);
                        }
                    }
                    // Types 2 and 5 also carry openToken as a parameter, in the query, JSON body,
                    // form or multipart part, besides the header added later.
                    if (request.getType() == 2 || request.getType() == 5) {
                        httpBuilder.addQueryParameter("openToken", EmpAccountManager.getInstance().getOpenToken());
                    }
                    builder.url(httpBuilder.build());
                }
            } else if ("POST".equals(request.getMethod())) {
                RequestBody body;
                // JSON is checked before mode, so isJsonBody takes priority. getJsonBody must
                // return non-null here: a null throws on put or toString, and the catch below
                // reports it as a network failure.
                if (request.isJsonBody()) {
                    JSONObject json = request.getJsonBody();
                    if (request.getType() == 2 || request.getType() == 5) {
                        json.put("openToken", EmpAccountManager.getInstance().getOpenToken());
                    }
                    body = RequestBody.create(jsonMediaType, json.toString());
                    builder.post(body);
                } else if (request.getMode() == 1) {
                    FormBody.Builder formBuilder = new FormBody.Builder();
                    for (NameValuePair pair : request.getParams()) {
                        if (pair.value != null)
                            formBuilder.add(pair.name, pair.value);
                    }
                    if (request.getType() == 2 || request.getType() == 5) {
                        formBuilder.add("openToken", EmpAccountManager.getInstance().getOpenToken());
                    }
                    body = formBuilder.build();
                    builder.post(body);
                } else if (request.getMode() == 3) {
                    // Mode 3 builds multipart/form-data from the text pairs, then adds one
                    // octet-stream part per file entry. Entries with an empty path are skipped. A
                    // path that does not exist throws FileNotFoundException, which the catch
                    // reports as a network failure.
                    MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
                    multipartBuilder.setType(MultipartBody.FORM);
                    for (NameValuePair pair : request.getParams()) {
                        if (pair.value != null)
                            multipartBuilder.addFormDataPart(pair.name, pair.value);
                    }
                    if (request.getType() == 2 || request.getType() == 5) {
                        multipartBuilder.addFormDataPart("openToken", EmpAccountManager.getInstance().getOpenToken());
                    }
                    HashMap<String, String> fileParts = request.getFileParts();
                    if (fileParts != null && !fileParts.isEmpty()) {
                        for (String name : fileParts.keySet()) {
                            String value = fileParts.get(name);
                            if (!TextUtils.isEmpty(value)) {
                                File uploadingFile = new File(value);
                                if (!uploadingFile.exists()) {
                                    throw new FileNotFoundException("File[" + value + "] Not Found");
                                }
                                multipartBuilder.addFormDataPart(name,
                                        uploadingFile.getName(),
                                        RequestBody.create(octetMediaType, uploadingFile));
                            }
                        }
                    }
                    body = multipartBuilder.build();
                    // With a progress listener set, the body is wrapped in NetworkListeners
                    // together with that listener.
                    if (request.getProgressListener() != null) {
                        body = new NetworkListeners(body, request.getProgressListener());
                    }
                    builder.post(body);
                }
            }
            // The openToken header is added whenever a token is stored, for every type, unlike the
            // type 2/5 parameter.
            if (EmpAccountManager.getInstance().getOpenToken() != null) {
                builder.addHeader("openToken", EmpAccountManager.getInstance().getOpenToken());
            }
            // A fresh random long from the shared Random, as decimal text, for each request.
            builder.addHeader("yzj_nonce", generateNonce());

            // Request headers come last and use addHeader, so a name already set above, such as
            // openToken, is sent twice rather than replaced.
            NameValuePair[] headers = request.getHeaders();
            if (headers != null) {
                for (NameValuePair pair : headers) {
                    if (pair.value != null)
                        builder.addHeader(pair.name, pair.value);
                }
            }
            Request httpReq = builder.build();
            // Blocks the calling thread until the response arrives.
            Response httpResp = okHttpClient.newCall(httpReq).execute();
            resp.setHeaders(httpResp.headers());
            // The whole body is read inside the try, so a failure while reading is handled like a
            // failed connection.
            buf = httpResp.body().bytes();
            httpResp.body().close();
            // For a non-2xx status the body is discarded, and the response gets the server-error
            // text and the HTTP code. No decode and no success broadcast happen.
            if (!httpResp.isSuccessful()) {
                resp.raiseException(ResourceUtils.getString2(R.string.request_server_error));
                Logger.e("HttpRemoter", "服务端正常返回，但是HTTP状态码异常：" + httpResp.code() + " : " + httpResp.message());
                resp.setExceptionStatusCode(httpResp.code());
                return;
            }
        } catch (Exception e) {
            // After a timeout, pooled connections are evicted so the next call opens a fresh one.
            // Every exception, including a missing file or a JSON error, gets the same no-network
            // text.
            if (e instanceof SocketTimeoutException) {
                okHttpClient.connectionPool().evictAll();
            }
            Logger.e("HttpRemoter", "HTTP请求异常：" + e);
            String label = ResourceUtils.getContext().getString(R.string.request_no_network);
            resp.raiseException(label);
            return;
        }
        //网络连接成功时广播
        ResourceUtils.getContext().sendBroadcast(new Intent("com.dornemex.network.connect.success"));
        String respClsName = resp.getClass().getSimpleName();
        if (buf != null) {
            try {
                // decode fills the response from the raw bytes; a parse failure sets the
                // format-error text instead.
                resp.decode(buf);
            } catch (Exception e) {
                String label = ResourceUtils.getString2(R.string.server_response_return_message_format);
                resp.raiseException(label);
                Logger.i("HttpRemoter", respClsName + "消息解析异常：" + e, e);
                return;
            }
        }
        Logger.i("HttpRemoter", respClsName + "消息已解析成功！");
    }

    /**
     * Builds the client with the signing and common-header interceptors, which run in the order
     * added. It also uses the dispatcher and DNS from OkHttpUtil, and a custom SSL socket factory
     * when one can be created. Any of the listed SSL setup exceptions is printed and the default
     * factory kept.
     */
    public synchronized static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.addInterceptor(new SigningInterceptor(oauthConsumer));
            builder.addInterceptor(new CommonHeaderInterceptor());
            builder.dispatcher(OkHttpUtil.getDispatcher());
            builder.dns(OkHttpUtil.httpDns);
            try {
                SSLSocketFactory sslSocketFactory = OkHttpUtil.createSslSocketFactory();
                if (sslSocketFactory != null) {
                    builder.sslSocketFactory(sslSocketFactory);
                }
            } catch (CertificateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (KeyStoreException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }
            // In mixed mode this method returns a new client without storing it. The okHttpClient
            // field initializer still stores the first one, so later calls return that cached
            // client in both modes.
            if (AppConfig.isMixed()) {
                return builder.build();
            } else {
                okHttpClient = builder.build();
            }
        }
        return okHttpClient;
    }

    private static String generateNonce() {
        return Long.toString(random.nextLong());
    }

    /**
     * Maps type to base URL: 2 gives gol3Url, 3 and 5 give hostUrl, 8 a fixed address, 6
     * AppConfig.host, and any other type (0, 1, -1) gives xuntongUrl. Each domain override
     * replaces only the first match.
     */
    public static String getBaseUrl(int type) {
        if (type == 2) {
            if (StringUtils2.isEmpty(tokenDomain)) {
                return gol3Url;
            } else {
                return gol3Url.replaceFirst("www.workspace.example", tokenDomain);
            }
        } else if (type == 3 || type == 5) {
            if (StringUtils2.isEmpty(mixedDomain)) {
                return hostUrl;
            } else {
                return hostUrl.replaceFirst("www.workspace.example", mixedDomain);
            }
        } else if (type == 8) {
            return "https://www.workspace.example";
        } else if (type == 6) {
            return AppConfig.host;
        }
        if (StringUtils2.isEmpty(apiDomain)) {
            return xuntongUrl;
        } else {
            return xuntongUrl.replaceFirst("www.workspace.example", apiDomain);
        }
    }

    public static void setHostUrl(String baseUrl) {
        hostUrl = baseUrl;
        xuntongUrl = hostUrl + "/xuntong";
        gol3Url = hostUrl + "/3gol";
    }

    /**
     * 设置oauthToken
     */
    public static void setTokenWithSecret(String token, String token_secret) {
        // Updates the consumer shared by the client's signing interceptor, so every later request
        // is signed with this token.
        oauthConsumer.setTokenWithSecret(token, token_secret);
    }

}
