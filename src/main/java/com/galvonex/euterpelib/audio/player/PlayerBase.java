/*
 * Gives both engines no-op setup overloads, one taking a File for MediaPlayerEngine and one a path
 * for TrackPlayer, so each overrides only its own.
 */
package com.galvonex.euterpelib.audio.player;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;

/**
 * 音频播放器基类
 */
public abstract class PlayerBase {
	public void setup(File file, int type, MediaPlayer.OnCompletionListener listener, 
			MediaPlayerEngine.PlayErrorCallback errorCallback, Context context) {}
	
	public void setup(String path, int type, MediaPlayer.OnCompletionListener listener, 
			TrackPlayer.TrackListener callback) {}
}
