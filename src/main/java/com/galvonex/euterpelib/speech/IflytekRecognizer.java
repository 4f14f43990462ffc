/*
 * Transcribes an audio file with the iFlytek SpeechRecognizer SDK. initRecognizer creates and
 * configures the recognizer so that it takes audio pushed through writeAudio. recognize starts a
 * background thread that reads the file into one buffer, splits it into 1280-byte chunks, and
 * writes them between startListening and stopListening. The SDK answers through
 * recognizerListener, which turns each JSON result into text for onText and calls onFinish on the
 * last result or on an error. release destroys the recognizer and nulls the volatile field, which
 * sendAudio re-reads at each step.
 */
package com.galvonex.euterpelib.speech;

import android.content.Context;
import android.os.Bundle;

import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.galvonex.euterpelib.util.IoUtils;
import com.galvonex.euterpelib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class IflytekRecognizer {
    private long nStart = 0L;
    private SpeechCallbacks.RecognizeListener callback = null;
    /**
     * Volatile because sendAudio runs on the thread started by recognize while release may run
     * elsewhere; readers copy it to a local before use.
     */
    private volatile SpeechRecognizer recognizer = null;
    private Context mContext = null;

    private RecognizerListener recognizerListener = new RecognizerListener() {

        @Override public void onVolumeChanged(int volumeLevel, byte[] audioBuffer) {

        }

        @Override
        public void onBeginOfSpeech() {

        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            // Each partial result is forwarded as it arrives; onFinish(true) fires only on the
            // result flagged as last.
            String lrc = parseResult(results.getResultString());
            callback.onText(lrc);
            if (isLast) {
                callback.onFinish(true);
            }
        }

        @Override
        public void onError(SpeechError error) {
            // An error sends its description as text, then onFinish(false).
            callback.onText(error.getErrorDescription());
            callback.onFinish(false);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {

        }
    };


    public IflytekRecognizer(Context context, SpeechCallbacks.RecognizeListener recognizeListener) {
        callback = recognizeListener;
        mContext = context;
    }

    private boolean fileExists(String localPath, String fName) {
        boolean isExist = false;
        File file = new File(localPath, fName);
        if (file.exists()) {
            isExist = true;
        }
        return isExist;
    }

    /**
     * If reading fails, buf stays null and failure is reported. An empty file gives a zero-length
     * buffer, which splitAudio turns into an empty list, so listening starts and stops with no
     * audio written.
     */
    private void recognizeFile(String localPath, String fName) {
        FileInputStream fis = null;
        File file = new File(localPath, fName);
        byte[] buf = null;
        try {
            fis = new FileInputStream(file);
            // The buffer is sized by available() and filled by a single read call.
            buf = new byte[fis.available()];
            fis.read(buf);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(fis);
        }
        ArrayList<byte[]> splitBuffer = buf == null ? null : splitAudio(buf, buf.length, 1280);
        if (splitBuffer == null) {
            Logger.log("transformAudio splitBuffer is null");
            callback.onText("");
            callback.onFinish(false);
            return;
        }
        sendAudio(splitBuffer);
    }

    private void sendAudio(ArrayList<byte[]> arrayList) {
        SpeechRecognizer first = recognizer;
        if (first == null) {
            callback.onText("");
            callback.onFinish(false);
            return;
        }

        // A non-zero return means listening did not start, so failure is reported and no audio is
        // written.
        int ret = first.startListening(recognizerListener);
        if (ret != 0) {
            if (callback != null) {
                callback.onText("");
                callback.onFinish(false);
            }
            return;
        }

        // Re-reads the field for each chunk, so a release during the loop stops further writes.
        for (int i = 0; i < arrayList.size(); i++) {
            SpeechRecognizer current = recognizer;
            if (current != null) {
                current.writeAudio(arrayList.get(i), 0, arrayList.get(i).length);
            } else break;
        }

        // Ends the audio input; the final results then arrive through recognizerListener.
        SpeechRecognizer last = recognizer;
        if (last != null) {
            last.stopListening();
        }
    }

    /**
     * Cuts the buffer into splitSize pieces, with the last one shorter; for example, 3000 bytes at
     * 1280 gives 1280, 1280 and 440. Invalid arguments return an empty list, not null.
     */
    private ArrayList<byte[]> splitAudio(byte[] originBuffer, int length, int splitSize) {
        int start = 0;
        ArrayList<byte[]> splitBufferList = new ArrayList<>();
        if (splitSize <= 0 || length <= 0 || originBuffer == null || originBuffer.length < length) {
            Logger.log("transformAudio splitBuffer is failed");
            return splitBufferList;
        }
        while (start < length) {
            int left = length - start;
            byte[] tempBuf = null;
            if (splitSize < left) {
                tempBuf = new byte[splitSize];
                System.arraycopy(originBuffer, start, tempBuf, 0, splitSize);
                start += splitSize;
            } else {
                tempBuf = new byte[left];
                System.arraycopy(originBuffer, start, tempBuf, 0, left);
                start += left;
            }
            splitBufferList.add(tempBuf);
        }
        return splitBufferList;
    }

    /**
     * Joins the first candidate word of each "ws" entry; for example, ws
     * [{cw:[{w:"a"}]},{cw:[{w:"b"}]}] gives "ab". A parse error is printed, and the text gathered
     * so far is returned.
     */
    private String parseResult(String results) {
        StringBuffer strResults = new StringBuffer();
        StringBuffer mRetText = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(results);
            JSONObject json = new JSONObject(tokener);
            JSONArray words = json.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                //连接成词，解析json
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                mRetText.append(obj.getString("w"));
                switch (items.length()) {
                    case 2: {
                        obj = items.getJSONObject(1);
                        strResults.append(obj.getString("w"));
                        break;
                    }
                    case 1: {
                        obj = items.getJSONObject(0);
                        strResults.append(obj.getString("w"));
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRetText.toString();
    }

    /**
     * Must succeed before recognize; otherwise sendAudio finds no recognizer and reports failure.
     */
    public boolean initRecognizer() {
        if (mContext == null) {
            Logger.log("initTranslate mContext is null");
            return false;
        }
        recognizer = SpeechRecognizer.createRecognizer(mContext, null);
        if (recognizer == null) {
            Logger.log("initTranslate mSpeech is null");
            return false;
        }

        // -1：音频由 writeAudio 写入
        recognizer.setParameter("audio_source", "-1");
        // This matches the 16000 Hz rate that AudioRecorder.startRecording captures at.
        recognizer.setParameter("sample_rate", "16000");
        recognizer.setParameter("vad_enable", "0");//关闭静音检测
        recognizer.setParameter("domain", "iat");
        recognizer.setParameter("vad_eos", "10000");

        return true;
    }

    public void release() {
        if (recognizer != null) {
            recognizer.destroy();
            recognizer = null;
        }
    }


    /**
     * Returns at once. If the file does not exist, nothing is reported to the callback at all.
     */
    public void recognize(final String localPath, final String fName) {
        Logger.log("语音转文字开始");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (fileExists(localPath, fName)) {
                    recognizeFile(localPath, fName);
                }
            }
        }).start();
    }
}
