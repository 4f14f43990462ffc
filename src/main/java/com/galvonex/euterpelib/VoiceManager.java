/*
 * Records speech with AudioRecorder, has it recognized by RecognizeRelay and converted to AMR, and
 * reports text, file name and duration to a RecordListener; static helpers play files through the
 * shared AudioPlayer. In type 4, startRecordWithOptions resets state and records on a worker
 * thread, and stopRecording(true) stops the recorder. mRecordCallback then starts a 15 s countdown
 * and a loading dialog, and launches the transform and recognition together. Whichever of
 * mTransformCallback and onFinish2 ends second cancels the timer, hides the dialog and posts the
 * result, unless the countdown already reported failure. Dialog, timer and result delivery run on
 * the main thread through mUiHandler.
 */
package com.galvonex.euterpelib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.galvonex.euterpelib.codec.ConvertCallback;
import com.galvonex.euterpelib.codec.ConvertFinishCallback;
import com.galvonex.euterpelib.audio.player.AudioPlayer;
import com.galvonex.euterpelib.recording.AudioRecorder;
import com.galvonex.euterpelib.loadingdlg.TranslateLoadingDlg;
import com.galvonex.euterpelib.speech.RecognizeRelay;
import com.galvonex.euterpelib.speech.SpeechCallbacks;
import com.galvonex.euterpelib.speech.TtsSynthesizer;
import com.galvonex.euterpelib.util.AudioUtil;
import com.galvonex.euterpelib.util.FileHelper;
import com.galvonex.euterpelib.util.Logger;

import java.io.File;

public class VoiceManager implements SpeechCallbacks.RecognizeCallback {
    private AudioRecorder mRecorder = null;
    /**
     * mFileName (the raw .xtp recording) and mAmrFileName share one System.nanoTime() stem in
     * mFilePath; startRecordWithOptions resets all three.
     */
    private String mFileName = "";
    private String mFilePath = "";
    private String mAmrFileName = "";
    /**
     * When true, the raw .xtp recording is kept after transform and recognition end; startRecord
     * passes the inverse of the media-player mode.
     */
    private boolean mKeepSource = false;
    private RecordListener mListener = null;
    /**
     * Static, so one configuration serves every instance and the static helpers; null counts as
     * non-debug when deciding whether to delete recordings.
     */
    public static VoiceConfig sConfig;   // 需要配置 appContext

    /**
     * Type 4 records through mRecordCallback, then transforms and recognizes;
     * startRecordWithOptions starts nothing for type 2, which is used only in stopRecording.
     */
    private int mType = 0;               // 2、普通录音解析  3、录音到 amr
    private String mTranslateResult = ""; // 动态合成的翻译结果

    private RecognizeRelay mTranslator = null;
    private Context mContext = null;

    private TranslateLoadingDlg mLoadingDlg = null;
    /**
     * Copied from stopRecording's argument; if it is false when the recording callback fires, the
     * recording is deleted and nothing else happens.
     */
    private boolean mStopRequested = false;

    private CountDownTimer mCountDownTimer = null;
    /**
     * Set when the AMR transform ends, or in stopMediaRecordAndTranslate before recognition;
     * onFinish2 reports a result only once this is true.
     */
    private boolean mRecordFinished = false;
    /**
     * Set when recognition ends or cannot start; the transform callback reports only once this is
     * true, so the later of the two delivers the result.
     */
    private boolean mTranslateFinished = false;
    /**
     * Set by the countdown's onFinish after it has already notified the listener, so the
     * completion callbacks skip posting a second result.
     */
    private boolean mTimeout = false;
    /**
     * Holds onFinish2's status unchanged; handleTranslateResult treats true with a successful
     * transform as the case that delivers the recognized text.
     */
    private boolean mTranslateFailed = false;
    private boolean mTransformSuccess = false;
    private long mDuration = 0;

    private static int MSG_SHOW_DIALOG = 1;
    private static int MSG_HIDE_DIALOG = 2;
    private static int MSG_TRANSLATE_RESULT = 3;
    private static int MSG_START_TIMER = 4;
    private static int MSG_CANCEL_TIMER = 5;

