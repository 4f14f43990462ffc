/*
 * Records microphone audio to an AMR file for light apps and reports errors and the finished
 * recording to registered RecordListeners. The caller picks the output file with
 * prepareOutputFile, which uses the directory set by setAppId. startRecording then configures a
 * MediaRecorder and starts a 100 ms daemon timer. Each tick posts checkDuration to the main
 * thread, and checkDuration stops recording once maxDurationSeconds is reached or the recorder
 * fails. startRecording and stopRecording are synchronized on the singleton, and each cancels the
 * previous timer and releases the previous recorder before continuing.
 */
package com.melvenix.android.bizservice.service;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.jgxxjs.yzj.R;
import com.melvenix.android.bizservice.ClientDispatcher;
import com.melvenix.android.bizservice.IRecordService;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.utils.PathUtils;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordService extends ClientDispatcher<IRecordService.RecordListener, RecordService.UpdateType> implements IRecordService {
    public enum UpdateType {
        ON_ERROR,
        ON_RECORD_STOP,
        ON_SUCCESS
    }

    private MediaRecorder recorder;

    /**
     * Auto-stop limit in seconds; setMaxDuration accepts 1..3600 and ignores anything else.
     */
    private int maxDurationSeconds = 60;

    private String appId;

    private File outputFile;

    private TimerTask timerTask = null;

    private Timer timer = null;

    // 计时周期，0.1秒为一个tick
    private long elapsedTicks = 0;

    /**
     * Set true when startRecording begins and false on any failure or stop.
     */
    public boolean recording = false;

    /**
     * Uses the caller's clock; stopRecording subtracts it from its own timestamp, so both must be
     * in milliseconds from the same source.
     */
    private long startTime = 0;

    /**
     * Lets timer ticks run checkDuration on the main thread instead of the timer's thread.
     */
    private Handler mMainThreadHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private volatile static RecordService instance;

    /**
     * Double-checked lazy creation; the volatile field ensures other threads see a fully built
     * instance.
     */
    public static RecordService getInstance() {
        if (instance == null) {
            synchronized (RecordService.class) {
                if (instance == null) {
                    instance = new RecordService();
                }
            }
        }
        return instance;
    }

    private void checkDuration() {
        elapsedTicks++;
        // Ten ticks make one second, so 599 ticks give 59 s and the 600th tick (60 s) triggers the
        // stop when the limit is 60.
        int elapsedSeconds = (int) (elapsedTicks / 10);

        try {
            if (recorder == null) {
                return;
            }
            // Amplitude is capped at 8192 and scaled to 0..31, e.g. 4096 becomes 31*4096/8192 = 15
            // by integer division.
            int amplitude = recorder.getMaxAmplitude();
            if (amplitude > 8192) {
                amplitude = 8192;
            }
            amplitude = 31 * amplitude / 8192;
            if (elapsedSeconds >= maxDurationSeconds) {
                stopRecording(true, System.currentTimeMillis());
            }
        } catch (Exception exx) {
            // Any recorder error while polling ends the recording with success=false.
            stopRecording(false, System.currentTimeMillis());
            exx.printStackTrace();
        }
    }

    @Override
    protected void notifyClient(RecordListener recordListener, UpdateType type, Object... objects) {
        switch (type) {
            case ON_ERROR:
                // ON_ERROR arguments are (ErrorType, message, Boolean) in that order.
                recordListener.onError((ErrorType) objects[0], (String) objects[1], (Boolean) objects[2]);
                break;
            case ON_RECORD_STOP:
                // ON_RECORD_STOP arguments are path, duration in seconds, format, file size in
                // bytes, success flag and the max duration, in the order stopRecording dispatches
                // them.
                recordListener.onRecordStop((String) objects[0],
                        (Long) (objects[1]), (String) objects[2],
                        (Long) objects[3], (Boolean) objects[4], (Integer) objects[5]);
                break;
        }
    }

    /**
     * Starts a recording for a light app; the result reaches the registered listeners.
     */
    public void startRecord(boolean isCache, long startTime) {
        // A new nanoTime-named file is chosen before each recording so earlier recordings are not
        // overwritten.
        prepareOutputFile(null);
        startRecording(startTime);
    }

    public synchronized void startRecording(long startTime) {
        this.startTime = startTime;
        this.elapsedTicks = 0;
        recording = true;

        // An earlier timer is cancelled first, so an old tick can't stop the new recording.
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // A recorder left over from an earlier run is reset and released before a new one is made.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
        }
        try {
            // If the recorder can't be created, an error is dispatched and no timer is created.
            recorder = new MediaRecorder();
        } catch (Exception e) {
            e.printStackTrace();
            recording = false;
            dispatch(UpdateType.ON_ERROR, ErrorType.RECORD_ERROR, ResourceUtils.getString(R.string.cannot_start_media_dev_im), true);
            return;
        }

        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (recorder == null) {
                    return;
                }
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        checkDuration();
                    }
                });
            }
        };

        // Daemon timer, so a pending tick does not keep the process alive.
        timer = new Timer(true);

        try {
            // MediaRecorder requires this order: source, then format, then file and encoder, then
            // prepare, then start. outputFile must already be set by prepareOutputFile.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_WB);
            recorder.setOutputFile(outputFile.getAbsolutePath());
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_WB);

            recorder.prepare();
            recorder.start();

            // The first tick comes after 100 ms, then one every 100 ms, which matches the 0.1 s
            // tick used by checkDuration.
            timer.schedule(timerTask, 100, 100);

        } catch (Exception exception) {
            // Timer and recorder are both released on failure, so a later startRecording begins
            // from a clean state.
            exception.printStackTrace();
            recording = false;
            timerTask.cancel();
            timerTask = null;
            timer.cancel();
            timer = null;
            recorder.release();
            recorder = null;
            dispatch(UpdateType.ON_ERROR, ErrorType.PERMISSION_ERROR, ResourceUtils.getString(R.string.record_setting_failed_im), true);
        }
    }

    /**
     * Called by callers and by checkDuration; always cancels the timer first so no further tick
     * calls it again.
     */
    public synchronized void stopRecording(boolean success, long timeStamp) {

        recording = false;

        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }

        // Without a recorder there is no file to report, so an error carrying the caller's success
        // flag is sent instead.
        if (recorder == null) {
            dispatch(UpdateType.ON_ERROR, ErrorType.OTHER_ERROR, ResourceUtils.getString(R.string.not_init_frist_use_record), success);
            return;
        }

        recorder.reset();
        recorder.release();
        recorder = null;

        // Duration is truncated to whole seconds, e.g. a 15,900 ms recording reports 15.
        dispatch(UpdateType.ON_RECORD_STOP, outputFile.getPath(), (timeStamp - startTime) / 1000,
                "amr", outputFile.length(), success, maxDurationSeconds);
    }

    public File prepareOutputFile(String fileName) {
        // The directory depends on appId, so setAppId should be called before this.
        String voiceDir = PathUtils.getWebViewAudioDir(appId);
        // A null or empty name gets a nanoTime-based name; otherwise ".amr" is appended to the
        // given name.
        if (TextUtils.isEmpty(fileName)) {
            outputFile = new File(voiceDir, System.nanoTime() + ".amr");
        } else {
            outputFile = new File(voiceDir, fileName + ".amr");
        }
        return outputFile;
    }

    public void setMaxDuration(int maxDurationSeconds) {
        if (maxDurationSeconds > 0 && maxDurationSeconds <= 3600) {
            this.maxDurationSeconds = maxDurationSeconds;
        }
    }

    @Override
    protected void onMessage(Message msg) {
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
