/*
 * Binds a list of merged chat records to rows inflated from one layout, showing plain text, an
 * image, an app card or a voice bubble according to each record's media type. getView picks the
 * visible section, wires its click handlers and records each voice row's holder under its message
 * id. One shared MergeVoicePlayer uses that map to start playback through the static VoicePlayer
 * and receives its callbacks. When a clip completes, the player searches the record list for the
 * next voice record and plays it if its row is still bound. The player also manages speaker
 * routing, audio focus and the application wake lock.
 */
package com.melvenix.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jgxxjs.yzj.R;
import com.melvenix.android.config.MelvenixApplication;
import com.melvenix.android.domain.ChatRecord;
import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.ui.activity.MultiImagesFrameActivity;
import com.melvenix.android.ui.activity.TagDetailsActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.melvenix.android.util.ActivityUtils;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DateUtil;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ResourceUtils;
import com.melvenix.android.util.StringUtils2;
import com.dornemex.eas.eclite.VoicePlayer;
import com.dornemex.eas.eclite.VoicePlayer.AudioFocusHelper;
import com.dornemex.eas.eclite.VoicePlayer.VoicePlayListener;
import com.dornemex.eas.eclite.cache.Cache;
import com.dornemex.eas.eclite.model.RecMessageItem;
import com.dornemex.eas.eclite.ui.image.lib.ImageUitls;
import com.galvonex.utils.ExprUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.truba.touchgallery.bean.ImageInfo;

