/*
 * Runs a bottom-sheet dialog in which the user records audio, listens to it, trims it between two
 * markers and sends it as an AMR file through a RecordCallback. A single int state drives the
 * flow: setState is the only method that assigns it, and it swaps the recording and audio panels
 * while click handlers, the back key and background-thread callbacks move between states.
 * Recording goes through Recorder, with a CountDownTimer capping its length. The listen and cut
 * screens load the WAV into a SoundFile on a worker thread and post the results back through
 * mHandler. Scroll, fling and marker events update shared pixel fields, and updateWaveform turns
 * them into the drawn waveform and the marker positions.
 */
package com.melvenix.android.recordediter;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.recordediter.recorder.AudioChunk;
import com.melvenix.android.recordediter.recorder.AudioConfig;
import com.melvenix.android.recordediter.recorder.PullTransport;
import com.melvenix.android.recordediter.recorder.RecordSource;
import com.melvenix.android.recordediter.recorder.Recorder;
import com.melvenix.android.recordediter.ringdroid.AudioPlayer;
import com.melvenix.android.recordediter.ringdroid.MarkerView;
import com.melvenix.android.recordediter.ringdroid.SoundFile;
import com.melvenix.android.recordediter.ringdroid.WaveformView;
import com.melvenix.android.recordediter.view.WaveView;
import com.melvenix.android.util.ToastUtils2;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.galvonex.euterpelib.codec.AmrEncodeTask;
import com.galvonex.euterpelib.codec.AmrEncoder;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import java.io.File;

/**
 * Registers itself as the click listener for the dialog's buttons and as the listener for both
 * marker views and the waveform view, so all touch and key input for the editor arrives through
 * the callback methods below.
 */
public class RecordEditerDialog extends Dialog implements View.OnClickListener, MarkerView.MarkerListener, WaveformView.WaveformListener {

    /**
     * Must be an Activity: onCreate and every confirmation dialog cast it.
     */
    private Context mContext;

    private TextView titleView;
    private Button cancelButton;
    private Button sendButton;

    private LinearLayout recordLayout;
    private WaveView recordWaveView;
    private TextView recordTimeView;
    private ImageView recordCutView;
    private TextView recordMaxView;
    private TextView recordHintView;
    private ImageView recordStartView;
    private LinearLayout recordResetLayout;
    private LinearLayout recordListenLayout;

    private LinearLayout audioLayout;
    private WaveformView waveformView;
    private MarkerView startMarker;
    private MarkerView endMarker;
    private TextView audioTimeView;
    private TextView cutHintView;
    private TextView audioHintView;
    private ImageView audioPlayView;
    private LinearLayout audioResetLayout;
    private LinearLayout cutBackLayout;
    private ImageView audioCutView;

    private Recorder recorder;
    private File outputFile;
    private File wavFile;
    private File pcmFile;
    private File amrFile;

    private SoundFile soundFile;
    private AudioPlayer player;
    private ProgressDialog progressDialog;

    private CountDownTimer countdownTimer;
    /**
     * Cap on recording length in milliseconds; setMaxDuration replaces the one-minute default.
     */
    private long maxDurationMs = 60 * 1000;
    /**
     * Milliseconds recorded so far, written by the countdown ticks and by a successful cut;
     * saveAudio reports it and rejects values of 3000 or less.
     */
    private long recordedMs;

    private Thread loadThread;
    private Thread cutThread;

    /**
     * RECORDING is the empty screen before any capture, PAUSED is set while the recorder is live,
     * and RECORDED is set once it has stopped. PLAYING and PLAYPAUSE belong to the listen screen,
     * CUTTING and CUTTING_PLAYING to the cut screen.
     */
    public @interface State {
        int RECORDING = 0;
        int PAUSED = 1;
        int RECORDED = 2;
        int PLAYING = 3;
        int PLAYPAUSE = 4;
        int CUTTING = 5;
        int CUTTING_PLAYING = 6;
    }

    /**
     * Assigned only by setState, after the views for the new state are applied.
     */
    private
    @State
    int state = State.RECORDING;

    /**
     * True between startPlayback and pausePlayback; updateWaveform follows the playhead only while
     * it is set.
     */
    private boolean playing;
    /**
     * End of the current playback range in milliseconds, as pixelsToMillis returns it;
     * updateWaveform pauses once the player reaches it.
     */
    private int playEndFrame;
    private int startMarkerMargin;
    private int endMarkerMargin;
    private int markerTopMargin;
    private int markerBottomMargin;

    private float density;
    private boolean endMarkerVisible;
    private boolean startMarkerVisible;

    /**
     * Measured width of the waveform view, refreshed in onLayoutChanged; half of it is subtracted
     * to centre a position on screen.
     */
    private int mWidth;
    private int totalWidth; // total pixels to draw
    // 以像素为单位的坐标轴上选中区域的开始和结束位置
    private int mStartPos;
    private int endPos;

    private int targetOffset; // offset we're trying to scroll to
    private int mOffset;                // (float)current x-scroll offset in pixels
    private int offsetAtDown;        // x-scroll offset when we start a user drag
    private int flingVelocity;     // current speed of fling

    private float touchStartX;
    /**
     * Set while a finger scroll or marker drag is in progress; setOffsetClamped ignores requests
     * and updateWaveform skips its scroll animation while it is true.
     */
    private boolean dragging;
    private long downTime;
    /**
     * Millisecond position where the current playback began; onWaveformClick seeks only within
     * playStartFrame to playEndFrame.
     */
    private int playStartFrame;
    private int startPosAtDown;
    private int endPosAtDown;
    /**
     * Set by marker moves and steps, cleared on scroll end or focus end; onLayoutChanged does not
     * redraw for a pending scroll target while it is set.
     */
    private boolean markerDragging;

    /**
     * Directory for every temporary and output file; createRecorder resolves the WAV paths from
     * its value at that moment, and saveAudio resolves the PCM and AMR paths when it runs.
     */
    private String path = CommonConstants.getTrimmedBasePath();


    /**
     * Created in onCreate; the load and cut threads post every UI change through it.
     */
    private Handler mHandler;
    private String infoText = "";

    /**
     * May stay null; every use checks it first.
     */
    private RecordCallback callback = null;

