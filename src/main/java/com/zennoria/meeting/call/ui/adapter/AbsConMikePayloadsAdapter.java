/*
 * Binds participant rows in a RecyclerView. Each row shows either live video or an avatar, plus
 * mic/volume, calling and stats views whose ids subclasses supply. A full bind in convert runs the
 * camera, mic, calling and stat updates. Partial binds arrive as Bundle payloads built by
 * createPayload, and convertPayloads runs only the updates whose keys the Bundle contains. The
 * volume map and the uid-keyed stats map are set from outside, and their new values reach a row
 * only when a matching payload is posted or the row is fully rebound.
 */
package com.zennoria.meeting.call.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.galvonex.common.ui.adapter.recyclerview.CommonPayloadsAdapter;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.helper.CallHelper;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.main.VolumeMap;
import com.zennoria.meeting.call.ui.widget.SmallMeetingVolumeView;
import com.zennoria.meeting.call.ui.widget.VideoViewContainer;
import com.zennoria.meeting.sdk.basis.VideoStats;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 参会人列表Adapter基类
 */
public abstract class AbsConMikePayloadsAdapter extends CommonPayloadsAdapter<MeetingUserStatusModel> {
    private static final String TAG = AbsConMikePayloadsAdapter.class.getSimpleName();
    /**
     * When false, updateStat hides the stat view on every row, whatever imageMap holds.
     */
    private boolean showAvatar = true;
    /**
     * Both maps are replaced by reference in the setters; the initial empty instances let lookups
     * run before the first update arrives.
     */
    private VolumeMap volumeMap = new VolumeMap();
    /**
     * Keyed by uid; updateStat looks up the local user under the RTC engine's local uid rather
     * than under the row's uid.
     */
    private Map<String, VideoStats> imageMap = new HashMap<>();

    public AbsConMikePayloadsAdapter(Context context, int layoutId, List<MeetingUserStatusModel> datas) {
        super(context, layoutId, datas);
    }

    /**
     * 参会人头像
     */
    protected abstract int getAvatarViewId();

    /**
     * 统计信息的布局
     */
    protected abstract int getStatViewId();

    /**
     * 招手的布局
     */
    protected abstract int getCallingViewId();

    /**
     * 音量的布局
     */
    protected abstract int getVolumeViewId();

    /**
     * 视频的容器布局
     */
    protected abstract int getVideoContainerId();

    /**
     * load头像
     */
    protected abstract void loadAvatar(ImageView imageView, String urlAvatar);

    /**
     * 视频是否是圆形的。
     */
    protected boolean isCircleVideo() {
        return true;
    }

    /**
     * 是否允许跳过刷新摄像头的状态
     *
     * @return true - 允许。
     */
    protected boolean shouldSkipCamera(ViewHolder holder, MeetingUserStatusModel item) {
        return false;
    }

    /**
     * Only the key matters, since convertPayloads tests containsKey and never reads the empty
     * value; for example createPayload("PAYLOAD_STAT") makes a row refresh just its stat view.
     */
    public static Bundle createPayload(String key) {
        Bundle bundle = new Bundle();
        bundle.putString(key, "");
        return bundle;
    }

    private void updateCamera(ViewHolder holder, MeetingUserStatusModel item) {
        // A zero id from either getter means the subclass has no video or avatar view, so camera
        // state is left untouched.
        if (getVideoContainerId() == 0 || getAvatarViewId() == 0) {
            return;
        }
        VideoViewContainer videoViewContainer = holder.getView(getVideoContainerId());
        ImageView ivAvatar = holder.getView(getAvatarViewId());
        String uid = item.getUid();
        // The negation of this flag is passed as the last argument to both renderView and
        // closeView.
        final boolean isLocalVideo = CallHelper.getInstance().isOther(uid);
        Logger.d(TAG, "updateCamera: " + uid + "|" + isLocalVideo);
        if (shouldSkipCamera(holder, item)) {
            return;
        }
        if (item.isShowVideoView()) {
            // The tag holds the uid last rendered into this container, so when a recycled holder
            // now shows a different uid, or none, the old surface is closed before rendering.
            if (videoViewContainer.getTag() == null || !TextUtils.equals(uid, (String) videoViewContainer.getTag())) {
                videoViewContainer.close();
            }
            CallHelper.getInstance().getRtcEngine().renderView(videoViewContainer.ensureSurfaceView(isCircleVideo()), uid, 1, !isLocalVideo);
            // Recording the uid lets the next bind of the same user keep the surface instead of
            // closing it.
            videoViewContainer.setTag(uid);
            ivAvatar.setVisibility(View.GONE);
        } else {
            // Stops rendering for this uid, closes the surface and clears the tag so a later video
            // bind starts afresh, then falls back to the avatar.
            CallHelper.getInstance().getRtcEngine().closeView(null, uid, !isLocalVideo);
            videoViewContainer.close();
            videoViewContainer.setTag(null);
            ivAvatar.setVisibility(View.VISIBLE);
            loadAvatar(ivAvatar, item.getPersonAvatar());
        }
    }

