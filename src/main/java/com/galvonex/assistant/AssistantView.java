package com.galvonex.assistant;

import com.galvonex.assistant.net.items.VoiceResultItem;

/**
 * Callbacks through which the host drives the assistant screen: listening and speech phases,
 * microphone volume, recognized text tagged with its session id, result cards with a forward flag,
 * an empty-result signal, and the network loading indicator.
 */
public interface AssistantView {

    /**
     * 开始监听
     */
    void onListeningStarted();

    /**
     * 开始说话
     */
    void onSpeechBegin();

    /**
     * 结束说话
     */
    void onSpeechEnd();

    void onNoContent();

    /**
     * 显示asr结果
     *
     * @param model 结果
     */
    void showCard(VoiceResultItem model, boolean forward);

    /**
     * 显示文字语音识别回调
     */
    void showRecognizedText(String sessionId, String recognized);

    /**
     * 网络等待状态加载
     */
    void setLoading(boolean isLoading);

    void onVolumeChanged(float percent);
}
