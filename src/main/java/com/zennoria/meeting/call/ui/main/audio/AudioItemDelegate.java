/*
 * Binds one member tile in the audio grid: avatar, name, host marker, calling badge, volume bar or
 * mike-off icon, invite spinner and apply icon, chosen by the concrete AudioData subtype. A full
 * bind goes through updateItemState, which checks the calling flag first and then branches on
 * connected-mike, hand-up and guest entries. Partial rebinds read Bundle payload keys and run only
 * the matching helpers. Volume levels come from a VolumeMap looked up by uid. A tap on the avatar
 * reaches the listener only for hand-up entries, using the entry stored in the avatar's tag.
 */
package com.zennoria.meeting.call.ui.main.audio;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvonex.common.ui.adapter.recyclerview.base.ItemViewDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.log.Logger;
import com.galvonex.utils.ImageLoader;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.main.audio.data.AudioConMikeModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioData;
import com.zennoria.meeting.call.ui.main.audio.data.AudioGuestModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioHandUpModel;
import com.zennoria.meeting.call.ui.main.audio.data.AudioItemModel;
import com.zennoria.meeting.call.ui.widget.AudioProgressView;

import java.util.List;

public class AudioItemDelegate implements ItemViewDelegate<AudioItemModel> {
    private static final String TAG = "e";
    private AudioActionListener listener;
    private Context context;
    /**
     * Starts as a fresh map so setVolume has something to query before setVolumeMap hands over the
     * shared one.
     */
    private VolumeMap volumeMap = new VolumeMap();
    /**
     * A single listener shared by every tile; it finds the bound entry through the avatar tag that
     * updateItemState sets on each bind.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AudioData data = (AudioData) v.getTag();
            // Only hand-up entries forward the tap; taps on guest or connected-mike avatars do
            // nothing.
            if (data instanceof AudioHandUpModel) {
                listener.onApplyClick(data.getMeetingUserStatusModel());
            }
        }
    };

    AudioItemDelegate(Context context, AudioActionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setVolumeMap(VolumeMap volumeMap) {
        this.volumeMap = volumeMap;
    }

    @Override
    public int getItemViewLayoutId() {
        return MeetingResources.LayoutRes.meeting_item_audio;
    }

    @Override
    public boolean isForViewType(AudioItemModel audioItemModel, int position) {
        return audioItemModel instanceof AudioData;
    }

    @Override
    public void convert(ViewHolder holder, AudioItemModel o, int position) {
        AudioData data = (AudioData) o;
        MeetingUserStatusModel item = data.getMeetingUserStatusModel();
        ImageView avatar = holder.getView(MeetingResources.IdRes.meeting_item_audio_avatar);
        ImageLoader.Companion.with(context)
                .circleWithPlaceholder(MeetingResources.DrawableRes.common_img_people, false)
                .withSpec(item.getPersonAvatar())
                .into(avatar);

        holder.setText(MeetingResources.IdRes.meeting_item_audio_name, item.getPersonName());

        holder.setOnClickListener(MeetingResources.IdRes.meeting_item_audio_avatar, onClickListener);

        updateItemState(holder, data);
    }

    @Override
    public void convert(ViewHolder holder, AudioItemModel o, int position, List<Object> payloads) {
        Logger.d(TAG, "convert payloads: " + position);

        for (Object payload : payloads) {
            if (!(payload instanceof Bundle)) {
                continue;
            }

            Bundle bundle = (Bundle) payload;
            AudioData data = (AudioData) o;

            // A type or calling change can switch which views are shown, so it takes the full
            // state path; continue skips the other keys because updateItemState already covers
            // host, mike and inviting.
            if (bundle.containsKey("PAYLOAD_TYPE") || bundle.containsKey("PAYLOAD_CALLING")) {
                updateItemState(holder, data);
                continue;
            }

            // A calling tile has hidden its volume, status and spinner. The mike, inviting and
            // volume updates would show them again, so only the host update is applied.
            if( data.getMeetingUserStatusModel().isCalling()){
                if (bundle.containsKey("PAYLOAD_HOST")) {
                    updateHostState(holder, data.getMeetingUserStatusModel());
                }
                continue;
            }

            MeetingUserStatusModel item = data.getMeetingUserStatusModel();

            if (bundle.containsKey("PAYLOAD_MIKE")) {
                updateMikeState(holder, item);
            }

            if (bundle.containsKey("PAYLOAD_INVITING")) {
                updateInvitingState(holder, item);
            }

            // The volume bar animates only for connected-mike entries that have audio. For
            // example, a guest with audio gets no volume update here and keeps its hidden bar.
            if (bundle.containsKey("PAYLOAD_VOLUME")&& data instanceof AudioConMikeModel && item.isHadAudio()) {
                AudioProgressView volume = holder.getView(MeetingResources.IdRes.meeting_item_audio_volume);
                setVolume(volume, item.getUid(), true);
            }

            if (bundle.containsKey("PAYLOAD_HOST")) {
                updateHostState(holder, item);
            }
        }

    }

    /**
     * The tag and host marker are set for every entry. The calling check then runs before any type
     * branch, so a calling tile hides the spinner, volume and status whatever its type.
     */
    private void updateItemState(ViewHolder holder, AudioData data) {
        holder.setTag(MeetingResources.IdRes.meeting_item_audio_avatar, data);

        MeetingUserStatusModel item = data.getMeetingUserStatusModel();

        updateHostState(holder, item);

        ImageView loading = holder.getView(MeetingResources.IdRes.meeting_item_audio_loading);
        // The spinner drawable can be null, so each start or stop below checks for null first.
        final AnimationDrawable drawable = (AnimationDrawable) loading.getDrawable();


        if (updateCallingState(holder, item)) {
            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
            loading.setVisibility(View.GONE);
            AudioProgressView volume = holder.getView(MeetingResources.IdRes.meeting_item_audio_volume);
            volume.hide();
            holder.setVisible(MeetingResources.IdRes.meeting_item_audio_status, false);
            return;
        }

        // Connected-mike entries stop the spinner and show either the volume bar or the mike-off
        // icon.
        if (data instanceof AudioConMikeModel) {
            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
            loading.setVisibility(View.GONE);
            updateMikeState(holder, item);
            return;
        }

        // Hand-up and guest entries never show the volume bar.
        AudioProgressView volume = holder.getView(MeetingResources.IdRes.meeting_item_audio_volume);
        volume.hide();

        if (data instanceof AudioHandUpModel) {

            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
            loading.setVisibility(View.GONE);
            setApplyStatus(holder, true);
            return;
        }

        // Guests clear the status icon, and the spinner follows the local inviting flag. An
        // AudioData of any other type ends here with the volume hidden and the status and spinner
        // left as they were last bound.
        if (data instanceof AudioGuestModel) {
            setApplyStatus(holder, false);
            updateInvitingState(holder,item);
        }
    }


