/*
 * Shows a four-step tutorial overlay with two avatars, pointers and tip texts, hidden until show()
 * is called. Taps advance currentState: avatar 1 moves STATE_1 to STATE_2 and STATE_3 to STATE_4,
 * avatar 2 moves STATE_2 to STATE_3, the "again" text returns to STATE_1, and the ok text or close
 * icon closes the overlay. applyState redraws the widgets for each step, while a shared translate
 * animation bobs the pointers and a looping ValueAnimator drives both circle progress views.
 * close() stops the animations, hides the view and notifies the DismissListener; currentState is
 * kept, so a later show() resumes at the same step.
 */
package com.galvonex.meeting.audio.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenix.android.util.ScreenUtils;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.ui.AudioCircleProgressView;

public class VoiceGuideView extends FrameLayout implements View.OnClickListener {

    /**
     * Callback run at the end of close(), whether that was reached from the ok text or the close
     * icon.
     */
    public interface DismissListener{
        void onDismiss();
    }

    /**
     * Steps of the guide in order; the only moves between them are the ones in onClick.
     */
    private enum State {
        STATE_1, STATE_2, STATE_3, STATE_4
    }

    private Context mContext;

    private ImageView avatarView1, avatarView2, pointerView1, pointerView2;

    private AudioCircleProgressView progressView1, progressView2;

    private TextView tipText1, tipText2, tipAgainText, tipOkText;

    private View spaceView1, spaceView2, spaceView3;

    private RelativeLayout personLayout1, personLayout2;

    /**
     * One Animation instance shared by both pointer views; applyState starts it on the pointer in
     * use and clears it on the other.
     */
    private Animation pointerAnimation;

    private ValueAnimator guideAnimator;

    private DismissListener dismissListener;

    /**
     * Set to STATE_1 in init and changed only by onClick, never by close().
     */
    private State currentState;

