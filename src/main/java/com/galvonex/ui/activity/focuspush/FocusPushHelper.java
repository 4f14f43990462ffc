/*
 * After a duty state change, fetches the current focus state from the server; when the reply has a
 * non-empty state, it stores the state and its end time, then tells the UI whether focus mode is
 * on. A failed request or an empty state changes nothing and shows nothing.
 */
package com.galvonex.ui.activity.focuspush;

import android.text.TextUtils;

import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;

/**
 * 收到服务端 "duty_state_change" 推送时，重新取免打扰状态，存下并通知界面。
 */
public class FocusPushHelper {

    public static void handleDutyStateChange() {
        FocusPushRepository.getInstance().fetchState(new FocusPushRepository.FocusPushCallback() {
            @Override
            public void onResult(boolean success, BaseFocusPushInfo data, NetworkException exception) {
                if (success && data != null && !TextUtils.isEmpty(data.getState())) {
                    FocusPushUtils.saveFocusState(data.getState());
                    FocusPushUtils.saveFocusTime(data.getTime());
                    // On is true only for "meeting" or "offwork"; "none" broadcasts false.
                    FocusPushUtils.broadcastFocusState(FocusPushUtils.isActiveState(data.getState()));
                }
            }
        });
    }
}
