/*
 * Adapts iFlytek recognizer events to SpeechCallback and builds a running transcript.
 * onBeginOfSpeech resets the session state, and onResult merges numbered segments, honouring
 * replace ranges, into resultBuffer and reports the joined text. onVolumeChanged scales the volume
 * and can mute noise. Either the last onResult or onError ends the session with
 * callback.onEndOfSpeech. IflytekSpeechRecognizer sets the noise, spacing and user-stopped flags.
 */
package com.galvonex.assistant.speech.iflytek;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.dornemex.xuntong.lightapp.runtime.sa.utils.GsonHolder;
import com.galvonex.assistant.speech.SpeechCallback;
import com.galvonex.log.Logger;
import com.galvonex.ui.model.OcrResult;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class IflytekRecognizerListener implements RecognizerListener {

    private final static String TAG = "b";

    private SpeechCallback callback;
    /**
     * Set by IflytekSpeechRecognizer.stopListening and cleared at each new speech start; while it
     * is true, onError reports no error.
     */
    private boolean userStopped;

    /**
     * Segment text keyed by serial number. LinkedHashMap keeps insertion order, so the transcript
     * follows arrival order, and putting an existing key again keeps that key's first position.
     */
    private HashMap<Integer, String> resultsByIndex = new LinkedHashMap<>();
    private StringBuilder resultBuffer;

    /**
     * 是否过滤噪音音量
     */
    private boolean noiseFilter;

    /**
     * When true, segments are joined with no separator; otherwise each one is followed by a space,
     * and the final trim drops the space at the end.
     */
    private boolean spaceless;

    /**
     * Latches on the first reading of 8 or more while filtering, then stays set until the next
     * onBeginOfSpeech.
     */
    private boolean volumeStarted = false;

    public IflytekRecognizerListener(SpeechCallback callback) {
        noiseFilter = true;
        this.callback = callback;
        resultBuffer = new StringBuilder();
    }

    public void setNoiseFilter(boolean filter) {
        this.noiseFilter = filter;
    }

    public void setSpaceless(boolean spaceless) {
        this.spaceless = spaceless;
    }

    public void setUserStopped(boolean userStopped) {
        this.userStopped = userStopped;
    }

    @Override
    public void onBeginOfSpeech() {
        userStopped = false;
        volumeStarted = false;
        callback.onBeginOfSpeech();
        // Clearing here keeps one session's transcript from leaking into the next.
        resultBuffer.delete(0, resultBuffer.length());
        resultsByIndex.clear();
    }

    /**
     * Left empty: the end of the session reaches the callback from onResult with isLast, or from
     * onError.
     */
    @Override
    public void onEndOfSpeech() {
    }

    @Override
    public void onResult(RecognizerResult resultStream, boolean isLast) {
        Logger.d(TAG, "onResult: " + (resultStream == null ? "null" : resultStream.getResultString()) + ";isLast:" + isLast);
        if (resultStream != null) {
            Gson gson = GsonHolder.getNullSerializingGson();

            OcrResult ocrResult = gson.fromJson(resultStream.getResultString(), OcrResult.class);
            String content = ocrResult.getText();
            Logger.d(TAG, "getContent:" + content);

            List<Integer> rangeList = ocrResult.getRanges();
            String type = ocrResult.getResultType();
            int serialNumber = ocrResult.getSerialNumber();

            // Non-last results rebuild the buffer from the whole map, while the last result
            // appends to the text already built.
            if (!isLast) {
                // 按顺序拼接完成的句子
                resultBuffer.delete(0, resultBuffer.length());
                // 替换或覆盖句子
                if ("rpl".equals(type) && rangeList != null && rangeList.size() == 2) {
                    // 被替换的句子部分，全部删除
                    for (int i = rangeList.get(0); i <= rangeList.get(1); i++) {
                        // The range is inclusive. For example, the map {1:"hello",2:"world"}
                        // followed by an rpl result with ranges [1,2], serial 3 and text "hello,
                        // world" leaves {3:"hello, world"}.
                        resultsByIndex.remove(i);
                    }
                }
                resultsByIndex.put(serialNumber, content);

                // Segments are joined with spaces unless spaceless is set, so
                // {1:"hello",2:"world"} gives "hello world ".
                for (int index : resultsByIndex.keySet()) {
                    resultBuffer.append(resultsByIndex.get(index)).append(spaceless ? "" : " ");
                }
            } else {
                // The buffer is not cleared first, so the final chunk extends the transcript built
                // by the earlier results.
                resultBuffer.append(content).append(spaceless ? "" : " ");
            }

            // Blank transcripts are not reported; the first argument is this chunk's text and the
            // third is the trimmed transcript.
            if (!TextUtils.isEmpty(resultBuffer.toString().trim())) {
                callback.onPartialResult(ocrResult.getText(), isLast, resultBuffer.toString().trim());
            }
        }

        // Runs even when resultStream is null, so an empty final result still ends the session.
        if (isLast) {
            callback.onEndOfSpeech();
        }
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
        Log.d(TAG, "onVolumeChanged: " + volume);
        // 如果噪音过滤未开启则按原始音量输出
        if (!noiseFilter || volumeStarted) {
            // 噪音过滤未开启，或用户已开始说话
            callback.onVolumeChanged(volume / 30f);
        } else if (volume >= 8) {
            // 用户开始说话
            volumeStarted = true;
            // A reading of 15 becomes 0.5 and 30 becomes 1.0; from this point volumeStarted lets
            // every reading through.
            callback.onVolumeChanged(volume / 30f);
        } else {
            // 噪音
            volume = 0;
            // While the noise filter is on, readings below 8 before speech starts are reported as
            // 0.
            callback.onVolumeChanged(volume / 30f);
        }
    }

    @Override
    public void onError(SpeechError error) {
        // Text that was already recognised takes priority over the error: it is delivered as a
        // final partial result with an empty chunk, and no error is reported.
        if (!TextUtils.isEmpty(resultBuffer.toString().trim())) {
            callback.onPartialResult("", true, resultBuffer.toString().trim());
        } else if (error == null || error.getErrorCode() != 10118) {
            if (!userStopped) {
                String code = error != null ? String.valueOf(error.getErrorCode()) : "1";
                String description = error != null ? error.getErrorDescription() : "error";
                callback.onError(code, description);
            }
        }

        // Always called, so every error also ends the session for the callback.
        callback.onEndOfSpeech();
    }

    @Override
    public void onEvent(int i, int i1, int i2, Bundle bundle) {

    }
}
