/*
 * Plays one video in a portrait, full-screen SurfaceView, in one of two modes picked by the
 * "video_play_type" extra. onCreate binds views, reads the extras and registers the surface
 * callback. When the surface exists, surfaceCreated either shows the record-mode buttons (type 0)
 * or calls loadPreview, which finds a local file or downloads one and then plays it. playVideo
 * creates the MediaPlayer lazily and toggles pause after that, while PlaybackProgressUpdater,
 * posted on the shared handler, moves the time text and seek bar until its callbacks are removed.
 * Destroying the surface saves the position and releases the player, and the next start seeks back
 * to it.
 */
package com.galvonex.camera.ui.activity;

import static android.provider.MediaStore.Video.Thumbnails.MINI_KIND;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.attosoft.imagechoose.compat.ImageLoadListener;
import com.melvenix.android.dailog.DialogBottom;
import com.melvenix.android.domain.KdFileInfo;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.MelveNixFragmentActivity;
import com.melvenix.android.ui.StatusBarUtils;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.LoadingDialogHelper;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.melvenix.android.util.ToastUtils2;
import com.galvonex.android.service.IRuntimeService;
import com.galvonex.android.service.base.ServiceLocator;
import com.galvonex.camera.business.request.VideoDownloadRequest;
import com.galvonex.camera.capture.CaptureStorage;
import com.galvonex.camera.ui.widget.MsLoadingCircleView;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.log.Logger;
import com.galvonex.mixcloud.MixcloudManager;
import com.galvonex.networksdk.network.NetworkManager;
import com.galvonex.permission.PermissionCallback;
import com.galvonex.request.AbsDownloadFileRequest;
import com.galvonex.resource.R;
import com.galvonex.utils.MediaFileUtils;
import com.galvonex.utils.RxThreads;
import com.galvonex.utils.dialog.DialogUtils;
import com.galvonex.utils.dialog.MyDialogBase;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 视频预览页面。video_play_type 为 0 时为录制后本地预览，显示「重新拍摄」和「使用视频」；
 * 其他类型显示关闭按钮，本地没有视频文件时先下载再播放。
 */