    /**
     * Bound to the main looper so the dialog, toasts and listener calls in handleTranslateResult
     * run on the UI thread even when posted from the recording thread; the CountDownTimer is
     * created here, so its callbacks run there too.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_DIALOG) {
                // Only one dialog exists at a time; a show message while one is up is ignored.
                if (mLoadingDlg == null) {
                    mLoadingDlg = new TranslateLoadingDlg(mContext, R.style.dialog);
                    mLoadingDlg.show();
                    mLoadingDlg.setCanceledOnTouchOutside(false);
                    mLoadingDlg.setCancelable(false);
                }
            } else if (msg.what == MSG_HIDE_DIALOG) {
                if (mLoadingDlg != null) {
                    mLoadingDlg.dismiss();
                    mLoadingDlg = null;
                }
            } else if (msg.what == MSG_TRANSLATE_RESULT) {
                handleTranslateResult();
            } else if (msg.what == MSG_START_TIMER) {
                startCountDown(15 * 1000, 1000);
            } else if (msg.what == MSG_CANCEL_TIMER) {
                cancelCountDown();
            }
        }
    };

    public VoiceManager(Context context) {
        mContext = context;
        init();
    }

    /**
     * Clears mTimeout and starts the timer; if onFinish fires before sendTranslateEndMsg cancels
     * it, it reports failure itself and sets mTimeout so the later completion path stays silent.
     */
    private void startCountDown(long millisInFuture, long countDownInterval) {
        Logger.log("开始倒计时 " + millisInFuture / 1000 + "s");
        mTimeout = false;
        mCountDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {

            @Override
            public void onTick(long millisUntilFinished) {
                Logger.log("还剩" + millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                Logger.log("倒计时完毕了");
                mTimeout = true;

                // If the transform already ended, the AMR name is reported with a false flag;
                // otherwise the name is empty.
                if (mRecordFinished) {
                    notifyTranslateFailed("", mAmrFileName);
                } else {
                    notifyTranslateFailed("", "");
                }

                sendHideDialogMsg();

                // A good transform with mTranslateFailed false shows the timeout text, a failed
                // transform shows the transform-failure text, and a good transform with
                // mTranslateFailed true shows nothing.
                if (mTransformSuccess && !mTranslateFailed) {
                    if (mContext == null) {
                        return;
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.audio_translate_timeout_text), Toast.LENGTH_SHORT).show();
                } else if (!mTransformSuccess && mTranslateFailed) {
                    if (mContext == null) {
                        return;
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
                } else if (!mTransformSuccess && !mTranslateFailed) {
                    if (mContext == null) {
                        return;
                    }
                    Toast.makeText(mContext, mContext.getString(R.string.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
                }
            }
        }.start();
    }

    public static void playAudio(Context context, String path, String fileName, int streamType, MediaPlayer.OnCompletionListener listener) {
        playAudioWithMode(context, path, fileName, streamType, listener, AudioUtil.isMediaPlayerMode());
    }

    /**
     * @param context
     * @param path           音频文件所在目录
     * @param fileName       音频文件名
     * @param streamType     声音类型
     * @param listener
     * @param hasEarPhoneOn  为 true 时使用 MediaPlayer 播放，否则使用 AudioTrack 播放
     */
    public static void playAudioWithMode(Context context, String path, String fileName, int streamType, MediaPlayer.OnCompletionListener listener, boolean hasEarPhoneOn) {
        if (hasEarPhoneOn) {
            playWithAudioPlayer(context, path, fileName, streamType, listener);
        } else {
            playWithAudioTrack(path, fileName, listener);
        }
    }

    /**
     * A null config is stored without touching Logger or AudioUtil; a non-null one sets the
     * logging debug flag and initializes AudioUtil with its application context.
     */
    public static void setConfig(VoiceConfig config) {
        VoiceManager.sConfig = config;
        if (config != null) {
            Logger.debugMode = config.isDebugMode();
            AudioUtil.init(sConfig.getAppContext());
        }
    }

    public static void playFileWithListener(String path, String fileName, MediaPlayer.OnCompletionListener listener) {
        AudioPlayer.getInstance().setPath(path + File.separator + fileName).setCompletionListener(listener).playTrack();
    }

    /**
     * Starts the recorder on a new thread and returns at once, with cb getting the outcome; if
     * mRecorder is null when the thread runs, nothing is recorded and cb is never called.
     */
    private void startRecordCallbackTask(final String path, final String fileName, final ConvertCallback cb) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                if (mRecorder != null) {
                    mRecorder.startRecording(path, fileName, cb);
                }
            }
        });

