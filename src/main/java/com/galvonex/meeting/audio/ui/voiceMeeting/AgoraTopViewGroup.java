/*
 * Drives the top banner of a voice meeting screen: a TextSwitcher that alternates between two
 * timer views showing elapsed time plus a status tip, a cross-faded background for normal,
 * poor-network or PPT state with an optional host highlight, and a separate PPT share bar. The
 * constructor reads the group and presenter but touches no views, so initTopBar must run before
 * any method that uses views or timers. setNetworkState, setPptMode and setHostMode all go through
 * switchState, which records currentState and baseState, the state to fall back to once the
 * network recovers. updatePptState swaps the banner for the PPT bar and runs a countdown that
 * animates a converting message. releaseTimers stops the timers, the tip popup and that countdown.
 */
package com.galvonex.meeting.audio.ui.voiceMeeting;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.melvenix.android.dailog.TipPopupWindow;
import com.melvenix.android.ui.view.TimerTextView;
import com.melvenix.android.util.StringResUtils;
import com.melvenix.android.util.UrlUtils;
import com.dornemex.eas.eclite.model.Me;
import com.galvonex.language.LanguageSettings;
import com.galvonex.meeting.audio.AudioResIds;
import com.galvonex.meeting.audio.manager.AudioMeetingManager;
import com.galvonex.meeting.audio.request.model.XVoiceGroup;
import com.galvonex.meeting.audio.wps.WpsShareManager;
import com.galvonex.meeting.common.manager.ContactManager;

/**
 * Serves as the TextSwitcher's view factory, so the switcher receives the two prebuilt timer
 * views, and as the click listener for the title bar buttons and the banner.
 */
public class AgoraTopViewGroup implements View.OnClickListener, ViewSwitcher.ViewFactory{

    private AgoraVoiceActivity activity;
    protected TextView topTipBgText;
    protected TextView hostModeText;
    private TextSwitcher topTextSwitcher;
    protected RelativeLayout topBannerLayout;
    protected RelativeLayout pptLayout;
    protected ImageView topTipRightImage;
    private TipPopupWindow recordTipPopup;
    protected TextView pptShareText;
    private AgoraVoicePresenter callback;
    /**
     * True means the record tip is still pending: the constructor sets it when the presenter
     * reports the tip has not been shown, and checkShowShortHandTip clears it once it is shown.
     */
    private boolean shortHandTipShown = false;
    /**
     * Counts makeView calls so that even calls return the main timer and odd calls return the
     * backup.
     */
    private int switchCount = 0;
    private boolean isCreator;
    private boolean shortHandSwitch;
    protected TimerTextView mainTimerText;
    protected TimerTextView backupTimerText;
    /**
     * Code handled in updatePptState: 0 hides the PPT bar, 1 runs the converting animation, and 2
     * to 4 show fixed texts; isPptSharing treats only 3 and 4 as sharing.
     */
    private int pptShareState = 0;
    private CountDownTimer countDown;

    /**
     * Last tip passed to setPptMode, shown again when the network recovers into PPT state.
     */
    private String pptTipText = "";

    enum State {
        NORMAL_STATE,
        NETWORK_STATE,
        PPT_STATE
    }

    /**
     * currentState is what the banner shows; baseState is what setNetworkState restores when
     * leaving NETWORK_STATE.
     */
    private State currentState;
    private State baseState;
    private boolean hostHighlight;

    public AgoraTopViewGroup(AgoraVoiceActivity activity, AgoraVoicePresenter callback, XVoiceGroup group) {
        this.activity = activity;
        this.callback = callback;
        this.baseState = currentState = State.NORMAL_STATE;
        this.hostHighlight = false;
        this.isCreator = Me.get().isCurrentMe(group.callCreator);
        this.shortHandTipShown = !this.callback.hasShownRecordTip();
        this.shortHandSwitch = group.isShortHandSwitch();
    }

    /**
     * Returns a color resource ID, not a resolved color; only the normal state varies with host
     * highlight.
     */
    private int getStateTextColor(boolean hostHighlightState, State state) {
        switch (state) {
            case NORMAL_STATE:
                return hostHighlightState ? AudioResIds.ColorRes2.voice_color_normal : AudioResIds.ColorRes2.fc1;
            case NETWORK_STATE:
                return AudioResIds.ColorRes2.fc4;
            case PPT_STATE:
                return AudioResIds.ColorRes2.fc4;
            default:
                return 0;
        }
    }

