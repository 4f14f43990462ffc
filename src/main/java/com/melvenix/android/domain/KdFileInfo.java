/*
 * Wraps a FileInfo record (mFileInfo) together with an optional FileDetail (mFileDetail) and
 * client-side state such as the read flag, group, cookie and search highlights. Getters for name,
 * extension, length and owner id prefer the detail's value when it is set and usable, otherwise
 * they fall back to the FileInfo. When mFileInfo is null they return "", 0 or false. Setters that
 * write to mFileInfo do nothing while it is null. updateFileDetail attaches the detail and copies
 * its file id down, and getReplaceHostDownloadUrl chooses between a built document URL and a
 * stored external URL.
 */
package com.melvenix.android.domain;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.StringUtils2;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.app.context.AppContextHolder;
import com.galvonex.mixcloud.MixcloudManager;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class KdFileInfo implements Serializable {

    //文件名最大长度
    private static final int MAX_NAME_LENGTH = 50;

    private FileInfo mFileInfo;
    /**
     * Starts true, so a file counts as read until setIsRead(false) is called.
     */
    private boolean mIsRead = true;     //文件是否已读
    private String mGroupId = "";
    /**
     * External URL that getReplaceHostDownloadUrl returns when there is no file id, or when
     * third-party preview is on and this is non-empty.
     */
    private String mDownloadUrl = "";
    private String mFileType = "";
    private String mSourceName;
    private String mInterceptDownloadReferer;
    private FileDetail mFileDetail;
    private String mCookie = "";
    private List<String> mHighLightSpan;
    /**
     * Its presence alone makes isYunFile return true.
     */
    private YunFileBean mYunFile;
    //文件名重复次数
    private int mNameRepeatValue;
    private boolean mDisallowMove;
    /**
     * When true, a non-empty mDownloadUrl takes priority over the built document URL.
     */
    private boolean mThirdDemonPreview;

    public KdFileInfo() {
        mFileInfo = new FileInfo();
    }

    /**
     * Keeps the given FileInfo object itself, so the setters here change the caller's instance. A
     * null argument gives the default getter results.
     */
    public KdFileInfo(FileInfo kdDocumentInfo) {
        mFileInfo = kdDocumentInfo;
    }

    /**
     * Any Gson parse failure leaves mFileInfo null. After that, getters return their defaults and
     * setters that target mFileInfo do nothing.
     */
    public KdFileInfo(String jsonStr) {
        try {
            mFileInfo = new Gson().fromJson(jsonStr, FileInfo.class);
        } catch (Exception e) {
            mFileInfo = null;
            e.printStackTrace();
        }

    }

    /**
     * Only these five fields are filled. md5, owner, bizkey and the read-only flag are set
     * afterwards through setters, as JSFileInfo.toKdDocInfo does.
     */
    public KdFileInfo(String fileId, String fileName, String fileExt, long fileLength, String time) {
        mFileInfo = new FileInfo();
        mFileInfo.fileId = fileId;
        mFileInfo.fileName = fileName;
        mFileInfo.fileExt = fileExt;
        mFileInfo.length = fileLength;
        mFileInfo.uploadTime = time;
    }

    public KdFileInfo(String fileId, String fileName, String fileExt, long fileLength, String time, boolean isDir) {
        mFileInfo = new FileInfo();
        mFileInfo.fileId = fileId;
        mFileInfo.fileName = fileName;
        mFileInfo.fileExt = fileExt;
        mFileInfo.length = fileLength;
        mFileInfo.uploadTime = time;
        mFileInfo.isDir = isDir;
    }

    /**
     * json.toString() runs inside the try, so a null json also ends with mFileInfo null instead of
     * throwing.
     */
    public KdFileInfo(JSONObject json) {
        try {
            mFileInfo = new Gson().fromJson(json.toString(), FileInfo.class);
        } catch (Exception e) {
            mFileInfo = null;
            e.printStackTrace();
        }

    }

    /*
    * 若fileName超过50字符，截取前50字符并保留文件后缀；
    * 后缀起始位置在50字符以内时返回原名*/
    private String toSystemEnableName(String fileName) {
        if (fileName == null) {
            return "";
        }
        // Names of 50 characters or fewer pass through unchanged.
        if (fileName.length() <= MAX_NAME_LENGTH) {
            return fileName;
        } else {
            int index = fileName.lastIndexOf(".");
            if (index < 0 || index >= fileName.length()) {
                // A name with no dot is cut hard to its first 50 characters.
                return fileName.substring(0, MAX_NAME_LENGTH);
            } else {
                //如果文件后缀过长
                if(index<= MAX_NAME_LENGTH){
                    // Example: an 80-character name whose last dot is at index 10 comes back at
                    // all 80 characters.
                    return fileName;
                }
                //超出长度
                StringBuilder stringBuilder = new StringBuilder();
                // Example: a 70-character name with its last dot at index 60 gives the first 50
                // characters plus the 10-character suffix, 60 in all. The suffix is never
                // shortened, so the result can still exceed 50.
                stringBuilder.append(fileName.substring(0, MAX_NAME_LENGTH)).append(fileName.substring(index, fileName.length()));
                return stringBuilder.toString();
            }
        }
    }

    /**
     * other must be non-null. Names are compared through getFileName, so a detail name and the
     * truncation both apply before the comparison.
     */
    public boolean equalGroupFileStatus(KdFileInfo other) {

        boolean isNameEqual = TextUtils.equals(getFileName(), other.getFileName());
        boolean isFileIdEqual = TextUtils.equals(getFileId(), other.getFileId());
        boolean isMsgId = TextUtils.equals(getMsgId(), other.getMsgId());
        boolean isUploadDateEqual = TextUtils.equals(getUploadDate(), other.getUploadDate());
        boolean isUpdateTimeEqual = TextUtils.equals(getUpdateTime(), other.getUpdateTime());
        boolean isOwnerName = TextUtils.equals(getOwnerName(), other.getOwnerName());
        boolean isFileLength = getFileLength() == other.getFileLength();

        if (isNameEqual && isFileIdEqual && isUploadDateEqual && isUpdateTimeEqual
                && isOwnerName && isFileLength) {
            return true;
        }

        return false;
    }

    public String getAppId() {
        if (mFileDetail != null)
            return mFileDetail.appId;
        return "";
    }

    public String getBizKey() {
        if (mFileInfo != null) {
            return mFileInfo.bizkey;
        }
        return "";
    }

    public String getCookie() {
        return mCookie;
    }

    /**
     * Unlike getFileName, this tries mFileInfo.fileName first and uses the detail name only when
     * that is blank. The last fallback accepts a FileInfo name that is blank but not empty.
     */
    public String getDownloadFileNameCompat() {

        String fileName = "";

        if (mFileInfo != null && !StringUtils2.isBlank(mFileInfo.fileName)) {
            fileName = toSystemEnableName(mFileInfo.fileName);
        }

        if (TextUtils.isEmpty(fileName)) {
            if (mFileDetail != null && !StringUtils2.isBlank(mFileDetail.fileName))
                fileName = toSystemEnableName(mFileDetail.fileName);
        }

        if (TextUtils.isEmpty(fileName)) {
            if (mFileInfo != null) {
                fileName = toSystemEnableName(mFileInfo.fileName);
            }
        }

        // The FileInfo extension is appended unless the name already ends with it: "report" with
        // "pdf" gives "report.pdf", and "report.pdf" stays as it is. The check is case-sensitive,
        // so "report.PDF" becomes "report.PDF.pdf".
        if (mFileInfo != null && !TextUtils.isEmpty(mFileInfo.fileExt)) {
            if (!TextUtils.isEmpty(fileName)) {
                if (!fileName.endsWith("." + mFileInfo.fileExt)) {
                    fileName = fileName + "." + mFileInfo.fileExt;
                }
            }
        }

        return (TextUtils.isEmpty(fileName)) ? "" : fileName;
    }

    /**
     * 返回一个新的下载地址
     */
    @Deprecated
    public String getDownloadUrl() {
        // If the "runtime" service is not registered, mixed cloud is treated as off.
        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        boolean isMixcloudOpen = false;
        if (null != runtimeService) {
            isMixcloudOpen = runtimeService.isMixedCloud();
        }
        return getDownloadUrl(isMixcloudOpen);
    }

    /**
     * 返回一个新的下载地址
     *
     * @param isMixedCloud
     */
    public String getDownloadUrl(boolean isMixedCloud) {
        // MixcloudManager picks the host from the mixed-cloud flag and this file's bizkey, so
        // setBizKey can change which server is used.
        String host = MixcloudManager.getInstance().getServerHost(isMixedCloud, getBizKey());
        return getReplaceHostDownloadUrl(host);
    }


    public String getFatherId() {
        // 父目录的id
        if (mFileInfo != null) {
            return mFileInfo.fatherId;
        }

        return "";
    }

    public FileDetail getFileDetail() {
        return mFileDetail;
    }

    public String getFileExt() {
        // A blank detail extension, or the value "tmp", is ignored in favour of the FileInfo
        // extension.
        if (mFileDetail != null && !StringUtils2.isBlank(mFileDetail.fileExt)
                && !"tmp".equals(mFileDetail.fileExt))
            return mFileDetail.fileExt;
        if (mFileInfo != null) {
            return mFileInfo.fileExt;
        }
        return "";
    }

    public String getFileId() {
        if (mFileInfo != null) {
            return mFileInfo.fileId;
        }
        return "";
    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public long getFileLength() {
        // A detail length of 0 is treated as unset and falls through to the FileInfo length.
        if (mFileDetail != null && 0 != mFileDetail.fileLength)
            return mFileDetail.fileLength;
        if (mFileInfo != null) {
            return mFileInfo.length;
        }
        return 0;
    }

    public String getFileName() {
        String fileName;
        if (mFileDetail != null && !StringUtils2.isBlank(mFileDetail.fileName)) {
            fileName = mFileDetail.fileName;
        } else {
            if (mFileInfo != null) {
                fileName = mFileInfo.fileName;
            } else {
                return "";
            }
        }
        // Both sources go through toSystemEnableName, so long names are shortened as described
        // there and a null FileInfo name becomes "".
        return toSystemEnableName(fileName);
    }

    public int getFileNameRepeatValue() {
        return mNameRepeatValue;
    }

    public String getFileShareUrl() {
        if (mFileDetail != null)
            return mFileDetail.shareURL;
        return "";
    }

    public String getFileType() {
        return mFileType;
    }

    public String getFolderId() {
        // 所属文件夹id
        if (mFileInfo != null) {
            return mFileInfo.folderId;
        }

        return "";
    }

    public String getFolderName() {
        // 所属文件夹的名称
        if (mFileInfo != null) {
            return mFileInfo.folderName;
        }

        return "";
    }

    public String getGroupId() {
        return mGroupId;
    }

    public List<String> getHighLightSpan() {
        return mHighLightSpan;
    }

    public String getInterceptDownloadReferer() {
        return mInterceptDownloadReferer;
    }

    public String getLappName() {
        if (mFileDetail != null)
            return mFileDetail.lappName;
        return "";
    }

    public String getMd5() {
        if (mFileInfo != null) {
            return mFileInfo.md5;
        }
        return "";
    }

    public String getMsgId() {
        if (mFileInfo != null) {
            return mFileInfo.messageId;
        }
        return "";
    }

    public String getNoFileIdDownloadUrl() {
        return mDownloadUrl;
    }

    public String getOwnerId() {
        // A set detail wins even when its ownerId is null or blank. The fallback from FileInfo
        // ownerId to userId only applies when there is no detail.
        if (mFileDetail != null)
            return mFileDetail.ownerId;
        if (mFileInfo != null) {
            if (!StringUtils2.isBlank(mFileInfo.ownerId)) {
                return mFileInfo.ownerId;
            }
            return mFileInfo.userId;
        }
        return "";
    }

    public String getOwnerName() {
        // 文件所有者名称
        if (mFileInfo != null) {
            // A blank ownerName falls back to userName, which may itself be null.
            if (!StringUtils2.isBlank(mFileInfo.ownerName)) {
                return mFileInfo.ownerName;
            }

            return mFileInfo.userName;
        }

        return "";
    }

    public String getPreviewUrl() {
        if (mFileDetail != null) {
            return mFileDetail.previewURL;
        }
        return "";
    }

    /**
     * 获取下载URL，传入的主机为空时使用默认主机
     */
    public String getReplaceHostDownloadUrl(String networkServerDomainN) {
        String downLoadUrl = "";
        // 有文件id且不走第三方预览地址时拼接文档下载路径，否则用三方文档的下载路径
        if (!StringUtils2.isEmpty(getFileId())
                && (!mThirdDemonPreview || TextUtils.isEmpty(mDownloadUrl))) {
            // An empty host falls back to AppContextHolder.getHost().
            if (TextUtils.isEmpty(networkServerDomainN)) {
                networkServerDomainN = AppContextHolder.getHost();
            }
            // Example: host H, file id "a1" and network id "n1" give H +
            // "/docrest/doc/user/downloadfile?fileId=a1&networkId=n1".
            downLoadUrl = String.format(networkServerDomainN
                            + "/docrest/doc/user/downloadfile?fileId=%s&networkId=%s",
                    getFileId(), UserPrefs.getNetworkId());
        } else {
            // Used when the file id is empty, or when third-party preview is on and a URL is
            // stored. The result is whatever setNonFileIdDownloadUrl last stored, which may be ""
            // or null.
            downLoadUrl = mDownloadUrl;
        }
        return downLoadUrl;
    }

    public String getSourceName() {
        return mSourceName;
    }

    public String getTpFileId() {
        if (mFileInfo != null) {
            return mFileInfo.tpFileId;
        }
        return "";
    }

    public String getTpOrFileId() {
        if (mFileInfo != null) {
            // tpFileId wins over fileId whenever it is non-empty.
            if (!StringUtils2.isEmpty(mFileInfo.tpFileId)) {
                return mFileInfo.tpFileId;
            }

            return mFileInfo.fileId;
        }

        return "";
    }

    public String getUpdateTime() {
        // 文件更新时间
        if (mFileInfo != null) {
            return mFileInfo.updateTime;
        }

        return "";
    }

    public String getUploadDate() {
        if (mFileInfo != null) {
            return mFileInfo.uploadTime;
        }
        return "";
    }

    public int getVideoDuration() {
        if (mFileInfo != null) {
            return mFileInfo.timeLen;
        }
        return 0;
    }

    public String getVideoPreviewId() {
        if (mFileInfo != null) {
            return mFileInfo.previewId;
        }
        return "";
    }

    public YunFileBean getYunFile() {
        return mYunFile;
    }

    public boolean isBelongKingdeeFile() {
        // True exactly when getFileId() is non-empty. updateFileDetail can turn this true by
        // copying the detail's id.
        if (StringUtils2.isEmpty(getFileId())) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isDisallowMove() {
        return mDisallowMove;
    }

    public boolean isEncrypted() {
        // Encryption comes either from the flag or from the bizkey "secretdoc".
        // setEncrypted(false) does not clear the bizkey case.
        return mFileInfo != null && (mFileInfo.isEncrypted || TextUtils.equals(mFileInfo.bizkey, "secretdoc"));
    }

    public boolean isFolder() {
        if (mFileInfo != null) {
            return mFileInfo.isDir;
        }
        return false;
    }

    public boolean isRead() {
        return this.mIsRead;
    }

    public boolean isReadOnly() {
        if (mFileInfo != null) {
            return mFileInfo.isReadOnly;
        }
        return false;
    }

    public boolean isSmartDoc() {
        // Depends only on the bizkey, so setBizKey switches this on or off.
        return mFileInfo != null && TextUtils.equals(mFileInfo.bizkey, "smartdoc");

    }

    public boolean isThirdDemonPreview() {
        return mThirdDemonPreview;
    }

    public boolean isThirdPartFile() {
        // True only when neither the file id nor the tp file id is set.
        return StringUtils2.isEmpty(getFileId()) && StringUtils2.isEmpty(getTpFileId()) ? true
                : false;
    }

    public boolean isYunFile() {
        if (mYunFile != null) {
            return true;
        }
        return false;
    }

    public void setBizKey(String bizKey) {
        if (mFileInfo != null) {
            mFileInfo.bizkey = bizKey;
        }
    }

    public void setCookie(String _cookie) {
        mCookie = _cookie;
    }

    public void setDisallowMove(boolean disallowMove) {
        mDisallowMove = disallowMove;
    }

    public void setEncrypted(boolean isEncrypted) {
        if (mFileInfo != null) {
            mFileInfo.isEncrypted = isEncrypted;
        }
    }

    public void setFileDir(Boolean isDir) {
        if (mFileInfo != null) {
            mFileInfo.isDir = isDir;
        }
    }

    public void setFileExt(String ext) {
        if (mFileInfo != null) {
            mFileInfo.fileExt = ext;
        }
    }

    public void setFileId(String id) {
        if (mFileInfo != null) {
            mFileInfo.fileId = id;
        }
    }

    public void setFileLength(long length) {
        // Both records are written so that getFileLength, which prefers a non-zero detail length,
        // returns the new value.
        if (mFileDetail != null)
            mFileDetail.fileLength = length;
        if (mFileInfo != null) {
            mFileInfo.length = length;
        }
    }

    public void setFileName(String fileName) {
        if (mFileInfo != null) {
            mFileInfo.fileName = fileName;
        }
    }

    public void setFileNameRepeatValue(int value) {
        this.mNameRepeatValue = value;
    }

    public void setFileOnlyRead(boolean readOnly) {
        if (mFileInfo != null) {
            mFileInfo.isReadOnly = readOnly;
        }
    }

    public void setFileType(String fileType) {
        this.mFileType = fileType;
    }

    public void setFolderId(String folderId) {
        if (mFileInfo != null) {
            mFileInfo.folderId = folderId;
        }
    }

    public void setFolderName(String folderName) {
        if (mFileInfo != null) {
            mFileInfo.folderName = folderName;
        }

    }

    public void setGroupId(String groupId) {
        this.mGroupId = groupId;
    }

    public void setHighLightSpan(List<String> list) {
        mHighLightSpan = list;
    }

    public void setInterceptDownloadRefer(String referer) {
        this.mInterceptDownloadReferer = referer;
    }

    public void setIsRead(boolean isRead) {
        this.mIsRead = isRead;
    }

    public void setMd5(String md5) {
        if (mFileInfo != null) {
            mFileInfo.md5 = md5;
        }
    }

    public void setMsgId(String messageId) {
        if (mFileInfo != null) {
            mFileInfo.messageId = messageId;
        }
    }

    /**
     * 设置下载地址
     *
     * @param url
     */
    public void setNonFileIdDownloadUrl(String url) {
        // Read by getReplaceHostDownloadUrl whenever the built URL is not used.
        mDownloadUrl = url;
    }

    public void setOwnerId(String ownerId) {
        if (mFileInfo != null) {
            mFileInfo.ownerId = ownerId;
        }
    }

    public void setOwnerName(String ownerName) {
        if (mFileInfo != null) {
            mFileInfo.ownerName = ownerName;
        }
    }

    public void setSourceName(String sourceName) {
        this.mSourceName = sourceName;
    }

    public void setThirdDemonPreview(boolean thirdPreview) {
        mThirdDemonPreview = thirdPreview;
    }

    public void setTpFileId(String tpFileId) {
        if (mFileInfo != null) {
            mFileInfo.tpFileId = tpFileId;
        }
    }

    public void setUploadDate(String str) {
        if (mFileInfo != null) {
            mFileInfo.uploadTime = str;
        }
    }

    public void setYunFile(YunFileBean yunFile) {
        mYunFile = yunFile;
    }

    public String toJson() {
        // Delegates to FileInfo, so mFileInfo must be non-null here, unlike for the getters.
        return mFileInfo.toJson();
    }

    @Override
    public String toString() {

        // Only the local state is printed, without file id or name.
        return "isread" + mIsRead + " groupid:" + mGroupId + " downloadurl:" + mDownloadUrl + " filetype:" + mFileType;
    }

    public void updateFileDetail(FileDetail fileDetail) {
        mFileDetail = fileDetail;
        // A non-empty detail fileId overwrites mFileInfo.fileId, which changes getFileId, the
        // download URL and isBelongKingdeeFile. Passing null removes every detail override but
        // keeps any id copied earlier.
        if (fileDetail != null && !StringUtils2.isEmpty(fileDetail.fileId)) {
            setFileId(mFileDetail.fileId);
        }
    }

}
