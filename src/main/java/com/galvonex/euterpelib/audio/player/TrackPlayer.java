/*
 * Streams a file of raw 16 kHz mono 16-bit PCM to an AudioTrack on an AsyncTask background thread.
 * setup stores the path, stream type and listeners; play cancels any running task and starts a new
 * one, and stop and release both cancel it and drop the reference. The task reads the file in
 * chunks sized by the minimum AudioTrack buffer and writes each chunk to the track until the data
 * runs out or the task is cancelled. It then frees the track and calls the completion listener.
 */
package com.galvonex.euterpelib.audio.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galvonex.euterpelib.util.IoUtils;
import com.galvonex.euterpelib.util.Logger;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;

/**
 * AudioTrack的Java封装
 */
public class TrackPlayer extends PlayerBase{
	private TrackTask task = null;
	private String path = null;
	private int streamType = AudioManager.STREAM_MUSIC;
	private TrackListener callback = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	
	@Override
	public void setup(String path, int type, MediaPlayer.OnCompletionListener listener, 
			TrackListener callback) {
		this.path = path;
		this.streamType = type;
		this.completionListener = listener;
		this.callback = callback;
	}
	
	/**
	 * 是否处于播放中
	 */
	public boolean isPlaying(){
		// AsyncTask status stays RUNNING until the task has finished, so this is true for the
		// whole read-and-write loop.
		return task != null && task.getStatus() == AsyncTask.Status.RUNNING;
	}
	
	/**
	 * 播放
	 */
	public void play() {
		stop();
		
		Logger.log("audiotrack 语音参数：FilePath: "  + path);
		
		task = new TrackTask();
		// The path is passed as the single task argument and read in doInBackground as args[0].
		task.execute(path);
	}
	
	public interface TrackListener{}
	
	/**
	 * 释放资源
	 */
	public void release(){
		// cancel(true) interrupts the worker and makes isCancelled true, which ends the loop in
		// doInBackground at its next check.
		if(this.task != null && !this.task.isCancelled()){
			this.task.cancel(true);
		}
		
		this.task = null;
	}
	
	/**
	 * 停止播放
	 */
	public void stop(){
		if(this.task != null && !this.task.isCancelled()){
			this.task.cancel(true);
		}
		
		this.task = null;
	}
	
	private class TrackTask extends AsyncTask<String, Integer, Void>{
		DataInputStream input; 
		AudioTrack track;
		
		public TrackTask(){
			track = null;
			input = null;
		}

		@Override
        protected void onPreExecute() {
			Logger.log("audiotrack 开始播放语音(AudioTrack)");
        }

        @Override
        protected Void doInBackground(String... args) {
			if(args == null){
				Logger.log("audiorack 播放异常：播放目录为空（必须要有文件路径）");

				return null;
			}
			
			String path = args[0];
			if(TextUtils.isEmpty(path)){
				Logger.log("audiorack 播放异常：播放目录为空（必须要以文件路径方式传入）");
				
				return null;
			}
			
			// The platform minimum buffer size for this format sizes both the read buffer and the
			// track's own buffer.
			final Integer intSize = AudioTrack.getMinBufferSize(16000, AudioFormat.CHANNEL_OUT_MONO, 
					AudioFormat.ENCODING_PCM_16BIT);
			byte[] buf = new byte[intSize];
			
			try {
				input = new DataInputStream(new BufferedInputStream(new FileInputStream(path)));
				track = new AudioTrack(streamType, 16000, AudioFormat.CHANNEL_OUT_MONO, 
						AudioFormat.ENCODING_PCM_16BIT, intSize, AudioTrack.MODE_STREAM);
				track.play();
			
				// An available() of 0 ends the loop, so playback stops once the buffered stream
				// reports no more bytes.
				while (!isCancelled() && input.available() > 0) {
					int i = input.read(buf);
	                if (i == AudioTrack.ERROR_INVALID_OPERATION || 
	                		i == AudioTrack.ERROR_BAD_VALUE || 
	                		i == AudioTrack.ERROR){
	                	continue;
	                }

	                track.write(buf, 0, i);
				}
			} catch (Exception e) {
				Logger.log("audiotrack 播放异常：error：" + e.toString());
				e.printStackTrace();
			} finally {
				try{
					if(track != null){
						track.release();
						track.stop();
						track = null;
					}
				}catch(IllegalStateException e){}
				
				IoUtils.closeQuietly(input);

				if (completionListener != null) {
					// Runs on the background thread with a null MediaPlayer, and because it sits
					// in finally it also runs after an exception or a cancellation.
					completionListener.onCompletion(null);
				}
			}

            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
		}

		@Override
        protected void onPostExecute(Void result) {
			Logger.log("audiotrack 结束播放语音 onPostExecute");
        }

        @Override
        protected void onCancelled() {
        	// Runs on the main thread after cancel and frees the same track and stream fields that
        	// the finally block in doInBackground frees.
        	try{
				if(track != null){
					track.release();
					track.stop();
					track = null;
				}
        	}catch(IllegalStateException e){}
        	
        	IoUtils.closeQuietly(input);
        	
        	Logger.log("audiotrack 结束播放语音 onCancelled");
        }
    }
}
