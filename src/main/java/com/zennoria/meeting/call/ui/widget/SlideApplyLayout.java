/*
 * A card for one apply entry, showing an avatar, a name and the remaining time, which the user can
 * swipe right to dismiss. onTouch records the finger on ACTION_DOWN, shifts the content with the
 * drag and reveals an ignore icon through setIgnoreTranslation; the icon fades in below a
 * threshold and triggers one vibration on crossing it. Releasing past the threshold animates both
 * views away and calls the OnIgnoreListener when the content animation ends; any other release
 * resets the card. setContent rebinds the card for reuse after cancelling pending animations.
 */
package com.zennoria.meeting.call.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvenix.android.image.ImageLoaderUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.common.ui.widget.RoundImageView;
import com.galvonex.log.Logger;
import com.zennoria.meeting.call.R;
import com.zennoria.meeting.call.request.MeetingUserStatusModel;
import com.zennoria.meeting.call.ui.apply.ApplyDataHelper;

/**
 * 申请
 */
public class SlideApplyLayout extends FrameLayout implements View.OnTouchListener {

    private static final String TAG = SlideApplyLayout.class.getSimpleName();
    private ImageView avatarView;
    private TextView nameView;
    private TextView timeView;
    private TextView agreeView;
    private RoundImageView ignoreView;
    private RelativeLayout contentLayout;

    /**
     * These are recorded on ACTION_DOWN; moves and releases are measured against them.
     */
    private float downX = 0;
    private float downY = 0;
    private long downTime = 0L;

    /**
     * This limit is 80dp and checks only downward drift, since nowY is compared without abs.
     */
    private float maxVerticalMove;

    public interface OnIgnoreListener {
        void onIgnore(View view);
    }

    private OnIgnoreListener ignoreListener;
    /**
     * Ensures one vibration per crossing of the threshold. It is cleared when the drag returns
     * below the threshold and in reset.
     */
    private boolean vibrated;
    /**
     * ignoreThreshold is 62dp and ignoreMargin is 10dp, both converted to pixels.
     */
    private float ignoreThreshold;
    private float ignoreMargin;

    public SlideApplyLayout(@NonNull Context context) {
        super(context);
        init(context);
    }

    public SlideApplyLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SlideApplyLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(context, R.layout.meeting_slide_apply, this);
        contentLayout = findViewById(R.id.meeting_slide_apply_content);

        avatarView = findViewById(R.id.meeting_slide_apply_avatar);
        nameView = findViewById(R.id.meeting_slide_apply_name);
        timeView = findViewById(R.id.meeting_slide_apply_time);
        agreeView = findViewById(R.id.meeting_slide_apply_agree);
        ignoreView = findViewById(R.id.meeting_slide_apply_ignore);

