/*
 * Builds and caches the OkHttp clients used by the SDK, and turns the SDK's own request objects
 * into OkHttp requests. getClient lazily builds the main client with a header interceptor, a 60
 * MiB disk cache, the shared dispatcher and the custom DNS resolver. When a certificate asset
 * exists, it also gets a TLS factory from createSslSocketFactory. The resolver sends lookups for
 * two host suffixes through a second client from getShortCacheClient, whose responses are forced
 * cacheable for ten minutes. buildRequest maps a request's method, parameters, files or streams
 * and headers into a Request tagged with its id.
 */
package com.galvonex.networksdk.okhttp;

import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.R;
import com.galvonex.networksdk.network.CommonHeaderInterceptor;
import com.galvonex.networksdk.network.INamedInputStream;
import com.galvonex.networksdk.network.InputStreamRequestBody;
import com.galvonex.networksdk.network.NetworkListeners;
import com.galvonex.networksdk.request.AbstractCleanMultipartRequest;
import com.galvonex.networksdk.request.AbstractCleanRequest;
import com.galvonex.networksdk.request.InputStreamMultipartRequest;
import com.galvonex.networksdk.request.MultipartRequest;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class OkHttpUtil {

    /**
     * Lazily built by getClient and reused for every later call; the synchronized getters guard it
     * with the class lock.
     */
    private static OkHttpClient client;
    /**
     * One Dispatcher shared by both clients, so queued and running calls of the main client and
     * the DNS client count against the same limits.
     */
    private static Dispatcher dispatcher;
    /**
     * Client that httpDns uses for its lookups; built by getShortCacheClient.
     */
    private static OkHttpClient shortCacheClient;

    /**
     * Resolver installed on the main client. Names that are not IPv4 literals and end in one of
     * two suffixes are resolved by an HTTP query. Everything else falls back to Dns.SYSTEM, and so
     * does any lookup whose query throws an IOException or whose first answer is not an IPv4
     * address.
     */
    public static Dns httpDns = new Dns() {
        @Override
        public List<InetAddress> lookup(String hostname) throws UnknownHostException {
            if (hostname == null) {
                throw new UnknownHostException("hostname == null");
            } else {
                if (!hostname.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b") && (hostname.toLowerCase().endsWith("app-one.example") || hostname.toLowerCase().endsWith("app-two.example"))) {
                    try {
                        // The query URL is an IP literal, and the short-cache client keeps
                        // OkHttp's default resolver, so this request never re-enters httpDns.
                        String url = "http://119.29.29.29/d?dn=" + hostname;

                        Request request = new Request.Builder().url(url).get().build();
                        // Going through the short-cache client lets a repeated name within ten
                        // minutes be answered from its disk cache instead of the network.
                        Call call = OkHttpUtil.getShortCacheClient().newCall(request);
                        Response response = call.execute();
                        String json = response.body().string();
                        Logger.d("OkHttpUtil", "HTTP_DNS success! (" + hostname + "->" + json + ")");
                        String[] ip = json.split(";");
                        String hostIp=ip[0];
                        // Anything that is not a dotted quad, such as error text, falls back to
                        // the system resolver rather than failing the lookup.
                        if (!hostIp.matches("\\b(?:\\d{1,3}\\.){3}\\d{1,3}\\b")) {
                            return Dns.SYSTEM.lookup(hostname);
                        }
                        // getAllByName on a literal address builds the InetAddress without a
                        // further lookup.
                        return Arrays.asList(InetAddress.getAllByName(hostIp));
                    } catch (IOException e) {
                    }
                }
                return Dns.SYSTEM.lookup(hostname);
            }
        }
    };

    /**
     * Built once on first call, so NetworkConfig's debug flag is read only then; changing it later
     * does not add or remove the Stetho interceptor.
     */
    public synchronized static OkHttpClient getClient() {
        if (client == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.addInterceptor(new CommonHeaderInterceptor());
            if (com.galvonex.networksdk.NetworkConfig.getInstance().isDebugAble()) {
                b.addNetworkInterceptor(new StethoInterceptor());
            }
            // 60 MiB HTTP response cache in the directory FileDirUtil gives.
            b.cache(new Cache(FileDirUtil.getHttpCacheDir(), 60 * 1024 * 1024));
            b.dispatcher(getDispatcher());
            //add httpDns
            b.dns(httpDns);

            b.eventListenerFactory(NetworkEventListener.eventListenerFactory());

            // A failure to load the bundled certificate is only printed, and the client is then
            // built with the platform's default TLS setup. A null factory, meaning no certificate
            // asset, gives the same default.
            try {
                SSLSocketFactory factory = OkHttpUtil.createSslSocketFactory();
                if (factory != null) {
                    b.sslSocketFactory(factory);
                }
            } catch (CertificateException | IOException | KeyStoreException | NoSuchAlgorithmException | KeyManagementException e) {
                e.printStackTrace();
            }
            client = b.build();
        }
        return client;
    }

    /**
     * Method 0 becomes a GET with params in the query string. Method 1 becomes a POST whose body
     * type is picked by the first matching branch, so the order of the instanceof checks decides
     * the encoding for a request that fits several. Any other method throws
     * IllegalArgumentException. The request's own headers are added last, and the request id is
     * set both as X-Request-Id and as the tag. Throws FileNotFoundException when a listed file or
     * stream is missing.
     */
    public static Request buildRequest(com.galvonex.networksdk.request.Request<?> gReq,
                                       String agent, String language ) throws Exception {
        Request.Builder b = new Request.Builder();
        b.url(gReq.getUrl());

        String requestID = gReq.requestId();
        if (agent != null && gReq.needUseAgentInHeader()) {
            // Example: agent "App/1" and language "en" give "App/1;lang:en;".
            b.addHeader("User-Agent", agent + ";lang:" + language + ";");
        }
        if (language != null && gReq.needAcceptLanguageInHeader()) {
            b.addHeader("Accept-Language", language);
        }
        b.addHeader("X-Request-Id", requestID);

        if (gReq.getMethod() == 0) {
            // Building once parses the URL set above into an HttpUrl, so the params are appended
            // after any query it already has.
            HttpUrl origin = b.build().url();
            HttpUrl.Builder ub = origin.newBuilder();

            Map<String, String> params = gReq.getParams();
            for (String key : params.keySet()) {
                // Null keys are skipped.
                if (key != null) {
                    ub.addQueryParameter(key, params.get(key));
                }
            }
            b.url(ub.build());
        } else if (gReq.getMethod() == 1) {
            RequestBody body = null;
            // A raw JSON string posted with the request's own media type.
            if (gReq instanceof PureJSONRequest) {
                PureJSONRequest<?> jr = (PureJSONRequest) gReq;
                String data = jr.getPureJSON();
                body = RequestBody.create(MediaType.parse(jr.getMediaType()), data);
                b.post(body);
            } else if (gReq instanceof AbstractCleanRequest && ((AbstractCleanRequest) gReq).isJsonPost()) {
                final AbstractCleanRequest cr = (AbstractCleanRequest) gReq;
                String data = cr.getJsonData();
                body = RequestBody.create(MediaType.parse(cr.getContentType()), data);
                b.post(body);
            } else if (gReq instanceof MultipartRequest) {
                MultipartRequest<?> mgr = (MultipartRequest<?>) gReq;
                MultipartBody.Builder mb = new MultipartBody.Builder();
                mb.setType(MultipartBody.FORM);
                Map<String, String> params = gReq.getParams();
                // Text params with null values are left out of the form.
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        mb.addFormDataPart(key, v);
                    }
                }
                Map<String, List<String>> files = mgr.getFilePaths();
                MediaType media = MediaType.parse(mgr.getMediaType());
                if (files != null && !files.isEmpty()) {
                    for (String key : files.keySet()) {
                        List<String> fs = files.get(key);
                        if (fs != null) {
                            // Repeated files under one key get numbered names: key "f" becomes
                            // f, f1, f2, f3.
                            int i = 0;
                            String k = key;
                            for (String fn : fs) {
                                // Null or empty paths are skipped and do not use up a number, so
                                // ["a", "", "b"] under "f" gives parts f and f1.
                                if (fn != null && !fn.isEmpty()) {
                                    File f = new File(fn);
                                    if (i > 0) {
                                        k = key + i;
                                    }
                                    i++;
                                    // One missing file aborts the whole build before any request
                                    // is sent.
                                    if (!f.exists()) {
                                        throw new FileNotFoundException("File[" + fn + "] Not Found");
                                    }
                                    // The part's file name is the last path element; OkHttp reads
                                    // the file from disk when the body is written.
                                    mb.addFormDataPart(k, f.getName(), RequestBody.create(media, f));
                                }
                            }
                        }
                    }
                }
                MultipartBody mbo = mb.build();
                body = mbo;
                // With a progress listener, the multipart body is wrapped in NetworkListeners
                // together with that listener before posting.
                if (mgr.getProgressListener() != null) {
                    body = new NetworkListeners(body, mgr.getProgressListener());
                }
                b.post(body);
            } else if (gReq instanceof InputStreamMultipartRequest) {
                InputStreamMultipartRequest<?> isr = (InputStreamMultipartRequest<?>) gReq;
                MultipartBody.Builder mb = new MultipartBody.Builder();
                mb.setType(MultipartBody.FORM);
                Map<String, String> params = gReq.getParams();
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        mb.addFormDataPart(key, v);
                    }
                }
                Map<String, List<INamedInputStream>> ins = isr.getInputStreamMap();
                MediaType media = MediaType.parse(isr.getMediaType());
                if (ins != null && !ins.isEmpty()) {
                    for (String key : ins.keySet()) {
                        List<INamedInputStream> fs = ins.get(key);
                        if (fs != null) {
                            int i = 0;
                            // Numbered the same way as the file-path branch: k, k1, k2 and so
                            // on.
                            StringBuilder k = new StringBuilder(key);
                            for (INamedInputStream in : fs) {
                                // Null entries are skipped without using up a number.
                                if (in != null) {
                                    if (i > 0) {
                                        // Cutting back to the key's length drops the previous
                                        // suffix, so "f1" becomes "f2" rather than "f12".
                                        k.setLength(key.length());
                                        k.append(i);
                                    }
                                    i++;

                                    // createInputStream() is called here only to check for null,
                                    // and the probe stream is closed at once. InputStreamRequestBody
                                    // receives the INamedInputStream itself.
                                    InputStream probe = null;
                                    if (in.getName() == null || (probe = in.createInputStream()) == null) {
                                        throw new FileNotFoundException("NamedStream[" + (in.getName() != null ? in.getName() : "unknown name") + "] Not Found");
                                    }
                                    probe.close();

                                    // The part's file name comes from the named stream.
                                    mb.addFormDataPart(k.toString(), in.getName(), new InputStreamRequestBody(media, in));
                                }
                            }
                        }
                    }
                }

                MultipartBody mbo = mb.build();
                body = mbo;
                if (isr.getProgressListener() != null) {
                    body = new NetworkListeners(body, isr.getProgressListener());
                }
                b.post(body);
            } else if (gReq instanceof AbstractCleanRequest && ((AbstractCleanRequest) gReq).isOctetStreamPost()) {
                AbstractCleanMultipartRequest<?> cmr = (AbstractCleanMultipartRequest<?>) gReq;
                MultipartBody.Builder mb = new MultipartBody.Builder();
                mb.setType(MultipartBody.FORM);
                Map<String, String> params = cmr.getParams();
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        mb.addFormDataPart(key, v);
                    }
                }
                Map<String, List<String>> files = cmr.getFilePaths();
                MediaType media = MediaType.parse(cmr.getContentType());
                addFilePartsToBuilder(mb, media, files);
                MultipartBody mbo = mb.build();
                body = mbo;
                if (cmr.getProgressListener() != null) {
                    body = new NetworkListeners(body, cmr.getProgressListener());
                }
                b.post(body);
            } else {
                // Fallback for every other POST: a URL-encoded form of the non-null params.
                FormBody.Builder fb = new FormBody.Builder();
                Map<String, String> params = gReq.getParams();
                for (String key : params.keySet()) {
                    String v = params.get(key);
                    if (v != null) {
                        fb.add(key, v);
                    }
                }
                body = fb.build();
                b.post(body);
            }

        } else {
            // The message joins two localized strings around the unsupported method number.
            throw new IllegalArgumentException(ResourceUtils.getString(R.string.not_support_temporary) + gReq.getMethod() + ResourceUtils.getString(R.string.method_request));
        }

        //headers
        Map<String, String> headers = gReq.getHeaders();
        // addHeader appends, so a header here with the same name as one added above is sent twice
        // rather than replaced.
        for (String key : headers.keySet()) {
            b.addHeader(key, headers.get(key));
        }

        // Using the id as the tag lets code that holds a Call or Response match it back to the SDK
        // request.
        b.tag(requestID);
        return b.build();
    }

    /**
     * Adds one form part per existing file and numbers repeated parts under a key as the
     * MultipartRequest branch does: key, key1, key2. Null or empty paths are skipped, and a
     * missing file throws FileNotFoundException. A null or empty map adds nothing.
     */
    private static void addFilePartsToBuilder(MultipartBody.Builder mb, MediaType media, Map<String, List<String>> files) throws FileNotFoundException {
        if (files != null && !files.isEmpty()) {
            for (String key : files.keySet()) {
                List<String> fs = files.get(key);
                int i = 0;
                String k = key;
                for (String fn : fs) {
                    if (fn != null && !fn.isEmpty()) {
                        File f = new File(fn);
                        if (i > 0) {
                            k = key + i;
                        }
                        i++;
                        if (!f.exists()) {
                            throw new FileNotFoundException("File[" + fn + "] Not Found");
                        }
                        mb.addFormDataPart(k, f.getName(), RequestBody.create(media, f));
                    }
                }
            }
        }
    }

    /**
     * Lazily created and shared by both clients; synchronized so concurrent first calls get the
     * same instance.
     */
    public synchronized static Dispatcher getDispatcher() {
        if (dispatcher == null) {
            dispatcher = new Dispatcher();
        }
        return dispatcher;
    }

    /**
     * Client for httpDns. The network interceptor replaces Cache-Control on each network response
     * with max-age=600, so replies are stored in its 1 MiB cache and reused for ten minutes,
     * whatever the server sent.
     */
    public synchronized static OkHttpClient getShortCacheClient() {
        if (shortCacheClient == null) {
            OkHttpClient.Builder b = new OkHttpClient.Builder();
            b.dispatcher(getDispatcher());
            if (com.galvonex.networksdk.NetworkConfig.getInstance().isDebugAble()) {
                b.addNetworkInterceptor(new StethoInterceptor());
            }
            b.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Response response = chain.proceed(chain.request());
                    return response.newBuilder().header("Cache-Control", "max-age=600").build();
                }
            }).cache(new Cache(FileDirUtil.getShortCacheDir(), 1 * 1024 * 1024));
            shortCacheClient = b.build();
        }
        return shortCacheClient;
    }

    /**
     * Returns a socket factory whose trust manager accepts only chains leading to the one
     * certificate in the assets cert folder. Returns null when that folder is empty or absent. No
     * key managers are given, so no client certificate is offered.
     */
    public static SSLSocketFactory createSslSocketFactory() throws CertificateException, IOException, KeyStoreException, NoSuchAlgorithmException, KeyManagementException {
// Load the CA from the first file in assets/cert
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        String[] certsPath = AppContextHolder.getContext().getAssets().list("cert");
        if (null == certsPath || certsPath.length == 0){
            Logger.d("createSocketFactory", "we don't need ssl factory!");
            return null;
        }
        // Only the first listed entry is used; any further files in the folder are ignored.
        String ssl = "cert" + File.separator + certsPath[0];
        Log.d("createSocketFactory", "https certificatePath = " + ssl);
        InputStream caInput = new BufferedInputStream(AppContextHolder.getContext().getAssets().open(ssl));
        Certificate ca;
        try {
            ca = cf.generateCertificate(caInput);
            Log.d("createSocketFactory", "ca=" + ((X509Certificate) ca).getSubjectDN());
        } finally {
            // Closed in finally so the asset stream is released even if parsing throws
            // CertificateException.
            caInput.close();
        }

// Create a KeyStore containing our trusted CAs
        String keyStoreType = KeyStore.getDefaultType();
        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        // Loading with null creates an empty store, so the alias "ca" is its only entry.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

// Create a TrustManager that trusts the CAs in our KeyStore
        String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
        tmf.init(keyStore);

// Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context.getSocketFactory();
    }
}