    /**
     * Shows or hides the calling badge and returns the same flag, so the caller can branch on it
     * in one call.
     */
    private boolean updateCallingState(ViewHolder holder, MeetingUserStatusModel item) {
        holder.setVisible(MeetingResources.IdRes.meeting_item_audio_calling, item.isCalling());
        return item.isCalling();
    }

    /**
     * isRunning guards both start and stop, so repeated binds neither restart a running animation
     * nor stop an idle one.
     */
    private void updateInvitingState(ViewHolder holder, MeetingUserStatusModel item) {
        ImageView loading = holder.getView(MeetingResources.IdRes.meeting_item_audio_loading);
        final AnimationDrawable drawable = (AnimationDrawable) loading.getDrawable();

        if (item.isLocalInviting()) {
            if (drawable != null && !drawable.isRunning()) {
                drawable.start();
            }
            loading.setVisibility(View.VISIBLE);
        } else {
            if (drawable != null && drawable.isRunning()) {
                drawable.stop();
            }
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * With audio, the status icon hides and the bar shows the stored level without animation.
     * Without audio, the mike-off icon takes the bar's place.
     */
    private void updateMikeState(ViewHolder holder, MeetingUserStatusModel item) {
        AudioProgressView volume = holder.getView(MeetingResources.IdRes.meeting_item_audio_volume);
        if (item.isHadAudio()) {
            holder.setVisible(MeetingResources.IdRes.meeting_item_audio_status, false);
            volume.setVisibility(View.VISIBLE);
            setVolume(volume, item.getUid(), false);
        } else {

            holder.setVisible(MeetingResources.IdRes.meeting_item_audio_status, true)
                    .setImageResource(MeetingResources.IdRes.meeting_item_audio_status,
                            MeetingResources.DrawableRes.meeting_vector_attendee_mike_off);
            volume.hide();
        }
    }

    /**
     * Host status comes from CallHelper by user id, not from the entry. Non-hosts have the
     * drawables, padding and colour reset explicitly, so a recycled view does not keep a previous
     * host's marker.
     */
    private void updateHostState(ViewHolder holder, MeetingUserStatusModel item) {
        TextView name = holder.getView(MeetingResources.IdRes.meeting_item_audio_name);
        if (CallHelper.getInstance().isHost(item.getUserId())) {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(MeetingResources.DrawableRes.meeting_vector_audio_host, 0, MeetingResources.DrawableRes.meeting_drawable_space_audio_name, 0);
            name.setCompoundDrawablePadding((int) name.getResources().getDimension(MeetingResources.DimenRes.meeting_dp_2));

            holder.setTextColorRes(MeetingResources.IdRes.meeting_item_audio_name, MeetingResources.ColorRes.meeting_theme);
        } else {
            name.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            name.setCompoundDrawablePadding(0);

            holder.setTextColorRes(MeetingResources.IdRes.meeting_item_audio_name, MeetingResources.ColorRes.fcu6);
        }
    }

    /**
     * anim is false on full binds and true on volume payloads, so only incremental updates move
     * smoothly.
     */
    private void setVolume(AudioProgressView volume, String uid, boolean anim) {
        int vol = volumeMap.getVolume(uid);
        volume.setProgressSmooth(vol, anim);
    }

    /**
     * true shows the apply icon in the status view, and false hides the status view.
     */
    private void setApplyStatus(ViewHolder holder, boolean request) {
        if (request) {
            holder.setVisible(MeetingResources.IdRes.meeting_item_audio_status, true)
                    .setImageResource(MeetingResources.IdRes.meeting_item_audio_status, MeetingResources.DrawableRes.meeting_vector_main_apply);

        } else {
            holder.setVisible(MeetingResources.IdRes.meeting_item_audio_status, false);
        }
    }


    /**
     * Receives the status model of a hand-up entry whose avatar was tapped.
     */
    public interface AudioActionListener {

        void onApplyClick(MeetingUserStatusModel model);

    }

}
