/*
 * Collects the engine's microphone frames in a buffer and, each time at least one second of sound
 * has gathered, posts it to the recognition endpoint with a running piece number. start registers
 * the helper as the engine's audio observer and chat callback, onSubtitleSwitchChanged and
 * onRecordStopped drop or flush the buffer, and release removes both registrations. A recognized
 * result becomes one RecognizeData, sent as JSON through engine.sendMessage and posted to the
 * listener. Incoming chat messages that parse as a subtitle of this room take the same posting
 * path.
 */
package com.zennoria.meeting.call.recognize;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.log.Logger;
import com.galvonex.meeting.common.request.ErrorToastCallback;
import com.zennoria.meeting.call.request.MeetingCtoModel;
import com.zennoria.meeting.call.request.MeetingRequestApi;
import com.zennoria.meeting.sdk.basis.AudioFrameCallback;
import com.zennoria.meeting.sdk.basis.ChatCallback;
import com.zennoria.meeting.sdk.basis.MeetingDeviceControl;

import java.io.ByteArrayOutputStream;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Live subtitles of a video meeting. While the meeting's subtitle switch is on, the local
 * microphone's sound (16 kHz mono PCM from the engine) goes to the server's speech recognition one
 * second at a time; each recognized text is sent to the other attendees over the meeting's message
 * channel as a RecognizeMessage, and every recognized text, own or received, reaches the listener
 * on the main thread.
 */
public class RecognizeHelper implements AudioFrameCallback, ChatCallback {
    private static final String TAG = "RecognizeHelper";
    /**
     * One second of 16 kHz, 16 bit mono sound.
     */
    private static final int PIECE_BYTES = 16000 * 2;

    private final MeetingCtoModel meetingModel;
    private final MeetingDeviceControl engine;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /**
     * Written on the engine's audio thread and emptied from the callers of onSubtitleSwitchChanged
     * and onRecordStopped, so every access is inside synchronized (buffer).
     */
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private Function1<RecognizeMessage.RecognizeData, Unit> listener;
    /**
     * Both flags are volatile because onRecordFrame reads them on the audio thread while other
     * threads write them.
     */
    private volatile boolean recording;
    private volatile boolean released;
    /**
     * Numbers the pieces in the order they are sent, starting at 0 for each helper; the number
     * travels in the request and in the RecognizeData.
     */
    private int pieceIndex;

    public RecognizeHelper(MeetingCtoModel meetingModel, MeetingDeviceControl engine) {
        this.meetingModel = meetingModel;
        this.engine = engine;
    }

    public void setListener(Function1<RecognizeMessage.RecognizeData, Unit> listener) {
        this.listener = listener;
    }

    public void start() {
        // Clearing released lets a helper that was released be started again; recording is set
        // last, so no frame is buffered before both callbacks are registered.
        released = false;
        engine.setChatCallback(this);
        engine.registerAudioFrameObserver(this);
        recording = meetingModel.isSubtitleSwitch();
    }

    /**
     * Follows the meeting's subtitle switch; switching off drops the sound not yet sent.
     */
    public void onSubtitleSwitchChanged() {
        recording = meetingModel.isSubtitleSwitch();
        if (!recording) {
            synchronized (buffer) {
                // Emptying the buffer here keeps sound from before the switch went off from being
                // glued to the first piece after it comes back on.
                buffer.reset();
            }
        }
    }

    /**
     * The microphone was closed: what was recorded so far is sent now.
     */
    public void onRecordStopped() {
        byte[] rest;
        // The buffer is taken and emptied under the lock, and the request is made outside it, so
        // the audio thread never waits on recognize. An empty buffer or a switched-off subtitle
        // sends nothing.
        synchronized (buffer) {
            rest = buffer.toByteArray();
            buffer.reset();
        }
        if (recording && rest.length > 0) {
            recognize(rest);
        }
    }

