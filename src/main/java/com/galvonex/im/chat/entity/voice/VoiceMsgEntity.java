package com.galvonex.im.chat.entity.voice;

import android.text.TextUtils;

import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.im.chat.entity.FileMsgEntity;

import org.json.JSONObject;

/**
 * Voice message: the file fields of the recording and the text recognized from it ("recognizedText"
 * in the param).
 */
public class VoiceMsgEntity extends FileMsgEntity {
    public String recognizedText;
    /**
     * Playback position and length in ms while the message plays; 0 when it is not playing.
     */
    public long curPositionTime;
    public long durationTime;

    public VoiceMsgEntity() {
        super();
    }

    public VoiceMsgEntity(RecMessageItem recMessageItem) {
        super(recMessageItem);
    }

    @Override
    public void parseParam() {
        super.parseParam();
        if (TextUtils.isEmpty(paramJson) || TextUtils.equals("null", paramJson)) {
            return;
        }
        try {
            recognizedText = new JSONObject(paramJson).optString("recognizedText");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a voice message with recognized text can have that text fixed.
     */
    public boolean isCanFix() {
        return !TextUtils.isEmpty(recognizedText);
    }
}
