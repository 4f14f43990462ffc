/*
 * Plays voice messages through static shared state: the message and listener last started, the
 * msgIds whose download is under way, and the audio mode. play goes to playMessage, which first
 * lets playCachedVoice interrupt any current playback and start the local file. Only when that
 * returns false, meaning there is no local file and no download pending, does markReadAndPlay
 * download the file on a background task and, on success, pass it to playLocalFile. Playback runs
 * through VoiceManager with the listener as completion callback, and configureAudioRoute then sets
 * mode and speakerphone from audioMode.
 */
package com.dornemex.eas.eclite;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.util.ResourceUtils;
import com.dornemex.eas.eclite.commons.CommonConstants;
import com.dornemex.eas.eclite.message.MessageFileUtils;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.galvonex.euterpelib.VoiceManager;
import com.galvonex.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class VoicePlayer {

    /**
     * The listener is also the completion callback handed to VoiceManager.playAudio, and
     * getPublicId supplies the first argument of the voice download.
     */
    public static interface VoicePlayListener extends MediaPlayer.OnCompletionListener {
        public void onPlayerReady(MediaPlayer mediaPlayer);
        public void onPlay(RecMessageItem message);
        public void onCancel();
        public void onStart();
        public void onSuccess();
        public void onError();
        public String getPublicId();
    }

    /**
     * Overwritten by every playMessage call, before the null check on the message.
     */
    public static Context context;

    /**
     * Not cleared when playback ends, which is why getPlayingMessageId also asks
     * VoiceManager.isPlaying.
     */
    public static RecMessageItem currentMessage;

    /**
     * Holds msgIds whose download has started and not finished; a false result from add is what
     * blocks a second download of the same message.
     */
    private static Set<String> pendingIds = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Set to null when a newer play call interrupts playback, so the old listener gets onCancel
     * once and nothing after it.
     */
    public static VoicePlayListener currentListener;
    
    /**
     * MODE_NORMAL selects the music stream and speaker; any other value selects the voice-call
     * stream, but only MODE_IN_CALL also changes the route in configureAudioRoute.
     */
    public static int audioMode = AudioManager.MODE_NORMAL;

    public static void play(RecMessageItem message, VoicePlayListener listener, Context context) {
        playMessage(message, listener, context, true);
    }

    /**
     * The play flag reaches only the download path: when the file is already local,
     * playCachedVoice plays it whatever the flag says.
     */
    public static void playMessage(final RecMessageItem message, final VoicePlayListener listener,
            Context context, boolean play) {
        VoicePlayer.context = context;
        if (message == null)
            return;

        // True means the request was fully handled here (started, stopped as a toggle, failed, or
        // already downloading).
        if (playCachedVoice(message, listener)) {
            return;
        }

        markReadAndPlay(message, listener, play);
    }

    private static void markReadAndPlay(final RecMessageItem message, final VoicePlayListener listener, final boolean play) {
        // Duplicate taps during a download return here without calling onStart again.
        if (!pendingIds.add(message.msgId)) {
            return;
        }

        listener.onStart();

        // doInBackground runs on a worker thread and onPostExecute on the main thread; the ""
        // argument is not read.
        new AsyncTask<String, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    MessageFileUtils.downloadVoice(listener.getPublicId(), message.msgId);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Removed before the callbacks so that a retry after onError can start a fresh
                // download.
                pendingIds.remove(message.msgId);
                if (!result) {
                    ResourceUtils.showToast(ResourceUtils.getResString(R.string.ext_456));
                    listener.onError();
                } else {
                    listener.onSuccess();

                    // Plays only if nothing else started meanwhile. Example: tap A (not local, so
                    // currentMessage becomes A), then tap local B (currentMessage becomes B); when
                    // A's download finishes, B differs from A and A is not played.
                    if (play && (currentMessage == null || currentMessage.msgId.equals(message.msgId))) {
                        playLocalFile(message, listener);
                    }
                }
            }
        }.execute("");
    }

    private static boolean playLocalFile(RecMessageItem message, VoicePlayListener listener) {
        // Any playback in progress is paused, its listener gets onCancel, the calling thread
        // blocks 300 ms, and the listener reference is dropped.
        if (VoiceManager.isPlaying()) {
            VoiceManager.pausePlayback();

            // Taken before the fields are overwritten below, so the comparison uses the
            // interrupted message.
            RecMessageItem currentMessage = VoicePlayer.currentMessage;

            try {
            	// If currentListener is null this throws, the catch logs it, and the finally still
            	// clears the field.
            	currentListener.onCancel();
                SystemClock.sleep(300);
            } catch (Exception e) {
				e.printStackTrace();
			}finally{
				currentListener = null;
			}

            // Playing the message that is already playing acts as a stop toggle: playback stays
            // paused and true is returned.
            if (currentMessage != null && !TextUtils.isEmpty(currentMessage.msgId) && message != null) {
                if (currentMessage.msgId.equals(message.msgId)){
                    Logger.f("voice", "语音失败信息----》 当前正播放相同语音");
                    return true;
                }
            }
        }

        Logger.f("voice", "语音信息----》 开始播放语音");

        if (message == null) {
            return true;
        }

        // Set before the file check, so the download-completion check in markReadAndPlay sees this
        // message as current.
        currentMessage = message;
        currentListener = listener;
        currentListener.onPlay(message);

        File file = new File(MessageFileUtils.getVoiceFilePath(message.msgId));
        if (file.exists()) {
            FileInputStream fileInput = null;
            try {
                // The stream is only opened and closed; an unreadable file fails here into the
                // catch before playAudio runs.
                fileInput = new FileInputStream(file);
                // Normal mode plays on the music stream, any other mode on the voice-call stream.
                int streamType = audioMode == AudioManager.MODE_NORMAL ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
                VoiceManager.playAudio(MelvenixApplication.getContext(), CommonConstants.getVoiceDir(), message.msgId + ".xt",
                        streamType, currentListener);
                // Listeners receive null here, not a MediaPlayer.
                currentListener.onPlayerReady(null);
                Log.e("AudioManager", audioMode + "");
                configureAudioRoute();
                return true;
            } catch (Exception e) {
                Logger.f("voice", "语音错误信息----》 Exception :" + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : ""));
                Logger.i("VoicePlayer", e.getMessage(), e);
                // Deleting the file makes the next play attempt take the download path instead of
                // retrying the same file.
                file.delete();
                currentListener.onError();
            } finally {
                try {
                    if (fileInput != null)
                        fileInput.close();
                } catch (Exception e) {
                }
            }
        } else {
            // With no file, true while a download for this id is pending so the caller starts no
            // second one.
            if(pendingIds.contains(message.msgId)){
                return true;
            }
        }

        return false;
    }

    /**
     * Same steps as playLocalFile, except that a failed playback still returns true. Example: a
     * corrupt local file is deleted, onError fires and true stops playMessage from downloading;
     * the next call finds no file and downloads it.
     */
    private static boolean playCachedVoice(RecMessageItem message, VoicePlayListener listener) {
        if (VoiceManager.isPlaying()) {
            VoiceManager.pausePlayback();
            RecMessageItem currentMessage = VoicePlayer.currentMessage;

            try {
            	currentListener.onCancel();
                SystemClock.sleep(300);
            } catch (Exception e) {
				e.printStackTrace();
			}finally{
				currentListener = null;
			}
            
            if (currentMessage != null && !TextUtils.isEmpty(currentMessage.msgId) && message != null ){
                if(currentMessage.msgId.equals(message.msgId)){
                    Logger.f("voice", "语音失败信息----》 当前正播放相同语音");
                    return true;
                }
            }
            
            
        }
        
        Logger.f("voice", "语音信息----》 开始播放语音");

        if (message == null) {
            return true;
        }

        currentMessage = message;
        currentListener = listener;
        currentListener.onPlay(message);

        File file = new File(MessageFileUtils.getVoiceFilePath(message.msgId));
        if (file.exists()) {
            FileInputStream fileInput = null;
            try {
                fileInput = new FileInputStream(file);
                int streamType = audioMode == AudioManager.MODE_NORMAL ? AudioManager.STREAM_MUSIC : AudioManager.STREAM_VOICE_CALL;
                VoiceManager.playAudio(MelvenixApplication.getContext(), CommonConstants.getVoiceDir(), message.msgId + ".xt",
                        streamType, currentListener);
                currentListener.onPlayerReady(null);
                Log.e("AudioManager", audioMode + "");
                configureAudioRoute();
                return true;
            } catch (Exception e) {
                Logger.f("voice", "语音错误信息----》 Exception :" + (!TextUtils.isEmpty(e.getMessage()) ? e.getMessage() : ""));
                Logger.i("VoicePlayer", e.getMessage(), e);
                file.delete();
                currentListener.onError();
            } finally {
                try {
                    if (fileInput != null)
                        fileInput.close();
                } catch (Exception e) {
                }
            }
            return true;
        } else {
            if(pendingIds.contains(message.msgId)){
                return true;
            }
        }

        // Reached only when there is no local file and no pending download, which tells
        // playMessage to download.
        return false;
    }

    public static String getPlayingMessageId() {
        if (VoiceManager.isPlaying() && currentMessage != null) {
            return currentMessage.msgId;
        }
        return null;
    }

    /**
     * Returns whether something was playing; status is set to 1 only in that case, and clear
     * pauses again regardless.
     */
    public static boolean stopPlaying() {
        boolean result = false;
        if (VoiceManager.isPlaying()) {
            VoiceManager.pausePlayback();
            if (currentMessage != null) {
                currentMessage.status = 1;
            }
            result = true;
        }
        clear();
        return result;
    }

    public static void clear() {
        VoiceManager.pausePlayback();
    }

    /**
     * Cancels the listener and releases VoiceManager, but leaves currentMessage and
     * currentListener set.
     */
    public static void onDestroy() {
        if (currentListener != null) {
            currentListener.onCancel();
        }
        VoiceManager.releaseResources();
    }

    /**
     * Lazy singleton whose static fields are filled by getInstance: context is replaced on every
     * call, while audioManager is fetched once from the first context, so getInstance must run
     * before requestFocus or abandonFocus.
     */
    public static class AudioFocusHelper {
        public static Context context;
        public static AudioManager audioManager;
        public static AudioFocusHelper instance;

        public static AudioFocusHelper getInstance(Context context) {
            AudioFocusHelper.context = context;
            if (instance == null) {
                instance = new AudioFocusHelper();
            }
            if (audioManager == null) {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            }
            return instance;
        }

        public void requestFocus(){
            // Transient focus on the music stream with a null listener, so focus changes are not
            // reported back.
            audioManager.requestAudioFocus(null,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        public void  abandonFocus(){
            audioManager.abandonAudioFocus(null);
        }
    }

    /**
     * MODE_NORMAL routes to the speaker and MODE_IN_CALL turns the speaker off; any other
     * audioMode leaves mode and route unchanged.
     */
    private static void configureAudioRoute() {
        AudioManager audioManager = (AudioManager) ResourceUtils.getAppContext().getSystemService(
                Context.AUDIO_SERVICE);
        if (audioMode == AudioManager.MODE_NORMAL) {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setSpeakerphoneOn(true);
        } else if (audioMode == AudioManager.MODE_IN_CALL) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            audioManager.setSpeakerphoneOn(false);
        }
    }
}