    private void updateMike(ViewHolder holder, MeetingUserStatusModel item, boolean payload) {
        // The volume view id is used here and in updateVolume without the zero check the other
        // views get, so subclasses must return a real id.
        SmallMeetingVolumeView volumeView = holder.getView(getVolumeViewId());
        volumeView.setData(item, payload, volumeMap);
    }

    private void updateCalling(ViewHolder holder, MeetingUserStatusModel item) {
        if (getCallingViewId() == 0) {
            return;
        }
        holder.setVisible(getCallingViewId(), item.isCalling());
    }

    private void updateVolume(ViewHolder holder, MeetingUserStatusModel item, boolean payload) {
        SmallMeetingVolumeView volumeView = holder.getView(getVolumeViewId());
        volumeView.updateVolume(item, payload, volumeMap);
    }

    private void updateStat(ViewHolder holder, MeetingUserStatusModel item) {
        if (getStatViewId() == 0) {
            return;
        }
        // The stat view shows only when showAvatar is true and imageMap has an entry for the user;
        // otherwise it is hidden so a recycled row keeps no stale text.
        if (showAvatar) {
            VideoStats videoStats;
            if (CallHelper.getInstance().isSelf(item.getUid())) {
                videoStats = imageMap.get(CallHelper.getInstance().getRtcEngine().getLocalUid());
            } else {
                videoStats = imageMap.get(item.getUid());
            }
            if (videoStats != null) {
                holder.setVisible(getStatViewId(), true).setText(getStatViewId(), videoStats.getDisplayText());
            } else {
                holder.setVisible(getStatViewId(), false);
            }
        } else {
            holder.setVisible(getStatViewId(), false);
        }
    }

    @Override
    protected void convert(ViewHolder holder, MeetingUserStatusModel item, int
            position) {
        Logger.d(TAG, "convert: " + position);

        // A full bind passes payload false to the volume view, while payload binds pass true.
        updateCamera(holder, item);
        updateMike(holder, item, false);
        updateCalling(holder, item);
        updateStat(holder, item);
    }

    protected void convertExtra(ViewHolder holder, MeetingUserStatusModel item, int position, Bundle extraPayloads) {

    }

    @Override
    protected final void convertPayloads(ViewHolder holder, MeetingUserStatusModel item, int
            position, List<Object> payloads) {
        Logger.d(TAG, "convert payload: " + position + "|");
        // Several payloads can be merged into one bind, so each Bundle is handled in turn;
        // non-Bundle payloads are skipped.
        for (Object payload : payloads) {
            if (!(payload instanceof Bundle)) {
                continue;
            }
            Bundle pl = (Bundle) payload;
            if (pl.containsKey("PAYLOAD_MIKE")) {
                updateMike(holder, item, true);
            }
            if (pl.containsKey("PAYLOAD_CAMERA")) {
                updateCamera(holder, item);
            }
            if (pl.containsKey("PAYLOAD_CALLING")) {
                // A calling change also reruns the camera update.
                updateCalling(holder, item);
                updateCamera(holder, item);
            }
            if (pl.containsKey("PAYLOAD_VOLUME")) {
                updateVolume(holder, item, true);
            }
            if (pl.containsKey("PAYLOAD_STAT")) {
                updateStat(holder, item);
            }
            // Runs for every Bundle after the built-in keys, so subclasses can act on their own
            // keys.
            convertExtra(holder, item, position, pl);
        }
    }

    public void setShowAvatar(boolean showAvatar) {
        this.showAvatar = showAvatar;
        // Only hiding pushes PAYLOAD_STAT to every row; turning it back on waits for the next stat
        // payload or full bind to show stats.
        if (!showAvatar) {
            notifyItemRangeChanged(0, getDatas().size(), createPayload("PAYLOAD_STAT"));
        }
    }

    public void setVolumeMap(VolumeMap volumeMap) {
        // Rows show new values only after a PAYLOAD_VOLUME payload, such as the ones
        // ConMikeAdapterHelper.onVolumeChanged posts.
        this.volumeMap = volumeMap;
    }

    public void setImageMap(Map<String, VideoStats> imageMap) {
        this.imageMap = imageMap;
    }
}
