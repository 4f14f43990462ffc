/*
 * Builds the JSON request that adds one custom emoji, named by an emoji id and a file name, and
 * hand-writes the accessors and value methods for those two fields.
 */
package com.dornemex.eas.eclite.message.openapi.customemotion;

import com.dornemex.eas.eclite.support.net.NameValuePair;
import com.dornemex.eas.eclite.support.net.NetRequest;

import org.json.JSONObject;

/**
 * 添加表情
 */
public class AddEmotionRequest extends NetRequest {
    private String mEmotionId;
    private String mFileName;

    @Override
    public NameValuePair[] getParams() {
        return new NameValuePair[0];
    }

    @Override
    public JSONObject getJsonBody() throws Exception {
        JSONObject jsonObject = new JSONObject();
        // A null id or file name leaves its key out of the body, because JSONObject.put removes a
        // key given null.
        jsonObject.put("emojiId", mEmotionId);
        jsonObject.put("fileName", mFileName);
        return jsonObject;
    }

    @Override
    public void initRequest() {
        setMode(2);
        setTypeAndPath(3, "openapi/client/v1/msgassist/message/customemoji/add.json");
    }

    @Override
    public boolean isJsonBody() {
        return true;
    }

    public String getEmotionId() {
        return mEmotionId;
    }

    public String getFileName() {
        return mFileName;
    }

    public void setEmotionId(String mEmotionId) {
        this.mEmotionId = mEmotionId;
    }

    public void setFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    /**
     * Lets a subclass decline equality with this class; equals calls it on the other side so that
     * a.equals(b) and b.equals(a) agree.
     */
    protected boolean canEqual(Object other) {
        return other instanceof AddEmotionRequest;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof AddEmotionRequest)) {
            return false;
        }
        AddEmotionRequest other = (AddEmotionRequest) o;
        if (!other.canEqual(this)) {
            return false;
        }
        String emotionId = getEmotionId();
        String otherEmotionId = other.getEmotionId();
        // This is a null-safe comparison: two nulls match, and a null never matches a non-null.
        if (emotionId == null ? otherEmotionId != null : !emotionId.equals(otherEmotionId)) {
            return false;
        }
        String fileName = getFileName();
        String otherFileName = other.getFileName();
        if (fileName == null ? otherFileName != null : !fileName.equals(otherFileName)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String emotionId = getEmotionId();
        // Each field folds in as result*59 plus its hash, with 43 standing for null and a start
        // value of 1. For example, with both fields null: 1*59+43 = 102, then 102*59+43 = 6061.
        int result = (emotionId == null ? 43 : emotionId.hashCode()) + 59;
        String fileName = getFileName();
        return result * 59 + (fileName != null ? fileName.hashCode() : 43);
    }

    @Override
    public String toString() {
        return "AddEmotionReq(mEmotionId=" + getEmotionId() + ", mFileName=" + getFileName() + ")";
    }
}
