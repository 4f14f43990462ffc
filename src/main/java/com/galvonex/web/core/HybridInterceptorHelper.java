/*
 * Answers a hybrid app's web requests from zip packages on disk. The constructor locates the
 * shared "common" package and calls prepareAssetsFile when it is not available. setWebAppConfig
 * opens the app's zip and the shared zip, then applies the app's stored intercept path, first URL
 * and routing rules. findInputStream maps a request URL to a zip entry, and loadContent decodes
 * that stream through the caller's StreamDecoder, adding a security-policy header for one app.
 * Until setWebAppConfig runs with a config, every lookup returns null.
 */
package com.galvonex.web.core;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.model.HybridConstants;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.FileExtUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.HybridAppFiles;
import com.galvonex.common.util.CollectionUtils2;
import com.galvonex.log.Logger;
import com.galvonex.web.miniapp.data.MiniAppPackage;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class HybridInterceptorHelper {
    private final static String TAG = "a";
    private HybridAppInfo webAppConfig;

    private ZipFile assetZip;
    private ZipFile commonZip;

    private String cachePath;

    public HybridInterceptorHelper() {
        Logger.d(TAG, "HybridInterceptorHelper: init");

        MiniAppPackage miniAppPackage = new MiniAppPackage();
        miniAppPackage.init("common", null, "miniapp://common");
        miniAppPackage.prepareSourceFile();
        if (!miniAppPackage.isAvailable()) {
            miniAppPackage.prepareAssetsFile(null);
        }
        // Null when no source file could be prepared; commonZip is then never opened, and requests
        // for host "common" find nothing.
        cachePath = miniAppPackage.getSourceFile() != null ? miniAppPackage.getSourceFile().getAbsolutePath() : null;
    }

    /**
     * Applies only the first rule whose regex matches anywhere in the segment, replacing that
     * first match with the rule's target. For example, rule ("^page/.*", "index.html") turns
     * "page/a" into "index.html". An empty or null list returns the segment unchanged.
     */
    private String applyRules(List<Pair<String, String>> rules, String pathSegment) {
        if (!CollectionUtils2.isEmpty(rules)) {
            for (Pair<String, String> pair : rules) {
                String reg = pair.first;
                String target = pair.second;
                Pattern p = Pattern.compile(reg);
                Matcher matcher = p.matcher(pathSegment);
                if (matcher.find()) { // 匹配到
                    matcher.reset();
                    pathSegment = matcher.replaceFirst(target);
                    break;
                }
            }
        }
        return pathSegment;
    }

    /**
     * Returns null, never throwing, for a missing zip, a missing entry or a zip error; only the
     * missing-entry case is logged.
     */
    private InputStream openZipEntry(ZipFile assetZip, String pathSegment) {
        if (assetZip != null) {
            try {
                FileHeader fileHeader = assetZip.getFileHeader(pathSegment);
                if (fileHeader != null) {
                    return assetZip.getInputStream(fileHeader);
                }
                WebLogHelper.log("getInputStream: Can't find FileHeader from zipFile, pathSegment = " + pathSegment);
            } catch (ZipException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private <WRR> void injectCsp(WRR response, String url, StreamDecoder<WRR> streamDecoder) {
        // The header is added only for the one app with the hard-coded id, only to plain http
        // URLs, and only when decoding produced a response.
        if (webAppConfig != null && response != null && TextUtils.equals("101091520", webAppConfig.getAppId())) {
            // 只在http的静态资源上添加该头
            if (url.startsWith("http://")) {
                try {
                    URL url1 = new URL(url);

                    Map<String, String> headers = new HashMap<>();
                    // Scripts are allowed from the page itself, inline code, eval, the request's
                    // own host over http and one fixed external origin; a URL that fails to parse
                    // gets no header.
                    headers.put("Content-Security-Policy", String.format("script-src 'self' 'unsafe-inline' 'unsafe-eval' http://%s https://unpkg.com;", url1.getHost()));

                    streamDecoder.applyHeaders(response, headers);

                    WebLogHelper.log("insertCSP and url = " + url);

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public InputStream findInputStream(String url) {
        if (webAppConfig == null || TextUtils.isEmpty(url)) {
            WebLogHelper.log("findInputStream: iDataItem == null " + url);
            return null;
        }

        if (url.contains("?")) {
            url = url.substring(0, url.indexOf("?"));
        }

        if (url.contains("#")) {
            url = url.substring(0, url.indexOf("#"));
        }

        Uri uri = Uri.parse(url);
        // Scheme URLs choose the zip by host: "common" reads the shared zip and any other host
        // reads the app zip. The path's leading slash is dropped to form the entry name.
        if (url.startsWith(HybridConstants.SCHEME_PREFIX)) {
            String pathSegment = uri.getPath();
            if (pathSegment != null) {
                pathSegment = pathSegment.replaceFirst("/", "");

                String host = uri.getHost();
                if (TextUtils.equals("common", host)) {
                    return openZipEntry(commonZip, pathSegment);
                } else {
                    return openZipEntry(assetZip, pathSegment);
                }
            }
        } else {
            String assetPrefix = webAppConfig.getBaseServerPath();
            if (!TextUtils.isEmpty(assetPrefix) && url.startsWith(assetPrefix)) {
                String pathSegment = url.substring(assetPrefix.length());
                InputStream ret = openZipEntry(assetZip, pathSegment);
                if (ret != null) {
                    return ret;
                } else {
                    List<Pair<String, String>> rules = webAppConfig.getRouters();

                    // 匹配重定向基础资源
                    String srcPathSegment = pathSegment;
                    pathSegment = applyRules(rules, pathSegment);
                    // Routing rules are tried only after the direct lookup fails, and the zip is
                    // read again only if a rule actually rewrote the path.
                    if (!TextUtils.equals(pathSegment, srcPathSegment)) {
                        return openZipEntry(assetZip, pathSegment);
                    }
                }
            }
        }
        return null;
    }

    public <WRR> WRR loadContent(String url, StreamDecoder<WRR> streamDecoder) {
        InputStream ret = findInputStream(url);
        if (ret != null) {
            WRR response = streamDecoder.decode(FileExtUtils.getMimeType(url), "UTF-8", ret);
            injectCsp(response, url, streamDecoder);
            return response;
        } else {
            return null;
        }
    }

    /**
     * 初始化公用库
     */
    public void setWebAppConfig(HybridAppInfo webAppConfig) {
        this.webAppConfig = webAppConfig;

        // With a null config or no zip path, the zips opened earlier stay as they were. If the app
        // zip fails to open, the shared zip is not opened either, but the stored config below is
        // still applied.
        if (webAppConfig != null && !TextUtils.isEmpty(webAppConfig.getZipPath())) {
            try {
                assetZip = new ZipFile(this.webAppConfig.getZipPath());
                if (cachePath != null) {
                    commonZip = new ZipFile(cachePath);
                }
            } catch (ZipException e) {
                e.printStackTrace();
            }

            String modulePath = HybridAppFiles.getHybridDownloadDir();
            // The stored config is found by environment, app id, version, channel and md5 joined
            // with underscores, so a change in any of them reads a different file.
            String uniqueKey =    HybridEnvManager.getInstance().getCurrentEnv().toString() + "_" + this.webAppConfig.getAppId() + "_" + this.webAppConfig.getVersion() + "_" + this.webAppConfig.getChannel() + "_" + this.webAppConfig.getMd5();
            AssetConfigEntity assetEntity = HybridAppFiles.readAssetConfig(modulePath + uniqueKey);
            if (assetEntity != null) {
                this.webAppConfig.setBaseServerPath(assetEntity.getInterceptPath());

                this.webAppConfig.setFirstLoadUrl(assetEntity.getAppIndex());
                if (assetEntity.getRouters() != null) {
                    // Routers are stored on the config as a JSON string, and a null list clears
                    // any earlier rules.
                    this.webAppConfig.setRouters(GsonHolder.getNullSerializingGson().toJson(assetEntity.getRouters()));
                } else {
                    this.webAppConfig.setRouters(null);
                }
            }
        }
    }
}
