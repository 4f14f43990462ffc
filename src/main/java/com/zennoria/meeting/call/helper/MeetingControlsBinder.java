/*
 * Wires the meeting's bottom control bar to a MeetingViewModel. Throttled clicks on the camera,
 * mic and optional speaker views call the model's toggle methods, and observers on the model's
 * meeting panel redraw those buttons and the volume bar. All observers are tied to the given
 * LifecycleOwner, so they stop when it is destroyed. Calling the static bindControls again on the
 * same views adds further observers rather than replacing the earlier ones.
 */
package com.zennoria.meeting.call.helper;

import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.galvonex.common.ui.widget.PressAlphaImageView;
import com.galvonex.livedata.ThreadMutableLiveData;
import com.galvonex.log.Logger;
import com.galvonex.utils.ViewClickBinder;
import com.zennoria.meeting.call.MeetingResources;
import com.zennoria.meeting.call.ui.MeetingViewModel;
import com.zennoria.meeting.call.ui.widget.MeetingFunction;
import com.zennoria.meeting.call.ui.widget.RectProgressView;

public class MeetingControlsBinder {

    private static final String TAG = "d";

    /**
     * Clicks for the mic are taken from controlMic, while the icon and loading state for the mic
     * are drawn on functionMic. functionSpeaker may be null, and then neither its click nor its
     * observer is bound.
     */
    public static void bindControls(MeetingViewModel model,
                                    LifecycleOwner lifecycleOwner,
                                    final MeetingFunction functionSpeaker,
                                    final MeetingFunction functionCamera,
                                    final MeetingFunction functionMic,
                                    final RectProgressView progressVolume,
                                    final View controlMic) {

        ViewClickBinder.bindThrottledClick(functionCamera.getClickView(), new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                model.toggleCamera();
            }
        });

        ViewClickBinder.bindThrottledClick(controlMic, new ViewClickBinder.ClickAction() {
            @Override
            public void onClick() {
                model.toggleMike();
            }
        });

        // Each microphone-enabled value is passed to functionCamera.setFunctionActivated as it
        // arrives, because a plain Observer passes null on as well.
        model.getMeetingPanel().getMicrophoneEnabled().observe(lifecycleOwner, new Observer<Boolean>() {

            @Override
            public void onChanged(Boolean aBoolean) {
                applyActivated(aBoolean);
            }

            public void applyActivated(Boolean aBoolean) {
                functionCamera.setFunctionActivated(aBoolean);
            }
        });

        // The layout-mode value is handled as a mic state code by updateMicState, whose
        // comparisons unbox it.
        model.getMeetingPanel().getLayoutMode().observe(lifecycleOwner, new ThreadMutableLiveData.EntityObserver<Integer>() {

            @Override
            protected void onNonNullChanged(Integer micState) {
                updateMicState(micState);
            }

            protected void updateMicState(Integer micState) {
                Logger.d(TAG, "onEntityChanged: " + micState);

                // Pressing fades the mic button for every state except 4, where the button shows
                // loading instead.
                if (functionMic.getClickView() instanceof PressAlphaImageView) {
                    ((PressAlphaImageView) functionMic.getClickView()).setPressAlpha(micState != 4);
                }

                // State 1 shows the mike-on icon and makes the volume bar visible, and every other
                // state hides the bar first. State 0 shows mike-off and falls through to clear
                // loading at the end. State 4 blanks the image and turns loading on. State 3 and
                // any other code clear loading, show the raised or plain hand icon, and return
                // early.
                if (micState == 1) {
                    functionMic.setImageResource(MeetingResources.DrawableRes.meeting_bottom_mike_on);
                    progressVolume.setVisibility(View.VISIBLE);
                } else {
                    progressVolume.hide();
                    if (micState == 0) {
                        functionMic.setImageResource(MeetingResources.DrawableRes.meeting_bottom_mike_off);
                    } else if (micState == 4) {
                        functionMic.setImageResource(android.R.color.transparent);
                        functionMic.setLoading(true);
                        return;
                    } else {
                        functionMic.setLoading(false);
                        if (micState == 3) {
                            functionMic.setImageResource(MeetingResources.DrawableRes.meeting_bottom_hand_on);
                        } else {
                            functionMic.setImageResource(MeetingResources.DrawableRes.meeting_bottom_hand);
                        }
                        return;
                    }
                }
                // Only states 1 and 0 reach this line, because state 4 and all the hand states
                // return earlier.
                functionMic.setLoading(false);
            }
        });

        // Each speaker-count value is animated into the volume bar as its progress. In this class
        // the bar is made visible only by mic state 1.
        model.getMeetingPanel().getSpeakerCount().observe(lifecycleOwner, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                updateVolume(integer);
            }

            public void updateVolume(Integer integer) {
                progressVolume.setProgressSmooth(integer, true);
            }
        });

        if (functionSpeaker != null) {
            ViewClickBinder.bindThrottledClick(functionSpeaker.getClickView(), new ViewClickBinder.ClickAction() {
                @Override
                public void onClick() {
                    model.toggleSpeaker();
                }
            });

            // A video count of 0 disables the speaker button, 1 activates it, and any other value
            // leaves it enabled but not activated.
            model.getMeetingPanel().getVideoCount().observe(lifecycleOwner, new Observer<Integer>() {
                @Override
                public void onChanged(Integer integer) {
                    updateSpeakerState(integer);
                }

                public void updateSpeakerState(Integer integer) {
                    if (integer == 0) {
                        functionSpeaker.setFunctionDisable();
                    } else {
                        functionSpeaker.setFunctionActivated(integer == 1);
                    }
                }
            });
        }
    }
}