    /**
     * Only stores the context; views are bound in onCreate, so methods that touch views need the
     * dialog shown first.
     */
    public RecordEditerDialog(Context context) {
        super(context, R.style.MyDialogStyle);

        this.mContext = context;
    }

    /**
     * Formats recordedMs as minutes:seconds; 75300 ms gives 01:15, the leftover 300 ms being
     * dropped.
     */
    private String formatRecordTime() {
        return padTime(recordedMs / 60000) + ":" + padTime(recordedMs % 60000 / 1000);
    }

    /**
     * Monotonic milliseconds from nanoTime, used only to time taps between onScrollBegin and
     * onWaveformClick, so wall-clock changes cannot affect it.
     */
    private long nowMillis() {
        return System.nanoTime() / 1000000L;
    }

    /**
     * 设定最大录制时间
     *
     * @param duration
     */
    public void setMaxDuration(long duration) {
        // Seconds from 1 to 5400 are accepted and converted, so 90 becomes 90000 ms; other values
        // keep the current cap. The dialog is shown either way, so this call also opens it.
        if (duration > 0 && duration <= 5400) {
            this.maxDurationMs = duration * 1000;
        }
        this.show();
    }

    @Override
    public void dismiss() {
        // Playback and recording are torn down after the window goes away; stopRecording(false) is
        // called, and an IllegalStateException from a recorder that is not running is ignored.
        super.dismiss();
        if (player != null) {
            if (player.isPlaying() || player.isPaused()) {
                player.stop();
            }
            // The player is released and nulled, so loadSoundFile builds a fresh one next time.
            player.release();
            player = null;
        }
        try {
            if (recorder != null) {
                recorder.stopRecording(false);
            }
        } catch (IllegalStateException e) {
        }
    }



