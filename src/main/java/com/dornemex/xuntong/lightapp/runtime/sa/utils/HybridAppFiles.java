/*
 * Manages offline hybrid app packages on disk: it copies packages bundled in the assets into a
 * per-user download directory, finds bundled and downloaded versions, and turns a checked package
 * into a HybridAppEntity. Downloaded files are named environment_appId_version_channel_md5 with no
 * extension, a layout that copyAssetHybridApp writes, getZipFilePath rebuilds and
 * listDownloadedVersions parses back. The directory sits under HybridAppInfo.cacheDir in a folder
 * named by the user's open_eid, or default when that is empty. readAssetConfig reads the JSON
 * config inside each zip and fills in the host.
 */
package com.dornemex.xuntong.lightapp.runtime.sa.utils;

import android.content.res.AssetManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.google.gson.JsonSyntaxException;
import com.melvenix.android.config.AppConfig;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.HybridAppEntity;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.HybridEnvManager;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.webapp.HybridAppInfo;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.AssetConfigEntity;
import com.dornemex.xuntong.lightapp.runtime.sa.common.hybrid.entity.HybridAppEntry;
import com.dornemex.xuntong.lightapp.runtime.sa.common.io.AssetTool;
import com.galvonex.downloadsdk.util.FileChecksum;
import com.galvonex.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class HybridAppFiles {
    /**
     * Returns whether the final rename succeeded, paired with the file's MD5; on an IOException or
     * JsonSyntaxException it logs and returns false with an empty string. With a null assetPath
     * the asset hybrid/appId_version.zip is copied.
     */
    public static Pair<Boolean, String> copyAssetHybridApp(String appId, Integer version, Integer channel, String assetPath) {
        final AssetTool assetTool = new AssetTool(MelvenixApplication.getContext());
        String mDownloadDirPath = getHybridDownloadDir();
        try {
            // The name has no MD5 until the rename below, so version 5 and channel 2 give
            // ENV_app_5_2; Locale.CANADA fixes the locale %d formats with, so digits do not follow
            // the device locale.
            String fileName = String.format(Locale.CANADA, "%s_%s_%d_%s",
                    HybridEnvManager.getInstance().getCurrentEnv().name(), appId, version, channel);
            File saveFile = new File(mDownloadDirPath + fileName);
            File parentDir = new File(mDownloadDirPath);
            if (!parentDir.exists()) {
                assetTool.createDirs(parentDir);
            }
            // An unrenamed copy left by an earlier run is reused rather than copied again.
            if (!saveFile.exists()) {
                if (assetPath != null) {
                    assetTool.copyAssetToFile(assetPath, saveFile.getAbsolutePath());
                } else {
                    assetTool.copyAssetToFile("hybrid" + File.separator + appId + "_" + version + ".zip", saveFile.getAbsolutePath());
                }

            }

            String md5 = FileChecksum.getMD5(saveFile);

            // The target name fileName_md5 is the same path getZipFilePath builds for these
            // arguments, which lets toLocalPackage and listDownloadedVersions find it; the pair's
            // first value reflects only this rename.
            boolean result = saveFile.renameTo(new File(mDownloadDirPath, fileName + "_" + md5));
            return new Pair<>(result, md5);
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("hybrid", "copyAssetFileHybridApp:IOException " + e.getMessage());
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.log("hybrid", "copyAssetFileHybridApp:JsonSyntaxException " + e.getMessage());
        }
        return new Pair<>(false,"");
    }

    /**
     * Builds an entity for an already downloaded package, or returns null when the file's MD5
     * differs from the entry's or its config cannot be read.
     */
    public static HybridAppEntity toLocalPackage(String appId,HybridAppEntry hybridEntry){
        String zipPath = HybridAppFiles.getZipFilePath(appId, hybridEntry.getVersion(), hybridEntry.getChannel(),hybridEntry.getMd5());
        final HybridAppEntity entity = new HybridAppEntity();
        entity.setAppId(appId);
        entity.setVersion(hybridEntry.getVersion());
        entity.setChannel(hybridEntry.getChannel());
        entity.setDownload(true);
        entity.setAssert(false);
        entity.setDownloadUrl("");
        entity.setEnv(hybridEntry.getEnv());
        entity.setZipPath(zipPath);
        entity.setMD5(hybridEntry.getMd5());
        // The checksum is compared before the zip is opened, so a file whose checksum differs is
        // never read as a zip.
        if (!FileChecksum.isSameHex(FileChecksum.getMD5(new File(zipPath)),hybridEntry.getMd5())){
            return null;
        }
        AssetConfigEntity configEntity = readAssetConfig(zipPath);
        if (configEntity != null) {
            entity.setBaseServerPath(configEntity.getInterceptPath());
            entity.setFirstLoadUrl(configEntity.getAppIndex());
            if(configEntity.getRouters() != null){
                // Routers are stored as a JSON string written with the null-keeping Gson, so null
                // fields survive.
                entity.setRouters(GsonHolder.getNullSerializingGson().toJson(configEntity.getRouters()));
            }
            return entity;
        }
        return null;
    }

    private static String getEidFolder(){
        // A non-empty open_eid gives each user a separate folder; otherwise all share default.
        return  ((!TextUtils.isEmpty(Me.get().open_eid))?Me.get().open_eid:"default") + File.separator;
    }

    public static String getHybridDownloadDir(){
        // Ends with a separator, so callers append a file name directly.
        return HybridAppInfo.cacheDir + File.separator + getEidFolder() + "hybridDownload" + File.separator;
    }

    public static String getZipFilePath(String appId, Integer version, Integer channel, String md5){
        // Gives downloadDir/ENV_app_5_2_md5 for version 5 and channel 2, the same format as the
        // rename in copyAssetHybridApp.
        return String.format(Locale.CANADA,"%s%s_%s_%d_%s_%s",getHybridDownloadDir(),
                HybridEnvManager.getInstance().getCurrentEnv().name(),appId,version,channel,md5);

    }

    /**
     * 获取本地已存在的离线包列表
     */
    public static List<HybridAppEntry> listDownloadedVersions(String appId, String channel) {
        List<HybridAppEntry> downloadedList = new ArrayList<>();
        String mDownloadDirPath = HybridAppFiles.getHybridDownloadDir();
        File downloadDir = new File(mDownloadDirPath);
        if (downloadDir.exists() && downloadDir.isDirectory()) {
            String[] files = downloadDir.list();
            if (files != null) {
                for (String fileName : files) {
                    // Names with a dot are skipped because package files carry no extension; the
                    // channel argument is matched as the leading environment name, not the numeric
                    // channel.
                    if (fileName.lastIndexOf(".") == -1 && fileName.startsWith(channel + "_" + appId + "_")) {
                        HybridAppEntry entry = new HybridAppEntry();
                        String[] split = fileName.split("_");
                        // ENV_app_5_2_md5 splits into five parts: version at index 2, channel at 3
                        // and MD5 at 4.
                        if (split.length < 5) {
                            continue;
                        }

                        entry.setEnv(channel);
                        entry.setAppId(appId);
                        entry.setFilePath(mDownloadDirPath + fileName);
                        // A part that is not a number drops only this entry, since add comes after
                        // both parses.
                        try {
                            entry.setVersion(Integer.valueOf(split[2]));
                            entry.setChannel(Integer.valueOf(split[3]));
                            entry.setMd5(split[4]);
                            downloadedList.add(entry);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        // Sorted by HybridAppEntry's own ordering; a missing directory gives an empty list.
        Collections.sort(downloadedList);
        return downloadedList;
    }

    /**
     * 获取assets目录下指定应用的离线包
     */
    public static HybridAppEntry findAssetPackage(String appId) {
        AssetManager assetManager = MelvenixApplication.getContext().getAssets();
        try {
            String[] list = assetManager.list("hybrid");
            HybridAppEntry entry = null;
            if(list != null){
                for (String fileName : list) {
                    if(fileName == null){
                        continue;
                    }
                    String name = fileName;
                    // For appId app, app_12.zip becomes app_12 once the extension is cut, giving
                    // version 12; the first such file ends the search.
                    if(fileName.startsWith(appId + "_")){
                        if (fileName.lastIndexOf(".") != -1) {
                            name = fileName.substring(0, fileName.lastIndexOf("."));
                        }
                        String[] split = name.split("_");
                        // A name such as app_ with nothing after the separator splits into one
                        // part and is skipped.
                        if (split.length > 1) {
                            entry = new HybridAppEntry();
                            entry.setAppId(appId);
                            entry.setEnv(HybridEnvManager.getInstance().getCurrentEnv().name());
                            entry.setFilePath("hybrid" + File.separator + fileName);
                            try {
                                // If the version is not a number the entry is still returned, with
                                // its version unset.
                                entry.setVersion(Integer.valueOf(split[1]));
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Bundled packages always get channel 2, and the stored path is an
                            // asset path, not a file path.
                            entry.setChannel(2);
                            break;
                        }
                    }
                    // workbench 的离线包的文件名为 workbench_release
                    if(TextUtils.equals(appId, "101091520") && fileName.startsWith("workbench_release")){
                        entry = new HybridAppEntry();
                        entry.setAppId(appId);
                        entry.setEnv(HybridEnvManager.getInstance().getCurrentEnv().name());
                        entry.setFilePath("hybrid" + File.separator + fileName);
                        entry.setVersion(1);
                        entry.setChannel(2);
                        break;
                    }
                }
            }
            // Null when no file matched or the hybrid folder lists nothing; an IOException from
            // listing also gives null.
            return entry;
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log("hybrid", "getZipFiles:IOException " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns null when the file is missing, on a zip or JSON error, or when the JSON parses to
     * null.
     */
    public static AssetConfigEntity readAssetConfig(String zipPath){
        AssetConfigEntity configEntity = null;
        File file = new File(zipPath);
        try {
            if(file.exists()) {
                ZipFile zipFile = new ZipFile(file);
                // The host-specific file is tried first: a host whose authority is host:port gives
                // the key host:port.conf.txt, and with no host the empty key is tried.
                String key = "";
                if(AppConfig.host != null){
                    Uri parse = Uri.parse(AppConfig.host);
                    key = parse.getAuthority() + ".conf.txt";
                }
                FileHeader fileHeader = zipFile.getFileHeader(key);
                if(fileHeader == null){
                    // Falls back to the shared conf.txt when no host-specific entry exists.
                    fileHeader = zipFile.getFileHeader("conf.txt");
                }
                InputStream inputStream = zipFile.getInputStream(fileHeader);

                String content;
                try {
                    content = new AssetTool(MelvenixApplication.getContext()).readString(inputStream, "utf-8");
                } finally {
                    // The stream is closed even when reading fails.
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                configEntity = GsonHolder.getNullSerializingGson().fromJson(content, AssetConfigEntity.class);
                if(configEntity != null){
                    if(!TextUtils.isEmpty(configEntity.getIndex())){
                        // ${host} placeholders in index and intercept are filled from
                        // AppConfig.host into appIndex and interceptPath, leaving the raw fields
                        // unchanged.
                        configEntity.setAppIndex(configEntity.getIndex().replace("${host}",AppConfig.host));
                    }
                    if(!TextUtils.isEmpty(configEntity.getIntercept())){
                        configEntity.setInterceptPath(configEntity.getIntercept().replace("${host}",AppConfig.host));
                    }
                    configEntity.setZipPath(file.getAbsolutePath());
                }
            }
        } catch (ZipException e) {
            e.printStackTrace();
            Logger.log("hybrid", "copyAssetFileHybridApp:ZipException " + e.getMessage());
            return  null;
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            Logger.log("hybrid", "copyAssetFileHybridApp:JsonSyntaxException " + e.getMessage());
            return  null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return configEntity;
    }
}
