/*
 * Holds the sign-in configuration: face and photo requirements, refresh and sign intervals, a
 * match preference, a style, version strings and lists of GPS, Wi-Fi and position entries. It
 * moves between components as a Parcel, with every field written by writeToParcel and read back by
 * the private constructor in one fixed order. isClassicVersion and isNoGroup derive flags from
 * style and configId. All other members only get and set fields.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.List;

public class DASignConfigDataBean implements Parcelable {
    private String configId;
    private boolean needFaceRecognitionInner;//是否需要人脸识别


    /**
     * Marked deprecated but still read and written by both parcel methods, so removing it means
     * changing both of them together.
     */
    @Deprecated
    private long listRefreshInterval;
    /**
     * These three flags each travel as a single byte in the parcel, 1 for true and 0 for false.
     */
    private boolean needPhotoInner, crmVip, openExtraPicture;
    private String matchPrefer;
    private int extraRange;
    @Deprecated
    private long refreshDistance;
    @Deprecated
    private long refreshInterval;
    private long signInInterval;
    private String style;
    private String cfgVersion;

    private boolean composite;
    private String groupVersion;
    @Deprecated
    private String tips;

    private List<DGpsAttendSetsBean> gpsAttendanceSets;
    private List<DWifiAttendSetsBean> wifiAttendanceSets;
    private List<DAttAidPosition> attAidPositions;


    public List<DAttAidPosition> getAttAidPositions() {
        return attAidPositions;
    }

    public String getCfgVersion() {
        return cfgVersion;
    }

    /**
     * TextUtils.equals is null-safe, so a null style gives false rather than an exception. Only
     * the exact, case-sensitive value CLASSIC gives true.
     */
    public boolean isClassicVersion() {
        return TextUtils.equals(style, "CLASSIC");
    }

    public void setAttAidPositions(List<DAttAidPosition> attAidPositions) {
        this.attAidPositions = attAidPositions;
    }

    public void setCfgVersion(String cfgVersion) {
        this.cfgVersion = cfgVersion;
    }

    public boolean isNeedFaceRecognitionInner() {
        return needFaceRecognitionInner;
    }

    public void setNeedFaceRecognitionInner(boolean needFaceRecognitionInner) {
        this.needFaceRecognitionInner = needFaceRecognitionInner;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public long getListRefreshInterval() {
        return listRefreshInterval;
    }

    public boolean isNeedPhotoInner() {
        return needPhotoInner;
    }

    public String getMatchPrefer() {
        return matchPrefer;
    }

    public int getExtraRange() {
        return extraRange;
    }

    public long getRefreshDistance() {
        return refreshDistance;
    }

    public long getRefreshInterval() {
        return refreshInterval;
    }

    public boolean isComposite() {
        return composite;
    }

    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    public List<DWifiAttendSetsBean> getWifiAttendanceSets() {
        return wifiAttendanceSets;
    }

    public List<DGpsAttendSetsBean> getGpsAttendanceSets() {
        return gpsAttendanceSets;
    }

    public String getTips() {
        return tips;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public boolean isCrmVip() {
        return crmVip;
    }

    public void setCrmVip(boolean crmVip) {
        this.crmVip = crmVip;
    }

    public boolean isOpenExtraPicture() {
        return openExtraPicture;
    }

    public void setOpenExtraPicture(boolean openExtraPicture) {
        this.openExtraPicture = openExtraPicture;
    }

    public void setWifiAttendanceSets(List<DWifiAttendSetsBean> wifiAttendanceSets) {
        this.wifiAttendanceSets = wifiAttendanceSets;
    }

    public void setGpsAttendanceSets(List<DGpsAttendSetsBean> gpsAttendanceSets) {
        this.gpsAttendanceSets = gpsAttendanceSets;
    }

    public String getGroupVersion() {
        return groupVersion;
    }

    public void setGroupVersion(String groupVersion) {
        this.groupVersion = groupVersion;
    }

    public void setListRefreshInterval(long listRefreshInterval) {
        this.listRefreshInterval = listRefreshInterval;
    }

    public void setNeedPhotoInner(boolean needPhotoInner) {
        this.needPhotoInner = needPhotoInner;
    }

    public void setMatchPrefer(String matchPrefer) {
        this.matchPrefer = matchPrefer;
    }

    public void setExtraRange(int extraRange) {
        this.extraRange = extraRange;
    }

    public void setRefreshDistance(long refreshDistance) {
        this.refreshDistance = refreshDistance;
    }

    public void setRefreshInterval(long refreshInterval) {
        this.refreshInterval = refreshInterval;
    }

    public long getSignInInterval() {
        return signInInterval;
    }

    public void setSignInInterval(long signInInterval) {
        this.signInInterval = signInInterval;
    }


    /**
     * Reads fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so any change in one method must be mirrored in the other, or every later value is
     * read from the wrong bytes. Booleans come back from a byte, and any non-zero value counts as
     * true.
     */
    private DASignConfigDataBean(Parcel in) {
        configId = in.readString();
        matchPrefer = in.readString();
        tips = in.readString();
        needPhotoInner = in.readByte() != 0;
        crmVip = in.readByte() != 0;
        openExtraPicture = in.readByte() != 0;
        refreshInterval = in.readLong();
        refreshDistance = in.readLong();
        signInInterval = in.readLong();
        extraRange = in.readInt();
        composite = in.readByte() != 0;
        groupVersion = in.readString();
        listRefreshInterval = in.readLong();
        // createTypedArrayList rebuilds each list with its element type's CREATOR. A list written
        // as null is read back as null.
        gpsAttendanceSets = in.createTypedArrayList(DGpsAttendSetsBean.CREATOR);
        wifiAttendanceSets = in.createTypedArrayList(DWifiAttendSetsBean.CREATOR);
        style = in.readString();
        cfgVersion = in.readString();
        attAidPositions = in.createTypedArrayList(DAttAidPosition.CREATOR);
        needFaceRecognitionInner = in.readByte() != 0;
    }

    /**
     * Required by the Parcelable contract: the framework calls createFromParcel to rebuild an
     * instance and newArray to allocate typed arrays. The only constructor shown is private, so
     * within this code new instances come from here.
     */
    public static final Creator<DASignConfigDataBean> CREATOR = new Creator<DASignConfigDataBean>() {
        @Override
        public DASignConfigDataBean createFromParcel(Parcel in) {
            return new DASignConfigDataBean(in);
        }

        @Override
        public DASignConfigDataBean[] newArray(int size) {
            return new DASignConfigDataBean[size];
        }
    };

    /**
     * Case-sensitive, null-safe match of configId against the literal nogroup. A null configId
     * gives false.
     */
    public boolean isNoGroup() {
        return TextUtils.equals("nogroup", configId);
    }

    public String getConfigId() {
        return configId;
    }

    public void setConfigId(String configId) {
        this.configId = configId;
    }

    /**
     * Zero means no file descriptors are placed in the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes fields in the order the Parcel constructor reads them. For example, configId,
        // matchPrefer and tips come first, then three flags as bytes, then three longs and one
        // int. The typed lists are written through their elements' own writeToParcel.
        dest.writeString(configId);
        dest.writeString(matchPrefer);
        dest.writeString(tips);
        dest.writeByte((byte) (needPhotoInner ? 1 : 0));
        dest.writeByte((byte) (crmVip ? 1 : 0));
        dest.writeByte((byte) (openExtraPicture ? 1 : 0));
        dest.writeLong(refreshInterval);
        dest.writeLong(refreshDistance);
        dest.writeLong(signInInterval);
        dest.writeInt(extraRange);
        dest.writeByte((byte) (composite ? 1 : 0));
        dest.writeString(groupVersion);
        dest.writeLong(listRefreshInterval);
        dest.writeTypedList(gpsAttendanceSets);
        dest.writeTypedList(wifiAttendanceSets);
        dest.writeString(style);
        dest.writeString(cfgVersion);
        dest.writeTypedList(attAidPositions);
        dest.writeByte((byte) (needFaceRecognitionInner ? 1 : 0));
    }
}
