/*
 * Wraps one Android MediaPlayer for playing a local file. setup stores the file, stream type,
 * listeners and context; play builds or reuses the player, hands it the file descriptor and starts
 * it asynchronously once prepared. For STREAM_VOICE_CALL it switches the AudioManager to in-call
 * mode with the speaker off, and completion, errors, stop and release set the mode back to normal.
 * Failures reach the PlayErrorCallback as 401 (data source), 402 (error callback during playback)
 * and 403 (illegal argument).
 */
package com.galvonex.euterpelib.audio.player;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.galvonex.euterpelib.util.IoUtils;
import com.galvonex.euterpelib.util.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * MediaPlayer的Java封装
 */
public class MediaPlayerEngine extends PlayerBase{
	private MediaPlayer player = null;
	private AudioManager mAudioManager = null;
	private int streamType = AudioManager.STREAM_MUSIC;
	private File file = null;
	private PlayErrorCallback callback = null;
	private MediaPlayer.OnCompletionListener completionListener = null;
	private Context mContext = null;
	
	/**
	 * Invokes the caller's listener before releasing the finished player, so the listener still
	 * receives a usable MediaPlayer.
	 */
	private MediaPlayer.OnCompletionListener completionHandler = new MediaPlayer.OnCompletionListener(){
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (completionListener != null) {
				completionListener.onCompletion(mp);
			}
			
			mp.release();
			
			if(mAudioManager != null){
				mAudioManager.setMode(AudioManager.MODE_NORMAL);
			}
		}
	};
	
	public interface PlayErrorCallback{
		boolean onPlayFailed(int what);
	}
	
	@Override
	public void setup(File file, int type, MediaPlayer.OnCompletionListener listener, 
			PlayErrorCallback callback, Context context) {
		this.file = file;
		this.streamType = type;
		this.completionListener = listener;
		this.callback = callback;
		this.mContext = context;
	}
	
	/**
	 * 是否处于播放中
	 */
	public boolean isPlaying(){
		try{
		    if(player != null && player.isPlaying()){
		    	return true;
		    }
		}catch(IllegalStateException e){
			Logger.log("播放异常：判断是否播放中 error " + e.toString());
		}
	
		return false;
	}
	
	/**
	 * 播放文件
	 */
	public void play() {
		Logger.log("开始播放语音(MediaPlayer)");
		
		// Stops any earlier playback before the new file is set up, which also restores the normal
		// audio mode.
		stop();
		
		if(file == null){
		    Logger.log("播放文件：error 没有可播放的文件。");
		    
		    return;
		}
		
		// A missing or empty file gives length() of 0 and is only logged here; the error callback
		// is not called.
		if(file != null && file.length() > 0){
			if (player == null) {
				player = new MediaPlayer();
			} else {
				// Reusing the player needs reset(); if that throws IllegalStateException, a new
				// MediaPlayer replaces it.
				try {
					player.reset();
				} catch (IllegalStateException e) {
					player = null;
					player = new MediaPlayer();
				}
			}
			
			if (mContext != null) {
	    		mAudioManager = (AudioManager) mContext.getSystemService(
	    				Context.AUDIO_SERVICE);
	    	}
			
	    	if (streamType == AudioManager.STREAM_VOICE_CALL && mAudioManager != null) {
	    		mAudioManager.setSpeakerphoneOn(false);
	    		mAudioManager.setMode(AudioManager.MODE_IN_CALL);
	    	}
			
			FileInputStream input = null;
			
			try{
				player.setAudioStreamType(streamType);
				player.setOnCompletionListener(completionHandler);
                
		    	try {
					input = new FileInputStream(file);
				} catch (FileNotFoundException e) {
					Logger.log("播放文件：error 文件读取失败(2)。");
					
					return;
				}
					
				boolean success = true;
				try {
					// The whole file is given by descriptor, offset 0 and file.length(); the
					// stream itself is closed in the finally block.
					player.setDataSource(input.getFD(), 0, file.length());
				} catch (IOException e) {
					Logger.log("播放文件：setDataSource error：" + e.toString());
					
					success = false;
				}
				
				if(!success){
					if (callback != null) {
						callback.onPlayFailed(401);
					}
					
					return;
				}
				
				player.setOnErrorListener(new MediaPlayer.OnErrorListener(){
					@Override
					public boolean onError(MediaPlayer player, int what, int extra) {
						Logger.log("播放文件：error 播放失败回调：" + player + " " + what + " " + extra);
						
		    			if (callback != null) {
		    				callback.onPlayFailed(402);
		    			}
		    			
						if(mAudioManager != null){
							mAudioManager.setMode(AudioManager.MODE_NORMAL);
						}
						
						return false;
					}});
		    			
				// Playback starts only when asynchronous preparation finishes; the check reads the
				// field, so a player dropped by release in the meantime is not started.
				player.setOnPreparedListener(new MediaPlayer.OnPreparedListener(){
				@Override
				public void onPrepared(MediaPlayer preparedPlayer) {
					if (player != null) {
						player.start();
					}
				}});
				
				player.prepareAsync();
			}catch(IllegalArgumentException e){
				Logger.log("播放文件：error 播放失败：e:" + e.toString());
				
				if (callback != null) {
					callback.onPlayFailed(403);
    			
					if(mAudioManager != null){
						mAudioManager.setMode(AudioManager.MODE_NORMAL);
					}
				}
			}finally{
				IoUtils.closeQuietly(input);
			}
		}else{
			Logger.log("播放文件：error 文件读取失败(1)。");
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		try{
		    // isPlaying can throw IllegalStateException on a player in a bad state; it is caught
		    // so the release below still runs.
		    if(player != null && player.isPlaying()){
		    	player.stop();
		    }
		}catch(IllegalStateException e){
			Logger.log("播放异常：release error " + e.toString());
		}
		
		if(player != null){
			player.release();
		}
		
		player = null;
		
		if(mAudioManager != null){
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
	
	/**
	 * 停止播放
	 */
	public void stop() {
		try{
		    // A playing player is released here but the reference is kept; the next play then goes
		    // through the reset-or-recreate path.
		    if(player != null && player.isPlaying()){
		    	player.stop();
		    	player.release();
		    }
		}catch(IllegalStateException e){
			Logger.log("播放异常：停止 error " + e.toString());
		}
		
		if(mAudioManager != null){
			mAudioManager.setMode(AudioManager.MODE_NORMAL);
		}
	}
}