public class MergeChatRecordAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Held by reference as passed in; getCount, getView, the image viewer and the next-voice
     * search all read this same list.
     */
    private List<ChatRecord> chatRecords;

    /**
     * Maps a voice message id to the last holder bound to it; entries are added in getView and
     * never removed, so callers compare holder.msgId to detect a row recycled to another message.
     */
    private Map<String, MergeViewHolder> viewHolderByMsgId = new HashMap<>();
    /**
     * Both widths stay 0 until the first MergeViewHolder is built; its constructor fills them in
     * pixels from 150dp and 40dp.
     */
    private int maxBubbleWidth = 0;
    private int minBubbleWidth = 0;
    /**
     * A single listener instance serves every voice bubble, so its current item and holder
     * describe at most one playing message at a time.
     */
    private MergeVoicePlayer voiceClickListener;

    public MergeChatRecordAdapter(Context context, List<ChatRecord> items) {
        this.mContext = context;
        this.chatRecords = items;
        voiceClickListener = new MergeVoicePlayer();
    }

    @Override
    public int getCount() {
        return chatRecords.size();
    }

    @Override
    public Object getItem(int position) {
        return chatRecords.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View convertView_ = convertView;
        MergeViewHolder holder = null;
        // Inflates and tags a new holder only when no recycled view is offered; a reused view
        // keeps the holder built for it.
        if (convertView_ == null) {
            convertView_ = LayoutInflater.from(mContext).inflate(R.layout.merge_msg_item, parent,
                    false);
            holder = new MergeViewHolder(convertView_);
            convertView_.setTag(holder);
        } else {
            holder = (MergeViewHolder) convertView_.getTag();
        }
        final ChatRecord record = this.chatRecords.get(position);
        // Resets the icon to the static frame first, so a recycled row never keeps an animation
        // from the message it showed before.
        holder.voiceIconView.setBackgroundResource(R.drawable.message_voice_play_right_flip_3);
        String playingMsgId = VoicePlayer.getPlayingMessageId();
        // Restarts the animation when this row's message is the one VoicePlayer reports as
        // playing, so scrolling away and back still shows playback.
        if (playingMsgId != null && record.media != null && playingMsgId.equals(record.media.msgId)) {
            holder.voiceIconView.setBackgroundResource(R.drawable.animation_merge_voice_play);
            if (holder.voiceIconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) holder.voiceIconView.getBackground()).start();
            }
        } else {
            // Otherwise a running animation is parked on frame 2 and stopped.
            if (holder.voiceIconView.getBackground() instanceof AnimationDrawable) {
                if (((AnimationDrawable) holder.voiceIconView.getBackground()).isRunning()) {
                    if (holder.voiceIconView.getBackground() instanceof AnimationDrawable) {
                        ((AnimationDrawable) holder.voiceIconView.getBackground()).selectDrawable(2);
                        ((AnimationDrawable) holder.voiceIconView.getBackground()).stop();
                    }
                }
            }
        }
        ImageLoaderUtils.displayDefaultPeopleImage(mContext, record.headUrl, holder.avatarView);
        holder.ownerText.setText(record.title);
        // A relative label equal to the localized "today" string is replaced by the clock time,
        // and an empty label falls back to the "unknown" string.
        String relativeDate = DateUtil.formatRelativeDate(DateUtil.formatTimestamp(record.updateTime));
        String today = MelvenixApplication.getContext().getString(
                R.string.todonotice_title_time_today);
        if (TextUtils.isEmpty(relativeDate)) {
            relativeDate = MelvenixApplication.getContext().getString(
                    R.string.todonotice_title_unknow);
        } else if (!TextUtils.isEmpty(today) && today.equals(relativeDate)) {
            relativeDate = DateUtil.formatTime(DateUtil.formatTimestamp(record.updateTime));
        }
        holder.timeText.setText(relativeDate);
        // Each media section is shown only for its own type: 2 image, 3 app card, 4 voice; any
        // other type falls to the default text branch with content visible.
        if (record.media != null) {
            holder.imageView.setVisibility(record.media.type == 2 ? View.VISIBLE : View.GONE);
            holder.appView.setVisibility(record.media.type == 3 ? View.VISIBLE : View.GONE);
            holder.voiceLayout.setVisibility(record.media.type == 4 ? View.VISIBLE : View.GONE);
            holder.contentText.setVisibility(View.VISIBLE);
            switch (record.media.type) {
                default:
                    // Clears any listener left from a previous binding before rendering the text
                    // with smiley spans and highlight colours.
                    holder.contentText.setOnClickListener(null);
                    SpannableString attrStr = ExprUtils.buildSmileyText(mContext, record.media.text);
                    ActivityUtils.applyHighlights((Activity) mContext, holder.contentText, attrStr,
                            null, null, null, R.color.fc8, R.color.high_text_color,
                            R.color.high_text_color, false);
                    break;
                case 2:
                    holder.contentText.setVisibility(View.GONE);
                    String imageUrl = record.media.imgUrl;
                    // Appends a w280 parameter with "&" when the URL already has a query,
                    // otherwise with "?"; a null URL is passed to Glide unchanged.
                    if (null != imageUrl) {
                        imageUrl += (imageUrl.contains("?") ? "&w280" : "?w280");
                    }
                    // Fixes the height at dp120 with wrap-content width and zeroes the layout so
                    // the recycled view is resized before the new bitmap arrives.
                    ViewGroup.LayoutParams imageLayoutParams = holder.imageView.getLayoutParams();
                    imageLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    imageLayoutParams.height = mContext.getResources().getDimensionPixelSize(
                            R.dimen.dp120);
                    holder.imageView.setLayoutParams(imageLayoutParams);
                    holder.imageView.layout(0, 0, 0, 0);
                    // Glide's custom target writes the bitmap into the holder captured here, which
                    // is the same image view the target wraps.
                    final  MergeViewHolder holderRef = holder;
                            Glide.with(mContext)
                                    .load(imageUrl)
                                    .asBitmap()
                                    .placeholder(R.drawable.common_img_place_pic)
                                    .into(new com.bumptech.glide.request.target.ImageViewTarget<Bitmap>(holder.imageView){
                                        protected void setBitmap(Bitmap bitmap) {
                                            holderRef.imageView.setImageBitmap(bitmap);
                                        }

                                        @Override
                                        protected void setResource(Bitmap o) {
                                            setBitmap(o);
                                        }
                                    });
                    break;
                case 3:
                    holder.contentText.setVisibility(View.GONE);
                    // The app card shows the media header as title and the raw text as
                    // description; the branches below may replace the description.
                    holder.appTitleText.setText(record.media.header);
                    holder.appDescriptionText.setText(record.media.text);
                    if (!TextUtils.isEmpty(record.media.icon)) {
                        if (record.media.icon.startsWith("drawable://")) {
                            // the icon is a local resource id after the "drawable://" prefix
                            int resId = Integer.parseInt(record.media.icon.substring(11));
                            ImageLoaderUtils.displayRoundedResourceImage(mContext, resId,
                                    holder.appIconView, R.drawable.mark_tip_link);
                        } else if (!record.media.icon.startsWith("http")) {
                            // An icon that is neither a drawable reference nor http is mapped to a
                            // local resource, and the description becomes the content extracted
                            // from the text, hidden when that is empty.
                            holder.appIconView.setImageResource(ImageUitls.computeMode(
                                    record.media.icon, false));
                            String body = StringUtils2.extractContent(record.media.text);
                            if (TextUtils.isEmpty(body)) {
                                holder.appDescriptionText.setVisibility(View.GONE);
                            } else {
                                holder.appDescriptionText.setVisibility(View.VISIBLE);
                                holder.appDescriptionText.setText(body);
                            }
                        } else {
                            // An http icon is loaded as a rounded image with the link placeholder.
                            ImageLoaderUtils.displayRoundedImageWithRadius(mContext,
                                    record.media.icon, holder.appIconView, R.drawable.mark_tip_link,
                                    true,
                                    ImageLoaderUtils.cornerRadius);
                        }
                    } else {
                        // An empty icon goes through the same rounded loader with the link
                        // placeholder.
                        ImageLoaderUtils.displayRoundedImageWithRadius(mContext, record.media.icon,
                                holder.appIconView, R.drawable.mark_tip_link, true,
                                ImageLoaderUtils.cornerRadius);
                    }
                    break;
                case 4:
                    // Only voice rows set holder.msgId and register in viewHolderByMsgId, which
                    // playVoice and the player callbacks rely on to find the row.
                    holder.msgId = record.media.msgId;
                    viewHolderByMsgId.put(record.media.msgId, holder);
                    holder.contentText.setVisibility(View.GONE);
                    holder.voiceSecondsText.setText(record.media.length + "\"");
                    // bubble width grows with the voice length, but never below the minimum
                    int duration = maxBubbleWidth * (122 - record.media.length)
                            * record.media.length / (60 * 61);
                    // The formula is a parabola in the length that peaks at 61 seconds; with
                    // maxBubbleWidth 300 and minBubbleWidth 80, 10 seconds gives 300*112*10/3660 =
                    // 91, while 5 seconds gives 47 and is raised to 80; lengths of 122 or more
                    // give zero or less and also take the minimum.
                    int bubbleWidth = duration < minBubbleWidth ? minBubbleWidth : duration;
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.voiceBubbleView.getLayoutParams();
                    // Adds 30 pixels on top of the computed width.
                    params.width = bubbleWidth + 30;
                    holder.voiceBubbleView.setLayoutParams(params);
                    // The record is stored as the bubble's tag because the shared listener reads
                    // it back in onClick.
                    holder.voiceBubbleView.setTag(record);
                    holder.voiceBubbleView.setOnClickListener(voiceClickListener);
                    break;
            }
        } else {
            holder.contentText.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.appView.setVisibility(View.GONE);
            holder.voiceLayout.setVisibility(View.GONE);
        }
        // A type 3 card traces an analytics event and follows the media URI; any other type opens
        // the record details screen with the record passed as a serializable extra.
        holder.appView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (record != null && record.media != null) {
                    if (record.media.type != 3) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_chatRecord",
                                record);
                        ActivityIntentTools.openActivityWithBundle(mContext,
                                TagDetailsActivity.class, bundle);
                    } else {
                        AnalyticsUtils.traceEvent("merge_chatlog_open_app");
                        ChatRecord.checkJumpUri((Activity) mContext, record.media.uri,
                                record.media.sendTime);
                    }
                }
            }
        });
        // Collects all image records across the whole list so the viewer can page through them,
        // starting at the tapped one.
        holder.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                int index = 0;
                int pos = 0;
                for (int i = 0; i < chatRecords.size(); i++) {
                    ChatRecord cr = chatRecords.get(i);
                    if (cr != null && cr.media != null && cr.media.type == 2) {
                        // Records without an image URL are skipped and not counted, so pos indexes
                        // only the images actually passed to the viewer.
                        if (TextUtils.isEmpty(cr.media.imgUrl)) {
                            continue;
                        }
                        index++;
                        // pos is the zero-based place of the tapped record among the collected
                        // images, matched by id; if no id matches it stays 0.
                        if (TextUtils.equals(record.id, cr.id)) {
                            pos = index - 1;
                        }
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.fromServer = 1;
                        // The server id is the last path segment of the image URL; for "a/b/c" it
                        // is "c".
                        String[] idOnServer = cr.media.imgUrl.split("/");
                        imageInfo.idOnServer = idOnServer[idOnServer.length - 1];
                        imageInfo.msgId = cr.sourceId;
                        try {
                            // An unparseable or missing size becomes 0 rather than aborting the
                            // list.
                            imageInfo.mSize = Long.parseLong(cr.media.size);
                        } catch (Exception e) {
                            imageInfo.mSize = 0;
                        }
                        imageInfoList.add(imageInfo);
                    }
                }
                MultiImagesFrameActivity.launchWithGroupAndColleagueButton((Activity) mContext,
                        null, imageInfoList, pos, true, null, true);
            }
        });
        // The first row hides its divider so no line appears above the list.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // The ring image is hidden on every row.
        holder.ringImageView.setVisibility(View.GONE);
        return convertView_;
    }

    /**
     * Caches the row's child views; its constructor also sets the adapter's bubble widths.
     */
    protected class MergeViewHolder {

        private ImageView avatarView;
        private TextView ownerText;
        private TextView timeText;
        private TextView contentText;
        private ImageView imageView;
        private View appView;
        private ImageView appIconView;
        private TextView appTitleText;
        private TextView appDescriptionText;
        private ImageView ringImageView;
        private View dividerView;
        private View voiceLayout;
        private View voiceIconView;
        private ProgressBar loadingBar;
        private TextView voiceSecondsText;
        private View voiceBubbleView;
        /**
         * Id of the voice message this holder last displayed; compared with the player's item to
         * tell whether the row still shows that message.
         */
        private String msgId;

        public MergeViewHolder(View view) {
            avatarView = (ImageView) view.findViewById(R.id.tag_list_item_avatar);
            ownerText = (TextView) view.findViewById(R.id.tag_list_item_tv_owner);
            timeText = (TextView) view.findViewById(R.id.tag_list_item_tv_time);
            contentText = (TextView) view.findViewById(R.id.tag_list_item_tv_content);
            imageView = (ImageView) view.findViewById(R.id.tag_list_item_image);
            appView = view.findViewById(R.id.tag_list_item_app_view);
            appIconView = (ImageView) view.findViewById(R.id.tag_list_item_app_icon);
            appTitleText = (TextView) view.findViewById(R.id.tag_list_item_app_title);
            appDescriptionText = (TextView) view.findViewById(R.id.tag_list_item_app_description);
            ringImageView = (ImageView) view.findViewById(R.id.tag_list_item_iv_ring);
            dividerView = view.findViewById(R.id.line);
            voiceLayout = view.findViewById(R.id.chatting_msg_item_voice);
            voiceIconView = view.findViewById(R.id.chatting_msg_item_voice_pic);
            loadingBar = (ProgressBar) view.findViewById(R.id.chatting_msg_item_loading);
            voiceSecondsText = (TextView) view.findViewById(R.id.chatting_msg_item_voice_seconds);
            voiceBubbleView = view.findViewById(R.id.voice_bubble);

            maxBubbleWidth = DensityUtils.dip2px(mContext, 150f);
            minBubbleWidth = DensityUtils.dip2px(mContext, 40f);
        }
    }

    /**
     * Acts as both the bubble click listener and the VoicePlayer callback; onPlay must set
     * currentItem before the status callbacks and resetPlayingIcon, which read it without a null
     * check.
     */
    public class MergeVoicePlayer implements View.OnClickListener, VoicePlayListener {

        private RecMessageItem currentItem = null;
        private MergeViewHolder currentHolder = null;

        public MergeVoicePlayer() {

        }

        /**
         * True only when the holder captured at onPlay still shows the playing message, so UI
         * updates never land on a row recycled for another message.
         */
        private boolean isCurrentMessage() {
            if (currentItem == null || currentHolder == null) {
                return false;
            } else {
                return currentItem.msgId.equals(currentHolder.msgId);
            }
        }

        /**
         * Changes status 4, which onPlayerReady sets, back to 1, and then restores the static icon
         * only if the row still shows this message.
         */
        private void resetPlayingIcon() {
            if (currentItem.status == 4) {
                currentItem.status = 1;
            }
            if (!isCurrentMessage()) {
                return;
            }
            if (currentHolder.voiceIconView.getBackground() instanceof AnimationDrawable) {
                ((AnimationDrawable) currentHolder.voiceIconView.getBackground()).stop();
            }
            currentHolder.voiceIconView
                    .setBackgroundResource(R.drawable.message_voice_play_right_flip_3);
        }

        /**
         * Runs after a clip completes: restores normal routing, clears the player and the icon,
         * then looks for the voice record that follows the current one.
         */
        private void playNextVoice() {
            setupPlaybackRoute();
            VoicePlayer.clear();
            resetPlayingIcon();
            ChatRecord nextVoiceRecord = null;
            // Scanning from the end backwards and stopping at the current message leaves
            // nextVoiceRecord as the nearest voice record after it; if the current id is never
            // found, it ends as the first voice record in the list.
            for (int i = chatRecords.size() - 1; i >= 0; i--) {
                ChatRecord record = chatRecords.get(i);
                if (record != null && record.media != null
                        && currentItem.msgId.equals(record.media.msgId)) {
                    break;
                } else {
                    if (record != null && record.media != null
                            && record.media.type == 4) {
                        nextVoiceRecord = record;
                    }
                }
            }
            // With no next voice the audio focus is abandoned and playback stops.
            if (nextVoiceRecord != null && nextVoiceRecord.media != null
                    && nextVoiceRecord.media.type == 4) {
                RecMessageItem i = new RecMessageItem();
                i.msgId = nextVoiceRecord.media.msgId;
                playVoice(i);
            } else {
                AudioFocusHelper.getInstance(mContext).abandonFocus();
            }
        }

        /**
         * Sets normal mode and, when the headphone flag is set and no Bluetooth, wired headset or
         * speakerphone is active, turns the speakerphone on with the music volume stream.
         */
        private void setupPlaybackRoute() {
            AudioManager audioManager = (AudioManager) ResourceUtils.getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            audioManager.setMode(AudioManager.MODE_NORMAL);
            if (Cache.isUseHeadphone()) {
                if (!audioManager.isBluetoothA2dpOn() && !audioManager.isWiredHeadsetOn()
                        && !audioManager.isSpeakerphoneOn()) {
                    audioManager.setSpeakerphoneOn(true);
                    ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }
            }
        }

        /**
         * Called once the player is ready: with the headphone flag on, no external device and the
         * speakerphone on, audio is routed to the earpiece in call mode with the call volume
         * stream; otherwise the speakerphone and music stream are used.
         */
        private void toggleSpeakerRoute() {
            AudioManager audioManager = (AudioManager) ResourceUtils.getContext().getSystemService(
                    Context.AUDIO_SERVICE);
            if (Cache.isUseHeadphone() && !audioManager.isBluetoothA2dpOn()
                    && !audioManager.isWiredHeadsetOn() && audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
                audioManager.setRouting(AudioManager.MODE_NORMAL, AudioManager.ROUTE_EARPIECE,
                        AudioManager.ROUTE_ALL);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setSpeakerphoneOn(true);
                ((Activity) mContext).setVolumeControlStream(AudioManager.STREAM_MUSIC);
            }
        }

        /**
         * Plays only when a holder is registered for the id and still carries it; a message whose
         * row was never bound as a voice row is not played.
         */
        private void playVoice(RecMessageItem item) {
            String msgId = item.msgId;
            MergeViewHolder holder = viewHolderByMsgId.get(msgId);
            if (holder != null) {
                if (holder.msgId.equals(msgId)) {
                    // Audio focus is requested before handing the item to VoicePlayer, with this
                    // object as the listener for its callbacks.
                    AudioFocusHelper.getInstance(mContext).requestFocus();
                    VoicePlayer.play(item, this, mContext);
                }
            }
        }

        @Override
        public void onStart() {
            // The status is updated even when the row has been recycled; only the loading bar
            // depends on isCurrentMessage.
            currentItem.status = 2;
            if (!isCurrentMessage()) {
                return;
            }
            currentHolder.loadingBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess() {
            // Sets status 1 and hides the loading bar shown in onStart.
            currentItem.status = 1;
            if (!isCurrentMessage()) {
                return;
            }
            currentHolder.loadingBar.setVisibility(View.GONE);
        }

        @Override
        public void onPlayerReady(MediaPlayer player) {
            // Routing is chosen here, just before playback, and the wake lock is taken only when
            // the row is still visible for this message.
            toggleSpeakerRoute();
            currentItem.status = 4;
            if (!isCurrentMessage()) {
                return;
            }
            currentHolder.voiceIconView
                    .setBackgroundResource(R.drawable.animation_merge_voice_play);
            ((AnimationDrawable) currentHolder.voiceIconView.getBackground()).start();
            ((MelvenixApplication) mContext.getApplicationContext()).acquireWakeLock();
        }

        @Override
        public void onPlay(RecMessageItem item) {
            // Captures the item and its holder at play time; later callbacks compare them through
            // isCurrentMessage.
            currentItem = item;
            currentHolder = viewHolderByMsgId.get(item.msgId);
        }

        @Override
        public String getPublicId() {
            return "";
        }

        /**
         * Bubbles without a tag are ignored; otherwise a fresh item carrying only the message id
         * is played.
         */
        @Override
        public void onClick(View view) {
            ChatRecord record = (ChatRecord) view.getTag();
            if (record == null) {
                return;
            }
            RecMessageItem item = new RecMessageItem();
            item.msgId = record.media.msgId;
            playVoice(item);
        }

        /**
         * Releases the wake lock before chaining to the next voice message.
         */
        @Override
        public void onCompletion(MediaPlayer player) {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            playNextVoice();
        }

        /**
         * On error the wake lock is released and routing and the player are reset, but the icon is
         * left as it is.
         */
        @Override
        public void onError() {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            setupPlaybackRoute();
            VoicePlayer.clear();
        }

        /**
         * Same cleanup as onError, plus the icon reset so the row stops animating.
         */
        @Override
        public void onCancel() {
            ((MelvenixApplication) mContext.getApplicationContext()).releaseWakeLock();
            setupPlaybackRoute();
            VoicePlayer.clear();
            resetPlayingIcon();
        }

    }
}
