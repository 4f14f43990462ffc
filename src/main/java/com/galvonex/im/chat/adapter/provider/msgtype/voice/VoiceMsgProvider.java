/*
 * Provides voice-message rows that use a layout with progress, choosing left or right by the sign
 * of the view type. Full binds go to bindVoiceMessage with the view context. Binds that carry a
 * payload only call updatePlayState with the entity and position.
 */
package com.galvonex.im.chat.adapter.provider.msgtype.voice;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jgxxjs.yzj.R;
import com.galvonex.im.chat.adapter.action.AudioController;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.adapter.provider.MsgProvider;
import com.galvonex.im.chat.adapter.viewholder.voice.NewVoiceMsgHolder;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;

/**
 * 音频消息
 */
public class VoiceMsgProvider extends MsgProvider<VoiceMsgEntity, NewVoiceMsgHolder> {
    /**
     * The audio controller is handed to every NewVoiceMsgHolder created here.
     */
    private AudioController listener;

    public VoiceMsgProvider(Activity activity, AudioController listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected void onBindPayload(NewVoiceMsgHolder holder, VoiceMsgEntity entity, int position, Object payload) {
        // The payload object itself is ignored, so any payload leads to the same play-state
        // refresh from the entity and position.
        holder.updatePlayState(entity, position);
    }

    @Override
    protected void onBindContent(NewVoiceMsgHolder holder, VoiceMsgEntity entity, MsgViewContext ctx, int position) {
        holder.bindVoiceMessage(entity, ctx);
    }

    @Override
    protected ContentHolder onCreateContentHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        int layout = viewType <= -1 ? R.layout.message_left_voice_with_progress : R.layout.message_right_voice_with_progress;
        View view = inflater.inflate(layout, parent, false);
        return new NewVoiceMsgHolder(activity, view, listener);
    }
}
