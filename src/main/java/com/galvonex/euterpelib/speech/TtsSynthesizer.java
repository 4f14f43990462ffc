/*
 * Synthesizes text into an audio file with the iFlytek cloud SpeechSynthesizer. start stores the
 * text, output directory, voice and listener, then init creates the synthesizer. Its InitListener
 * applies the voice settings and calls synthesizeToUri with a file name built from
 * System.nanoTime. Every outcome ends in release: either after onCompleted reports success or an
 * SDK error code, or after a failed init or start, which reports error 2. Each call to start
 * overwrites the stored text, directory, voice and listener.
 */
package com.galvonex.euterpelib.speech;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.galvonex.euterpelib.util.Logger;

public class TtsSynthesizer {
    private TtsListener listener = null;
    private String mOutputDir = "";
    private Context mContext = null;
    private String mOutputName = "";
    private String mSpeed = "50";
    private String mVolume = "50";
    private String mPitch = "50";
    /**
     * Used as the default and whenever start receives an empty voice name.
     */
    private String mVoiceName = "vixq";
    private String mText = "";
    private SpeechSynthesizer mSynthesizer;

    private InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code == 0) {
                applyParameters();

                // The directory is joined to the name without a separator, so mOutputDir needs a
                // trailing one.
                String name = "" + System.nanoTime();
                mOutputName = name + ".xtp";
                String uri = mOutputDir + mOutputName;
                if(mSynthesizer!=null) {
                    int ret = mSynthesizer.synthesizeToUri(mText, uri, mSynthesizerListener);
                    // A non-zero return means synthesis did not start; error 2 is reported and the
                    // synthesizer is released.
                    if(0 != ret){
                        if(listener!=null){
                            listener.onError(2);
                        }
                        release();
                    }

                }else{
                    if(listener!=null){
                        listener.onError(2);
                    }
                    release();
                }
                return;
            }
            // A non-zero init code also reports error 2.
            if(listener!=null){
                listener.onError(2);
            }
            release();
        }
    };

    private SynthesizerListener mSynthesizerListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {

        }

        @Override
        public void onSpeakPaused() {
        }

        @Override
        public void onSpeakResumed() {
        }

        @Override
        public void onBufferProgress(int progress, int beginPos, int endPos, String info) {
            Logger.log("synthesizeraudio log: progress: " + progress);
        }

        @Override
        public void onSpeakProgress(int progress, int beginPos, int endPos) {
        }

        @Override
        public void onCompleted(SpeechError error) {
            if (error == null) {
                Logger.log("synthesizeraudio log: onCompleted");
                if (listener != null) {
                    // The listener receives only the generated file name, not the full path, and 1
                    // as the second argument.
                    listener.onComplete(mOutputName, 1);
                }
            } else if (error != null) {
                Logger.log("synthesizeraudio log: onCompleted error:" + error.getErrorCode());
                if (listener != null) {
                    listener.onError(error.getErrorCode());
                }
            }
            release();
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    private void applyParameters() {
        if (null == mSynthesizer) {
            return;
        }
        mSynthesizer.setParameter("params", null);
        mSynthesizer.setParameter("engine_type", "cloud");
        mSynthesizer.setParameter("voice_name", mVoiceName);
        mSynthesizer.setParameter("speed", mSpeed);
        mSynthesizer.setParameter("pitch", mPitch);
        mSynthesizer.setParameter("volume", mVolume);
    }


    public void start(Context mContext, String mText, String mOutputDir, String mVoiceName,TtsListener listener) {
        this.mText = mText;
        this.mOutputDir = mOutputDir;
        this.mVoiceName = TextUtils.isEmpty(mVoiceName) ? "vixq" : mVoiceName;
        this.listener = listener;
        init(mContext);
    }

    /**
     * Calling it again only re-nulls the field. After this, an InitListener callback finds no
     * synthesizer and reports error 2.
     */
    public void release() {
        if (mSynthesizer != null) {
            mSynthesizer.stopSpeaking();
            mSynthesizer.destroy();
        }
        mSynthesizer = null;
    }

    public void init(Context mContext) {
        this.mContext = mContext;
        // Creation returns at once; the synthesis itself starts later, in initListener.
        mSynthesizer = SpeechSynthesizer.createSynthesizer(this.mContext, initListener);
    }

    public interface TtsListener {
        public boolean onError(int errorCode);

        public boolean onComplete(String uri, int errorCode);
    }

}
