/*
 * Models a stored or downloaded file record with public fields, a sort by download time with the
 * newest first, and builders for the source string that locates the file. generateCommFileSource
 * chooses between two forms. It uses a fileId source when the KdFileInfo has a file id, and
 * otherwise builds one from its download URL, which is both passed through Md5Utils and
 * percent-encoded. Parcel support writes all nine fields in one order that the private constructor
 * reads back, and toString leaves out isCheck.
 */
package com.galvonex.filemanager.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.melvenix.android.domain.KdFileInfo;
import com.galvonex.common.util.Md5Utils;
import com.galvonex.request.IProguardKeeper;

import java.net.URLEncoder;

public class YzjStorageData implements Parcelable, IProguardKeeper,Comparable<YzjStorageData> {
    public String fileKey;
    public String fileName;
    public String displayName;
    public String fileExt;
    public long fileSize;
    public String source;
    public long downloadTime;
    public String sourceName;
    public boolean isCheck;

    public YzjStorageData() {
    }

    private YzjStorageData(Parcel in) {
        fileKey = in.readString();
        fileName = in.readString();
        displayName = in.readString();
        fileExt = in.readString();
        fileSize = in.readLong();
        source = in.readString();
        downloadTime = in.readLong();
        sourceName = in.readString();
        isCheck = in.readByte() != 0;
    }

    /**
     * Encodes with the utf-8 charset through URLEncoder, so spaces become '+' and an '&' or '='
     * inside the url cannot break the query. If encoding throws, the input is returned unchanged.
     */
    private static String encodeURL(String url) {
        try {
            url = URLEncoder.encode(url, "utf-8");
        } catch (Exception e) {
        }
        return url;
    }

    /**
     * Returns null when kdFileInfo is null or when both the file id and the no-file-id URL are
     * empty. The file id wins when both are present.
     */
    public static String generateCommFileSource(KdFileInfo kdFileInfo) {
        if (kdFileInfo != null){
            String fileId = kdFileInfo.getFileId();
            String noFileIdDownloadUrl = kdFileInfo.getNoFileIdDownloadUrl();
            if (!TextUtils.isEmpty(fileId)) {
                return generateFileIdSource(fileId);
            }
            if (!TextUtils.isEmpty(noFileIdDownloadUrl)) {
                return generateThirdNoFileIdSource(noFileIdDownloadUrl);
            }
        }
        return null;
    }

    /**
     * The id is appended without encoding, unlike the url in generateThirdNoFileIdSource.
     */
    public static String generateFileIdSource(String fileId) {
        String source = "cloudhub://filedownload?fileId=" + fileId;
        return source;
    }

    /**
     * 无 fileId 地址存储
     */
    public static String generateThirdNoFileIdSource(String url) {
        String source = "cloudhub://filedownload?urlmd5=" + Md5Utils.encryptMD5ToString(url) + "&url=" + encodeURL(url);
        return source;
    }

    /**
     * Orders newer downloads first. With this at 5 and other at 9, Long(9).compareTo(5) is
     * positive, so this sorts after other. A null other, or a negative time on either side, gives
     * 0.
     */
    @Override
    public int compareTo(YzjStorageData other) {
        if (other != null && other.downloadTime >= 0 && downloadTime >=0){
            return Long.valueOf(other.downloadTime).compareTo(Long.valueOf(downloadTime));
        }
        return 0;
    }

    public static final Creator<YzjStorageData> CREATOR = new Creator<YzjStorageData>() {
        @Override
        public YzjStorageData createFromParcel(Parcel in) {
            return new YzjStorageData(in);
        }

        @Override
        public YzjStorageData[] newArray(int size) {
            return new YzjStorageData[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(fileKey);
        parcel.writeString(fileName);
        parcel.writeString(displayName);
        parcel.writeString(fileExt);
        parcel.writeLong(fileSize);
        parcel.writeString(source);
        parcel.writeLong(downloadTime);
        parcel.writeString(sourceName);
        parcel.writeByte((byte) (isCheck ? 1 : 0));
    }

    @Override
    public String toString() {
        return "YzjStorageData{" +
                "fileKey='" + fileKey + '\'' +
                ", fileName='" + fileName + '\'' +
                ", displayName='" + displayName + '\'' +
                ", fileExt='" + fileExt + '\'' +
                ", fileSize=" + fileSize +
                ", source='" + source + '\'' +
                ", downloadTime=" + downloadTime +
                ", sourceName='" + sourceName + '\'' +
                '}';
    }
}
