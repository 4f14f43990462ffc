package com.melvenix.android.bizservice.service;

import android.media.MediaPlayer;
import android.os.Message;

import com.melvenix.android.bizservice.ClientDispatcher;
import com.melvenix.android.bizservice.IPlayVoiceService;

import java.io.IOException;

/**
 * Process-wide voice playback built on one MediaPlayer. Each play call resets the player before
 * loading a new file, so the same player is reused for every clip. When a clip finishes, the
 * completion listener dispatches PLAY_END, and every registered PlayVoiceListener gets
 * onCompletion.
 */
public class VoicePlayerService extends ClientDispatcher<IPlayVoiceService.PlayVoiceListener, IPlayVoiceService.UpdateType> implements IPlayVoiceService {

    private VoicePlayerService() {
        // The player field initializer runs before this constructor body, so player is already
        // created here.
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                dispatch(UpdateType.PLAY_END);
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                // Returning false lets MediaPlayer also call the completion listener after an
                // error, so listeners get onCompletion then as well.
                return false;
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                return false;
            }
        });
    }

    /**
     * The single player shared by all play, pause and stop calls.
     */
    private MediaPlayer player = new MediaPlayer();


    private volatile static VoicePlayerService instance;

    public static VoicePlayerService getInstance() {
        if (instance == null) {
            synchronized (VoicePlayerService.class) {
                if (instance == null) {
                    instance = new VoicePlayerService();
                }
            }
        }
        return instance;
    }

    @Override
    protected void notifyClient(PlayVoiceListener listener, UpdateType type, Object... objects) {
        switch (type) {
            case PLAY_END:
                listener.onCompletion();
                break;
        }
    }

    @Override
    protected void onMessage(Message msg) {

    }

    /**
     * Resetting first lets a player that was playing, paused or stopped accept a new data source.
     * The file is prepared synchronously on the calling thread.
     */
    public boolean play(String path) {
        try {
            //播放录音
            player.reset();
            player.setDataSource(path);
            player.prepare();
            player.start();
            return true;
        } catch (IOException e) {
            // Only IOException is turned into a false result; other exceptions reach the caller.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The path argument is not used; whatever is playing stops, and the next play call resets the
     * player.
     */
    public void stop(String path) {
        if (null != player) {
            player.stop();
        }
    }

    /**
     * The path argument is not used; the current clip is paused.
     */
    public void pause(String path) {
        if (null != player) {
            player.pause();
        }
    }

    public void pauseVoice(String path) {
        pause(path);
    }
}
