/*
 * Fronts two playback back ends behind one shared singleton: callers chain setters for path,
 * stream type, context and listeners, then call playMediaEngine or playTrack. Each play call
 * records a mode (1 for MediaPlayerEngine, 2 for TrackPlayer) and passes the stored settings to
 * that engine. isPlaying, stop and release then act only on the engine named by the last mode.
 * Errors from MediaPlayerEngine come back through onPlayFailed, which releases that engine and
 * forwards the code.
 */
package com.galvonex.euterpelib.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.galvonex.euterpelib.util.FileHelper;

import java.io.File;

/**
 * 音频播放器
 */
public class AudioPlayer implements TrackPlayer.TrackListener, MediaPlayerEngine.PlayErrorCallback {
	/**
	 * getInstance uses double-checked locking, which relies on this field being volatile so other
	 * threads never see a half-built instance.
	 */
	private static volatile AudioPlayer instance;

	/** 当前播放模式 1 MediaEngine 2 Track */
	private int mode = 1;
	private int streamType = AudioManager.STREAM_MUSIC;
	private File file = null;
	private String path = "";

	private MediaPlayer.OnCompletionListener completionListener = null;
	private MediaPlayerEngine mediaEngine = null;
	private TrackPlayer trackPlayer = null;
	private ErrorListener errorListener = null;
	private Context mContext = null;

	private AudioPlayer(){
		mediaEngine = new MediaPlayerEngine();
		trackPlayer = new TrackPlayer();
	}

	public static AudioPlayer getInstance(){
		if(instance == null){
			synchronized (AudioPlayer.class){
				if (instance == null)
					instance = new AudioPlayer();
			}
		}

		return instance;
	}

	public interface ErrorListener{
		boolean onPlayError(int errorCode);
	}

	/**
	 * 播放完成回调
	 */
	public AudioPlayer setCompletionListener(MediaPlayer.OnCompletionListener listener){
		this.completionListener = listener;

		// Returns the singleton, which is the same object as this, so setters can be chained.
		return getInstance();
	}

	/**
	 * MediaPlayer播放错误回调
	 */
	public AudioPlayer setErrorListener(ErrorListener listener){
		this.errorListener = listener;

		return getInstance();
	}

	/**
	 * 播放AudioTrack
	 */
	public void playTrack() {
		this.mode = 2;

		trackPlayer.setup(path, streamType, completionListener, this);
		trackPlayer.play();
	}

	/**
	 * 播放MediaEngine
	 */
	public void playMediaEngine() {
		mode = 1;

		// The path is converted again unless it is empty and a file already exists; e.g. after
		// setPath("") following an earlier play, the previous File is reused.
		if (this.file == null || !TextUtils.isEmpty(path)) {
			file = FileHelper.toFile(path);
		}

		mediaEngine.setup(file, streamType, completionListener, this, mContext);
		mediaEngine.play();
	}

	/**
	 * 设置Context
	 */
	public AudioPlayer setContext(Context context){
		this.mContext = context;

		return getInstance();
	}

	/**
	 * 是否处于播放中
	 */
	public boolean isPlaying(){
		if (mode == 1) {
			return mediaEngine.isPlaying();
		}

		if (mode == 2) {
			return trackPlayer.isPlaying();
		}

		return false;
	}

	/**
	 * 设置播放策略 AudioManager.STREAM_VOICE_CALL / STREAM_SYSTEM / STREAM_RING / STREAM_MUSIC ...
	 */
	public AudioPlayer setStreamType(int type){
		this.streamType = type;

		return getInstance();
	}

	@Override
	public boolean onPlayFailed(int type) {
		mediaEngine.release();

		if (errorListener != null) {
			// The listener's boolean result is ignored, and false is always returned to the
			// engine.
			errorListener.onPlayError(type);
		}

		return false;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Only the engine chosen by the most recent play call is released; the other keeps
		// whatever state it has.
		if (mode == 1) {
			mediaEngine.release();
		}

		if (mode == 2) {
			trackPlayer.release();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop(){
		if (mode == 1) {
			mediaEngine.stop();
		}

		if (mode == 2) {
			trackPlayer.stop();
		}
	}

	/**
	 * 设置播放文件路径
	 */
	public AudioPlayer setPath(String path){
		this.path = path;

		return getInstance();
	}
}