    private Drawable getStateSmallBackground(State state) {
        switch (state) {
            case NORMAL_STATE:
                return activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_host_small_normal_bg);
            case NETWORK_STATE:
                return activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_host_small_network_bg);
            case PPT_STATE:
                return activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_host_small_ppt_bg);
            default:
                return null;
        }
    }

    /**
     * preState and hostHighlightPre pick the starting background, so the 300 ms cross-fade runs
     * from the old look to the new one; a null stateTip leaves the switcher text as it is.
     */
    private void switchState(State preState, State state, String stateTip, boolean hostHighlightPre, boolean hostHighlightState) {
        if (stateTip != null) {
            showTopText(stateTip);
        }
        this.baseState = preState;
        this.currentState = state;
        this.hostHighlight = hostHighlightState;
        // Without the recording switch the right icon keeps the visibility initTopBar gave it,
        // which is GONE.
        if (shortHandSwitch) {
            if (State.NORMAL_STATE == this.currentState) {
                topTipRightImage.setVisibility(View.VISIBLE);
                topTipRightImage.setBackgroundResource(AudioResIds.DrawableRes2.animation_voice_meeting_record);
                // The background may not be an AnimationDrawable, so the type is checked before
                // starting it.
                if (topTipRightImage.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable drawable = (AnimationDrawable) topTipRightImage.getBackground();
                    drawable.start();
                }
            } else if (State.PPT_STATE == this.currentState) {
                topTipRightImage.setVisibility(View.VISIBLE);
                if (topTipRightImage.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable drawable = (AnimationDrawable) topTipRightImage.getBackground();
                    // The record animation is stopped before its background is replaced by the
                    // arrow.
                    drawable.stop();
                }
                topTipRightImage.setBackgroundResource(AudioResIds.DrawableRes2.red_right_arrow);
            } else {
                topTipRightImage.setVisibility(View.VISIBLE);
                if (topTipRightImage.getBackground() instanceof AnimationDrawable) {
                    AnimationDrawable drawable = (AnimationDrawable) topTipRightImage.getBackground();
                    drawable.stop();
                }
                topTipRightImage.setVisibility(View.GONE);
            }
        }
        // The fields are already updated here, so the end drawable uses the new highlight while
        // the start drawable uses hostHighlightPre.
        Drawable preDrawable = getStateBigBackground(hostHighlightPre, this.baseState);
        Drawable currentDrawable = getStateBigBackground(this.hostHighlight, this.currentState);
        Drawable transDrawable[] = new Drawable[]{preDrawable, currentDrawable};
        TransitionDrawable transitionDrawable = new TransitionDrawable(transDrawable);
        topTipBgText.setBackgroundDrawable(transitionDrawable);
        // Cross-fade makes the first layer fade out instead of staying beneath the second.
        transitionDrawable.setCrossFadeEnabled(true);
        transitionDrawable.startTransition(300);
        setTimeTextColor(getStateTextColor(this.hostHighlight, this.currentState));

        hostModeText.setVisibility(this.hostHighlight ? View.VISIBLE : View.INVISIBLE);
        hostModeText.setBackgroundDrawable(getStateSmallBackground(this.currentState));
    }

    public interface PptShareListener {
        void onPptShareClicked(int pptState);
    }

    private PptShareListener pptShareListener;

    public void setPptShareListener(PptShareListener listener) {
        pptShareListener = listener;
    }

    private Drawable getStateBigBackground(boolean hostHighlightPre, State state) {
        switch (state) {
            case NORMAL_STATE:
                return hostHighlightPre ? activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_top_big_host_bg)
                        : activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_top_big_normal_bg);
            case NETWORK_STATE:
                return activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_top_big_network_bg);
            case PPT_STATE:
                return activity.getResources().getDrawable(AudioResIds.DrawableRes2.agora_top_big_ppt_bg);
            default:
                return null;
        }
    }

    private void switchLayoutVisibility(boolean showPpt) {
        topBannerLayout.setVisibility(showPpt ? View.GONE : View.VISIBLE);
        pptLayout.setVisibility(showPpt ? View.VISIBLE : View.GONE);
    }

    /**
     * Any running converting countdown is cancelled first, so leaving state 1 stops the dot
     * animation; an unknown code is still stored and still cancels the countdown but leaves the
     * layout unchanged.
     */
    public void updatePptState(final int state, final String name) {
        pptShareState = state;
        cancelProgress();
        switch (pptShareState) {
            case 0:
                switchLayoutVisibility(false);
                pptShareText.setText("");
                break;
            case 1:
                switchLayoutVisibility(true);
                progress();
                break;
            case 2:
                switchLayoutVisibility(true);
                pptShareText.setTextColor(activity.getResources().getColor(AudioResIds.ColorRes2.voice_color_normal));
                pptShareText.setText(AudioResIds.StringRes2.ppt_converted);
                break;
            case 3:
                switchLayoutVisibility(true);
                pptShareText.setTextColor(activity.getResources().getColor(AudioResIds.ColorRes2.voice_color_normal));
                pptShareText.setText(AudioResIds.StringRes2.ppt_creater_sharing);
                break;
            case 4:
                switchLayoutVisibility(true);
                pptShareText.setTextColor(activity.getResources().getColor(AudioResIds.ColorRes2.voice_color_normal));
                pptShareText.setText(StringResUtils.formatString(AudioResIds.StringRes2.ppt_sharing, name));
                break;
            default:
                return;

        }
    }


    protected long getElapsedSeconds() {
        return mainTimerText.getDurationSec();
    }

    /**
     * Runs a 60 s countdown ticking every 300 ms; tip is a format string whose single argument is
     * the dots. The step is elapsed time divided by 300, mod 4: 0 ms gives one dot, 300 two, 600
     * three and 900 none, then it repeats. On finish the text stays at three dots. The countDown
     * field is overwritten without being cancelled, which is why updatePptState calls
     * cancelProgress first.
     */
    public void progress() {
        final String tip = activity.getString(AudioResIds.StringRes2.ppt_converting);
        pptShareText.setTextColor(activity.getResources().getColor(AudioResIds.ColorRes2.audio_030303));
        countDown = new CountDownTimer(60000L, 300) {
            @Override
            public void onFinish() {
                String text = String.format(tip, "...");
                pptShareText.setText(text);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                String text = String.format(tip, "");
                // cycles the trailing dots while the PPT is converting
                int poll = (int) (60000L - millisUntilFinished) / 300 % 4;
                if (poll == 0) {
                    text = String.format(tip, ".");
                } else if (poll == 1) {
                    text = String.format(tip, "..");
                } else if (poll == 2) {
                    text = String.format(tip, "...");
                }
                pptShareText.setText(text);
            }
        };
        countDown.start();
    }

    /**
     * The field is nulled so a second call does nothing.
     */
    private void cancelProgress() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    /**
     * The tip needs the recording switch, creator rights, a pending flag, and fewer than 3
     * dismissals counted in prefs; clearing the flag limits it to once per instance.
     */
    protected void checkShowShortHandTip() {
        if (shortHandSwitch && isCreator && shortHandTipShown && (com.melvenix.android.data.prefs.AppPrefs.getRecordTipCount() < 3)) {
            shortHandTipShown = false;
            showRecordTip();
        }
    }

    private void showRecordTip() {
        // Not focusable but outside touchable with a background set, so a touch outside dismisses
        // it without taking focus from the screen.
        recordTipPopup = new TipPopupWindow(this.activity, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, AudioMeetingManager.getInstance().getMeetingInfo().getRecordTip(), AudioResIds.LayoutRes.dialog_voice_record_tip, AudioResIds.IdRes.layout_record_tip);
        recordTipPopup.setFocusable(false);
        recordTipPopup.setOutsideTouchable(true);
        recordTipPopup.setBackgroundDrawable(this.activity.getResources().getDrawable(AudioResIds.ColorRes2.transparent));
        recordTipPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Each dismissal raises the count that checkShowShortHandTip compares with 3.
                com.melvenix.android.data.prefs.AppPrefs.setRecordTipCount(com.melvenix.android.data.prefs.AppPrefs.getRecordTipCount() + 1);
            }
        });
        if (!recordTipPopup.isShowing()) {
            // Showing is deferred by 200 ms on a Handler bound to the calling thread's looper,
            // anchored below the right icon.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recordTipPopup.showAsDropDown(topTipRightImage, 0, 0);
                }
            }, 200);
        }
    }

    /**
     * In Chinese the right button text depends on whether this user created the call; other
     * languages get one fixed leave text.
     */
    public void initTopBar(boolean voice) {
        String meetingType = StringResUtils.getString(voice ? AudioResIds.StringRes2.voicetype_meeting : AudioResIds.StringRes2.voicetype_call);
        if (LanguageSettings.isChinese()) {
            activity.getTitleBar().setRightBtnText(isCreator ? StringResUtils.formatString(AudioResIds.StringRes2.voicemeeting_close_xx, meetingType)
                    : StringResUtils.formatString(AudioResIds.StringRes2.voicemeeting_xx_leave_xx, "", meetingType)
            );
        } else {
            activity.getTitleBar().setRightBtnText(AudioResIds.StringRes2.voicemeeting_xx_leave_xx_en);
        }
        activity.getTitleBar().setTopTitle(voice ? AudioResIds.StringRes2.voicemeeting : AudioResIds.StringRes2.voicecall);
        topBannerLayout = (RelativeLayout) activity.findViewById(AudioResIds.IdRes.rl_top_banner);
        topTipBgText = (TextView) activity.findViewById(AudioResIds.IdRes.agora_top_tipbg_tv);
        hostModeText = (TextView) activity.findViewById(AudioResIds.IdRes.agora_top_hostmode_tv);
        hostModeText.setVisibility(View.GONE);
        topTipRightImage = (ImageView) activity.findViewById(AudioResIds.IdRes.agora_top_tip_right_im);
        // Initial icon: an animated record indicator when the recording switch is on, otherwise
        // hidden.
        if (shortHandSwitch) {
            topTipRightImage.setVisibility(View.VISIBLE);
            topTipRightImage.setBackgroundResource(AudioResIds.DrawableRes2.animation_voice_meeting_record);
            if (topTipRightImage.getBackground() instanceof AnimationDrawable) {
                AnimationDrawable drawable = (AnimationDrawable) topTipRightImage.getBackground();
                drawable.start();
            }
        } else {
            topTipRightImage.setVisibility(View.GONE);
        }
        // Timers are created here, so setTimeTextColor, showTopText and releaseTimers depend on
        // this call having run.
        initTimerViews();
        activity.getTitleBar().setTopLeftClickListener(this);
        activity.getTitleBar().setTopRightClickListener(this);

        topTipBgText.setOnClickListener(this);
        pptLayout = (RelativeLayout) activity.findViewById(AudioResIds.IdRes.rl_top_ppt);
        pptShareText = (TextView) activity.findViewById(AudioResIds.IdRes.tv_ppt_share);
        pptShareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the current pptShareState code at click time.
                if (pptShareListener != null)
                    pptShareListener.onPptShareClicked(pptShareState);
            }
        });
    }

    /**
     * ViewSwitcher.setFactory asks makeView for two children, so the main timer becomes the first
     * child and the backup the second; both get the same size and gravity.
     */
    private void initTimerViews() {
        mainTimerText = new TimerTextView(activity);
        backupTimerText = new TimerTextView(activity);
        mainTimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        backupTimerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mainTimerText.setGravity(Gravity.CENTER);
        backupTimerText.setGravity(Gravity.CENTER);
        // Starts in fc1, the same color the normal non-host state uses.
        setTimeTextColor(AudioResIds.ColorRes2.fc1);
        topTextSwitcher = (TextSwitcher) activity.findViewById(AudioResIds.IdRes.agora_textSwitcher);
        topTextSwitcher.setInAnimation(AnimationUtils.loadAnimation(activity, AudioResIds.AnimRes.agora_top_in));
        topTextSwitcher.setOutAnimation(AnimationUtils.loadAnimation(activity, AudioResIds.AnimRes.agora_bottom_out));
        topTextSwitcher.setFactory(this);
    }

    /**
     * Dismissing a showing popup here also runs its dismiss listener, so the tip count is raised.
     */
    protected void releaseTimers() {
        mainTimerText.stopTimer();
        backupTimerText.stopTimer();
        if (recordTipPopup!=null&&recordTipPopup.isShowing()){
            recordTipPopup.dismiss();
        }
        cancelProgress();
    }

    public boolean isPptSharing() {
        return pptShareState == 3 || pptShareState == 4;
    }

    /**
     * diffTimes is in milliseconds; integer division drops the rest, so 65999 gives 65 seconds on
     * both timers.
     */
    protected void updateDuration(long diffTimes) {
        mainTimerText.setDurationSec(diffTimes / 1000);
        backupTimerText.setDurationSec(diffTimes / 1000);
    }

    /**
     * Redraws the current state with the new highlight. switchState would set baseState to
     * currentState, so it is saved and restored. With base PPT and current NETWORK, for example,
     * network recovery still returns to PPT.
     */
    protected void setHostMode(boolean isHost) {
        if (hostHighlight == isHost) return;
        State base = baseState;
        switchState(currentState, currentState, null, hostHighlight, isHost);
        baseState = base;
    }

    /**
     * Unlike initTopBar, always uses the meeting strings, whatever the language.
     */
    protected void updateRightButton(boolean isCreator) {
        String meetingType = StringResUtils.getString(AudioResIds.StringRes2.voicetype_meeting);
        activity.getTitleBar().setTopTitle(AudioResIds.StringRes2.voicemeeting);
        activity.getTitleBar().setRightBtnText(isCreator ? StringResUtils.formatString(AudioResIds.StringRes2.voicemeeting_close_xx, meetingType)
                : StringResUtils.formatString(AudioResIds.StringRes2.voicemeeting_xx_leave_xx, "", meetingType));
    }

    /**
     * Repeated calls in the same direction return early. Entering poor network makes the prior
     * state the base; leaving restores baseState.
     */
    protected void setNetworkState(boolean networkPool) {
        State pre;
        State state;
        String name;
        if (networkPool) {
            if (State.NETWORK_STATE == currentState)
                return;
            pre = currentState;
            state = State.NETWORK_STATE;
            name = StringResUtils.getString(AudioResIds.StringRes2.voicemeeting_pool_network);
        } else {
            if (State.NETWORK_STATE != currentState)
                return;
            pre = State.NETWORK_STATE;
            state = baseState;
            // A normal base clears the tip text; a PPT base shows the saved PPT tip again.
            name = baseState == State.NORMAL_STATE ? "" : pptTipText;
        }
        switchState(pre, state, name, hostHighlight, hostHighlight);
    }

    /**
     * Switches directly only between normal and PPT. In NETWORK_STATE only baseState changes. With
     * isPptShare true the base becomes PPT, so setNetworkState(false) later lands in PPT with this
     * tip; with false it stays NORMAL. countryStr is stored even when nothing switches.
     */
    protected void setPptMode(boolean isPptShare, String countryStr) {
        pptTipText = countryStr;
        State state = State.NORMAL_STATE;
        if (isPptShare) {
            if (State.PPT_STATE == currentState)
                return;
            if (State.NORMAL_STATE == currentState) {
                switchState(State.NORMAL_STATE, State.PPT_STATE, pptTipText, hostHighlight, hostHighlight);
                return;
            }
            state = State.PPT_STATE;
        } else {
            if (State.NORMAL_STATE == currentState)
                return;
            if (State.PPT_STATE == currentState) {
                switchState(State.PPT_STATE, State.NORMAL_STATE, "", hostHighlight, hostHighlight);
                return;
            }
        }
        baseState = state;
    }

    /**
     * Ignored outside the normal state so the network or PPT tip is not overwritten.
     */
    protected void updateTopText(String str) {
        if (State.NORMAL_STATE == currentState && str != null) {
            showTopText(str);
        }
    }

    /**
     * The suffix is set on the hidden timer view, which setText then fills and brings in with the
     * in and out animations; the duration comes from the main timer because updateDuration keeps
     * both timers equal.
     */
    private void showTopText(String str) {
        TimerTextView timer = (TimerTextView) topTextSwitcher.getNextView();
        timer.setApendString(" " + str);

        topTextSwitcher.setText(mainTimerText.getDurationStr() + " " + str);
    }

    /**
     * colorId is a resource ID and is resolved on each call.
     */
    private void setTimeTextColor(int colorId) {
        mainTimerText.setTextColor(activity.getResources().getColor(colorId));
        backupTimerText.setTextColor(activity.getResources().getColor(colorId));
    }

    @Override
    public View makeView() {
        if (switchCount % 2 == 0) {
            switchCount++;
            return mainTimerText;
        }
        switchCount++;
        return backupTimerText;
    }

    /**
     * A banner click opens PPT sharing in PPT state only when WPS is available, or the minutes
     * guide page in normal state with the recording switch on; in network state it does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AudioResIds.IdRes.btn_left) {
            callback.onTopLeftClick();
        } else if (id == AudioResIds.IdRes.btn_right) {
            callback.onTopRightClick();
        } else if (id == AudioResIds.IdRes.agora_top_tipbg_tv) {
            if (State.PPT_STATE == currentState) {
                if (WpsShareManager.isWpsAvailable(activity, false))
                    callback.openPptShare();
            } else if (State.NORMAL_STATE == currentState && shortHandSwitch) {
                ContactManager.getInstance().getWebNavigator().openWebPage(this.activity, UrlUtils.buildUrl("/meeting-minutes/guide.html"), "");
            }
        }
    }

}
