/*
 * Base for audio channel models that supplies the media SDK account, namely token, account id and
 * vendor id. Each value comes from the matching sdk field in the server reply when that field is
 * non-empty, and otherwise falls back to local values. The two inner-class objects read the outer
 * fields each time their getters run, so they reflect whatever Gson has filled in.
 */
package com.galvonex.meeting.audio.request.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.melvenix.android.util.SignUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.request.IProguardKeeper;

import java.io.Serializable;

public abstract class AbsAudioCtoModel implements IProguardKeeper, Serializable {

    /**
     * 重新定义 android,ios,pc的 cloudhub的账号信息
     * 加 key
     */
    private static final String CLOUDHUB_VENDORID = "YOUR_CLOUDHUB_VENDOR_ID";
    private static final String CLOUDHUB_SIGNKEY = "YOUR_CLOUDHUB_SIGN_KEY";

    @SerializedName("sdkToken")
    private String sdkToken;//sdk账号token

    @SerializedName("sdkAccount")
    private String sdkAccount;//sdk账号id

    @SerializedName("sdkVendorId")
    private String sdkVendorId;//sdk账号VendorId

    private ProviderAccountAttrs providerAccountAttrs = new ProviderAccountAttrs();
    private ProviderSDKAttrs providerSDKAttrs = new ProviderSDKAttrs();

    public ProviderAccountAttrs getProviderAccountAttrs() {
        return providerAccountAttrs;
    }

    public ProviderSDKAttrs getProviderSDKAttrs() {
        return providerSDKAttrs;
    }

    public class ProviderAccountAttrs implements Serializable {
        public String getToken() {
            if (TextUtils.isEmpty(sdkToken)) {
                // 未返回sdkToken时，自行拼接带签名的token，有效期7天
                long nowTime = System.currentTimeMillis() / 1000;
                // The expiry is Unix seconds plus 604800 (7 × 24 × 3600). For example, nowTime
                // 1000 gives validTime 605800, and the token is "1", the vendor id, 605800 and the
                // signature joined by colons.
                long validTime = nowTime + 7 * 24 * 3600;
                // The signature covers account, vendor id, sign key and expiry concatenated in
                // that order, so any change to what getAccount returns also changes the token.
                return "1:" + CLOUDHUB_VENDORID + ":" + validTime + ":"
                        + SignUtils.sign(getAccount() + CLOUDHUB_VENDORID + CLOUDHUB_SIGNKEY + validTime);
            } else {
                return sdkToken;
            }
        }

        public String getAccount() {
            if (TextUtils.isEmpty(sdkAccount)) {
                // When the reply has no sdkAccount, the local user's ext id from Me.get() is used
                // instead.
                return Me.get().getExtId();
            } else {
                return sdkAccount;
            }
        }
    }

    public class ProviderSDKAttrs implements IProguardKeeper,Serializable {

        public String getAppId() {
            if (TextUtils.isEmpty(sdkVendorId)) {
                // When sdkVendorId is empty, this returns the same vendor constant that the
                // self-built token embeds.
                return CLOUDHUB_VENDORID;
            } else {
                return sdkVendorId;
            }
        }
    }
}
