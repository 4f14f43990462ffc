/*
 * Builds document download URLs from AppConfig.host, a file id and an optional size suffix, and
 * picks a group avatar URL. getDownloadUrl and buildUrl resolve a server host through
 * MixcloudManager for the network, then append the file id and the DownloadType suffix to the
 * document download path built on AppConfig.host.
 */
package com.galvonex.utils.helper;

import com.melvenix.android.config.AppConfig;
import com.melvenix.android.util.TextUtil;
import com.dornemex.eas.eclite.model.Group;

import com.galvonex.mixcloud.MixcloudManager;

/**
 * 远端 URL Assembler
 */
public final class YzjRemoteUrlAssembler {

    /**
     * Each constant carries the query-string fragment appended after the file id; NONE adds
     * nothing. Example: fileId abc with THUMBNAIL ends in fileId=abc&thumbnail=.
     */
    public enum DownloadType {
        ORIGINAL("&original="),
        BIG("&big="),
        THUMBNAIL("&thumbnail="),
        W186("&w186="),
        W260("&w260="),
        W280("&w280="),
        W282("&w282="),
        W314("&w314="),
        W360("&w360="),
        NONE("");

        String mAppendStr = "";

        private DownloadType(String appendStr) {
            mAppendStr = appendStr;
        }

        public String getAppendStr() {
            return mAppendStr;
        }
    }

    public static String getDocDownloadPrefix(String networkId) {
        return AppConfig.host + "/docrest/doc/user/downloadfile?fileId=";
    }

    /**
     * Prefers a non-empty photoUrl and otherwise returns headerUrl even if that is empty; a null
     * group yields a fixed default logo URL.
     */
    public static String getGroupAvatarUrl(Group group) {
        if (group != null) {
            return !TextUtil.isEmpty(group.photoUrl) ? group.photoUrl : group.headerUrl;
        } else {
            return "http://app.example/home/mobile/images/logo2.png";
        }
    }

    public static String buildUrl(String fileId, DownloadType type, String networkId) {
        return getDownloadUrl(fileId, type, networkId);
    }

    public static String getDownloadUrl(String fileId, DownloadType type, String networkId) {
        String serverHost = MixcloudManager.getInstance().getServerHost(AppConfig.isMixed(), networkId);
        return buildDownloadUrl(serverHost, fileId, type);
    }

    private static String buildDownloadUrl(String serverHost, String fileId,
                                           DownloadType type) {
        // A null fileId yields null rather than a URL; type must be non-null because its suffix is
        // read.
        if (fileId == null) {
            return null;
        }
        return getDocDownloadPrefix(serverHost) + fileId + type.getAppendStr();
    }

    @Deprecated
    public static String getFileDownloadUrl(String fileId, String params, String networkId) {
        String serverHost = MixcloudManager.getInstance().getServerHost(AppConfig.isMixed(), networkId);
        return buildFileDownloadUrl(serverHost, fileId, params);
    }

    /**
     * Example: fileId f1 with params a=1 gives the prefix plus f1?a=1; null or empty params give
     * the prefix plus f1 with no question mark.
     */
    public static String buildFileDownloadUrl(String serverHost,
                                              String fileId, String params) {
        String prefix = AppConfig.host + "/docrest/file/downloadfile/";
        if (fileId == null) {
            return null;
        }
        if (TextUtil.isEmpty(params)) {
            return prefix + fileId;
        } else {
            return prefix + fileId + "?" + params;
        }
    }
}
