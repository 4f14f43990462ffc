/*
 * Controls the round voice button and its two level views at the bottom of the assistant screen.
 * The constructor finds the views and loads three animations. After that, setLoading spins the
 * button while busy, setVoicePercent feeds one level to both voice views, and playOpenAnimation,
 * openVoiceViews and end move between the open and closed looks. An idleState flag is set true by
 * the open calls and false by end.
 */
package com.galvonex.assistant.ui;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;

public class VoiceButtonController {
    private RelativeLayout bottomLayout;
    private ImageView openButton;
    private VoiceView voiceView;
    private VoiceView voiceViewIn;
    /**
     * Set by initView, which the constructor runs, so the state guards pass after construction.
     */
    private boolean initialized;
    /**
     * Starts true. Only setIdleState and setActiveState change it, and each does nothing if the
     * flag is already at its target value.
     */
    private boolean idleState = true;

    private Animation rotateAnimation;
    private Animation openAnimation;
    private Animation tipAnimation;

    private Activity activity;

    VoiceButtonController(Activity activity) {
        this.activity = activity;
        initView();
        initAnimations();
    }

    private void initAnimations() {
        rotateAnimation = AnimationUtils.loadAnimation(activity, R.anim.assistant_ring_rotate);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        // The button is selected while the rotation runs and unselected when the rotation ends.
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                openButton.setSelected(true);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                openButton.setSelected(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        openAnimation = AnimationUtils.loadAnimation(activity, R.anim.assistant_ring_open);
        tipAnimation = AnimationUtils.loadAnimation(activity, R.anim.assistant_tip);
        tipAnimation.setDuration(300);
        tipAnimation.setStartOffset(200);
    }

    private void setIdleState() {
        if (!initialized || idleState) return;
        idleState = true;
    }

    private void setActiveState() {
        if (!initialized || !idleState) return;
        idleState = false;
    }

    private void initView() {
        openButton = activity.findViewById(R.id.act_assistant_btn_open);
        voiceView = activity.findViewById(R.id.act_assistant_vv);
        voiceViewIn = activity.findViewById(R.id.act_assistant_vv_in);
        bottomLayout = activity.findViewById(R.id.act_assistant_rl_bottom);
        TextView tipView = activity.findViewById(R.id.act_assistant_open_state_listening);
        initialized = true;
        // The listening tip is hidden once here. It is held only in a local variable, not a field.
        tipView.setVisibility(View.GONE);
    }

    /**
     * Passes the same level value to the outer and inner voice views.
     */
    void setVoicePercent(float rmsdB) {
        voiceView.percent(rmsdB);
        voiceViewIn.percent(rmsdB);
    }

    void playOpenAnimation() {
        openButton.startAnimation(openAnimation);
        setIdleState();
    }

    void openVoiceViews() {
        voiceView.open();
        voiceViewIn.open();
        setIdleState();
    }

    void setOpenClickListener(View.OnClickListener listener) {
        openButton.setOnClickListener(listener);
    }

    /**
     * Cancels the open and rotate animations when the screen is torn down.
     */
    public void destroy() {
        openAnimation.cancel();
        rotateAnimation.cancel();
    }

    /**
     * Returns to the resting look: unselects the button, cancels the open animation, closes both
     * voice views and clears idleState.
     */
    public void end() {
        openButton.setSelected(false);
        openAnimation.cancel();
        voiceViewIn.close();
        voiceView.close();
        setActiveState();
    }

    void setLoading(boolean isShow) {
        // When busy, the button is disabled and the rotation starts. On false, clearAnimation
        // stops the rotation and the button is enabled again.
        if (isShow) {
            openButton.setEnabled(false);
            openButton.startAnimation(rotateAnimation);
        } else {
            openButton.setEnabled(true);
            openButton.clearAnimation();
        }
    }

    void setOpenEnabled(boolean enabled) {
        openButton.setEnabled(enabled);
    }

    void setBottomVisible(boolean show) {
        // Clears any animation on the bottom layout before its visibility changes.
        bottomLayout.clearAnimation();
        bottomLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
