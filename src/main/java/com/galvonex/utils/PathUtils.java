/*
 * Builds the absolute folders the app stores files in and returns most of them as strings ending
 * in the platform separator, creating many on demand. Account-scoped folders come from AppRootDirs
 * and UserRootDirs, which nest the app or user base under an openId and eid pair. Cache and media
 * folders come from FileDirUtil bases and are created only when the external flag is true. Each
 * getter resolves its path afresh, so the result follows whichever account is current, and many
 * getters delegate to others so several names share one folder.
 */
package com.galvonex.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.dornemex.eas.eclite.model.Me;
import com.dornemex.emp.prefs.EmpAccountManager;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.common.util.FileDirUtil;
import com.galvonex.filelog.LogPathProvider;

import java.io.File;

public class PathUtils {


    static String getPrivateFilePath(String type) {
        // The true flag means the media root's child for type is created before the path is
        // returned.
        File dir = AppRootDirs.resolvePublicDir(type, true);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getWebViewVideoDir(String openId) {
        String privateUserPath = UserRootDirs.resolveUserDir("video").getAbsolutePath();
        File file = new File(privateUserPath, "webview");
        // An empty openId falls back to an unknown folder. Example: an empty openId gives <user
        // base>/video/webview/unknown/.
        file = new File(file, TextUtils.isEmpty(openId) ? "unknown" : openId);
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getWebViewAudioDir(String openId) {
        String privateUserPath = UserRootDirs.resolveUserDir("audio").getAbsolutePath();
        File file = new File(privateUserPath, "webview");
        file = new File(file, TextUtils.isEmpty(openId) ? "unknown" : openId);
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getWebViewImageDir(String openId) {
        String privateUserPath = UserRootDirs.resolveUserDir("image").getAbsolutePath();
        File file = new File(privateUserPath, "webview");
        file = new File(file, TextUtils.isEmpty(openId) ? "unknown" : openId);
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getWebViewImageCacheDir(String openId) {
        // Unlike getWebViewImageDir, this uses the account-scoped app base rather than the user
        // base.
        String privateAppPath = AppRootDirs.resolveAppDir("image").getAbsolutePath();
        File file = new File(privateAppPath, "webview");
        file = new File(file, TextUtils.isEmpty(openId) ? "unknown" : openId);
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getWebViewAudioCacheDir(String openId) {
        String privateAppPath = AppRootDirs.resolveAppDir("audio").getAbsolutePath();
        File file = new File(privateAppPath, "webview");
        file = new File(file, TextUtils.isEmpty(openId) ? "unknown" : openId);
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    private static void ensureDirExists(File file) {
        // The result of mkdirs is not checked, so callers still get the path when creation fails.
        if (!file.exists()) {
            file.mkdirs();
        }
    }


    /**
     * Both resolve methods only delegate to KdFileUtils, passing the flag, name and info through
     * unchanged.
     */
    public static String resolveFilePath(boolean isPath, String fileName, KdFileInfo kdFileInfo) {
        return KdFileUtils.buildFilePath(isPath, fileName, kdFileInfo);
    }

    public static String resolveFileUrl(boolean isLocalFile, String fileUrl, KdFileInfo kdFileInfo) {
        return KdFileUtils.buildTempFilePath(isLocalFile, fileUrl, kdFileInfo);
    }

    public static String getMsgVideoDir() {
        String privateAppPath = AppRootDirs.resolveAppDir("video").getAbsolutePath();
        // Gives <app base>/video/local/msg/, created if missing; the audio and image variants
        // below follow the same pattern.
        File file = new File(privateAppPath, "local");
        file = new File(file, "msg");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getMsgAudioDir() {
        String privateAppPath = AppRootDirs.resolveAppDir("audio").getAbsolutePath();
        File file = new File(privateAppPath, "local");
        file = new File(file, "msg");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getMsgImageDir() {
        String privateAppPath = AppRootDirs.resolveAppDir("image").getAbsolutePath();
        File file = new File(privateAppPath, "local");
        file = new File(file, "msg");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getLocalFileStoreDir() {
        String privateAppPath = AppRootDirs.resolveAppDir("file").getAbsolutePath();
        // Gives <app base>/file/local/, which getSecondaryStorageDir and getFileDirectory also
        // return.
        File file = new File(privateAppPath, "local");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getImageDir() {
        File dir = AppRootDirs.resolveAppDir("image");
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getGlideCacheDir() {
        // The false flag means this cache folder is not created here.
        File dir = AppRootDirs.resolveCacheDir("glide", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getLightAppDir() {
        // Returned without a trailing separator, unlike most getters, so any join must add one.
        return AppRootDirs.resolveAppDir("lightapp").getAbsolutePath();
    }

    public static String getLightAppDatabaseDir() {
        String dir = appendSeparator(PathUtils.getLightAppDir());
        // Example: <app base>/lightapp becomes <app base>/lightapp/database, with no trailing
        // separator and no folder created here.
        dir = dir + "database";
        return dir;
    }

    public static String getVoiceMeetingRecordDir() {
        // Uses a named folder from FileDirUtil rather than the account-scoped bases, and creates
        // it before returning.
        File file = FileDirUtil.getNamedDir(AppContextHolder.getApplication(), "voiceMeetingRecord");
        String path = file.getAbsolutePath();
        ensureDirExists(new File(path));
        return appendSeparator(path);
    }


    public static String getAdsDir() {
        File dir = AppRootDirs.resolveCacheDir("ads", true);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getUpdateAppDir() {
        File dir = AppRootDirs.resolveCacheDir("updateApp", true);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static File getAppExternalDataDir() {
        // Builds <external storage>/Android/data/<package name> as a File that is neither created
        // nor given a separator.
        File baseDir = new File(Environment.getExternalStorageDirectory(), "Android");
        baseDir = new File(baseDir, "data");
        return new File(baseDir, AppContextHolder.getApplication().getPackageName());
    }

    public static String getMiniAppDir() {
        File dir = FileDirUtil.getScopedDir(AppContextHolder.getApplication(), "miniapp", true);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getHomeMenuDir() {
        File dir = FileDirUtil.getScopedDir(AppContextHolder.getApplication(), "homeMenu", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getAttachmentDir() {
        // Like the other deprecated cache getters here, this passes false, so the folder is not
        // created by this class.
        File dir = AppRootDirs.resolveCacheDir("Attachment", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getVideoCompressDir() {
        File dir = AppRootDirs.resolveCacheDir("videoCompress", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getKdEmpDir() {
        File dir = AppRootDirs.resolveCacheDir("kd_emp", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getMediaDir() {
        File dir = AppRootDirs.resolveCacheDir("media", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getImagesDir() {
        File dir = AppRootDirs.resolveCacheDir("Images", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getWebViewImageCacheDirLegacy() {
        File dir = AppRootDirs.resolveCacheDir("WebViewImageCache", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getLocalFileDir() {
        File dir = FileDirUtil.getScopedDir(AppContextHolder.getApplication(), "LocalFile", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    @Deprecated
    public static String getLocalFileLegacyDir() {
        File dir = AppRootDirs.resolveCacheDir("LocalFile", false);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getAppRootDir() {
        // A null sub returns the account base itself, created if missing.
        File dir = AppRootDirs.resolveAppDir(null);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getUserRootDir() {
        File dir = UserRootDirs.resolveUserDir(null);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String getDownloadDir() {
        File dir = UserRootDirs.resolveUserDir("file");
        // Gives <user base>/file/download/, which the download-style aliases further down all
        // return.
        File download = new File(dir, "download");
        ensureDirExists(download);
        return appendSeparator(download.getAbsolutePath());
    }


    public static String getCheckinImageDir() {
        String privateUserPath = UserRootDirs.resolveUserDir("image").getAbsolutePath();
        File file = new File(privateUserPath, "local");
        // A dot-prefixed folder under the user's local images.
        file = new File(file, ".checkin");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getUserMsgImageDir() {
        String privateUserPath = UserRootDirs.resolveUserDir("image").getAbsolutePath();
        File file = new File(privateUserPath, "local");
        file = new File(file, "msg");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getUserMsgVideoDir() {
        String privateUserPath = UserRootDirs.resolveUserDir("video").getAbsolutePath();
        File file = new File(privateUserPath, "local");
        file = new File(file, "msg");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getUserLocalVideoDir() {
        String privateUserPath = UserRootDirs.resolveUserDir("video").getAbsolutePath();
        File file = new File(privateUserPath, "local");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getUserLocalImageDir() {
        String privateUserPath = UserRootDirs.resolveUserDir("image").getAbsolutePath();
        File file = new File(privateUserPath, "local");
        ensureDirExists(file);
        return appendSeparator(file.getAbsolutePath());
    }

    public static String getWebViewImageCacheRootDir() {
        File root = AppRootDirs.resolveAppDir("WebViewImageCache");
        return appendSeparator(root.getAbsolutePath());
    }

    // ---- the directories under the names the callers use

    private static String cacheDir(String sub) {
        // Always passes true, so every folder reached through here is created.
        return appendSeparator(AppRootDirs.resolveCacheDir(sub, true).getAbsolutePath());
    }

    private static String subDir(String parent, String sub) {
        File dir = new File(parent, sub);
        // Creates the parent and child together; a parent that already ends in a separator still
        // joins cleanly, because File normalises the path.
        ensureDirExists(dir);
        return appendSeparator(dir.getAbsolutePath());
    }

    public static String buildFilePath(boolean isAtt, String dir, KdFileInfo info) {
        return KdFileUtils.buildFilePath(isAtt, dir, info);
    }

    /**
     * Folder of one light app's own files.
     */
    public static String getAppDir(String appId) {
        // An empty appId maps to unknown. Example: appId "a1" gives <app base>/lightapp/a1/.
        return subDir(getLightAppDir(), TextUtils.isEmpty(appId) ? "unknown" : appId);
    }

    public static String getAppDirPath(String appId) {
        return getAppDir(appId);
    }

    public static String getAppPath(String appId) {
        return getAppDir(appId);
    }

    public static String getAudioDirPath(String appId) {
        return subDir(getAppDir(appId), "audio");
    }

    public static String getVideoDirPath(String appId) {
        return subDir(getAppDir(appId), "video");
    }

    public static String getResourceDir(String appId) {
        // Nests two levels, <app base>/lightapp/resource/<appId>/, creating both.
        return subDir(subDir(getLightAppDir(), "resource"), TextUtils.isEmpty(appId) ? "unknown" : appId);
    }

    public static String getCacheDir(String appId) {
        return subDir(getCacheRootPath(), TextUtils.isEmpty(appId) ? "unknown" : appId);
    }

    public static String getCacheTempDir(String appId) {
        // Example: appId "a1" gives <scoped base>/miniapp/a1/temp/, with each level created.
        return subDir(getCacheDir(appId), "temp");
    }

    public static String getCacheRootPath() {
        return cacheDir("miniapp");
    }

    public static String getMiniAppRootPath() {
        return getMiniAppDir();
    }

    /**
     * The given folder, created if missing.
     */
    public static String getFileDir(String parentPath) {
        File dir = new File(parentPath);
        ensureDirExists(dir);
        return appendSeparator(dir.getAbsolutePath());
    }

    /**
     * Downloaded files.
     */
    public static String getFileDir() {
        return getDownloadDir();
    }

    public static String getYzjDataPath() {
        return getDownloadDir();
    }

    public static String getYzjDownloadPath() {
        return getDownloadDir();
    }

    public static String getSavePath() {
        return getDownloadDir();
    }

    public static String getPrimaryStorageDir() {
        return getDownloadDir();
    }

    public static String getSecondaryStorageDir() {
        // Both storage names below resolve to the app-level local file store, not the user's
        // download folder.
        return getLocalFileStoreDir();
    }

    public static String getFileDirectory() {
        return getLocalFileStoreDir();
    }

    /**
     * Files of the user's own file store.
     */
    public static String getYzjFileDir() {
        // Unlike getDownloadDir, this stops at the file folder without adding the download child.
        return appendSeparator(UserRootDirs.resolveUserDir("file").getAbsolutePath());
    }

    public static String getRootPath() {
        return getAppRootDir();
    }

    public static String getBasePath() {
        // Maps to the home menu scoped folder, not to the app root.
        return getHomeMenuDir();
    }

    public static String getPhotoDir() {
        return getUserLocalImageDir();
    }

    public static String getVideoRecordDir() {
        return getUserLocalVideoDir();
    }

    public static String getSaveDir() {
        // Both save and send names resolve to the app-level message video folder, not the
        // user-level one from getUserMsgVideoDir.
        return getMsgVideoDir();
    }

    public static String getSendVideoDir() {
        return getMsgVideoDir();
    }

    public static String getImageCacheDir() {
        // The cache getters below share the <scoped base>/<name>/ shape, each created through
        // cacheDir.
        return cacheDir("image");
    }

    public static String getImageCachePath() {
        return getImageCacheDir();
    }

    public static String getVideoCacheDir() {
        return cacheDir("video");
    }

    public static String getVideoCachePath() {
        return getVideoCacheDir();
    }

    public static String getAudioCachePath() {
        return cacheDir("audio");
    }

    public static String getThumbnailCachePath() {
        return cacheDir("thumbnail");
    }

    public static String getTempDir() {
        return cacheDir("temp");
    }

    public static String getTempPath() {
        return getTempDir();
    }

    public static String getShareCachePath() {
        return cacheDir("share");
    }

    public static String getCompressCachePath() {
        return cacheDir("compress");
    }

    public static String getAttachmentCachePath() {
        return cacheDir("attachment");
    }

    public static String getFileCachePath() {
        return cacheDir("file");
    }

    public static String getAvatarCacheDir() {
        return cacheDir("avatar");
    }

    public static String getLogPath() {
        // The only path taken from LogPathProvider; it is returned as given, without
        // appendSeparator.
        return LogPathProvider.getLogDir(AppContextHolder.getApplication());
    }

    public static String getCrashLogPath() {
        return cacheDir("crash");
    }

    /**
     * WebView's own cache and geolocation data, in private storage.
     */
    public static String getWebCacheDir() {
        // Lives under the app's internal cache folder rather than under any account-scoped base.
        return subDir(AppContextHolder.getApplication().getCacheDir().getAbsolutePath(), "webcache");
    }

    public static String getWebCachePath() {
        return getWebCacheDir();
    }

    public static String getWebGeolocationDir() {
        // Lives under the app's internal files folder and is created if missing.
        return subDir(AppContextHolder.getApplication().getFilesDir().getAbsolutePath(), "geolocation");
    }

    private static String appendSeparator(String path) {
        if (TextUtils.isEmpty(path)) {
            // An empty path yields null rather than a bare separator. Example: /a/b becomes /a/b/,
            // and /a/b/ is returned as is.
            return null;
        }
        return !path.endsWith(File.separator) ? path + File.separator : path;
    }

    /**
     * Account-scoped app folders plus the media and scoped cache folders, all anchored at the
     * application from AppContextHolder.
     */
    private static class AppRootDirs {
        private static File resolveAppDir(String sub) {
            Me me = Me.get();
            String openId = EmpAccountManager.getInstance().getString("xt_openId");
            String eid = EmpAccountManager.getInstance().getString("open_eid");
            File base;
            // Precedence: a Me with both openId and open_eid wins; next come both stored account
            // values; otherwise the bare base, shared by all accounts. Example: a Me with o1 and
            // e1 gives <base>/o1/e1.
            if (me == null || TextUtils.isEmpty(me.openId) || TextUtils.isEmpty(me.open_eid)) {
                if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(openId)) {
                    base = FileDirUtil.getAppRootBase(AppContextHolder.getApplication());
                } else {
                    base = new File(new File(FileDirUtil.getAppRootBase(AppContextHolder.getApplication()), openId), eid);
                }
            } else {
                base = new File(new File(FileDirUtil.getAppRootBase(AppContextHolder.getApplication()), me.openId), me.open_eid);
            }
            if (!TextUtils.isEmpty(sub)) {
                base = new File(base, sub);
            }
            ensureDirExists(base);
            // Created on every resolve, so callers can write at once.
            return base;
        }

        private static File resolvePublicDir(String subDir, boolean useExternal) {
            File root = FileDirUtil.getMediaRootDir(AppContextHolder.getApplication(), useExternal);
            File target = new File(root, subDir);
            // Only the external variant is created here; the internal target is returned whether
            // or not it exists.
            if (useExternal) {
                ensureDirExists(target);
            }
            return target;
        }

        private static File resolveCacheDir(String subDir, boolean useExternal) {
            File dir = FileDirUtil.getScopedBaseDir(AppContextHolder.getApplication(), useExternal);
            File target = new File(dir, subDir);
            if (useExternal) {
                ensureDirExists(target);
            }
            return target;
        }
    }

    /**
     * Mirrors resolveAppDir on FileDirUtil's user root base, with the same account precedence and
     * the same creation on each call.
     */
    private static class UserRootDirs {
        private static File resolveUserDir(String sub) {
            Me me = Me.get();
            String openId = EmpAccountManager.getInstance().getString("xt_openId");
            String eid = EmpAccountManager.getInstance().getString("open_eid");
            File base;
            if (me == null || TextUtils.isEmpty(me.openId) || TextUtils.isEmpty(me.open_eid)) {
                if (TextUtils.isEmpty(eid) || TextUtils.isEmpty(openId)) {
                    base = FileDirUtil.getUserRootBase(AppContextHolder.getApplication());
                } else {
                    base = new File(new File(FileDirUtil.getUserRootBase(AppContextHolder.getApplication()), openId), eid);
                }
            } else {
                base = new File(new File(FileDirUtil.getUserRootBase(AppContextHolder.getApplication()), me.openId), me.open_eid);
            }
            if (!TextUtils.isEmpty(sub)) {
                base = new File(base, sub);
            }
            ensureDirExists(base);
            return base;
        }
    }
}