    /**
     * 定时控制录制时间，精度为100ms
     */
    private void startCountdown() {
        // The timer runs only for the time left, so resuming keeps counting from recordedMs: with
        // a 60000 ms cap and 20000 recorded it lasts 40000 ms, and a tick with 30000 left sets
        // recordedMs to 30000. Ticks come every 100 ms.
        countdownTimer = new CountDownTimer(maxDurationMs - recordedMs, 100) {
            @Override
            public void onTick(long l) {
                recordedMs = maxDurationMs - l;
                recordTimeView.setText(formatRecordTime());
            }

            @Override
            public void onFinish() {
                // Reaching the cap pins recordedMs to it, which makes startRecording refuse to
                // record further, then pauses the recorder and shows the recorded screen.
                recordedMs = maxDurationMs;
                ToastUtils2.show(mContext, "录制时间到达上限");
                pauseRecording();
            }
        };
        countdownTimer.start();
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void showProgress(String msg) {
        // One ProgressDialog is created lazily and reused for the loading, cutting and encoding
        // messages.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
        }
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    public void loadSoundFile(@State final int state) {
        // Loads wavFile, which createRecorder set, so a recorder must have been created before
        // this runs. state is the screen to show once loading succeeds: PLAYPAUSE to listen,
        // CUTTING to trim.
        showProgress("正在加载录音文件，请稍候");
        loadThread = new Thread() {
            @Override
            public void run() {
                try {
                    // Decoding runs off the UI thread; every view change is posted back through
                    // mHandler.
                    soundFile = SoundFile.load(wavFile.getAbsolutePath(), null);
                    // A null result and a thrown exception both end with the progress dialog
                    // closed and a failure toast, leaving the current screen unchanged.
                    if (soundFile == null) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                dismissProgress();
                                ToastUtils2.show(mContext, "加载失败");
                            }
                        });
                        return;
                    }
                    Runnable runnable = new Runnable() {
                        public void run() {
                            waveformView.setSoundFile(soundFile);
                            waveformView.setDensity(density);
                            waveformView.setZoomLevel(0);
                            // totalWidth becomes the waveform's full pixel length at zoom level 0,
                            // the range that every marker and offset is clamped to.
                            totalWidth = waveformView.getMaxPos();
                            dragging = false;
                            mOffset = 0;
                            targetOffset = 0;
                            flingVelocity = 0;
                            // The listen screen puts the end marker at the very end; other screens
                            // put it 3 seconds earlier.
                            resetMarkers(state == RecordEditerDialog.State.PLAYPAUSE);
                            if (endPos > totalWidth)
                                endPos = totalWidth;

                            infoText = soundFile.getFileType() + ", " +
                                    soundFile.getSampleRate() + " Hz, " +
                                    soundFile.getBitrate() + " kbps, " +
                                    formatMarkerTime(totalWidth) + "秒";
                            audioTimeView.setText(formatTimeProgress(0));

                            dismissProgress();
                            Runnable runnable = new Runnable() {
                                public void run() {
                                    updateWaveform();
                                }
                            };
                            // setState switches the panels first; updateWaveform is posted so that
                            // it runs in a later message on the UI thread, after this one has
                            // applied the new visibility.
                            setState(state);
                            mHandler.post(runnable);
                        }
                    };
                    // The old player is stopped and released before the new one replaces it; this
                    // happens on the worker thread, before the UI runnable is posted.
                    if (player != null) {
                        if (player.isPlaying() || player.isPaused()) {
                            player.stop();
                        }
                        player.release();
                    }
                    player = new AudioPlayer(soundFile);
                    mHandler.post(runnable);
                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        public void run() {
                            dismissProgress();
                            ToastUtils2.show(mContext, "加载失败");
                        }
                    });
                }
            }
        };
        loadThread.start();
    }

    public void dismissProgress() {
        // Does nothing when no progress dialog was created or it is already hidden.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_editer);
        setupDialogWindow();

        // Created here on the UI thread, so runnables posted from the load and cut threads run on
        // that thread.
        mHandler = new Handler();

        // Requires mContext to be an Activity; the density converts dp values to pixels for the
        // markers and the waveform.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        // The 30 dp margins, for example 90 px at density 3.0, shift the marker views away from
        // their computed positions in updateWaveform.
        startMarkerMargin = (int) (density * 30.0F);
        endMarkerMargin = (int) (density * 30.0F);
        markerTopMargin = 0;
        markerBottomMargin = 0;

        cancelButton = (Button) findViewById(R.id.btn_cancle);
        titleView = (TextView) findViewById(R.id.tv_title);
        sendButton = (Button) findViewById(R.id.btn_send);
        cancelButton.setOnClickListener(this);
        sendButton.setOnClickListener(this);

        recordLayout = (LinearLayout) findViewById(R.id.ll_record);
        recordWaveView = (WaveView) findViewById(R.id.wave_record_view);
        recordTimeView = (TextView) findViewById(R.id.tv_record_time);
        recordCutView = (ImageView) findViewById(R.id.iv_record_cut);
        recordCutView.setOnClickListener(this);
        recordMaxView = (TextView) findViewById(R.id.tv_record_max);
        recordHintView = (TextView) findViewById(R.id.tv_record_hint);
        recordStartView = (ImageView) findViewById(R.id.iv_record_start);
        recordStartView.setOnClickListener(this);
        recordResetLayout = (LinearLayout) findViewById(R.id.ll_record_reset);
        recordListenLayout = (LinearLayout) findViewById(R.id.ll_record_listen);
        findViewById(R.id.iv_record_reset).setOnClickListener(this);
        findViewById(R.id.iv_record_listen).setOnClickListener(this);

        audioLayout = (LinearLayout) findViewById(R.id.ll_audio);
        waveformView = (WaveformView) findViewById(R.id.wave_audio_view);
        waveformView.setListener(this);
        startMarker = (MarkerView) findViewById(R.id.startmarker);
        startMarker.setListener(this);
        startMarker.setAlpha(1f);
        startMarker.setFocusable(false);
        startMarker.setFocusableInTouchMode(false);
        // The start marker is set GONE here and setState never changes its visibility; only the
        // end marker is shown and focusable on the cut screen.
        startMarker.setVisibility(View.GONE);
        startMarkerVisible = false;

        endMarker = (MarkerView) findViewById(R.id.endmarker);
        endMarker.setListener(this);
        endMarker.setAlpha(1f);
        endMarker.setFocusable(true);
        endMarker.setFocusableInTouchMode(true);
        endMarkerVisible = true;
        audioTimeView = (TextView) findViewById(R.id.tv_audio_time);
        cutHintView = (TextView) findViewById(R.id.tv_cut_hint);
        audioHintView = (TextView) findViewById(R.id.tv_audio_hint);
        audioPlayView = (ImageView) findViewById(R.id.iv_audio_play);
        audioPlayView.setOnClickListener(this);
        audioResetLayout = (LinearLayout) findViewById(R.id.ll_audio_reset);
        cutBackLayout = (LinearLayout) findViewById(R.id.ll_cut_back);
        audioCutView = (ImageView) findViewById(R.id.iv_audio_cut);
        findViewById(R.id.iv_audio_reset).setOnClickListener(this);
        findViewById(R.id.iv_cut_back).setOnClickListener(this);
        audioCutView.setOnClickListener(this);
        // Every dialog instance begins on the empty recording screen.
        setState(State.RECORDING);
    }

    @Override
    public void onBackPressed() {
        // PAUSED is the state set while the recorder is running, so back is refused there with a
        // toast.
        switch (state) {
            case State.PAUSED:
                ToastUtils2.show(mContext, "请先暂停录音！");
                break;
            // Nothing recorded yet: the cancel is reported and the dialog closes without asking.
            case State.RECORDING:
                if (callback != null) {
                    callback.onCancel("用户手动取消");
                }
                super.onBackPressed();
                break;
            case State.RECORDED:
                // Closing with a recording kept asks first; only the confirm button reports the
                // cancel and runs the Dialog back behaviour, reached through
                // RecordEditerDialog.super because this code sits in an anonymous class.
                DialogUtils.showTwoButtonDialog((Activity) mContext, null, "取消将不保存该段录音，是否确认离开？", "取消", new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        //nothing to do
                    }
                }, "确定", new MyDialogBase.ButtonClickListener() {

                    @Override
                    public void onBtnClick(View view) {
                        if (callback != null) {
                            callback.onCancel("用户手动取消");
                        }
                        RecordEditerDialog.super.onBackPressed();
                    }
                }, true, false);
                break;
            // From either audio screen, back returns to the recorded screen instead of closing.
            case State.PLAYPAUSE:
            case State.PLAYING:
            case State.CUTTING:
            case State.CUTTING_PLAYING:
                pausePlayback();
                setState(State.RECORDED);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancle:
                onBackPressed();
                break;
            // Send, listen and cut first stop a running recording, since they read the files it
            // writes; in RECORDED it is already paused.
            case R.id.btn_send:
                if (state != State.RECORDED) {
                    pauseRecording();
                }
                saveAudio();
                break;
            case R.id.iv_record_reset:
                reset();
                break;
            case R.id.iv_record_listen:
                if (state != State.RECORDED) {
                    pauseRecording();
                }
                loadSoundFile(State.PLAYPAUSE);
                break;
            case R.id.iv_record_cut:
                if (state != State.RECORDED) {
                    pauseRecording();
                }
                loadSoundFile(State.CUTTING);
                break;
            // The start button toggles: PAUSED means recording is live, so it pauses; in RECORDING
            // or RECORDED it starts or resumes.
            case R.id.iv_record_start:
                if (state == State.PAUSED) {
                    pauseRecording();
                } else {
                    startRecording();
                }
                break;
            case R.id.iv_audio_play:
                // The listen screen plays from the start marker; the cut screen plays from the end
                // marker, which startPlayback runs to the end of the waveform.
                startPlayback(state == State.PLAYPAUSE ? mStartPos : endPos);
                break;
            case R.id.iv_cut_back:
                pausePlayback();
                setState(State.RECORDED);
                break;
            case R.id.iv_audio_reset:
                reset();
                break;
            // On the listen screen the cut button enters cut mode with the end marker 3 seconds
            // before the end; on the cut screen it performs the cut.
            case R.id.iv_audio_cut:
                if (state == State.PLAYING || state == State.PLAYPAUSE) {
                    pausePlayback();
                    resetMarkers(false);
                    setState(State.CUTTING);
                    return;
                }
                pausePlayback();
                cutAudio();
                break;
            default:
                break;
        }
    }

    public void reset() {
        // A confirmed re-record stops playback, discards the recorder and the time, and returns to
        // the empty recording screen; the cancel button does nothing.
        DialogUtils.showTwoButtonDialog((Activity) mContext, null, "确定要重录吗？", "取消", new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                //nothing to do
            }
        }, "确定", new MyDialogBase.ButtonClickListener() {
            @Override
            public void onBtnClick(View view) {
                pausePlayback();
                resetRecording();
                setState(State.RECORDING);
            }
        }, true, false);
    }

    public void saveAudio() {
        // Nothing to send until a recorder exists.
        if (recorder == null) {
            return;
        }
        // Recordings of 3000 ms or less are rejected, so exactly 3 seconds does not pass.
        if (recordedMs <= 3000) {
            ToastUtils2.show(mContext, "录制时间不足三秒!");
            return;
        }

        DialogUtils.showTwoButtonDialog((Activity) mContext, null, "是否确认发送该段录音？", "取消", new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View view) {

            }
        }, "确定", new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View view) {
                showProgress("正在压缩，请稍候");
                try {
                    // stopRecording(true) ends the recorder before encoding reads outputFile; an
                    // IllegalStateException from an already stopped recorder is ignored.
                    recorder.stopRecording(true);
                } catch (IllegalStateException e) {
                }
                // These getters set pcmFile and amrFile, which the listener below uses; amrFile
                // gets a new nanoTime name on each call.
                getPcmFile();
                getAmrFile();

                AmrEncodeTask encodeTask = new AmrEncodeTask(outputFile, amrFile.getPath(), new AmrEncoder.EncodeListener() {

                    @Override
                    public void onResult(int resultCode) {
                        // A result of -1 is treated as failure: the dialog stays open and the
                        // files are kept.
                        if (resultCode == -1) {
                            dismissProgress();
                            ToastUtils2.show(mContext, "压缩失败");
                            return;
                        }
                        // After a successful encode the WAV and PCM temporaries are deleted, and
                        // only the AMR file is handed to the callback with its duration and size.
                        if (outputFile.exists()) {
                            outputFile.delete();
                        }
                        if (pcmFile.exists()) {
                            pcmFile.delete();
                        }
                        if (callback != null) {
                            callback.onRecordComplete(amrFile.getPath(), recordedMs, "amr", amrFile.length());
                        }
                        dismissProgress();
                        dismiss();
                    }
                });
                encodeTask.prepare();
                // Encoding starts after prepare, with 4 * 1024 passed to encode.
                encodeTask.encode(4 * 1024);
            }
        }, true, false);
    }

    public File getOutputFile() {
        // Fixed names under path mean that each new recording reuses and overwrites the same WAV
        // files.
        outputFile = new File(path, "omrecorder.wav");
        return outputFile;
    }

    public File getWavFile() {
        wavFile = new File(path, "temp.wav");
        return wavFile;
    }

    public File getPcmFile() {
        pcmFile = new File(path, "temp.pcm");
        return pcmFile;
    }

    public File getAmrFile() {
        // Named by nanoTime, so successive sends produce distinct AMR files.
        amrFile = new File(path, System.nanoTime() + ".amr");
        return amrFile;
    }

    public void startRecording() {
        // Refuses once the cap is reached, for example after onFinish has run.
        if (recordedMs >= maxDurationMs) {
            ToastUtils2.show(mContext, "已经录制到上限了");
            return;
        }
        // Only the RECORDING state, before anything was captured or after a reset, creates a new
        // recorder; from RECORDED the existing one resumes.
        if (this.state == State.RECORDING) {
            recorder = createRecorder();
            recorder.startRecording();
        } else {
            recorder.resume();
        }
        // A new countdown is made on each start because pauseRecording cancels the old one; the
        // state then becomes PAUSED, which is the live-recording screen.
        startCountdown();
        setState(State.PAUSED);
    }

    public void pauseRecording() {
        // Switches to the recorded screen before stopping the timer and the recorder; a recorder
        // that cannot pause shows a failure toast.
        setState(State.RECORDED);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (recorder != null) {
            try {
                recorder.pause();
            } catch (IllegalStateException e) {
                ToastUtils2.show(mContext, "录音失败");
            }
        }
    }

    /**
     * synchronized together with startPlayback and updateWaveform, so on one dialog these three
     * methods never run at the same time.
     */
    private synchronized void pausePlayback() {
        if (player != null && player.isPlaying()) {
            player.pause();
        }
        // -1 is passed as the waveform's playback position whether or not the player was playing.
        waveformView.setPlayback(-1);
        playing = false;
        // Only the two playing states change, each dropping to its paused counterpart on the same
        // screen; other states are left as they are.
        if (state == State.CUTTING_PLAYING) {
            setState(State.CUTTING);
        } else if (state == State.PLAYING) {
            setState(State.PLAYPAUSE);
        }
    }

    /**
     * Returns to a blank recording: the timer is cancelled, the recorder is stopped and dropped so
     * startRecording creates a new one, the wave view is cleared and recordedMs is zeroed.
     */
    private void resetRecording() {
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        try {
            if (recorder != null) {
                recorder.stopRecording(false);
                recorder = null;
            }
        } catch (IllegalStateException e) {
        }
        if (recordWaveView != null) {
            recordWaveView.clear();
        }
        recordedMs = 0;
    }

    /**
     * 录音时的wave，
     *
     * @return Recorder
     */
    private Recorder createRecorder() {
        // Each pulled chunk's maximum amplitude, cast to int, is fed to the live wave view.
        // getOutputFile and getWavFile here also set the fields that loading, cutting and sending
        // later read.
        return new Recorder(
                new PullTransport.Default(createRecordSource(), new PullTransport.OnAudioChunkPulledListener() {
                    @Override
                    public void onAudioChunkPulled(AudioChunk audioChunk) {
                        if (recordWaveView != null) {
                            int power = (int) audioChunk.maxAmplitude();
                            recordWaveView.addValue(power);
                        }
                    }
                }), getOutputFile(), getWavFile());
    }

    /**
     * 设置录音参数
     *
     * @return RecordSource
     */
    private RecordSource createRecordSource() {
        // The capture format is fixed by the four builder arguments.
        return new RecordSource.RecordSourceBuilder(new AudioConfig.AudioConfigBuilder(1, 2, 16, 16000));
    }

    private void setState(@State int state) {
        // Applies the views for the target state and then stores it, so each branch fully
        // describes one screen.
        switch (state) {
            case State.RECORDING:
                recordLayout.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);

                cancelButton.setText(R.string.record_cancle);
                titleView.setText(R.string.record_record);
                sendButton.setVisibility(View.GONE);

                recordWaveView.clear();
                recordCutView.setVisibility(View.GONE);
                recordTimeView.setText(formatRecordTime());
                recordMaxView.setText(mContext.getString(R.string.record_max, maxDurationMs / 60000));
                recordStartView.setImageResource(R.drawable.selector_record_btn_recorded);
                recordResetLayout.setVisibility(View.GONE);
                recordListenLayout.setVisibility(View.GONE);
                recordHintView.setText(R.string.record_start);
                break;
            // PAUSED, the live-recording screen, leaves the panels, the title and the cancel text
            // as RECORDING or RECORDED set them, and shows the send button disabled in a different
            // text colour.
            case State.PAUSED:
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(mContext.getResources().getColor(R.color.fc3));
                sendButton.setEnabled(false);

                recordCutView.setVisibility(View.VISIBLE);
                recordTimeView.setText(formatRecordTime());
                recordMaxView.setText(mContext.getString(R.string.record_max, maxDurationMs / 60000));
                recordStartView.setImageResource(R.drawable.selector_record_btn_stop);
                recordResetLayout.setVisibility(View.VISIBLE);
                recordListenLayout.setVisibility(View.VISIBLE);
                recordHintView.setText(R.string.record_pause);
                break;
            // RECORDED: recording has stopped; send is enabled, and listen, cut and reset are
            // offered.
            case State.RECORDED:
                recordLayout.setVisibility(View.VISIBLE);
                audioLayout.setVisibility(View.GONE);

                cancelButton.setText(R.string.record_cancle);
                titleView.setText(R.string.record_record);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(mContext.getResources().getColor(R.color.fc1));
                sendButton.setEnabled(true);

                recordCutView.setVisibility(View.VISIBLE);
                recordTimeView.setText(formatRecordTime());
                recordMaxView.setText(mContext.getString(R.string.record_max, maxDurationMs / 60000));
                recordStartView.setImageResource(R.drawable.selector_record_btn_recorded);
                recordResetLayout.setVisibility(View.VISIBLE);
                recordListenLayout.setVisibility(View.VISIBLE);
                recordHintView.setText(R.string.record_start);
                break;
            // The listen screens hide the end marker and turn off waveform editing; PLAYING and
            // PLAYPAUSE differ only in the play icon and the hint.
            case State.PLAYING:
                recordLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                endMarker.setVisibility(View.INVISIBLE);
                waveformView.setEdit(false);

                cancelButton.setText(R.string.record_back);
                titleView.setText(R.string.record_listen);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(mContext.getResources().getColor(R.color.fc1));
                sendButton.setEnabled(true);

                cutHintView.setVisibility(View.INVISIBLE);
                audioPlayView.setImageResource(R.drawable.selector_record_btn_stop);
                audioResetLayout.setVisibility(View.VISIBLE);
                audioCutView.setImageResource(R.drawable.selector_record_btn_tailor);
                cutBackLayout.setVisibility(View.GONE);
                audioHintView.setText(R.string.record_audio_pause);
                break;
            case State.PLAYPAUSE:
                recordLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                endMarker.setVisibility(View.INVISIBLE);
                waveformView.setEdit(false);
                cancelButton.setText(R.string.record_back);
                titleView.setText(R.string.record_listen);
                sendButton.setVisibility(View.VISIBLE);
                sendButton.setTextColor(mContext.getResources().getColor(R.color.fc1));
                sendButton.setEnabled(true);

                cutHintView.setVisibility(View.INVISIBLE);
                audioPlayView.setImageResource(R.drawable.selector_record_btn_play);
                audioPlayView.setImageResource(R.drawable.selector_record_btn_play);
                audioResetLayout.setVisibility(View.VISIBLE);
                audioCutView.setImageResource(R.drawable.selector_record_btn_tailor);
                cutBackLayout.setVisibility(View.GONE);
                audioHintView.setText(R.string.record_audio_start);
                break;
            // The cut screens show the end marker, turn on editing and hide send and reset, so the
            // user must cut or go back; CUTTING and CUTTING_PLAYING differ only in the play icon
            // and the hint.
            case State.CUTTING:
                recordLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                endMarker.setVisibility(View.VISIBLE);
                waveformView.setEdit(true);
                cancelButton.setText(R.string.record_back);
                titleView.setText(R.string.record_cuting);
                sendButton.setVisibility(View.GONE);

                cutHintView.setVisibility(View.VISIBLE);
                audioPlayView.setImageResource(R.drawable.selector_record_btn_play);
                audioResetLayout.setVisibility(View.GONE);
                audioCutView.setImageResource(R.drawable.selector_record_btn_tailor_light);
                cutBackLayout.setVisibility(View.VISIBLE);
                audioHintView.setText(R.string.record_audio_start);
                break;
            case State.CUTTING_PLAYING:
                recordLayout.setVisibility(View.GONE);
                audioLayout.setVisibility(View.VISIBLE);
                endMarker.setVisibility(View.VISIBLE);
                waveformView.setEdit(true);
                cancelButton.setText(R.string.record_back);
                titleView.setText(R.string.record_cuting);
                sendButton.setVisibility(View.GONE);

                cutHintView.setVisibility(View.VISIBLE);
                audioPlayView.setImageResource(R.drawable.selector_record_btn_stop);
                audioResetLayout.setVisibility(View.GONE);
                audioCutView.setImageResource(R.drawable.selector_record_btn_tailor_light);
                cutBackLayout.setVisibility(View.VISIBLE);
                audioHintView.setText(R.string.record_audio_pause);
                break;
        }
        this.state = state;
    }

    private String padTime(long time) {
        // Zero-pads values below 10 to two digits: 5 gives 05 and 12 gives 12.
        return time < 10 ? "0" + time : String.valueOf(time);
    }

    private String formatDuration(long time) {
        // 65000 ms becomes minutes 01 and seconds 05, each followed by its unit character.
        return padTime(time / 60000) + "分" + padTime(time % 60000 / 1000) + "秒";
    }

    /**
     * 重置裁剪起始位置
     *
     * @param isEdit
     */
    private void resetMarkers(boolean isEdit) {
        // The start marker always goes to pixel 0. The nested ternary reads as isEdit ? totalWidth
        // : (fits ? totalWidth - 3 s : totalWidth): with totalWidth 1000 and 3 s equal to 300 px a
        // non-edit call gives 700, and with totalWidth 200 it stays 200.
        mStartPos = waveformView.secondsToPixels(0);
        endPos = isEdit ? totalWidth : totalWidth - waveformView.secondsToPixels(3) >= 0
                ? totalWidth - waveformView.secondsToPixels(3) : totalWidth;
    }

    private synchronized void startPlayback(int offsetPosition) {
        // A second press while playing acts as pause.
        if (playing) {
            pausePlayback();
            return;
        }

        if (player == null) {
            return;
        }

        try {
            // playStartFrame and playEndFrame hold milliseconds.
            playStartFrame = waveformView.pixelsToMillis(offsetPosition);
            // The end point depends on where playback starts: with markers at 100 and 700 px on a
            // 1000 px waveform, starting at 50 stops at 100, starting at 800 plays to 1000, and
            // starting at 300 stops at 700.
            if (offsetPosition < mStartPos) {
                playEndFrame = waveformView.pixelsToMillis(mStartPos);
            } else if (offsetPosition >= endPos) {
                playEndFrame = waveformView.pixelsToMillis(totalWidth);
            } else {
                playEndFrame = waveformView.pixelsToMillis(endPos);
            }
            // The natural end of the audio goes through pausePlayback, so the state and the icons
            // update as they do for a manual pause.
            player.setCompletionListener(
                    new AudioPlayer.CompletionListener() {
                        public void onCompletion() {
                            pausePlayback();
                        }
                    });
            // playing is set before starting so that the updateWaveform call just after it tracks
            // the playhead.
            playing = true;

            player.seekTo(playStartFrame);
            player.start();
            updateWaveform();
            // Only the paused states advance to their playing counterparts.
            if (state == State.CUTTING) {
                setState(State.CUTTING_PLAYING);
            } else if (state == State.PLAYPAUSE) {
                setState(State.PLAYING);
            }
        } catch (Exception e) {
            ToastUtils2.show(mContext, " 播放失败");
        }
    }

    private synchronized void updateWaveform() {
        if (playing) {
            // While playing, the player's millisecond position is converted to pixels, the
            // playhead and time are drawn and the scroll is aimed at centring it; reaching
            // playEndFrame pauses.
            int offsetPosition = player.getCurrentPosition();
            int playStartPos = waveformView.millisToPixels(offsetPosition);
            waveformView.setPlayback(playStartPos);
            audioTimeView.setText(formatTimeProgress(offsetPosition));
            setOffsetClamped(playStartPos - mWidth / 2);
            if (offsetPosition >= playEndFrame) {
                pausePlayback();
            }
        }

        // The scroll animation runs only while no finger is down. A fling moves velocity/30 pixels
        // per call and loses 80 each call: from 400 it moves 13, then 10 at 320 and 8 at 240, and
        // it stops once the magnitude is 80 or less.
        if (!dragging) {
            if (flingVelocity != 0) {
                int f = flingVelocity / 30;
                if (flingVelocity > 80) {
                    flingVelocity -= 80;
                } else if (flingVelocity < -80) {
                    flingVelocity += 80;
                } else {
                    flingVelocity = 0;
                }

                mOffset += f;
                // A fling stops at either edge: offset 0, or totalWidth - mWidth/2, which leaves
                // the waveform's end at the view's centre.
                if (mOffset + mWidth / 2 > totalWidth) {
                    mOffset = totalWidth - mWidth / 2;
                    flingVelocity = 0;
                }
                if (mOffset < 0) {
                    mOffset = 0;
                    flingVelocity = 0;
                }
                // Keeps the eased scroll below from pulling back once the fling ends.
                targetOffset = mOffset;
            } else {
                // Without a fling the offset eases toward targetOffset: a gap over 10 px closes by
                // a tenth, so 200 px moves 20, and smaller gaps move 1 px per call.
                int diff = targetOffset - mOffset;

                // the following controls the speed of scrolling
                // that will bring us to the desired position.
                if (diff > 10) {
                    diff /= 10;
                } else if (diff > 0) {
                    diff = 1;
                } else if (diff < -10) {
                    diff /= 10;
                } else if (diff < 0) {
                    diff = -1;
                } else {
                    diff = 0;
                }
                mOffset += diff;
            }
        }
        // Hands the selection and the scroll offset to the waveform and requests a redraw.
        waveformView.setParameters(mStartPos, endPos, mOffset);
        waveformView.invalidate();

        // Marker positions are exposed as time strings in the views' content descriptions.
        startMarker.setContentDescription("start_marker=" + formatMarkerTime(mStartPos));
        endMarker.setContentDescription("end_marker" + formatMarkerTime(endPos));

        // rstart is the start marker's left edge in view coordinates. When the marker lies fully
        // left of the view it is made transparent and pinned at 0; when it comes back into view,
        // its alpha is restored in a posted runnable.
        int rstart = mStartPos - mOffset - startMarkerMargin;
        if (rstart + startMarker.getWidth() >= 0) {
            if (!startMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        startMarkerVisible = true;
                        startMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (startMarkerVisible) {
                startMarker.setAlpha(0f);
                startMarkerVisible = false;
            }
            rstart = 0;
        }

        // The end marker's left edge is moved back by its own width and forward by the margin. It
        // is hidden and pinned the same way when it lies fully off the left side.
        int rend = endPos - mOffset - endMarker.getWidth() + endMarkerMargin;
        if (rend + endMarker.getWidth() >= 0) {
            if (!endMarkerVisible) {
                mHandler.postDelayed(new Runnable() {
                    public void run() {
                        endMarkerVisible = true;
                        endMarker.setAlpha(1f);
                    }
                }, 0);
            }
        } else {
            if (endMarkerVisible) {
                endMarker.setAlpha(0f);
                endMarkerVisible = false;
            }
            rend = 0;
        }

        // Markers are placed by rebuilding their layout params: the left margin carries the
        // computed x, and both markers get negative right and bottom margins equal to the start
        // marker's size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(rstart,              // left
                markerTopMargin,                        // top
                -startMarker.getWidth(),      // right
                -startMarker.getHeight()      // bottom
        );
        startMarker.setLayoutParams(params);

        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The end marker's top margin puts it at the bottom of the waveform, raised by
        // markerBottomMargin.
        params2.setMargins(rend,                         // left
                waveformView.getMeasuredHeight()
                        - endMarker.getHeight()    // top
                        - markerBottomMargin,
                -startMarker.getWidth(),         // right
                -startMarker.getHeight()         // bottom
        );
        endMarker.setLayoutParams(params2);
    }

    @Override
    public void onScrollStart() {

    }

    @Override
    public void onWaveformClick() {
        // A release after scrolling ends the drag and drops any pending scroll target.
        dragging = false;
        targetOffset = mOffset;
        long elapsedMsec = nowMillis() - this.downTime;
        // Counts as a tap only within 300 ms of onScrollBegin, and touchStartX plus mOffset turns
        // the touch x into a waveform pixel. While playing, a tap inside the current range seeks
        // and one outside it pauses; when idle, playback starts from that pixel with the range
        // chosen by startPlayback.
        if (elapsedMsec < 300) {
            if (playing) {
                int seekMsec = waveformView.pixelsToMillis((int) (touchStartX + mOffset));
                if (seekMsec >= playStartFrame && seekMsec < playEndFrame) {
                    player.seekTo(seekMsec);
                } else {
                    pausePlayback();
                }
            } else {
                startPlayback((int) (touchStartX + mOffset));
            }
        }
    }

    @Override
    public void onScrollEnd() {
        // A cancelled touch ends here without onWaveformClick, so the drag is ended here too.
        if (dragging) {
            dragging = false;
            targetOffset = mOffset;
        }
        markerDragging = false;
        updateWaveform();
    }

    @Override
    public void onLayoutChanged() {
        // mWidth is refreshed on every layout change; a redraw follows only when a scroll target
        // is pending without a marker drag, during playback, or during a fling.
        mWidth = waveformView.getMeasuredWidth();
        if (targetOffset != mOffset && !markerDragging) {
            updateWaveform();
        } else if (playing) {
            updateWaveform();
        } else if (flingVelocity != 0) {
            updateWaveform();
        }
    }

    @Override
    public void onMarkerDragStart(MarkerView marker, float pixels) {
        // Saves the touch x and both marker positions; onMarkerDrag works from these baselines
        // rather than adding up deltas. Setting dragging also makes setOffsetClamped ignore
        // requests until the drag ends.
        dragging = true;
        touchStartX = pixels;
        startPosAtDown = mStartPos;
        endPosAtDown = endPos;
    }

    @Override
    public void onMarkerMove(MarkerView marker, int pixels) {
        // pixels is subtracted, so a positive value moves a marker left. Moving the start marker
        // carries the end marker at the same distance: start 100 and end 400 with pixels 10 become
        // 90 and 390, unless clamping to 0..totalWidth cuts one of them short.
        markerDragging = true;
        if (marker == startMarker) {
            int saveOldStartPos = mStartPos;
            mStartPos = clampToWidth(mStartPos - pixels);// 防越界
            endPos = clampToWidth(mStartPos - (saveOldStartPos - endPos));
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            // When the markers coincide they move together; otherwise only the end marker moves.
            if (endPos == mStartPos) {
                endPos = clampToWidth(mStartPos - pixels);
                mStartPos = endPos;
            } else {
                endPos = clampToWidth(endPos - pixels);
            }
            scrollToEndMarker();
        }
        updateWaveform();
    }

    /**
     * 防越界 0~totalWidth
     *
     * @param pos
     * @return int
     */
    private int clampToWidth(int pos) {
        // Clamps to 0..totalWidth: -5 gives 0, and totalWidth + 5 gives totalWidth.
        return pos < 0 ? 0 : pos > totalWidth ? totalWidth : pos;
    }

    @Override
    public void onMarkerTouchEnd(MarkerView marker) {

    }

    @Override
    public void onMarkerDrag(MarkerView marker, float pixels) {
        // Offsets are measured from the positions saved in onMarkerDragStart: with start 100, end
        // 400, touch down at x 50 and the finger now at 80, delta is 30 and the start marker gives
        // 130 and 430. Dragging the end marker moves only the end, and never below the start.
        float delta = pixels - touchStartX;
        if (marker == startMarker) {
            mStartPos = clampToWidth((int) (startPosAtDown + delta));
            endPos = clampToWidth((int) (endPosAtDown + delta));
        } else {
            endPos = clampToWidth((int) (endPosAtDown + delta));
            if (endPos < mStartPos) {
                endPos = mStartPos;
            }
        }
        updateWaveform();
    }

    @Override
    public void onMarkerFocus(MarkerView marker) {
        // dragging is cleared first because setOffsetClamped ignores requests while it is set.
        dragging = false;
        if (marker == startMarker) {
            scrollToStartMarker();
        } else {
            scrollToEndMarker();
        }
    }

    @Override
    public void onMarkerFocusEnd(MarkerView marker) {
        markerDragging = false;
        if (marker == startMarker) {
            // On focus loss the scroll target is set without an immediate redraw; the redraw is
            // posted 100 ms later.
            setOffsetToStartMarker();
        } else {
            setOffsetToEndMarker();
        }
        mHandler.postDelayed(new Runnable() {
            public void run() {
                updateWaveform();
            }
        }, 100);
    }

    @Override
    public void onMarkerStep(MarkerView marker, int keyCode) {
        markerDragging = true;
        if (marker == startMarker) {
            int oldStartPos = mStartPos;
            // keyCode is added directly as a pixel step. The start marker again carries the end
            // marker by the same amount; both are capped at totalWidth, and no lower bound is
            // applied here.
            mStartPos = mStartPos + keyCode;
            if (mStartPos > totalWidth) {
                mStartPos = totalWidth;
            }
            endPos = endPos + (mStartPos - oldStartPos);
            if (endPos > totalWidth) {
                endPos = totalWidth;
            }
            scrollToStartMarker();
        }
        if (marker == endMarker) {
            endPos = endPos + keyCode;
            if (endPos > totalWidth) {
                endPos = totalWidth;
            }
            scrollToEndMarker();
        }
        updateWaveform();
    }

    @Override
    public void onScrollMove(float pixels) {
        // The offset follows the finger from where the scroll began: offsetAtDown 200, start x 300
        // and x now 250 give 250. It is clamped to 0..totalWidth here, a wider range than the
        // fling and setOffsetClamped use.
        mOffset = clampToWidth((int) (offsetAtDown + (touchStartX - pixels)));
        updateWaveform();
    }

    @Override
    public void onScrollBegin(float pixels) {
        // Stops any fling and records the down time that onWaveformClick uses to tell a tap from a
        // scroll.
        dragging = true;
        touchStartX = pixels;
        offsetAtDown = mOffset;
        flingVelocity = 0;
        downTime = nowMillis();
    }

    @Override
    public void onFling(float pixels) {
        dragging = false;
        targetOffset = mOffset;
        // Velocity is negated, so a leftward fling with negative pixels increases the offset and
        // moves forward through the audio.
        flingVelocity = (int) (-pixels);
        updateWaveform();
    }

    /**
     * Both scrollTo helpers redraw at once; the setOffsetTo helpers only set the target.
     */
    private void scrollToStartMarker() {
        scrollTo(mStartPos - mWidth / 2);
    }

    private void setOffsetToStartMarker() {
        setOffsetClamped(mStartPos - mWidth / 2);
    }

    private void scrollToEndMarker() {
        scrollTo(endPos - mWidth / 2);
    }

    private void setOffsetToEndMarker() {
        setOffsetClamped(endPos - mWidth / 2);
    }

    private void scrollTo(int offsetCenteredAt) {
        setOffsetClamped(offsetCenteredAt);
        updateWaveform();
    }

    private void setOffsetClamped(int offsetCenteredAt) {
        // Ignored during a drag so the finger keeps control. The target puts the given pixel at
        // the view centre and is clamped to 0..totalWidth - mWidth/2; when the waveform is shorter
        // than half the view the upper bound is negative, and the second check turns it into 0.
        if (dragging) {
            return;
        }
        targetOffset = offsetCenteredAt;
        if (targetOffset + mWidth / 2 > totalWidth) {
            targetOffset = totalWidth - mWidth / 2;
        }
        if (targetOffset < 0) {
            targetOffset = 0;
        }
    }

    /**
     * 裁剪
     */
    public void cutAudio() {
        // Returns without a message when the recorded WAV is missing.
        if (!outputFile.exists()) {
            return;
        }
        // Marker pixels are converted to seconds for the duration and to frames for saveSegment.
        final double startTime = waveformView.pixelsToSeconds(mStartPos);
        final double endTime = waveformView.pixelsToSeconds(endPos);
        final int startFrame = waveformView.secondsToFrames(startTime);
        final int endFrame = waveformView.secondsToFrames(endTime);
        // The duration adds 0.5 s before converting, so a 2.3 s selection gives 2800 ms, which
        // becomes recordedMs after the cut.
        final long duration = (long) ((endTime - startTime + 0.5) * 1000);
        DialogUtils.showTwoButtonDialog((Activity) mContext, null, "确定剪辑" + formatDuration(duration) + "至末尾的录音吗？", "取消", new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View view) {

            }
        }, "确定", new MyDialogBase.ButtonClickListener() {

            @Override
            public void onBtnClick(View view) {
                showProgress("正在裁剪，请稍候");
                cutThread = new Thread() {
                    public void run() {
                        try {
                            // Overwrites outputFile, the file saveAudio later encodes, with only
                            // the frames between the markers. The UI runnable below is posted only
                            // when this succeeds; a failure leaves the cut screen open.
                            soundFile.saveSegment(outputFile, startFrame, endFrame - startFrame);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mHandler.post(new Runnable() {
                                public void run() {
                                    dismissProgress();
                                    ToastUtils2.show(mContext, "裁剪失败");
                                }
                            });
                            return;
                        }
                        Runnable runnable = new Runnable() {
                            public void run() {
                                dismissProgress();
                                // The cut length replaces recordedMs, and pauseRecording returns
                                // to the recorded screen, where send encodes the trimmed
                                // outputFile.
                                recordedMs = duration;
                                pauseRecording();
                            }
                        };
                        mHandler.post(runnable);
                    }
                };
                cutThread.start();
            }
        }, true, false);
    }

    private String formatMarkerTime(int pixels) {
        // Returns an empty string until waveformView reports that it is initialized.
        if (waveformView != null && waveformView.isInitialized()) {
            return WaveformView.formatSeconds(waveformView.pixelsToSeconds(pixels));
        }
        return "";
    }

    private String formatTimeProgress(int positionMs) {
        // Shows position over total, so 65000 ms of a 90000 ms waveform gives 01:05/01:30.
        String current = padTime((positionMs) / 60000) + ":"
                + padTime((positionMs) % 60000L / 1000L);
        String total = padTime(waveformView.pixelsToMillis(totalWidth) / 60000) + ":"
                + padTime(waveformView.pixelsToMillis(totalWidth) % 60000L / 1000L);
        return current + "/" + total;
    }

    private void setupDialogWindow() {
        Window dialogWindow = this.getWindow();
        if (dialogWindow != null) {
            // The dialog sits at the bottom of the screen at full width with its own window
            // animation; back cancels it, but touches outside do not.
            dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
            // 设置窗口位置
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialogWindow.setAttributes(lp);
            dialogWindow.setWindowAnimations(R.style.dialog_bottom);
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(false);
        }
    }

    public void setCallback(RecordCallback callback) {
        // Receives onCancel from back or cancel, and onRecordComplete with the AMR path, the
        // milliseconds, the format name and the byte size after a send.
        this.callback = callback;
    }
}