    public void release() {
        released = true;
        recording = false;
        listener = null;
        engine.setChatCallback(null);
        engine.registerAudioFrameObserver(null);
        // A null token removes every pending deliver post, so no subtitle reaches the screen after
        // release.
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onRecordFrame(byte[] samples, int numOfSamples, int bytesPerSample, int channels, int samplesPerSec) {
        if (!recording || released) {
            return true;
        }
        byte[] piece = null;
        synchronized (buffer) {
            // The whole frame array is appended, so a piece can exceed PIECE_BYTES. With 640-byte
            // frames the 50th frame brings the buffer to exactly 32000 bytes. With 3000-byte
            // frames the 11th reaches 33000, and all 33000 bytes go out as one piece.
            buffer.write(samples, 0, samples.length);
            if (buffer.size() >= PIECE_BYTES) {
                piece = buffer.toByteArray();
                buffer.reset();
            }
        }
        if (piece != null) {
            recognize(piece);
        }
        return true;
    }

    private void recognize(byte[] pcm) {
        // The number is taken before the asynchronous request, so the answer is matched to its own
        // piece even when later pieces are sent first.
        final int index = pieceIndex++;
        MeetingRequestApi.recognizeSpeech(meetingModel.getRoomId(), Base64.encodeToString(pcm, Base64.NO_WRAP), index,
                new ErrorToastCallback<JDRecognizeCtoModel>(true) {
                    @Override
                    protected void onSuccess(JDRecognizeCtoModel result) {
                        super.onSuccess(result);
                        onRecognized(result, index);
                    }
                });
    }

    private void onRecognized(JDRecognizeCtoModel result, int index) {
        // Answers arriving after release, or with no content list, are dropped.
        if (released || result == null || result.getResult() == null || result.getResult().getContent() == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        long start = -1;
        long end = -1;
        // The content texts are joined in order; start comes from the first entry and end from the
        // last. For example, ("Hello ", 0–800) and ("world", 800–1500) give "Hello world", start 0
        // and end 1500.
        for (JDRecognizeCtoModel.JDRecognizeResult.JDRecognizeContent content : result.getResult().getContent()) {
            text.append(content.getText());
            start = start < 0 ? content.getStart_time() : start;
            end = content.getEnd_time();
        }
        // An empty content list, or entries whose texts are all empty, produce no message.
        if (text.length() == 0) {
            return;
        }
        Me me = Me.get();
        RecognizeMessage.RecognizeData data = new RecognizeMessage.RecognizeData(result.getResult().getRequest_id(),
                text.toString(), start, end, index, text.toString(), me.userId, me.photoUrl, me.name);
        // The other attendees get the subtitle over the message channel, and the local listener is
        // fed directly through deliver.
        engine.sendMessage(gson.toJson(new RecognizeMessage(meetingModel.getRoomId(), meetingModel.getSdk().getProviderRoomId(),
                data, me.userId, RecognizeMessage.TYPE_RECOGNIZE)));
        deliver(data);
    }

    @Override
    public void onChatMessage(String message) {
        RecognizeMessage recognizeMessage;
        try {
            // Every chat message passes through here. Text that is not JSON is logged and ignored,
            // and JSON of another shape is filtered out below.
            recognizeMessage = gson.fromJson(message, RecognizeMessage.class);
        } catch (JsonSyntaxException e) {
            Logger.d(TAG, "onChatMessage: not a subtitle " + message);
            return;
        }
        // Integer.valueOf(...).equals tolerates a null type. The meeting id check drops subtitles
        // that belong to another room.
        if (recognizeMessage != null && recognizeMessage.getData() != null
                && Integer.valueOf(RecognizeMessage.TYPE_RECOGNIZE).equals(recognizeMessage.getType())
                && TextUtils.equals(recognizeMessage.getMeetingId(), meetingModel.getRoomId())) {
            deliver(recognizeMessage.getData());
        }
    }

    @Override
    public void onChatStatus(boolean fail, String status) {
        Logger.d(TAG, "onChatStatus: " + fail + "|" + status);
    }

    private void deliver(final RecognizeMessage.RecognizeData data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read once, and released is checked on the main thread, because
                // release may have run after this post was queued.
                Function1<RecognizeMessage.RecognizeData, Unit> callback = listener;
                if (callback != null && !released) {
                    callback.invoke(data);
                }
            }
        });
    }
}
