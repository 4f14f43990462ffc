/*
 * Drives an Android Camera preview on a SurfaceView and uses it for still photos, camera video
 * recording and microphone-only recording. The class is its own SurfaceHolder callback: surface
 * creation measures the view, starts the preview through CameraManager, scales the view to the
 * chosen preview size and builds the recording profile from that size, while surface destruction
 * releases camera, recorder and orientation tracking. Photos are decoded, rotated and optionally
 * mirrored on a background handler, then handed to the result listener and PhotoSaver. Recording
 * state lives in recorder and mIsRecording, and the values given to setMode, setOutputPath and
 * setSurfaceView are read by these paths, so they need setting before the surface appears.
 */
package com.galvonex.camera.business;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.galvonex.camera.core.CameraHelper;
import com.galvonex.camera.core.CameraManager;
import com.galvonex.camera.event.CameraEvent;
import com.galvonex.camera.capture.PhotoSaver;
import com.galvonex.common.util.DeviceUtils;
import com.galvonex.common.util.FileUtils2;
import com.galvonex.common.util.ThreadUtils;
import com.galvonex.log.Logger;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;

/**
 * Desc 拍照或者摄像的具体操作类
 */
public class CaptureController implements SurfaceHolder.Callback {
    private static final String TAG = "a";

    private final Activity activity;
    private final CameraHelper cameraHelper;
    private final OrientationListener orientationListener;
    private final CameraManager cameraManager;
    /**
     * Built by createProfile from the chosen preview size each time a preview starts or the camera
     * switches; mode 1 recording reads it, so it stays null until a preview size has been found.
     */
    private CamcorderProfile profile;
    private SurfaceHolder surfaceHolder;
    private SurfaceView mSurfaceView;
    /**
     * Layout bounds taken from the SurfaceView's size on the first surfaceCreated in which that
     * size is nonzero, then kept for later recreations.
     */
    private int mMaxWidth;
    private int mMaxHeight;
    /**
     * Capture mode: 0 records microphone audio only, 1 records camera video, 2 lets CameraManager
     * consider 4K and posts event 101 after resizing; any other value configures the recorder with
     * only an output file.
     */
    private int mode;
    /**
     * Size the SurfaceView was scaled to; zero until resetSurfaceViewSize runs, which is what
     * makes getPreviewSize return null before then.
     */
    private int previewWidth;
    private int previewHeight;

    //录制视频相关
    private boolean mIsRecording;
    //视频所在的文件路径
    private String outputPath;
    // 录制器
    private MediaRecorder recorder;
    /**
     * May be null, and every use checks it first. It receives 10006 for recorder setup, start and
     * toggle-stop failures and 10007 for save or discard stop failures.
     */
    private final CaptureErrorListener callback;

    /**
     * The manager reports camera events to cameraListener, while failedlistener becomes the
     * recording error callback.
     */
    public CaptureController(Activity activity, CaptureErrorListener failedlistener, CameraManager.CameraListener cameraListener) {
        this.callback = failedlistener;
        this.activity = activity;
        this.cameraHelper = new CameraHelper(activity);
        this.cameraManager = new CameraManager(cameraHelper, cameraListener);
        this.orientationListener = new OrientationListener(activity);
    }

    /**
     * Starts from the QUALITY_HIGH profile and edits that same object in place: frame size becomes
     * the preview size and bit rate width*2*height, e.g. 1920x1080 gives 1920*2*1080 = 4,147,200,
     * with format, audio and video codecs forced to MPEG-4, AAC and H.264.
     */
    private CamcorderProfile createProfile(Camera.Size optimumSize) {
        CamcorderProfile basePro = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        CamcorderProfile customPro = basePro;
        customPro.videoFrameWidth = optimumSize.width;
        customPro.videoFrameHeight = optimumSize.height;
        customPro.videoBitRate = optimumSize.width * 2 * optimumSize.height;
        customPro.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
        customPro.audioCodec = MediaRecorder.AudioEncoder.AAC;
        customPro.videoCodec = MediaRecorder.VideoEncoder.H264;
        return customPro;
    }

    /**
     * Decodes the image bytes and turns them by the display orientation for the current camera id;
     * returns null for null or empty data. The decoded bitmap is recycled once a distinct rotated
     * copy exists, so only the returned bitmap stays usable.
     */
    private Bitmap decodeAndRotate(byte[] data) {
        if (data != null && data.length > 0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

            //必须根据相机方向计算角度，不能手动取反
            int rotation = cameraHelper.getDisplayOrientation(cameraManager.getCameraId(), false);

            Matrix matrix = new Matrix();
            matrix.setRotate(rotation);
            Bitmap rotateBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotateBitmap != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            return rotateBitmap;
        }
        return null;
    }