public class CompleteVideoActivity extends SwipeBackActivity implements SurfaceHolder.Callback, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * Path the MediaPlayer reads. It comes from the intent, a cached file for mFileInfo, or the
     * finished download, and it is deleted when a recording is retaken.
     */
    private String localPath;
    /**
     * Total duration shown as "mm:ss". setupPlayerInfo replaces it with the measured duration once
     * the player is prepared.
     */
    String videoTime;
    /**
     * Size in bytes. setupPlayerInfo overwrites it with the file length, and onVideoUseClick turns
     * it into megabytes to decide whether to ask before sending.
     */
    long videoSize;

    private ImageView previewImage;
    private View timeLayout;
    private View closeView;

    private TextView useText;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView rephotographText;

    private View bottomBar;

    private SurfaceView mSurfaceView;
    private SurfaceHolder surfaceHolder;

    private MsLoadingCircleView loadingView;
    private ImageView playButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * True from startPlayback until completion or release; a pause does not clear it, so
     * onSurfacePlayClick can still toggle while paused.
     */
    boolean playing = false;
    /**
     * Pause state that playVideo and onSurfacePlayClick flip before calling pauseVideo or
     * resumeVideo; onPause and onCompletion set it so the next tap resumes.
     */
    boolean paused = false;
    Handler handler = new Handler();

    /**
     * Largest surface size, taken once in surfaceCreated before adjustSurfaceSize shrinks the
     * view, so later surfaces keep the first bounds.
     */
    private int maxWidth, maxHeight;
    /**
     * Single runnable instance, so handler.removeCallbacks(progressUpdater) stops every pending
     * progress tick.
     */
    PlaybackProgressUpdater progressUpdater = new PlaybackProgressUpdater();

    private int mViewType = 1;// 0:录制后预览 其他:关闭按钮模式，必要时先下载
    private KdFileInfo mFileInfo;
    private DialogBottom bottomDialog;
    private String previewUrl;
    private io.reactivex.disposables.Disposable disposable;
    /**
     * "-1" means no download has been enqueued; close uses this to skip cancelling.
     */
    private String downloadTaskId = "-1";
    private boolean downloading = false;
    private Bitmap thumbnail;
    /**
     * Duration in whole seconds; also the seek bar maximum, so seek bar progress is in seconds.
     */
    private int durationSeconds;
    /**
     * Text for the start-time label; updateTimeText rewrites it, so it holds the last shown
     * position.
     */
    private String initialTime;
    /**
     * Set only after prepare succeeds; setupPlayerInfo and startPlayback do nothing without it.
     */
    private boolean prepared;
    /**
     * Playback position in milliseconds saved in surfaceDestroyed, applied once by the next
     * startPlayback and then reset to 0.
     */
    private int seekPosition;
    private boolean soundClosed = false;

    /**
     * Missing extras fall back to 0, null, false or type 1. initialTime starts at
     * formatDuration(0), which gives "00:00".
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        localPath = intent.getStringExtra("intent_local_path_of_video");
        videoSize = intent.getLongExtra("intent_the_size_of_video", 0);
        videoTime = intent.getStringExtra("intent_the_time_of_video");
        mViewType = intent.getIntExtra("video_play_type", 1);
        previewUrl = intent.getStringExtra("intent_the_url_of_preview");
        mFileInfo = (KdFileInfo) intent.getSerializableExtra("intent_the_kdfileinfo_of_video");
        soundClosed = intent.getBooleanExtra("intent_the_close_sound", false);
        // Only the starting label; the real duration comes later from the prepared player.
        initialTime = formatDuration(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is added, so this comes before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.act_complete_video);
        StatusBarUtils.setTranslucentFlag(this);
        // Views must be bound before initViews uses them, and the extras must be read first so
        // initViews can show videoTime and build the thumbnail from localPath.
        bindViews();
        readIntentExtras();
        lockPortrait();
        initViews();
        // Registered last: playback only starts from surfaceCreated, after everything above is
        // ready.
        setupSurface();
    }

    private void bindViews() {
        timeLayout = findViewById(R.id.rl_video_time);
        startTimeText = (TextView) findViewById(R.id.tv_video_start_time);
        endTimeText = (TextView) findViewById(R.id.tv_video_end_time);
        rephotographText = (TextView) findViewById(R.id.tv_rephotograph);
        useText = (TextView) findViewById(R.id.tv_video_use);
        mSurfaceView = (SurfaceView) findViewById(R.id.surface_play);
        previewImage = (ImageView) findViewById(R.id.iv_preview_bitmap);
        playButton = (ImageView) findViewById(R.id.iv_play_video);
        closeView = findViewById(R.id.fl_close);
        loadingView = (MsLoadingCircleView) findViewById(R.id.loading_circle_view);
        bottomBar = findViewById(R.id.bottom_bar);
        seekBar = (SeekBar) findViewById(R.id.sb_video_play);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With the split track turned off, the track is drawn as one line under the thumb.
            seekBar.setSplitTrack(false);
        }
        // A long-press on the video opens the save-to-gallery sheet.
        mSurfaceView.setOnLongClickListener(this);
    }

    private void lockPortrait() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    private void setupSurface() {
        surfaceHolder = mSurfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    private void setupInsets() {
        // Moves the bottom bar above the system bar by copying the bottom inset into its margin.
        // The insets are returned unconsumed, so other views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(bottomBar,
                new androidx.core.view.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomBar.getLayoutParams();
                        params.bottomMargin = insets.getSystemWindowInsetBottom();
                        return insets;
                    }
                });
    }

    /**
     * Record mode (type 0): shows "use" and "retake" instead of close. Playback waits for the user
     * to tap play.
     */
    private void showRecordControls() {
        closeView.setVisibility(View.GONE);
        useText.setVisibility(View.VISIBLE);
        rephotographText.setVisibility(View.VISIBLE);
    }

    // ---- 网络相关 ----

    private void loadPreview() {
        // Close mode: only the close button shows, and the play button stays hidden until
        // setupPlayerInfo shows it after a successful prepare.
        closeView.setVisibility(View.VISIBLE);
        useText.setVisibility(View.GONE);
        rephotographText.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);

        // Sources are tried in order: the intent path, then a file already stored for mFileInfo,
        // and only then a download.
        if (!StringUtils2.isEmpty(localPath)) {
            playVideo();
            return;
        }

        String existingFilePath = CaptureStorage.getExistingFilePath(mFileInfo);
        if (!CaptureStorage.isEmptyString(existingFilePath)) {
            localPath = existingFilePath;
            playVideo();
            return;
        }

        // Hidden until the preview image loads, so the placeholder is not shown. Success and
        // failure both go on to download the video.
        previewImage.setVisibility(View.GONE);
        ImageLoaderUtils.displayImageWithListener(this, previewUrl, previewImage,
                R.drawable.dm_btn_tag_pic, new ImageLoadListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        previewImage.setVisibility(View.VISIBLE);
                        downloadVideo();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        downloadVideo();
                    }
                });
    }

    private void downloadVideo() {
        // Multiplying by the 25% white colour dims the preview while the loading circle shows
        // progress; both success and failure clear it.
        previewImage.setColorFilter(getResources().getColor(R.color.white_25), PorterDuff.Mode.MULTIPLY);
        timeLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);

        IRuntimeService runtimeService = (IRuntimeService) ServiceLocator.getInstance().getService("runtime");
        // A missing runtime service counts as not mixed cloud when choosing the server host.
        boolean isMixedCloud = runtimeService != null && runtimeService.isMixedCloud();
        String host = MixcloudManager.getInstance().getServerHost(isMixedCloud, "xuntong");
        VideoDownloadRequest request = new VideoDownloadRequest(host, mFileInfo, new AbsDownloadFileRequest.DownloadCallback() {
            @Override
            public void onFailure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        previewImage.clearColorFilter();
                        // The error toast shows only while the flag is still set; the flag is
                        // cleared afterwards in either case.
                        if (downloading) {
                            ToastUtils2.show(CompleteVideoActivity.this, R.string.ms_file_download_error);
                        }
                        downloading = false;
                    }
                });
            }

            @Override
            public void onSuccess(String filePath) {
                // Cleared on the callback's own thread before posting, so close() no longer
                // cancels a task that has already finished.
                downloading = false;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                        previewImage.clearColorFilter();
                        // The downloaded file is renamed first, and the path is then looked up
                        // again through getExistingFilePath instead of using filePath.
                        CaptureStorage.renameForCloud(mFileInfo);
                        localPath = CaptureStorage.getExistingFilePath(mFileInfo);
                        playVideo();
                    }
                });
            }

            @Override
            public void onProgress(final int progress) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setProgerss(progress, true);
                    }
                });
            }
        });
        // Set before enqueueing so close() can cancel the task as soon as it has an id.
        downloading = true;
        downloadTaskId = NetworkManager.getInstance().enqueue(request);
    }

    // ---- 播放控制 ----

    private void playVideo() {
        // The first call builds and prepares the player and starts it. Every later call only
        // toggles pause.
        previewImage.setVisibility(View.GONE);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            // The audio stream type is set before setDataSource, as MediaPlayer requires it to be
            // set before prepare.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (soundClosed) {
                // Volume 0 on both channels mutes playback when the caller asked for no sound.
                mediaPlayer.setVolume(0, 0);
            }
            try {
                mediaPlayer.setDataSource(localPath);
                mediaPlayer.setDisplay(surfaceHolder);
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        handler.removeCallbacks(progressUpdater);
                        // Returning false makes MediaPlayer then call the completion listener, so
                        // an error also runs the reset below.
                        return false;
                    }
                });
                mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    @Override
                    public boolean onInfo(MediaPlayer mp, int what, int extra) {
                        return false;
                    }
                });
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Shows the end position first; a second later the view is reset to 00:00
                        // with the play icon. Because paused is now true, the next tap calls
                        // resumeVideo, and MediaPlayer.start after the end plays from the
                        // beginning.
                        seekBar.setProgress(durationSeconds);
                        startTimeText.setText(formatDuration(durationSeconds));
                        playing = false;
                        paused = true;
                        mSurfaceView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                handler.removeCallbacks(progressUpdater);
                                playButton.setImageResource(R.drawable.bg_video_play);
                                startTimeText.setText(formatDuration(0));
                                endTimeText.setText(videoTime);
                                seekBar.setProgress(0);
                            }
                        }, 1000);
                    }
                });
                // prepare is synchronous. If it throws, the error is only logged, prepared stays
                // false, and the two calls below return at once; later taps then reach the toggle
                // path with a player that never starts.
                mediaPlayer.prepare();
                prepared = true;
            } catch (IllegalArgumentException e) {
                Logger.e("CompleteVideo", "play video occur illegalArgumentException.");
            } catch (IllegalStateException e) {
                Logger.e("CompleteVideo", "play video occur illegalStateException.");
            } catch (IOException e) {
                Logger.e("CompleteVideo", "play video occur IOException.");
            }

            setupPlayerInfo();
            startPlayback();
            return;
        }

        // An existing player only flips between pause and resume.
        paused = !paused;
        if (paused) {
            pauseVideo();
        } else {
            resumeVideo();
        }
    }

    private void setupPlayerInfo() {
        if (!prepared) {
            return;
        }
        // Duration in milliseconds becomes whole seconds, for example 15,600 ms gives 15 and
        // "00:15". The seek bar uses the same seconds as its maximum.
        videoTime = formatDuration(mediaPlayer.getDuration() / 1000);
        durationSeconds = mediaPlayer.getDuration() / 1000;
        // The measured file length replaces the size from the intent, so the send-size check uses
        // the real file.
        videoSize = new File(localPath).length();
        timeLayout.setVisibility(View.VISIBLE);
        startTimeText.setText(initialTime);
        endTimeText.setText(videoTime);
        seekBar.setMax(durationSeconds);
        adjustSurfaceSize();
        playButton.setVisibility(View.VISIBLE);
    }

    private void startPlayback() {
        if (!prepared) {
            return;
        }
        mediaPlayer.start();
        // seekTo comes after start so a surface that was recreated resumes where it stopped.
        // Clearing the value applies it only once.
        if (seekPosition > 0) {
            mediaPlayer.seekTo(seekPosition);
        }
        seekPosition = 0;
        // Starts the repeating progress tick; every stop, pause or error path removes it again.
        handler.post(progressUpdater);
        playButton.setImageResource(R.drawable.bg_video_stop);
        playing = true;
        paused = false;
    }

    private void resumeVideo() {
        startPlayback();
    }

    private void pauseVideo() {
        // Does nothing unless the player is actually playing, and leaves paused to the callers.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
    }

    // ---- 视频操作 ----

    private void sendVideo() {
        // The player is released before anything else, so the file is no longer held while it is
        // copied or turned into a thumbnail.
        releasePlayer();
        requestStoragePermission(new PermissionCallback() {
            @Override
            public void onPermissionsGranted(int requestCode, List<String> perms) {
                String resultPath = localPath;
                // Only record mode exports a copy, and only when needsExport says so; otherwise
                // the result is localPath itself.
                if (mViewType == 0 && FileUtils2.needsExport(localPath)) {
                    resultPath = CaptureStorage.copyToExportFile(localPath);
                }
                // initViews already tried to build the thumbnail. One more try is made here, and
                // if it still fails the activity stays open with an error toast instead of
                // returning a result.
                if (thumbnail == null) {
                    try {
                        thumbnail = ThumbnailUtils.createVideoThumbnail(localPath, MINI_KIND);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (thumbnail == null) {
                        ToastUtils2.show(CompleteVideoActivity.this, R.string.ms_file_send_error);
                        return;
                    }
                }
                finishWithResult(resultPath);
            }

            @Override
            public void onPermissionsDenied(int requestCode, List<String> perms) {
            }
        });
    }

    private void finishWithResult(String outputPath) {
        // The thumbnail path sits next to the video with ".mp4" swapped for ".jpg", for example
        // /x/a.mp4 becomes /x/a.jpg. It is always based on localPath, even when outputPath is an
        // export copy.
        String thumbPath = localPath.replace(".mp4", ".jpg");
        CaptureStorage.compressAndSave(CaptureStorage.isWifiConnected(), thumbnail, thumbPath);
        Intent data = new Intent();
        // The caller of startForResult reads the chosen video path from this extra.
        data.putExtra("intent_galley_path_of_video", outputPath);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Retaking discards the recording: the file at localPath is deleted before the activity
     * finishes.
     */
    private void rephotograph() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
        releaseAndFinish();
    }

    private void releaseAndFinish() {
        // Deleting comes before release and finish. Back in record mode also ends up here through
        // handleBack.
        FileUtils2.deleteFile(localPath);
        releasePlayer();
        finish();
    }

    // ---- 工具方法 ----

    private void adjustSurfaceSize() {
        // Fits the video inside maxWidth x maxHeight and keeps its aspect ratio by using the
        // smaller scale. For example, a 1080x1920 box and a 1920x1080 video give scales 0.5625 and
        // about 1.78, so the view becomes 1080x607. The preview image gets the same size so it
        // lines up with the video.
        int videoWidth = mediaPlayer.getVideoWidth();
        int videoHeight = mediaPlayer.getVideoHeight();

        float scaleX = (float) maxWidth / videoWidth;
        float scaleY = (float) maxHeight / videoHeight;
        float scale = Math.min(scaleX, scaleY);

        int newWidth = (int) (videoWidth * scale);
        int newHeight = (int) (videoHeight * scale);

        ViewGroup.LayoutParams surfaceParams = mSurfaceView.getLayoutParams();
        surfaceParams.width = newWidth;
        surfaceParams.height = newHeight;
        mSurfaceView.setLayoutParams(surfaceParams);

        ViewGroup.LayoutParams imageParams = previewImage.getLayoutParams();
        imageParams.width = newWidth;
        imageParams.height = newHeight;
        previewImage.setLayoutParams(imageParams);
    }

    private void recycleThumbnail() {
        // The field is cleared only after recycling, so the bitmap is never recycled twice.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    /**
     * Stops a running gallery save and dismisses the save sheet, so neither outlives the activity.
     */
    private void disposeResources() {
        if (disposable != null) {
            if (!disposable.isDisposed()) {
                disposable.dispose();
            }
            disposable = null;
        }
        if (bottomDialog != null) {
            if (bottomDialog.isShowing()) {
                bottomDialog.dismiss();
            }
            bottomDialog = null;
        }
    }

    /**
     * Formats seconds as zero-padded minutes and seconds, for example 125 gives "02:05".
     */
    public static String formatDuration(long totalSeconds) {
        int minutes = (int) totalSeconds / 60;
        int seconds = Math.round(totalSeconds) % 60;

        String result = String.format(Locale.getDefault(), "%02d", minutes) + ":";
        result += String.format(Locale.getDefault(), "%02d", seconds);
        return result;
    }

    // ---- 静态入口 ----

    public static void startPreview(Activity context, KdFileInfo fileInfo, String time, String size, String previewUrl) {
        // Close-mode entry point with sound on.
        startPreviewWithSound(context, fileInfo, time, size, previewUrl, false);
    }

    /**
     * Always opens close mode (type 1). size must be a decimal number string, because Long.valueOf
     * throws on null or other text.
     */
    public static void startPreviewWithSound(Activity context, KdFileInfo fileInfo, String time, String size, String previewUrl, boolean soundClosed) {
        Intent intent = new Intent(context, CompleteVideoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("intent_the_kdfileinfo_of_video", fileInfo);
        bundle.putString("intent_the_time_of_video", time);
        bundle.putLong("intent_the_size_of_video", Long.valueOf(size));
        bundle.putString("intent_the_url_of_preview", previewUrl);
        bundle.putInt("video_play_type", 1);
        bundle.putBoolean("intent_the_close_sound", soundClosed);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * The caller picks the mode through code. Size and duration are measured from the file before
     * the activity opens.
     */
    public static void startLocalPreview(Activity context, String path, int code) {
        long size = FileUtils2.getFileSize(path);
        String time = formatDuration(FileUtils2.getVideoDuration(path));

        Intent intent = new Intent(context, CompleteVideoActivity.class);
        intent.putExtra("intent_local_path_of_video", path);
        intent.putExtra("intent_the_time_of_video", time);
        intent.putExtra("intent_the_size_of_video", size);
        intent.putExtra("video_play_type", code);
        context.startActivity(intent);
    }

    /**
     * Record mode (type 0), started for a result; "use" returns the path under
     * "intent_galley_path_of_video".
     */
    public static void startForResult(MelveNixFragmentActivity context, String path, String time, long size, int requestCode) {
        Intent intent = new Intent(context, CompleteVideoActivity.class);
        intent.putExtra("intent_local_path_of_video", path);
        intent.putExtra("intent_the_time_of_video", time);
        intent.putExtra("intent_the_size_of_video", size);
        intent.putExtra("video_play_type", 0);
        context.startActivityForResult(intent, requestCode);
    }

    // ---- 生命周期 ----

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the thumbnail again until playback on a new surface hides it.
        previewImage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the video paused so the next tap on play resumes instead of pausing again.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.bg_video_play);
            paused = true;
            mediaPlayer.pause();
            handler.removeCallbacks(progressUpdater);
        }
    }

    // ---- 回调实现 ----

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Set only once, from the first surface, before adjustSurfaceSize changes the view's size.
        if (maxWidth == 0) {
            maxWidth = mSurfaceView.getWidth();
        }
        if (maxHeight == 0) {
            maxHeight = mSurfaceView.getHeight();
        }
        // Runs every time a surface is created, so close mode starts playing again after the
        // surface returns.
        if (mViewType == 0) {
            showRecordControls();
        } else {
            loadPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mediaPlayer != null) {
            // Saves the position for startPlayback to restore, because the player is released
            // together with its surface.
            seekPosition = mediaPlayer.getCurrentPosition();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            handler.removeCallbacks(progressUpdater);
        }
        releasePlayer();
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false leaves the long-click unconsumed.
        if (v == mSurfaceView) {
            showSaveDialog();
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back gets its own handling, and handleBack finishes the activity. False is returned
        // for every key without calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Release order: player first, then the thumbnail bitmap, then the save task and the
        // dialog.
        releasePlayer();
        recycleThumbnail();
        disposeResources();
        super.onDestroy();
    }

    public void handleBack() {
        // In record mode back deletes the recording like "retake"; in close mode it may cancel a
        // running download.
        if (mViewType == 0) {
            rephotograph();
        } else {
            close();
        }
    }

    public void loadThumbnail() {
        try {
            // Any failure leaves thumbnail null; sendVideo tries again before sending.
            thumbnail = ThumbnailUtils.createVideoThumbnail(localPath, MINI_KIND);
        } catch (Exception e) {
            thumbnail = null;
        }
        if (thumbnail != null) {
            previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewImage.setImageBitmap(thumbnail);
        }
    }

    public void releasePlayer() {
        Logger.d("CompleteVideo", "releaseMediaPlayer.");
        if (mediaPlayer != null) {
            // release comes before clearing the field, and the state flags are reset even when
            // there was no player.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        playing = false;
    }

    public void showSaveDialog() {
        // A new sheet is made only when none is showing, so repeated long-presses do not stack
        // sheets.
        if (bottomDialog == null || !bottomDialog.isShowing()) {
            bottomDialog = new DialogBottom(this);
            List<Integer> items = new ArrayList<>();
            items.add(R.string.ms_save_video);
            items.add(R.string.common_search_cancel_text);
            bottomDialog.showResIds(items, new DialogBottom.ResIdSelectListener() {
                @Override
                public void onResIdSelected(int resId) {
                    bottomDialog.dismiss();
                    if (resId == R.string.ms_save_video) {
                        // Playback pauses before the permission request and the copy. The loading
                        // dialog only appears after a delay, so fast saves may never show it.
                        pauseVideo();
                        requestStoragePermission(new PermissionCallback() {
                            @Override
                            public void onPermissionsGranted(int requestCode, List<String> perms) {
                                LoadingDialogHelper.getInstance().showLoadingDelayed(CompleteVideoActivity.this,
                                        getString(R.string.ms_saving_video), false, false);
                                saveVideoToGallery(localPath);
                            }

                            @Override
                            public void onPermissionsDenied(int requestCode, List<String> perms) {
                            }
                        });
                    }
                }
            });
        }
    }

    public void close() {
        // stop is used rather than pause, because the activity finishes right after.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.bg_video_play);
            mediaPlayer.stop();
            handler.removeCallbacks(progressUpdater);
        }
        // Cancels only a task that was enqueued and has not reported success or failure.
        if (!"-1".equals(downloadTaskId) && downloading) {
            NetworkManager.getInstance().cancel(downloadTaskId);
        }
        finish();
    }

    public void initViews() {
        // Shows the thumbnail and the start and end times before the player exists; setupInsets
        // and loadThumbnail finish the static screen.
        previewImage.setVisibility(View.VISIBLE);
        timeLayout.setVisibility(View.VISIBLE);
        endTimeText.setText(videoTime);
        startTimeText.setText(initialTime);
        seekBar.setOnSeekBarChangeListener(this);
        setupInsets();
        loadThumbnail();
    }

    public void saveVideoToGallery(final String path) {
        // The emitter copies the video with copyToPictures into the cache directory path and emits
        // the returned path. The consumer then changes the loading text and stamps the EXIF date
        // on that path.
        disposable = RxThreads.subscribeAsyncDelayed(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String targetPath = CaptureStorage.getCacheDir();
                String result = MediaFileUtils.copyToPictures(path, targetPath);
                emitter.onNext(result);
                emitter.onComplete();
            }
        }, new Consumer() {
            @Override
            public void accept(Object o) throws Exception {
                showSavedToast((String) o);
            }

            public void showSavedToast(String savedPath) throws Exception {
                LoadingDialogHelper.getInstance().updateLoadingText(ResourceUtils.getString2(R.string.gallery_view_2));
                MediaFileUtils.stampExifDate(savedPath);
            }
        }, 250L);
    }

    // ---- 末尾事件回调 ----

    public void onPlayVideoClick(View v) {
        playVideo();
    }

    public void onRePhotoGraphClick(View v) {
        rephotograph();
    }

    public void onClickClose(View v) {
        handleBack();
    }

    public void onVideoUseClick(View v) {
        // Playback is stopped before the size check so nothing plays behind the dialog.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            handler.removeCallbacks(progressUpdater);
            playButton.setImageResource(R.drawable.bg_video_play);
        }

        // Bytes become megabytes rounded to two decimals, for example 1,572,864 bytes gives 1.5.
        // The send is confirmed in a dialog only above 1; exactly 1.0 sends at once.
        double sizeInMb = Math.round(videoSize / 1024.0 / 1024.0 * 100) / 100.0;
        if (sizeInMb > 1) {
            DialogUtils.showConfirmDialog(this,
                    getResources().getString(R.string.ms_tip),
                    String.format(getString(R.string.ms_compress_video_tips_im), Double.valueOf(sizeInMb)),
                    getResources().getString(R.string.ms_abandon), null,
                    getResources().getString(R.string.send), new MyDialogBase.ButtonClickListener() {
                        @Override
                        public void onBtnClick(View v) {
                            sendVideo();
                        }
                    });
        } else {
            sendVideo();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mediaPlayer != null) {
            int currentPos = mediaPlayer.getCurrentPosition();
            // Seek bar progress is in seconds, so it is multiplied by 1000 to get MediaPlayer
            // milliseconds. Because of this, a drag lands on a whole second.
            int seekPos = seekBar.getProgress() * 1000;
            if (seekPos != currentPos) {
                mediaPlayer.seekTo(seekPos);
                // Reads the position back from the player instead of reusing seekPos to set the
                // label.
                updateTimeText(mediaPlayer.getCurrentPosition() / 1000);
            }
        }
    }

    private void updateTimeText(int seconds) {
        initialTime = formatDuration(seconds);
        startTimeText.setText(initialTime);
    }

    public void onSurfacePlayClick(View v) {
        // Taps are ignored until playback has started once; after that, each tap toggles pause.
        if (playing) {
            paused = !paused;
            if (paused) {
                pauseVideo();
            } else {
                resumeVideo();
            }
        }
    }

    // ---- 进度回调 ----

    class PlaybackProgressUpdater implements Runnable {
        @Override
        public void run() {
            // Updates only while playing, but it always posts itself again every 500 ms, so only
            // removeCallbacks stops the loop.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentSec = mediaPlayer.getCurrentPosition() / 1000;
                updateTimeText(currentSec);
                seekBar.setProgress(currentSec);
            }
            handler.postDelayed(progressUpdater, 500);
        }
    }
}