    public VoiceGuideView(Context context) {
        super(context);
        init(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceGuideView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context){
        this.mContext = context;
        currentState = State.STATE_1;
        // Inflated with attachToRoot true, so the layout's views become children of this
        // FrameLayout and the findViewById calls below find them.
        LayoutInflater.from(context).inflate(AudioResIds.LayoutRes.voice_guide_layout, this, true);
        personLayout1 = findViewById(AudioResIds.IdRes.rl_person1);
        personLayout2 = findViewById(AudioResIds.IdRes.rl_person2);

        spaceView1 = findViewById(AudioResIds.IdRes.v_space1);
        spaceView2 = findViewById(AudioResIds.IdRes.v_space2);
        spaceView3 = findViewById(AudioResIds.IdRes.v_space3);

        tipText1 = findViewById(AudioResIds.IdRes.tv_tip1);
        tipText2 = findViewById(AudioResIds.IdRes.tv_tip2);
        tipAgainText = findViewById(AudioResIds.IdRes.tv_tip_again);
        tipOkText = findViewById(AudioResIds.IdRes.tv_tip_ok);

        avatarView1 = findViewById(AudioResIds.IdRes.iv_avatar1);
        avatarView2 = findViewById(AudioResIds.IdRes.iv_avatar2);

        pointerView1 = findViewById(AudioResIds.IdRes.iv_pointer1);
        pointerView2 = findViewById(AudioResIds.IdRes.iv_pointer2);
        int margin = ScreenUtils.dp2px(context, 70);
        // Splits the screen width left after two 70 dp margins into three equal spacers; for
        // example, 1080 px wide at density 3 gives a margin of 210 and a spacer width of (1080 -
        // 420) / 3 = 220 px.
        int spaceWidth = (ScreenUtils.getScreenWidth(context) - 2 * margin) / 3;
        spaceView1.getLayoutParams().width = spaceWidth;
        spaceView2.getLayoutParams().width = spaceWidth;
        spaceView3.getLayoutParams().width = spaceWidth;
        progressView1 = findViewById(AudioResIds.IdRes.cpv_avatar1);
        progressView2 = findViewById(AudioResIds.IdRes.cpv_avatar2);

        avatarView1.setOnClickListener(this);
        avatarView2.setOnClickListener(this);
        tipAgainText.setOnClickListener(this);
        findViewById(AudioResIds.IdRes.im_close).setOnClickListener(this);
        tipOkText.setOnClickListener(this);

        // Moves only vertically, from -4 to 8 px, 250 ms each way, reversing forever (a repeat
        // count of -1 is infinite).
        pointerAnimation = new TranslateAnimation(0, 0, -4, 8);
        pointerAnimation.setRepeatCount(-1);
        pointerAnimation.setRepeatMode(Animation.REVERSE);
        pointerAnimation.setDuration(250);

        // Runs from 0 to 1 over 350 ms and back again, endlessly, passing each frame's fraction to
        // updateProgress; only show() starts it and only close() cancels it.
        guideAnimator = new ValueAnimator();
        guideAnimator.setDuration(350);
        guideAnimator.setFloatValues(0.0f, 1.0f);
        guideAnimator.setStartDelay(0);
        guideAnimator.setRepeatMode(ValueAnimator.REVERSE);
        guideAnimator.setRepeatCount(ValueAnimator.INFINITE);
        guideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                updateProgress(value);
            }
        });
        // Hidden until show() is called.
        setVisibility(GONE);
    }

    /**
     * Each case sets visibility for every tip, pointer, progress view and button, so the look
     * depends only on the state passed; tip texts are set only in STATE_1 and STATE_3, and
     * tipText2 keeps its text from the layout.
     */
    private void applyState(State state){
        switch (state){
            case STATE_1:{
                tipText1.setVisibility(VISIBLE);
                tipText1.setText(AudioResIds.StringRes2.voicemeeting_tip_xxxhandup);
                tipText2.setVisibility(INVISIBLE);
                pointerView1.setVisibility(VISIBLE);
                pointerView1.startAnimation(pointerAnimation);
                pointerView2.setVisibility(INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(INVISIBLE);
                progressView2.setVisibility(INVISIBLE);
                tipAgainText.setVisibility(GONE);
                tipOkText.setVisibility(GONE);
                avatarView1.setImageResource(AudioResIds.DrawableRes2.agora_female_handup);
                avatarView2.setImageResource(AudioResIds.DrawableRes2.agora_male_mute);
                // STATE_1 pins both person layouts to the parent bottom and STATE_4 removes that
                // rule; STATE_2 and STATE_3 change no layout rule, so they keep whatever the
                // previous state left.
                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) personLayout1.getLayoutParams();
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                personLayout1.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) personLayout2.getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                personLayout2.setLayoutParams(layoutParams2);
                break;
            }
            case STATE_2:{
                tipText2.setVisibility(VISIBLE);
                tipText1.setVisibility(INVISIBLE);
                pointerView1.setVisibility(INVISIBLE);
                pointerView1.clearAnimation();
                pointerView2.setVisibility(VISIBLE);
                pointerView2.startAnimation(pointerAnimation);
                progressView1.setVisibility(VISIBLE);
                progressView2.setVisibility(INVISIBLE);
                tipAgainText.setVisibility(GONE);
                tipOkText.setVisibility(GONE);
                avatarView1.setImageResource(AudioResIds.DrawableRes2.agora_female_speak);
                avatarView2.setImageResource(AudioResIds.DrawableRes2.agora_male_mute);
                break;
            }
            case STATE_3:{
                tipText1.setVisibility(VISIBLE);
                tipText1.setText(AudioResIds.StringRes2.voicemeeting_tip_xxxnoise);
                tipText2.setVisibility(INVISIBLE);
                pointerView1.setVisibility(VISIBLE);
                pointerView1.startAnimation(pointerAnimation);
                pointerView2.setVisibility(INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(VISIBLE);
                progressView2.setVisibility(VISIBLE);
                tipAgainText.setVisibility(GONE);
                tipOkText.setVisibility(GONE);
                avatarView1.setImageResource(AudioResIds.DrawableRes2.agora_female_speak);
                avatarView2.setImageResource(AudioResIds.DrawableRes2.agora_male_speak);
                break;
            }
            case STATE_4:{
                tipText1.setVisibility(INVISIBLE);
                tipText2.setVisibility(INVISIBLE);
                pointerView1.setVisibility(INVISIBLE);
                pointerView1.clearAnimation();
                pointerView2.setVisibility(INVISIBLE);
                pointerView2.clearAnimation();
                progressView1.setVisibility(INVISIBLE);
                progressView2.setVisibility(VISIBLE);
                tipAgainText.setVisibility(VISIBLE);
                tipOkText.setVisibility(VISIBLE);
                avatarView1.setImageResource(AudioResIds.DrawableRes2.agora_female_mute);
                avatarView2.setImageResource(AudioResIds.DrawableRes2.agora_male_speak);

                RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) personLayout1.getLayoutParams();
                // An anchor of 0 removes ALIGN_PARENT_BOTTOM, so the person layouts lose the
                // bottom alignment that STATE_1 set.
                layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                personLayout1.setLayoutParams(layoutParams1);

                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) personLayout2.getLayoutParams();
                layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
                personLayout2.setLayoutParams(layoutParams2);
                break;
            }
        }
    }

    /**
     * 提示关闭
     */
    public void close(){
        // Stops the progress loop, plays the slide-out animation, hides the view and stops both
        // pointers before telling the listener; currentState is left as it is.
        guideAnimator.cancel();
        startAnimation(AnimationUtils.loadAnimation(mContext, AudioResIds.AnimRes.bottom_to_top_out));
        setVisibility(GONE);
        pointerView1.clearAnimation();
        pointerView2.clearAnimation();
        if(dismissListener != null){
            dismissListener.onDismiss();
        }
    }

    public void show(){
        guideAnimator.start();

        // Both pointers start here, and applyState then clears the animation of whichever pointer
        // the current state hides.
        pointerView1.startAnimation(pointerAnimation);
        pointerView2.startAnimation(pointerAnimation);
        startAnimation(AnimationUtils.loadAnimation(mContext, AudioResIds.AnimRes.bottom_to_top_in));
        setVisibility(VISIBLE);
        // Applied last so the widgets match currentState, which may be any step if the guide was
        // closed part-way through.
        applyState(currentState);
    }

    public void setOnDismissListener(DismissListener onDismissListener){
        this.dismissListener = onDismissListener;
    }

    /**
     * Called on every guideAnimator frame; builds a new ProgressInfo per view from that view's own
     * fixed pair of numbers and the shared animated fraction.
     */
    private void updateProgress(float value) {
        progressView1.setProgressInfo(new AudioCircleProgressView.ProgressInfo(60, 80, value));
        progressView2.setProgressInfo(new AudioCircleProgressView.ProgressInfo(10, 30, value));
    }

    @Override
    public void onClick(View v) {
        // Avatar 1 acts only in STATE_1 and STATE_3; in any other state the tap returns without
        // redrawing.
        if(v.getId() == AudioResIds.IdRes.iv_avatar1){
            if(State.STATE_1 == currentState){
                currentState = State.STATE_2;
            }else if(State.STATE_3 == currentState){
                currentState = State.STATE_4;
            }else {
                return;
            }
            applyState(currentState);
        }else if(v.getId() == AudioResIds.IdRes.iv_avatar2){
            // Avatar 2 acts only in STATE_2; a full pass runs STATE_1, tap avatar 1 to STATE_2,
            // tap avatar 2 to STATE_3, tap avatar 1 to STATE_4.
            if(State.STATE_2 == currentState){
                currentState = State.STATE_3;
                applyState(currentState);
            }
        }else if(v.getId() == AudioResIds.IdRes.tv_tip_again){
            // Restarts the walk-through from STATE_1 without closing the overlay.
            currentState = State.STATE_1;
            applyState(currentState);
        }else if(v.getId() == AudioResIds.IdRes.tv_tip_ok || v.getId() == AudioResIds.IdRes.im_close){
            // Both the ok text and the close icon end the guide through close(), which also fires
            // the dismiss listener.
            close();
        }
    }
}
