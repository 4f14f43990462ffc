/*
 * Pairs a config version string with a sign config bean and moves both through a Parcel. The
 * version is written first and the nested bean second via writeParcelable, and the private
 * constructor reads them back in that order.
 */
package com.galvonex.checkin.data;

import android.os.Parcel;
import android.os.Parcelable;

public class DASignConfigNetBean implements Parcelable {
    private String cfgVersion;
    private DASignConfigDataBean signConfig;

    public DASignConfigNetBean() {
    }

    /**
     * Stores both references as given; the config bean is not copied.
     */
    public DASignConfigNetBean(String cfgVersion, DASignConfigDataBean signConfig) {
        this.cfgVersion = cfgVersion;
        this.signConfig = signConfig;
    }

    public String getCfgVersion() {
        return cfgVersion;
    }


    public DASignConfigDataBean getSignConfig() {
        return signConfig;
    }

    public void setCfgVersion(String cfgVersion) {
        this.cfgVersion = cfgVersion;
    }

    public void setSignConfig(DASignConfigDataBean signConfig) {
        this.signConfig = signConfig;
    }


    private DASignConfigNetBean(Parcel in) {
        cfgVersion = in.readString();
        // readParcelable needs a class loader to resolve the class name stored with the nested
        // object. A null signConfig written by writeParcelable comes back as null.
        signConfig = in.readParcelable(DASignConfigDataBean.class.getClassLoader());
    }

    public static final Creator<DASignConfigNetBean> CREATOR = new Creator<DASignConfigNetBean>() {
        @Override
        public DASignConfigNetBean createFromParcel(Parcel in) {
            return new DASignConfigNetBean(in);
        }

        @Override
        public DASignConfigNetBean[] newArray(int size) {
            return new DASignConfigNetBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cfgVersion);
        dest.writeParcelable(signConfig, flags);
    }
}