        t.start();
    }

    public static VoiceConfig getConfig() {
        return sConfig;
    }

    private void cleanupTempFiles() {
        FileHelper.deleteFile(mFilePath, mAmrFileName);
    }

    /**
     * Deletes the raw .xtp recording unless a config is set in debug mode.
     */
    private void cleanupRecordFile() {
        if (sConfig == null || !sConfig.isDebugMode()) {
            FileHelper.deleteFile(mFilePath, mFileName);
        }
    }

    private void sendTranslateEndMsg() {
        Message m = new Message();
        m.what = MSG_CANCEL_TIMER;
        mUiHandler.sendMessage(m);
    }

    private void sendStartTimerMsg() {
        Message m = new Message();
        m.what = MSG_START_TIMER;
        mUiHandler.sendMessage(m);
    }

    private void sendHideDialogMsg() {
        Message m = new Message();
        m.what = MSG_HIDE_DIALOG;
        mUiHandler.sendMessage(m);
    }

    private void sendShowDialogMsg() {
        Message m = new Message();
        m.what = MSG_SHOW_DIALOG;
        mUiHandler.sendMessage(m);
    }

    private void sendTranslateResultMsg() {
        Message m = new Message();
        m.what = MSG_TRANSLATE_RESULT;
        mUiHandler.sendMessage(m);
    }

    /**
     * Both flags true: recognized text, the AMR name, true and mDuration. A good transform alone:
     * empty text, the AMR name, false, 0 and the timeout toast. A failed transform: empty text and
     * name, false, 0 and the failure toast. A failed recording posts here with both flags still
     * false, so it lands in the last branch.
     */
    private void handleTranslateResult() {

        if (mTranslateFailed && mTransformSuccess) {
            if (mListener != null) {
                mListener.onRecordText(mTranslateResult);
                mListener.onRecordResult(mAmrFileName, true, mDuration);
            }
        } else if (!mTranslateFailed && mTransformSuccess) {
            if (mListener != null) {
                mListener.onRecordText("");    // 说话成功了，没有解析出结果则传空字符串
                mListener.onRecordResult(mAmrFileName, false, 0);
            }

            if (mContext == null) {
                return;
            }
            Toast.makeText(mContext, mContext.getString(R.string.audio_translate_timeout_text), Toast.LENGTH_SHORT).show();
        } else if (mTranslateFailed && !mTransformSuccess) {
            if (mListener != null) {
                mListener.onRecordText("");
                mListener.onRecordResult("", false, 0);
            }

            if (mContext == null) {
                return;
            }
            Toast.makeText(mContext, mContext.getString(R.string.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
        } else {
            if (mListener != null) {
                mListener.onRecordText("");
                mListener.onRecordResult("", false, 0);
            }

            if (mContext == null) {
                return;
            }
            Toast.makeText(mContext, mContext.getString(R.string.audio_transform_failed_text), Toast.LENGTH_SHORT).show();
        }
    }

    private void cancelCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    public static void pausePlayback() {
        Logger.log("暂停语音播放");

        AudioPlayer.getInstance().stop();
    }

    public static boolean isPlaying() {
        return AudioPlayer.getInstance().isPlaying();
    }

    /**
     * 释放语音播放资源，并恢复 MediaPlayer 播放模式
     */
    public static void releaseResources() {
        Logger.log("释放语音资源");
        AudioPlayer.getInstance().release();

        AudioUtil.setMediaPlayerMode(true);
    }

    /**
     * The error listener acts only on codes 401, 402 and 403: it stores the fallback mode in
     * AudioUtil, so later playAudio calls go straight to AudioTrack until releaseResources, and it
     * retries this file with playWithAudioTrack. It returns false for every code.
     */
    public static void playWithAudioPlayer(Context context, final String path, final String fileName, int streamType, final MediaPlayer.OnCompletionListener listener) {

        AudioPlayer.getInstance()
                .setContext(context)
                .setStreamType(streamType)
                .setPath(path + File.separator + fileName)
                .setCompletionListener(listener)
                .setErrorListener(new AudioPlayer.ErrorListener() {
                    @Override
                    public boolean onPlayError(int error) {
                        switch (error) {
                            case 401:
                            case 402:
                            case 403:
                                Logger.log("MediaPlayer 语音失败，转 AudioTrack 播放");
                                AudioUtil.setMediaPlayerMode(false);
                                playWithAudioTrack(path, fileName, listener);
                                break;
                            default:
                                break;
                        }

                        return false;
                    }
                })
                .playMediaEngine();
    }

    /**
     * Plays a PCM copy named after the source, for example "123.amr" or "123.xt" becomes
     * "123.xtp"; a name with neither suffix leaves the PCM name empty. A copy converted earlier is
     * reused, so conversion runs only when that file is missing.
     */
    public static void playWithAudioTrack(final String path, final String fileName, final MediaPlayer.OnCompletionListener listener) {
        String pcmFileName = "";
        final String xtFgName = ".xt";
        final String amrFgName = ".amr";
        final String xtpFgName = ".xtp";

        if (!fileName.contains(amrFgName)) {
            if (fileName.contains(xtFgName)) {
                pcmFileName = fileName.replace(xtFgName, xtpFgName);
            }
        } else {
            pcmFileName = fileName.replace(amrFgName, xtpFgName);
        }

        if (FileHelper.exists(path, pcmFileName)) {
            // 已有转换好的文件则直接播放
            playFileWithListener(path, pcmFileName, listener);
        } else {
            // On failure the listener is told playback is over with a null player, so listener
            // must not be null.
            AudioRecorder.convertAmrToPcm(path, fileName, pcmFileName, new ConvertFinishCallback() {
                @Override
                public void onConvertFinished(boolean isSuccess, String path, String fileName) {
                    if (!isSuccess) {
                        listener.onCompletion(null);
                    } else {
                        playFileWithListener(path, fileName, listener);
                    }
                }
            });
        }
    }

    public static void transformWithRecorder(String path, String fileName, String outFileName, ConvertFinishCallback cb) {
        AudioRecorder.convertAmrToPcm(path, fileName, outFileName, cb);
    }

    private void startAmrRecord(String path, String fileName) {
        if (mRecorder == null) {
            return;
        }

        mRecorder.startRecordingMode(3, path, fileName);
    }

    /**
     * If the recognizer fails to start or already exists, translation is marked finished without
     * onFinish2, leaving mTranslateFailed false; a good transform then yields empty text, the AMR
     * name and false, with the timeout toast.
     */
    private void startTranslate(String path, String fileName) {

        if (mTranslator == null) {
            mTranslator = new RecognizeRelay();

            if (!mTranslator.start(mContext, this)) {
                mTranslateFinished = true;
                return;
            }
        } else {
            // 识别器已存在时直接标记翻译结束
            mTranslateFinished = true;
            return;
        }

        mTranslator.recognize(path, fileName);
    }

    private void notifyTranslateFailed(String txt, String fileName) {
        if (mListener != null) {
            mListener.onRecordText(txt);
            mListener.onRecordResult(fileName, false, 0);
        }
    }

    /**
     * Type 4 stop only stops the recorder, which stays assigned; the rest runs in mRecordCallback,
     * the callback passed to startRecording.
     */
    private void stopRecordAndTranslate(Boolean stop) {
        Logger.log("stopAudioRecoderAndStartTranslate");
        if (mRecorder != null) {
            mRecorder.stopRecording();
        }
    }

    /**
     * 源文件为 amr
     */
    private void stopJustRecord(Boolean stop) {
        Logger.log("stopJustRecoder");
        if (mRecorder != null) {
            mRecorder.stopAmrRecorder();
            mRecorder = null;
        }

        // Discarding deletes the AMR file; keeping gives the listener the AMR name with true and
        // zero duration. The recorder is cleared, so the next start creates a new one.
        if (!stop) {
            cleanupTempFiles();
        } else {
            if (mListener != null) {
                mListener.onRecordResult(mAmrFileName, true, 0);
            }
        }
    }

    private void stopMediaRecordAndTranslate(Boolean stop) {
        Logger.log("stopMediaRecoderAndStartTranslate");
        if (mRecorder != null) {
            mRecorder.stopAmrRecorder();
            mRecorder = null;
        }

        // Discarding removes only the raw file. Keeping starts recognition of the raw file, unless
        // the recognizer fails to start or already exists, in which case the listener hears
        // nothing.
        if (!stop) {
            cleanupRecordFile();
        } else {
            if (mTranslator == null) {
                mTranslator = new RecognizeRelay();

                if (!mTranslator.start(mContext, this)) {
                    return;
                }
            } else {
                return;
            }

            // Set before recognize so onFinish2 goes on to report instead of waiting for a
            // transform this path never starts; no countdown is started here.
            mRecordFinished = true;
            sendShowDialogMsg();
            mTranslator.recognize(mFilePath, mFileName);
        }
    }

    public void startRecord(int type, RecordListener listener, String path) {

        startRecordWithOptions(type, listener, path, !AudioUtil.isMediaPlayerMode());
    }

    /**
     * Resets per-recording state and names both files from one nanoTime stem, for example 123456
     * gives 123456.xtp and 123456.amr; only types 3 and 4 start recording here.
     */
    public void startRecordWithOptions(int type, RecordListener listener, String path, boolean keepSource) {
        Logger.log("开始录音");
        mType = type;

        String fileName = "" + System.nanoTime();
        mFilePath = path;
        mFileName = fileName + ".xtp";
        mAmrFileName = fileName + ".amr";
        mKeepSource = keepSource;

        mTranslateResult = "";
        mStopRequested = false;
        mListener = listener;

        mRecordFinished = false;
        mTranslateFinished = false;
        mTranslateFailed = false;
        mTransformSuccess = false;

        if (mRecorder == null) {
            mRecorder = new AudioRecorder();
        }

        if (mType == 3) {
            startAmrRecord(mFilePath, mAmrFileName);
        } else if (mType == 4) {
            startRecordCallbackTask(mFilePath, mFileName, mRecordCallback);
        }
    }

    public void transformAudio(String path, String inFileName, String outFileName, ConvertFinishCallback cb) {
        AudioRecorder.convertAudioFile(path, inFileName, outFileName, cb);
    }

    /**
     * Synthesizes text, then converts the resulting .xtp to .amr and calls listener.onComplete
     * with the AMR name and progress 0. Synthesis errors pass through unchanged and a failed
     * conversion becomes onError(-1); a name without ".xtp" leaves the AMR name empty.
     */
    public void translateAudio(String text, final String directory, String fileName, final TtsSynthesizer.TtsListener listener) {
        TtsSynthesizer.TtsListener ttsListener = new TtsSynthesizer.TtsListener() {
            @Override
            public boolean onComplete(String fileName, int progress) {
                String amrFileName = "";
                if (fileName.contains(".xtp")) {
                    amrFileName = fileName.replace(".xtp", ".amr");
                }

                final String tmp = amrFileName;
                AudioRecorder.convertAudioFile(directory, fileName, amrFileName, new ConvertFinishCallback() {
                    @Override
                    public void onConvertFinished(boolean isSuccess, String path, String fileName) {
                        if (!isSuccess) {
                            if (listener != null) {
                                listener.onError(-1);
                            }
                        } else {
                            if (listener != null) {
                                listener.onComplete(tmp, 0);
                            }
                        }
                    }
                });

                return false;
            }

            @Override
            public boolean onError(int errorCode) {
                if (listener != null) {
                    listener.onError(errorCode);
                }

                return false;
            }
        };

        TtsSynthesizer synthesizer = new TtsSynthesizer();
        synthesizer.start(mContext, text, directory, fileName, ttsListener);
    }

    public int getRecordAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getQualityLevel();
    }

    public void init() {
        mRecorder = new AudioRecorder();
    }

    @Override
    public void onText(String text) {
        Logger.log("翻译结果:" + text);
        if (!TextUtils.isEmpty(text)) {
            mTranslateResult += text;
        }
    }

    @Override
    public void onFinish2(boolean status) {
        mTranslateFinished = true;
        mTranslateFailed = status;
        Logger.markTranslateEnd();
        mDuration = Logger.getTranslateDuration();

        Logger.log("翻译结束: isSuccess:" + status + " mFileName:" + mFileName);

        if (mTranslator != null) {
            mTranslator.release();
            mTranslator = null;
        }

        if (!mRecordFinished) {
            return;
        }

        if (!mKeepSource) {
            cleanupRecordFile();
        }

        sendTranslateEndMsg();

        if (mTimeout) {
            return;
        }

        sendHideDialogMsg();
        sendTranslateResultMsg();
    }

    /**
     * Without a stop request the raw file is deleted; a failed recording posts the result with
     * both flags false. Otherwise it starts the countdown and dialog, and for type 4 launches the
     * AMR transform and recognition together.
     */
    private ConvertCallback mRecordCallback = new ConvertCallback() {
        @Override
        public void onConverted(boolean isSuccess, String path, String fileName) {
            Logger.markRecordEnd();
            Logger.log("录音结果: isSuccess:" + isSuccess + " filePath:" + path + " fileName:" + fileName);

            if (!mStopRequested) {
                cleanupRecordFile();
                return;
            }

            if (!isSuccess) {
                sendTranslateResultMsg();
                return;
            }

            sendStartTimerMsg();
            sendShowDialogMsg();
            Logger.markTranslateStart();
            Logger.markTransformStart();

            if (mType == 4) {
                transformAudio(path, fileName, mAmrFileName, mTransformCallback);
                startTranslate(path, fileName);
            }
        }
    };

    /**
     * Records the transform outcome and, only if recognition has already ended, cleans up, cancels
     * the timer and posts the result unless timed out.
     */
    private ConvertFinishCallback mTransformCallback = new ConvertFinishCallback() {
        @Override
        public void onConvertFinished(boolean isSuccess, String filePath, String fileName) {
            Logger.markTransformEnd();
            Logger.printTransformDuration();
            Logger.log("转换结束: isSuccess:" + isSuccess + " filePath:" + filePath + " fileName:" + fileName);

            mRecordFinished = true;
            mTransformSuccess = isSuccess;

            if (!mTranslateFinished) {
                return;
            }

            if (!mKeepSource) {
                cleanupRecordFile();
            }

            sendTranslateEndMsg();

            if (mTimeout) {
                return;
            }

            sendHideDialogMsg();
            sendTranslateResultMsg();
        }
    };

    /**
     * true keeps and processes the recording, false discards it; stop must not be null, because
     * assigning it to mStopRequested unboxes it. Any other type only updates that flag.
     */
    public void stopRecording(Boolean stop) {
        Logger.log("停止录音");
        mStopRequested = stop;
        if (mType == 2) {
            stopMediaRecordAndTranslate(stop);
        } else if (mType == 3) {
            stopJustRecord(stop);
        } else if (mType == 4) {
            stopRecordAndTranslate(stop);
        }
    }
}
