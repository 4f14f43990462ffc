/*
 * Holds the server's reply about one red packet, built from a JSON object: its status code,
 * message, amounts, labels and button text. The constants name the status codes, the two grab
 * modes, the scene names and the key strings for related values.
 */
package com.melvenix.android.domain;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.StringUtils2;

import java.io.Serializable;

import org.json.JSONObject;

public class RedPacket implements Serializable{
    public static final String APPID = "10137";
    /**
     * These are the values of status, from 0 to 5.
     */
    public static final int STATUS_GRAB = 0;//抢
    public static final int STATUS_EXPIRE = 1;// 已过期
    public static final int STATUS_OVER = 2;//已领完
    public static final int STATUS_RECEIVE = 3;
    public static final int STATUS_OTHER = 4;
    public static final int STATUS_REWARD = 5;
    /**
     * Grab mode values.
     */
    public static final int GRAB_TYPE_CHECK = 0;
    public static final int GRAB_TYPE_GRAB = 1;
    public static final String KEY_P = "p";
    public static final String KEY_T = "t";
    public static final String KEY_K = "k";
    public static final String KEY_GROUPID = "groupId";
    public static final String KEY_PARTICIPANTCOUNT = "participantCount";
    public static final String KEY_REDID = "redId";
    public static final String KEY_SCENEID = "sceneId";
    public int status;
    public String message;
    public String redId;
    public String typeName;
    public String totalAmount;
    public String content;
    public String button;
    public String amount;
    public static final String SCENE_MYREDPACKET = "MYREDPACKET";
    public static final String SCENE_SEND_PERSONAL = "SEND_PERSONAL";
    public static final String SCENE_SEND_NORMAL = "SEND_NORMAL";
    public static final String SCENE_SEND_ALL = "SEND_ALL";
    public static final String SCENE_SEND_RANDOM = "SEND_RANDOM";


    public RedPacket() {
    }

    /**
     * Missing keys give status 0, which equals STATUS_GRAB, and empty strings for the text fields.
     * A typeName that StringUtils2 treats as empty is replaced by a localized label read through
     * the app context. A null object leaves every field unset.
     */
    public RedPacket(JSONObject json) {
        if (json != null) {
            this.status = json.optInt("status");
            this.message = json.optString("message");
            this.redId = json.optString("redId");
            this.totalAmount = json.optString("totalAmount");
            this.typeName = json.optString("typeName");
            if(StringUtils2.isEmptyString(typeName)){
                this.typeName = MelvenixApplication.getContext().getString(R.string.multexpression_item_redpaper);
            }
            this.content = json.optString("content");
            this.button = json.optString("button");
            this.amount = json.optString("amount");
        }
    }

}
