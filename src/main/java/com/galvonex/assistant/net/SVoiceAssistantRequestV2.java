/*
 * Builds the intent-detect request to the robot assistant gateway and turns its reply into an
 * SMultiVoiceModel. The constructor picks the v3 path when AssistantConfig.isSupported() is true
 * and v2 otherwise. Callers set a sentence, a button click or both before the body is produced,
 * and getPureJSON writes only the fields that are set. parse accepts either a multi-item reply or
 * a single SVoiceModel reply, which it wraps as a one-item list.
 */
package com.galvonex.assistant.net;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.assistant.AssistantConfig;
import com.galvonex.assistant.net.model.ButtonClick;
import com.galvonex.assistant.net.model.SMultiVoiceModel;
import com.galvonex.assistant.net.model.SVoiceModel;
import com.galvonex.assistant.net.model.ServerClick;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.ParseException;
import com.galvonex.networksdk.network.Response;
import com.galvonex.networksdk.request.PureJSONRequest;

import java.util.Collections;

import org.json.JSONException;

/**
 * 自然语言处理
 */

public class SVoiceAssistantRequestV2 extends PureJSONRequest<SMultiVoiceModel> {

    private static final String INTENT_DETECT_V2 = "gateway/robot-assistant/v2/intentDetect";
    private static final String INTENT_DETECT_V3 = "gateway/robot-assistant/v3/intentDetect";

    private static final String KEY_BTN_CLICK = "buttonClick";
    private static final String KEY_SENTENCE = "sentence";

    /**
     * Server form of the clicked button, set through setPerformBtnClick; null means no buttonClick
     * key in the body.
     */
    private ServerClick buttonClick;
    // 发送文字
    private String sentence;

    public SVoiceAssistantRequestV2(Response.ResponseCallback<SMultiVoiceModel> responseCallback) {
        super(UrlUtils.buildUrl(AssistantConfig.isSupported() ? INTENT_DETECT_V3 : INTENT_DETECT_V2), responseCallback);
    }

    /**
     * Example: with only sentence set to hi the body is {"sentence":"hi"}; with neither field set
     * it is {}.
     */
    @Override
    public String getPureJSON() throws JSONException {
        JsonObject json = new JsonObject();
        if (buttonClick != null)
            json.add(KEY_BTN_CLICK, GsonHolder.getDefaultGson().toJsonTree(buttonClick));
        if (sentence != null)
            json.addProperty(KEY_SENTENCE, sentence);
        return json.toString();
    }

    @Override
    protected SMultiVoiceModel parse(String text) throws ParseException {
        // Logs the raw reply before any parsing, so malformed bodies still show up in the log.
        Logger.d("SVoiceRequest", "返回结果为" + text);
        try {
            SMultiVoiceModel multiVoiceModel = GsonHolder.getDefaultGson().fromJson(text, SMultiVoiceModel.class);
            // 当json解析的对象为null或没有数据列表的时候，尝试切换模型
            if (multiVoiceModel == null || ResourceUtils.isEmpty(multiVoiceModel.getDataList())) {
                // 这里做一个适配，把单数据包装为多数据。
                final SVoiceModel voiceModel = GsonHolder.getDefaultGson().fromJson(text, SVoiceModel.class);
                // Only a single model with a non-empty id is wrapped; otherwise the first parse
                // result, possibly non-null with an empty list, is kept.
                if (voiceModel != null && !TextUtils.isEmpty(voiceModel.getId())) {
                    multiVoiceModel = new SMultiVoiceModel();
                    multiVoiceModel.setDataList(Collections.singletonList(voiceModel));
                }
            }

            // A null model, as Gson gives for an empty body, is swapped for the network-error
            // response instead of being returned.
            if (multiVoiceModel == null)
                multiVoiceModel = SMultiVoiceModel.newNetworkErrorResp();
            return multiVoiceModel;
        } catch (Exception e) {
            // Any failure, such as malformed JSON, reaches the request framework as a
            // ParseException.
            throw new ParseException(e);
        }
    }

    /**
     * Converts the UI button model with ServerClick.getServerClick; the default Gson serializes it
     * when the body is built.
     */
    public void setPerformBtnClick(ButtonClick buttonClick) {
        this.buttonClick = ServerClick.getServerClick(buttonClick);
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }
}
