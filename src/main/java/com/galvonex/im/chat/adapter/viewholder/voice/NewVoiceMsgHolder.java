/*
 * Binds a voice message entity to a chat row. It sizes the bubble from the message length and the
 * recognized text, keeps the progress bar and seconds label in step with playback, and sends taps
 * and scrubs to the AudioController. bindVoiceMessage calls bindTransferText first because that
 * call sets textWidth, which the width rule then reads. updatePlayState repeats only the progress
 * and button part of a bind and sets no listeners. Every listener captures the entity from the
 * latest bind, so each bind replaces the listeners of the one before it. Throughout, entity status
 * 4 is treated as playing.
 */
package com.galvonex.im.chat.adapter.viewholder.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.TimeBar;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.UrlClickableSpan;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.DensityUtils;
import com.melvenix.android.util.ImageCaptureUtil;
import com.galvonex.euterpelib.util.Logger;
import com.galvonex.euterpelib.exoplayer.DefaultTimeBarV2;
import com.galvonex.im.chat.adapter.action.AudioController;
import com.galvonex.im.chat.adapter.data.ContentHolder;
import com.galvonex.im.chat.adapter.data.MsgViewContext;
import com.galvonex.im.chat.entity.voice.VoiceMsgEntity;
import com.galvonex.im.chat.message.LinkTextParser;
import com.galvonex.im.chat.ui.FixVoiceMsgActivity;
import com.galvonex.im.chat.view.YZJTextView;

/**
 * Row holder for a voice message. Each view reference is looked up once in the constructor and
 * reused on every bind.
 */
public class NewVoiceMsgHolder extends ContentHolder {

    private ImageView pauseButton;
    private TextView durationView;
    private View voiceContainer;
    private Activity mActivity;
    private AudioController actionListener;
    private ImageView playButton;
    private YZJTextView transferText;
    /**
     * 13dp in pixels, passed as the size argument to the fix-link span on API 23 and above.
     */
    private int mSize;
    private DefaultTimeBarV2 timeBar;
    /**
     * Pixel width of the recognized text as drawn plus extraPadding, or 0 when no text is shown.
     * bindTransferText writes it and bindVoiceMessage reads it.
     */
    private int textWidth;
    private int shortWidth;
    private int longWidth;
    private int extraPadding;

    public NewVoiceMsgHolder(Activity activity, View itemView, AudioController actionListener) {
        super(itemView);
        mActivity = activity;
        this.actionListener = actionListener;
        voiceContainer = itemView.findViewById(R.id.chatting_msg_item_voice);
        transferText = itemView.findViewById(R.id.transfer_content);
        playButton = itemView.findViewById(R.id.voice_play);
        pauseButton = itemView.findViewById(R.id.voice_pause);
        timeBar = itemView.findViewById(R.id.exo_progress);
        durationView = itemView.findViewById(R.id.voice_duration);
        mSize = ImageCaptureUtil.dip2px(activity, 13);
        // Bubble widths: 150dp for messages up to 10 seconds and 200dp for those up to 30 seconds.
        // extraPadding adds 24dp to the measured text width.
        shortWidth = DensityUtils.dip2px(activity, 150);
        longWidth = DensityUtils.dip2px(activity, 200);
        extraPadding = DensityUtils.dip2px(activity, 24);
    }

