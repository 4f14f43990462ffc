/*
 * An immutable carrier of the assistant screen's launch options, passed between components in a
 * Parcel. The Parcel constructor reads the five strings in the order of the public constructor's
 * parameters, and writeToParcel writes them in that same order. Adding or reordering a field means
 * changing both, or values land in the wrong fields.
 */
package com.galvonex.assistant.net.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the assistant screen is opened for (scheme "xiaoyun"): the light app to recommend, whether
 * to start with the keyboard, and the recommendation's title, url and image.
 */
public class AssistantJump implements Parcelable {
    private final String lightAppId;
    private final String withKeyboard;
    private final String recommendTitle;
    private final String recommendUrl;
    private final String recommendImage;

    public AssistantJump(String lightAppId, String withKeyboard, String recommendTitle, String recommendUrl, String recommendImage) {
        this.lightAppId = lightAppId;
        this.withKeyboard = withKeyboard;
        this.recommendTitle = recommendTitle;
        this.recommendUrl = recommendUrl;
        this.recommendImage = recommendImage;
    }

    protected AssistantJump(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android finds this static field by name to rebuild the object from a Parcel.
     */
    public static final Creator<AssistantJump> CREATOR = new Creator<AssistantJump>() {
        @Override
        public AssistantJump createFromParcel(Parcel in) {
            return new AssistantJump(in);
        }

        @Override
        public AssistantJump[] newArray(int size) {
            return new AssistantJump[size];
        }
    };

    public String getLightAppId() {
        return lightAppId;
    }

    /**
     * The "showKeyboard" query value: "true" or "1" opens the keyboard.
     */
    public boolean isShowKeyboard() {
        // "1" counts as true. Anything else goes to Boolean.parseBoolean, which ignores case and
        // gives false for null, so "TRUE" opens the keyboard but null, "0" or "yes" do not.
        return "1".equals(withKeyboard) || Boolean.parseBoolean(withKeyboard);
    }

    public String getRecommendTitle() {
        return recommendTitle;
    }

    public String getRecommendUrl() {
        return recommendUrl;
    }

    public String getRecommendImage() {
        return recommendImage;
    }

    @Override
    public int describeContents() {
        // The Parcel carries no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lightAppId);
        dest.writeString(withKeyboard);
        dest.writeString(recommendTitle);
        dest.writeString(recommendUrl);
        dest.writeString(recommendImage);
    }
}
