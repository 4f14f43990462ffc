/*
 * Drives a "non-disturb" banner in a fragment. The view ll_non_disturb_open is shown only while a
 * focus push mode is active, and tapping it opens FocusPushDetailActivity. bind must run first,
 * because it sets nonDisturbView, which every visibility update uses; it hides the banner and then
 * fetches the status. When offline, the status comes from the mode saved in FocusPushUtils. When
 * online, it comes from FocusPushRepository and the result is saved back. register and unregister
 * attach a local broadcast receiver that either refetches or applies a pushed state, and
 * fetchStatus, register and unregister do nothing unless showType is 0.
 */
package com.melvenix.android.ui.nondisturb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.log.Logger;
import com.galvonex.networksdk.exception.NetworkException;
import com.galvonex.ui.activity.focuspush.FocusPushRepository;
import com.galvonex.ui.activity.focuspush.data.BaseFocusPushInfo;
import com.galvonex.ui.activity.focuspush.detail.FocusPushDetailActivity;
import com.galvonex.ui.activity.focuspush.FocusPushUtils;

public class NonDisturbController implements View.OnClickListener {

    private View nonDisturbView;

    /**
     * A fetch broadcast takes showType from its extra, defaulting to 0, so a bare broadcast
     * triggers a fetch.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, "action_non_disturb_status_fetch")) {
                int showType = intent.getIntExtra("extra_show_type", 0);
                fetchStatus(context, showType);
            } else if (TextUtils.equals(action, "action_non_disturb_status_change")) {
                handleStateChange(intent);
            }
        }
    };

    private void updateVisibility(boolean visible) {
        nonDisturbView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void handleStateChange(Intent intent) {
        // A missing extra reads as false, which hides the banner.
        boolean changeToOneOfTheState = intent.getBooleanExtra("extra_data_notify_focus_push_state_change", false);
        updateVisibility(changeToOneOfTheState);
    }

    public void fetchStatus(Context context, int showType) {
        if (showType != 0) {
            return;
        }
        // With no network, the banner is shown if either the saved meeting mode or the saved
        // off-work mode is set.
        if (!ResourceUtils.isNetworkConnected(context)) {
            boolean isOneOfTheFocusMode = FocusPushUtils.isMeetingMode() || FocusPushUtils.isOffWorkMode();
            updateVisibility(isOneOfTheFocusMode);
        } else {
            // Initial settings are loaded before the live state is requested.
            FocusPushRepository.getInstance().loadInitialSettings();
            FocusPushRepository.getInstance().fetchState(new FocusPushRepository.FocusPushCallback() {
                @Override
                public void onResult(boolean success, BaseFocusPushInfo data, NetworkException exception) {
                    // Only a successful reply with a non-empty state updates the saved state, the
                    // saved time and the banner. Any other result leaves the banner as it was, and
                    // a failure only logs the error message.
                    if (success && data != null) {
                        if (!TextUtils.isEmpty(data.getState())) {
                            String state = data.getState();
                            long time = data.getTime();
                            FocusPushUtils.saveFocusState(state);
                            FocusPushUtils.saveFocusTime(time);
                            boolean isOneOfTheFocusMode = FocusPushUtils.isActiveState(state);
                            updateVisibility(isOneOfTheFocusMode);
                        }
                    } else {
                        if (exception != null) {
                            Logger.d(exception.getErrorMessage());
                        }
                    }
                }
            });
        }

    }

    public void bind(View fragmentRootView, int showType) {
        nonDisturbView = fragmentRootView.findViewById(R.id.ll_non_disturb_open);
        // Starts hidden, so the banner does not show before the status is known.
        nonDisturbView.setVisibility(View.GONE);
        nonDisturbView.setOnClickListener(this);

        fetchStatus(fragmentRootView.getContext(), showType);
    }

    @Override
    public void onClick(View v) {
        if (v == nonDisturbView) {
            Context context = v.getContext();
            Intent intent = new Intent(context, FocusPushDetailActivity.class);
            context.startActivity(intent);
        }
    }

    public void onResume() {

    }

    /**
     * Must be paired with unregister using the same showType, since both skip all work when
     * showType is not 0.
     */
    public void register(Context context, int showType) {
        if (showType != 0) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_non_disturb_status_fetch");
        intentFilter.addAction("action_non_disturb_status_change");
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, intentFilter);
    }

    public void unregister(Context context, int showType) {
        if (showType != 0) {
            return;
        }
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
    }

}