    /**
     * Builds and prepares a new MediaRecorder for the current mode, returning false after
     * reporting 10006 and releasing it if setup or prepare throws. MediaRecorder needs this order:
     * camera and sources, then output format, then sizes, rates and encoders, then output file,
     * then prepare.
     */
    private boolean prepareRecorder() {
        Logger.d(TAG, "prepareRecord start.");
        try {
            recorder = new MediaRecorder();
            if (mode == 1) {
                //split-1 录制时设置垂直翻转
                cameraManager.setVideoFlip("flip-v");
                // The camera must be unlocked before setCamera so MediaRecorder can drive it;
                // toggleRecording and a failed start lock it again.
                cameraManager.unlock();
                recorder.setCamera(cameraManager.getCamera());
                //split-2 设置音频源的来源
                recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
                //split-3 设置视频图像的录入源：这里我们选择摄像头
                recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
                //split-4 设置录入媒体的输出格式
                recorder.setOutputFormat(profile.fileFormat);

                //split-5 这里，要注意了一定要在后面设置输出格式之后才设置这些音频视频的相应编码，
                //这部分写你想要输出的宽和高以及输出后的视频的帧速
                recorder.setVideoFrameRate(profile.videoFrameRate);
                // On devices matched by either DeviceUtils check, the front camera records at the
                // optimal preview size instead of the profile size; if that size is null, no video
                // size is set.
                if ((DeviceUtils.isPreviewVideoSizeDevice() || DeviceUtils.isPreviewVideoSizeDeviceAlt()) && cameraManager.isFrontCamera()) {
                    Camera.Size previewSize = cameraManager.getOptimalPreviewSize();
                    if (previewSize != null) {
                        recorder.setVideoSize(previewSize.width, previewSize.height);
                    }
                } else {
                    recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
                }
                // 设置视频的码率
                recorder.setVideoEncodingBitRate(profile.videoBitRate);
                //split-6 设置输出视频的编码
                recorder.setVideoEncoder(profile.videoCodec);
                //要录制延时和回播速度的情况下，不能录制声音
                if (profile.quality < CamcorderProfile.QUALITY_TIME_LAPSE_LOW
                        || profile.quality > 1007) {
                    // 设置音频的码率
                    recorder.setAudioEncodingBitRate(profile.audioBitRate);
                    //设置录制的声道，1单声道，2立体声
                    recorder.setAudioChannels(profile.audioChannels);
                    //设置音频的采样频率
                    recorder.setAudioSamplingRate(profile.audioSampleRate);
                    recorder.setAudioEncoder(profile.audioCodec);
                }

                // CameraHelper supplies the hint for the current camera id, and MediaRecorder
                // stores it in the output so playback is turned to match.
                recorder.setOrientationHint(cameraHelper.getMediaRotation(cameraManager.getCameraId()));
            } else if (mode == 0) {
                //1.定义音频源(必选：在输出格式前)
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                //2.设置音频输出格式(必选：在音频编码前)
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                //3.设置音频编码器(必选：在输出格式后)
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            // Reached in every mode; the path is whatever setOutputPath last stored.
            recorder.setOutputFile(outputPath);
        } catch (Exception e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "prepareRecord init failed at:" + errorMsg);
            if (null != callback) {
                callback.onRecordFailed(10006, errorMsg);
            }
            releaseRecorder();
            return false;
        }
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "prepareRecord failed at IllegalStateException:" + errorMsg);
            if (null != callback) {
                callback.onRecordFailed(10006, errorMsg);
            }
            releaseRecorder();
            return false;
        } catch (IOException e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "prepareRecord failed at IOException:" + errorMsg);
            if (null != callback) {
                callback.onRecordFailed(10006, errorMsg);
            }
            releaseRecorder();
            return false;
        }
        Logger.d(TAG, "prepareRecord end.");
        return true;
    }

    /**
     * 释放并恢复Recorder对象
     */
    private void releaseRecorder() {
        // Does nothing when no recorder exists, so repeated calls return quietly; the error
        // listener is cleared before reset and release, and nulling the field makes later calls
        // skip it.
        if (null != recorder) {
            recorder.setOnErrorListener(null);
            recorder.reset();
            recorder.release();
            recorder = null;
            Logger.d(TAG, "release Recorder");
        }
    }

    private void startRecording() {
        Logger.d(TAG, "startRecordThread.");
        // mIsRecording is set only after start succeeds. A failed start releases the recorder,
        // locks the camera again and reports the error to the callback.
        if (!prepareRecorder()) {
            return;
        }
        try {
            recorder.start();
            mIsRecording = true;
            Logger.d(TAG, "Start Record successful.");
        } catch (RuntimeException e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "startRecordThread failed:" + errorMsg);
            releaseRecorder();
            cameraManager.lock();
            if (null != callback) {
                callback.onRecordFailed(10006, errorMsg);
            }
        }
    }

    /**
     * Rotates by the snapped device angle and, when asked, mirrors horizontally after the
     * rotation; the source is recycled once a distinct copy is made.
     */
    private Bitmap rotateBitmap(Bitmap originBitmap, int mShootRotation, boolean isFrontCameraToRotateHorizontal) {
        Matrix matrix = new Matrix();
        matrix.setRotate(mShootRotation);
        if (isFrontCameraToRotateHorizontal) {
            matrix.postScale(-1, 1); //镜像水平翻转
        }
        Bitmap result = Bitmap.createBitmap(originBitmap, 0, 0,
                originBitmap.getWidth(), originBitmap.getHeight(),
                matrix, true);
        if (result != originBitmap && !originBitmap.isRecycled()) {
            originBitmap.recycle();
        }
        return result;
    }

    /**
     * Scales the preview to cover the view bounds, pairing the short side with width and the long
     * side with height and taking the larger scale, so one side may exceed its bound. E.g. preview
     * 1920x1080 in a 1080x2340 view: scaleW = 1.0, scaleH = 2340/1920 = 1.21875, giving 1316x2340.
     */
    private void resetSurfaceViewSize(Camera.Size optimumSize) {
        final int minPre = Math.min(optimumSize.width, optimumSize.height);
        final int maxPre = Math.max(optimumSize.width, optimumSize.height);

        float scaleW = mMaxWidth / (float) minPre;
        float scaleH = mMaxHeight / (float) maxPre;

        float previewScale = Math.max(scaleW, scaleH);
        ViewGroup.LayoutParams params = mSurfaceView.getLayoutParams();
        previewWidth = (int) (minPre * previewScale);
        previewHeight = (int) (maxPre * previewScale);
        params.width = previewWidth;
        params.height = previewHeight;
        mSurfaceView.setLayoutParams(params);

        Logger.d(TAG, "resetSurfaceViewSize: W =" + previewWidth + ",H =" + previewHeight);
        if (mode == 2) {
            EventBus.getDefault().post(new CameraEvent(101));
        }
    }

    /**
     * True only on API 28 or lower when the flattened parameter string mentions
     * snapshot-picture-flip; takePicture mirrors front-camera shots itself only when this is
     * false.
     */
    private boolean isFlipSupported(Camera.Parameters parameters) {
        if (parameters == null) {
            return false;
        }
        String flattened = parameters.flatten();
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && !TextUtils.isEmpty(flattened) && flattened.contains("snapshot-picture-flip");
    }

    /**
     * CameraManager picks and applies a preview size within the view bounds; on null, the view
     * size and profile stay as they were, yet event 102 is still posted.
     */
    private void startPreview(SurfaceHolder holder) {
        Logger.d(TAG, "start Capture PreView.");
        boolean support4K = mode == 2;
        Camera.Size optimumSize = cameraManager.startPreview(holder, mMaxWidth, mMaxHeight, support4K, callback);
        String errorMsg = "start Capture PreView failed.";
        if (optimumSize != null) {
            resetSurfaceViewSize(optimumSize);
            profile = createProfile(optimumSize);
            errorMsg = "start Capture PreView at W=" + previewWidth + ",H =" + previewHeight;
        }
        Logger.d(TAG, errorMsg);
        EventBus.getDefault().post(new CameraEvent(102));
    }

    // 将方向角度归整为 0/90/180/270
    private int toRotation(int rotation) {
        // Snaps an angle to a quarter turn: 45-134 gives 90, 135-224 gives 180, 225-314 gives 270,
        // and anything else, including 315 and above, below 45 and negatives, gives 0. E.g. 100
        // gives 90 and 320 gives 0.
        if (rotation <= 314 && rotation >= 45) {
            if (rotation < 135) {
                return 90;
            } else if (rotation < 225) {
                return 180;
            } else {
                return 270;
            }
        } else {
            return 0;
        }
    }

    //释放相机
    private void releaseCamera() {
        cameraManager.release();
    }

    /**
     * Does nothing if no camera is open; exceptions thrown while setting up the shot are only
     * logged, and then neither listener is called.
     */
    public void takePicture(CameraManager.PictureResultListener resultListener, CameraManager.SaveResultListener saveResultListener) {
        Logger.d(TAG, "takePicture.");
        final Camera currentCamera = this.cameraManager.getCamera();
        if (currentCamera != null) {
            try {
                cameraManager.setPictureFlip("flip-v");
                currentCamera.cancelAutoFocus();
                // Only the JPEG callback is given; shutter and raw callbacks are null.
                currentCamera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(final byte[] data, Camera camera) {//拍摄的瞬间会回调这里
                        // Preview stays stopped after the shot; nothing in this method restarts
                        // it.
                        currentCamera.stopPreview();//拍摄完后停止刷新预览页面
                        if (resultListener != null) {
                            boolean isDataCamera = data != null && data.length > 0;
                            resultListener.onStateChanged(isDataCamera);
                        }

                        // Rotation and the mirror decision are read at capture time, so turning
                        // the device while the bitmap is processed does not change them.
                        final int rotation = orientationListener.getRotation();
                        final boolean shouldFlipHorizontal = !isFlipSupported(currentCamera.getParameters()) && isFrontCamera();


                        // Decoding, rotating and saving run on the handler ThreadUtils returns for
                        // this name, off the camera callback.
                        ThreadUtils.getHandler("getShootBitmap").post(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap bitmap = decodeAndRotate(data);
                                int targetRotation = toRotation(rotation);
                                // A zero snapped angle without mirroring skips the second copy;
                                // onPhotoTaken receives the raw rotation, not the snapped value.
                                boolean isNeedRotate = targetRotation != 0 || shouldFlipHorizontal;
                                if (isNeedRotate) {
                                    bitmap = rotateBitmap(bitmap, targetRotation, shouldFlipHorizontal);
                                }
                                if (null != resultListener) {
                                    Logger.d(TAG, "handleReturnShootBitmap.");
                                    resultListener.onPhotoTaken(
                                            bitmap != null,
                                            bitmap,
                                            isNeedRotate,
                                            rotation,
                                            0);
                                }
                                Logger.d(TAG, "savePhotoToLocal.");
                                // PhotoSaver gets the final bitmap and outputPath and reports
                                // through saveResultListener.
                                PhotoSaver.saveToAlbum(activity, bitmap, outputPath, saveResultListener);
                            }
                        });
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, "take photo occur exception:" + e.getMessage());
            }
        }
    }

    /**
     * Desc:拍照和视频录制过程中捕获到的切换摄像头
     */
    public void switchCamera(CaptureErrorListener listener) {
        Logger.d(TAG, "switchCamera start.");
        // Switches camera, then restarts the preview on the stored holder through chooseSize;
        // unlike startPreview no event 102 is posted, and a null size leaves layout and profile
        // unchanged.
        cameraManager.switchCamera();
        Camera.Size optimumSize = chooseSize(listener);
        if (optimumSize != null) {
            resetSurfaceViewSize(optimumSize);
            profile = createProfile(optimumSize);
        }
        Logger.d(TAG, "switchCamera end.");
    }

    public String getOutputPath() {
        return outputPath;
    }


    public Point getPreviewSize() {
        if (previewHeight > 0 && previewWidth > 0) {
            return new Point(previewWidth, previewHeight);
        }

        return null;
    }

    /**
     * Desc:录制过程中切换正在录制的状态(录制和录制结束之间切换)
     */
    public void toggleRecording() {
        Logger.d(TAG, "startRecord.");
        // When stopping, a failing stop reports 10006 and deletes outputPath; either way the
        // recorder is released, the camera relocked and the flag cleared.
        if (mIsRecording) {
            try {
                recorder.setOnErrorListener(null);
                recorder.stop();
            } catch (RuntimeException e) {
                String errorMsg = e.getMessage();
                Logger.d(TAG, "startRecord occur exception:" + errorMsg);
                if (null != callback) {
                    callback.onRecordFailed(10006, errorMsg);
                }
                FileUtils2.deleteFile(outputPath);
            }
            releaseRecorder();
            cameraManager.lock();
            mIsRecording = false;
        } else {
            startRecording();
        }
    }

    /**
     * Desc:录制完成，停止录制并保存
     */
    public void saveRecording() {
        Logger.d(TAG, "stopRecordSave");
        if (!mIsRecording) {
            return;
        }
        // The flag is cleared before stop so a throwing stop still ends the recording state; a
        // stop failure reports 10007 but keeps the file, and the recorder is released in every
        // case.
        mIsRecording = false;
        try {
            recorder.setOnErrorListener(null);
            recorder.stop();
        } catch (RuntimeException e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "stopRecordSave failed at:" + errorMsg);
            if (null != callback) {
                callback.onRecordFailed(10007, errorMsg);
            }
        } finally {
            releaseRecorder();
        }
    }

    /**
     * Desc:录制中点击返回或者取消，删除文件
     */
    public void discardRecording() {
        Logger.d(TAG, "stopRecordUnSave");
        if (!mIsRecording) {
            return;
        }
        // outputPath is deleted after the recorder is released whether or not stop succeeded; a
        // failed stop also reports 10007.
        mIsRecording = false;
        try {
            recorder.setOnErrorListener(null);
            recorder.stop();
        } catch (RuntimeException e) {
            String errorMsg = e.getMessage();
            Logger.d(TAG, "stopRecordUnSave failed:" + errorMsg);
            FileUtils2.deleteFile(outputPath);
            if (null != callback) {
                callback.onRecordFailed(10007, errorMsg);
            }
        } finally {
            releaseRecorder();
        }
        FileUtils2.deleteFile(outputPath);
    }

    public CameraManager getCameraManager() {
        return cameraManager;
    }

    public boolean isFrontCamera() {
        return cameraManager.isFrontCamera();
    }

    /**
     * Restarts the preview on the holder saved by setSurfaceView or surfaceCreated, allowing 4K
     * only in mode 2, and returns the chosen size or null.
     */
    public Camera.Size chooseSize(CaptureErrorListener listener) {
        boolean support4K = mode == 2;
        return cameraManager.startPreview(surfaceHolder, mMaxWidth, mMaxHeight, support4K, listener);
    }

    /**
     * Registering this object as callback is what starts the preview once the surface exists; the
     * fixed size uses previewWidth and previewHeight as they stand, which are zero before any
     * preview size is chosen.
     */
    public void setSurfaceView(SurfaceView surfaceView) {
        this.mSurfaceView = surfaceView;
        this.surfaceHolder = mSurfaceView.getHolder();
        //这里设置尺寸是修改SurfaceView底层数据来指定SurfaceView的大小，也就是Camera预览数据的大小
        surfaceHolder.setFixedSize(previewWidth, previewHeight);
        //这个设置可以事SurfaceView自己管理一个后台缓冲区，保存推送过来的SurfaceView的图像。
        //图像经过一些处理显示在屏幕上
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
        Logger.d(TAG, "setSurfaceView previewW=" + previewWidth + ",previewH =" + previewHeight);
    }

    public void destroy() {
        releaseCamera();
        releaseRecorder();
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    public void setMode(int captureMode) {
        this.mode = captureMode;
    }

    public void setOutputPath(String path) {
        this.outputPath = path;
    }

    /**
     * Saves the new holder, starts the preview, then enables the orientation tracking takePicture
     * reads. Bounds are read only while still zero, so later recreations keep the first measured
     * size.
     */
    @Override
    public void surfaceCreated(final SurfaceHolder holder) {
        //mSurfaceView's height and width can't be get if do this in onCreate;
        if (mMaxWidth == 0) {
            mMaxWidth = mSurfaceView.getWidth();
        }
        if (mMaxHeight == 0) {
            mMaxHeight = mSurfaceView.getHeight();
        }
        Logger.d(TAG, "surfaceView maxW=" + mMaxWidth + ",maxHeight =" + mMaxHeight);
        this.surfaceHolder = holder;
        startPreview(holder);
        orientationListener.enable();
    }

    /**
     * Size changes are ignored; the preview is sized in surfaceCreated and switchCamera.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }


    /**
     * Releases the camera and any recorder, then stops orientation updates until the next
     * surfaceCreated.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        cameraManager.release();
        if (recorder != null) {
            releaseRecorder();
        }
        orientationListener.disable();
    }
}