        maxVerticalMove = context.getResources().getDimension(R.dimen.meeting_dp_80);
        ignoreThreshold = getResources().getDimension(R.dimen.meeting_dp_62);
        ignoreMargin = getResources().getDimension(R.dimen.meeting_dp_10);
        setOnTouchListener(this);
    }

    private float computeIgnoreTranslation(float translation) {
        // For example, with a threshold of 62 and a margin of 10, a translation of 100 gives 28.
        // At exactly 62 this gives -10, which equals the below-threshold offset at fraction 1, so
        // the icon moves continuously across the boundary.
        return translation - ignoreThreshold - ignoreMargin;
    }

    private void setIgnoreTranslation(float translationX) {

        // 小于阈值，translation == alpha
        if (translationX < ignoreThreshold) {
            // This fraction runs from 0 to 1 and drives both the alpha and the offset; for
            // example, a drag of 31 out of 62 gives alpha 0.5 and an offset of -5.
            float translation = translationX / ignoreThreshold;
            ignoreView.setTranslationX(-ignoreMargin * translation);
            ignoreView.setAlpha(translation);
            if (ignoreView.getVisibility() != VISIBLE) {
                ignoreView.setVisibility(VISIBLE);
            }

            if (vibrated) {
                vibrated = false;
            }
        } else {

            // Past the threshold, the icon follows the finger shifted back by the threshold plus
            // the margin. Alpha is not changed here.
            ignoreView.setTranslationX(computeIgnoreTranslation(translationX));

            if (ignoreView.getVisibility() != VISIBLE) {
                ignoreView.setVisibility(VISIBLE);
            }

            if (!vibrated) {
                vibrated = true;

                // Vibrates for 100 ms. The null check covers a missing vibrator service.
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                if (vibrator != null) {
                    vibrator.vibrate(100);
                }
            }
        }
    }

    public void updateTime(MeetingUserStatusModel model) {
        Logger.d(TAG, "updateTime: " + model.getPersonName());
        // Only the time text is refreshed. The remaining seconds come from the model's local apply
        // time.
        timeView.setText(ResourceUtils.getFormattedString(R.string.meeting_audio_format_apply_time, ApplyDataHelper.remainingSeconds(model.getLocalApplyTime())));


    }

    public TextView getTvAgree() {
        return agreeView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // These coordinates are relative to this view.
        float dx = event.getX();
        float dy = event.getY();


        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN: {
                downX = dx;
                downY = dy;
                downTime = System.currentTimeMillis();
            }

            // Consuming ACTION_DOWN is what makes the later MOVE and UP events arrive.
            return true;

            case MotionEvent.ACTION_MOVE: {

                float nowX = dx - downX;
                float nowY = dy - downY;

                if (nowY > maxVerticalMove) {
                    Logger.d(TAG, "onTouch: move y over " + maxVerticalMove);
                    // Leaving the switch runs the shared tail, which resets the card and returns
                    // false.
                    break;
                }

                // Only a rightward drag moves the card. A drag to the left of the start point
                // snaps everything back.
                if (nowX > 0) {
                    contentLayout.setTranslationX(nowX);
                    setIgnoreTranslation(nowX);
                    return true;
                } else {
                    reset();
                    return true;
                }
            }


            case MotionEvent.ACTION_UP: {
                long timeGap = System.currentTimeMillis() - downTime;
                float xGap = Math.abs(dx - downX);

                // 手指抬起，快速位移较小，忽略
                if (timeGap < 500 && xGap < 20) {
                    Logger.d(TAG, "onTouch: up faster and translation x is small than 20");
                    reset();
                    return false;
                }

                // 关闭阈值
                if (contentLayout.getTranslationX() >= ignoreThreshold) {

                    Logger.d(TAG, "onTouch: more than ignore");

                    // The icon slides to a position derived from the content width, then is hidden
                    // and moved back to 0 so the card can be reused.
                    ignoreView.animate().translationX(computeIgnoreTranslation(contentLayout.getWidth())).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            ignoreView.setAlpha(0);
                            ignoreView.setVisibility(INVISIBLE);
                            ignoreView.setTranslationX(0);
                        }
                    }).start();

                    // The content slides out by its full width. The listener fires only when this
                    // animation ends.
                    contentLayout.animate().translationX(contentLayout.getWidth()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            if (ignoreListener != null) {
                                ignoreListener.onIgnore(SlideApplyLayout.this);
                            }
                        }
                    }).start();
                    return true;
                }

                Logger.d(TAG, "onTouch: small than ignore");
                reset();
            }
            return true;

            default:
                // Other actions, such as CANCEL, fall through to reset and return false.
                Logger.d(TAG, "onTouch: default " + event.getAction());
                break;
        }
        reset();
        return false;
    }

    /**
     * This does not cancel running animations, which could override these values. setContent
     * cancels them first.
     */
    public void reset() {
        contentLayout.setTranslationX(0);
        contentLayout.setAlpha(1);

        ignoreView.setTranslationX(0);
        ignoreView.setAlpha(0);
        ignoreView.setVisibility(INVISIBLE);

        vibrated = false;
    }

    public void setContent(MeetingUserStatusModel model) {
        Logger.d(TAG, "setContent: " + model.getPersonName());
        // The listener is cleared before cancel, because cancelling a ViewPropertyAnimator still
        // delivers onAnimationEnd, which would otherwise fire a stale onIgnore.
        contentLayout.animate().setListener(null).cancel();
        ignoreView.animate().cancel();
        reset();
        String url = ImageLoaderUtils.appendSpecParam(model.getPersonAvatar(), 180);
        ImageLoaderUtils.displayDefaultPeopleImage(getContext(), url, avatarView);
        nameView.setText(model.getPersonName());

        updateTime(model);
        // Also cancels any animation running on the card view itself.
        animate().cancel();
    }


    public void setOnIgnoreListener(OnIgnoreListener listener) {
        ignoreListener = listener;
    }

}
