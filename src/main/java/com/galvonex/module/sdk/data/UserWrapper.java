/*
 * Carries the current user's login state and profile strings to modules, for example through
 * ModuleManager.notifyUserChanged. It supports two transports. As a Parcelable it writes state and
 * then seven strings in a fixed order, which the Parcel constructor reads back in that same order;
 * extInfo is not parceled, so a parceled copy starts with an empty extInfo. Java serialization
 * writes the default fields and then extInfo as JSON text, which readObject parses back.
 */
package com.galvonex.module.sdk.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWrapper implements Parcelable, Serializable {

    /**
     * State codes stored in state; a new wrapper starts as USER_STATE_UNLOGIN until setState is
     * called.
     */
    public static final int USER_STATE_LOGIN = 0x88;
    public static final int USER_STATE_LOGOUT = 0x99;
    public static final int USER_STATE_UNLOGIN = 0x66;

    public static final Creator<UserWrapper> CREATOR = new Creator<UserWrapper>() {
        @Override
        public UserWrapper createFromParcel(Parcel source) {
            return new UserWrapper(source);
        }

        @Override
        public UserWrapper[] newArray(int size) {
            return new UserWrapper[size];
        }
    };
    private int state = USER_STATE_UNLOGIN;
    private String name;
    private String openId;
    private String oid;
    private String userName;
    private String email;
    private String photoUrl;
    private String loginError;
    /**
     * Transient and set by its initializer; Java deserialization leaves it unset until readObject
     * rebuilds it, while the Parcel constructor keeps the empty initializer value.
     */
    private transient JSONObject extInfo = new JSONObject();

    public UserWrapper() {

    }

    /**
     * Field order must match writeToParcel exactly; adding a field means changing both places.
     */
    protected UserWrapper(Parcel in) {
        this.state = in.readInt();
        this.name = in.readString();
        this.openId = in.readString();
        this.oid = in.readString();
        this.userName = in.readString();
        this.email = in.readString();
        this.photoUrl = in.readString();
        this.loginError = in.readString();
    }

    public String getEmail() {
        return email;
    }

    /**
     * Returns the live object, so changes made by callers affect this wrapper and what writeObject
     * later saves.
     */
    public JSONObject getExtInfo() {
        return extInfo;
    }

    public String getLoginError() {
        return loginError;
    }

    public String getName() {
        return name;
    }

    public String getOid() {
        return oid;
    }

    public String getOpenId() {
        return openId;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public int getState() {
        return state;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * putOpt does nothing when the key or value is null; a JSONException, such as for a NaN
     * number, is printed and the entry is dropped.
     */
    public void putExtInfo(String key, Object value) {
        try {
            extInfo.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setLoginError(String loginError) {
        this.loginError = loginError;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor: the int state, then name, openId, oid, userName,
        // email, photoUrl, loginError.
        dest.writeInt(this.state);
        dest.writeString(this.name);
        dest.writeString(this.openId);
        dest.writeString(this.oid);
        dest.writeString(this.userName);
        dest.writeString(this.email);
        dest.writeString(this.photoUrl);
        dest.writeString(this.loginError);
    }

    /**
     * The JSON text follows the default fields, and readObject must read it in that position.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeObject(extInfo.toString());
    }

    /**
     * A null or unparsable saved text yields an empty object, so deserialization never fails on
     * extInfo alone.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String ext = (String) in.readObject();
        try {
            extInfo = ext != null ? new JSONObject(ext) : new JSONObject();
        } catch (JSONException e) {
            extInfo = new JSONObject();
        }
    }
}