    /**
     * Shows the recognized text under the voice bar when there is any. Otherwise it hides the text
     * and resets textWidth to 0, so a recycled row does not keep the width of the previous
     * message.
     */
    private void bindTransferText(VoiceMsgEntity entity, MsgViewContext context) {
        if (!TextUtils.isEmpty(entity.recognizedText)) {
            transferText.setText(entity.recognizedText);
            transferText.setVisibility(View.VISIBLE);
            // The tag holds the entity, so the double-click callback reads the message from the
            // view at click time.
            transferText.setTag(entity);
            // With no context, any long-click listener left from an earlier bind is removed.
            transferText.setOnLongClickListener(context == null ? null : context.longClickListener);
            transferText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // A tap on the text works like a tap on the bubble. It pauses only when
                        // this message is the one the controller reports through getMsgId;
                        // otherwise it starts playback.
                        if (entity.status == 4) {
                            if (entity.msgId.equals(actionListener.getMsgId())) {
                                actionListener.onPause();
                            }
                        } else {
                            actionListener.playVoiceMessage(entity);
                        }
                    }
                }
            });
            // The fix link is added only to right-side messages that can be fixed, whose status is
            // not 5, and only when context.selected is false.
            if (!entity.isLeftShow() && entity.isCanFix()
                    && entity.status != 5
                    && context != null && !context.selected) {
                // A trailing space is added, and the span ends at length minus 1, so the space
                // stays outside the clickable range. Example: with text of 5 chars and a 4-char
                // label, the string is 10 long and the span covers indexes 5 to 8.
                String text = mActivity.getString(R.string.fix_voice_transfer) + " ";
                SpannableString spannableString = new SpannableString(entity.recognizedText + text);
                UrlClickableSpan span;
                // Both branches open FixVoiceMsgActivity with the entity as the "msg" extra and
                // request code 18. The API 23 and above branch also passes mSize to the span.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    span = new UrlClickableSpan(text, mActivity.getResources().getColor(R.color.fc32), new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String content) {
                            // Status is checked again at click time, because the entity can change
                            // after the bind. Status 5 or 3 makes the click do nothing.
                            if (entity.status != 5 && entity.status != 3) {
                                AnalyticsUtils.trackEvent("voitransfer_correct");
                                Intent intent = new Intent(mActivity, FixVoiceMsgActivity.class);
                                intent.putExtra("msg", entity);
                                mActivity.startActivityForResult(intent, 18);
                            }
                        }
                    }, false, mSize, false);
                } else {
                    span = new UrlClickableSpan(text, mActivity.getResources().getColor(R.color.fc32), new UrlClickableSpan.SpanClickListener() {
                        @Override
                        public void onClick(String content) {
                            if (entity.status != 5 && entity.status != 3) {
                                AnalyticsUtils.trackEvent("voitransfer_correct");
                                Intent intent = new Intent(mActivity, FixVoiceMsgActivity.class);
                                intent.putExtra("msg", entity);
                                mActivity.startActivityForResult(intent, 18);
                            }
                        }
                    }, false);
                }
                spannableString.setSpan(span, entity.recognizedText.length(), spannableString.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                transferText.setText(spannableString);
                transferText.requestLayout();
            }
            transferText.setYZJMovementMethod(YZJTextView.YZJMovementHandler.getInstance());
            transferText.setDoubleClickCallBack(new YZJTextView.DoubleClickListener() {
                @Override
                public void onDoubleClick(View view) {
                    // The entity is read from the tag, not from the captured variable.
                    VoiceMsgEntity voiceMsgEntity = (VoiceMsgEntity) view.getTag();
                    if (TextUtils.isEmpty(voiceMsgEntity.recognizedText)) {
                        return;
                    }
                    // Link tags are removed before the text is passed to showChatTip.
                    actionListener.showChatTip(LinkTextParser.stripLinkTags(voiceMsgEntity.recognizedText));
                }
            });
            // Measured after the span is applied, so the fix label counts toward the width.
            // measureText measures the whole string as one line, with no wrapping.
            textWidth = (int) transferText.getPaint().measureText(transferText.getText().toString()) + extraPadding;
        } else {
            transferText.setVisibility(View.GONE);
            textWidth = 0;
        }
    }

    public void updatePlayState(VoiceMsgEntity entity, int position) {
        // Returns without changes when the layout has no progress bar.
        if (timeBar == null) {
            return;
        }
        // When both the current position and the duration are nonzero, the bar shows real progress
        // and the label shows elapsed seconds. Example: 4500 ms gives 4".
        if (entity.curPositionTime != 0 && entity.durationTime != 0) {
            timeBar.setPosition(entity.curPositionTime);
            timeBar.setDuration(entity.durationTime);
            int time = (int) (entity.curPositionTime) / 1000;
            // When elapsed seconds exceed msgLen, the label keeps its previous text.
            if (time <= entity.msgLen) {
                durationView.setText(time + "\"");
            }
        } else {
            // Without playback data the bar resets to 0, with a duration of msgLen seconds in ms,
            // and the label shows the full length.
            timeBar.setPosition(0L);
            timeBar.setDuration(entity.msgLen * 1000);
            durationView.setText(entity.msgLen + "\"");
        }
        // status 4 shows the pause button instead of the play button
        boolean isPlaying = entity.status == 4;
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
    }

    public void bindVoiceMessage(VoiceMsgEntity entity, MsgViewContext context) {
        bindTransferText(entity, context);
        // a width of 0 stands for match parent
        int layoutWidth = 0;
        // Example: msgLen 8 gives 150dp, 20 gives 200dp and 45 leaves 0, which means match parent.
        // If the text is wider than the chosen width, an 8-second message with 180dp of text
        // widens to 200dp, and with 250dp of text it goes to match parent.
        if (entity.msgLen <= 10) {
            layoutWidth = shortWidth;
        } else if (entity.msgLen <= 30) {
            layoutWidth = longWidth;
        }
        if (layoutWidth != 0 && textWidth > layoutWidth) {
            layoutWidth = textWidth > longWidth ? 0 : longWidth;
        }
        ViewGroup.LayoutParams lp = voiceContainer.getLayoutParams();
        // The existing params object is changed and set again, so the row's other layout values
        // are kept.
        lp.width = layoutWidth == 0 ? ViewGroup.LayoutParams.MATCH_PARENT : layoutWidth;
        voiceContainer.setLayoutParams(lp);
        if (entity.curPositionTime != 0 && entity.durationTime != 0) {
            timeBar.setPosition(entity.curPositionTime);
            timeBar.setDuration(entity.durationTime);
            int time = (int) (entity.curPositionTime) / 1000;
            if (time <= entity.msgLen) {
                durationView.setText(time + "\"");
            }
        } else {
            timeBar.setPosition(0L);
            timeBar.setDuration(entity.msgLen * 1000);
            durationView.setText(entity.msgLen + "\"");
        }
        // A new scrub listener is set on each bind, tied to this row's entity.
        timeBar.setListener(new TimeBar.OnScrubListener() {
            @Override
            public void onScrubStart(TimeBar timeBar, long position) {
                Logger.log("DefaultTimeBarV2: onScrubStart ---- " + position);
            }

            @Override
            public void onScrubStop(TimeBar timeBar, long position, boolean canceled) {
                Logger.log("DefaultTimeBarV2: onScrubStop ---- " + position);
                if (actionListener != null) {
                    // Scrubbing the message the controller currently holds seeks in place. For any
                    // other message, the position is first stored with setPendingSeek under this
                    // msgId, and then playback of this message starts.
                    if (entity.msgId.equals(actionListener.getMsgId())) {
                        timeBar.setPosition(position);
                        actionListener.seekTo(position);
                    } else {
                        actionListener.setPendingSeek(entity.msgId, position);
                        actionListener.playVoiceMessage(entity);
                    }
                }
            }

            @Override
            public void onScrubMove(TimeBar timeBar, long position) {
                Logger.log("DefaultTimeBarV2: onScrubMove = " + position);
                if (durationView != null) {
                    // The label follows the scrub position only while the message is not in status
                    // 4.
                    if (entity.status != 4) {
                        int time = (int) position / 1000;
                        if (time <= entity.msgLen) {
                            durationView.setText(time + "\"");
                        }
                    }

                    // Scrubbing a message other than the controller's current one pauses the
                    // current playback.
                    if (!entity.msgId.equals(actionListener.getMsgId())) {
                        actionListener.onPause();
                    }
                }
            }
        });
        boolean isPlaying = entity.status == 4;
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
        pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
        // The play button always starts this message. The pause button acts only when this message
        // is the controller's current one.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                actionListener.playVoiceMessage(entity);
            }
        });
        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (entity.msgId.equals(actionListener.getMsgId())) {
                    actionListener.onPause();
                }
            }
        });
        voiceContainer.setTag(entity);
        // A tap on the bubble toggles the same way as a tap on the recognized text.
        voiceContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    if (entity.status == 4) {
                        if (entity.msgId.equals(actionListener.getMsgId())) {
                            actionListener.onPause();
                        }
                    } else {
                        actionListener.playVoiceMessage(entity);
                    }
                }
            }
        });
        // Rows that have quick expressions get the rounded corner12 drawables, and other rows get
        // the bubble drawables. isLeftShow picks the left or right variant in both cases.
        voiceContainer.setBackgroundResource(getFrameHolder() != null && getFrameHolder().hasQuickExprs() ? (entity.isLeftShow() ? R.drawable.roundrect_corner12_fc20 : R.drawable.roundrect_corner12_fc18_10) : (entity.isLeftShow() ? R.drawable.message_bubble_left : R.drawable.message_bubble_right));
    }
}
