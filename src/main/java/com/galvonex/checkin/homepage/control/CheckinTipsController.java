/*
 * Drives the single tip bar on the daily check-in screen, where callers ask for a tip by numeric
 * level and the smallest non-zero level wins. showPriorityTip and dismissTip keep the level on
 * screen in currentTipLevel, and showTipByType maps a level to one of the show…Tip methods. Each
 * of those loads its strings and usually fires an analytics event. It then hands them either to
 * showTip, which adds a button that opens a settings screen, the Wi-Fi list or a reload on the
 * DailyAttendController, or to showSimpleTip, which shows text only. All views are looked up once
 * in the constructor and reused for every tip.
 */
package com.galvonex.checkin.homepage.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.util.AnalyticsUtils;
import com.melvenix.android.util.ResourceUtils;
import com.galvonex.checkin.activity.DAttendWiFiListActivity;
import com.galvonex.checkin.data.DWifiAttendSetsBean;
import com.galvonex.checkin.homepage.DailyAttendController;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.location.convert.LocationHelper;
import com.galvonex.log.Logger;

import java.util.ArrayList;

public class CheckinTipsController {
    /**
     * Level of the tip now on screen, with 0 meaning none; a smaller non-zero number outranks a
     * larger one.
     */
    private int currentTipLevel = 0;
    private RelativeLayout tipsLayout;
    private TextView actionButton;
    private TextView contentText;
    private View dividerView;
    private Context mContext;
    private DailyAttendController homePresenter;

    /**
     * The activity must contain rl_checkin_tips holding the button, divider and content views. The
     * context used to start settings screens is taken from that layout.
     */
    public CheckinTipsController(Activity activity, DailyAttendController controller) {
        tipsLayout = activity.findViewById(R.id.rl_checkin_tips);
        actionButton = tipsLayout.findViewById(R.id.tv_tips_btn);
        dividerView = tipsLayout.findViewById(R.id.v_tips_splite);
        contentText = tipsLayout.findViewById(R.id.tv_tips_content);
        mContext = tipsLayout.getContext();
        homePresenter = controller;
    }

    /**
     * setTipVisible runs first and sets the divider from visible; the next divider line then
     * overrides it with splitVisible, so swapping the two calls would ignore splitVisible. The new
     * listener replaces whatever an earlier tip attached.
     */
    private void showTip(boolean visible, String content, String btnText, boolean splitVisible, View.OnClickListener listener) {
        setTipVisible(visible);
        actionButton.setText(btnText);
        contentText.setText(content);
        dividerView.setVisibility(splitVisible ? View.VISIBLE : View.INVISIBLE);
        contentText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        actionButton.setOnClickListener(listener);
    }

    /**
     * With location services off, the system location source settings screen opens; with them on,
     * the app's own details page opens instead. A failure to start the location screen is caught,
     * so the tap then does nothing.
     */
    private void openLocationSettings() {
        if (mContext != null) {
            if (!LocationHelper.isLocationServiceOn(mContext)) {
                try {
                    Intent gpsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    mContext.startActivity(gpsIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                openAppSettings();
            }
        }
    }

    /**
     * Opens the system Wi-Fi settings; a failed start is only logged.
     */
    private void openWifiSettings() {
        if (mContext != null) {
            try {
                Intent wifiIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                mContext.startActivity(wifiIntent);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * The package: URI built from this app's package name points the application details screen at
     * this app.
     */
    private void openAppSettings() {
        if (mContext != null) {
            try {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                intent.setData(uri);
                mContext.startActivity(intent);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * The cast needs getWifiSets to return an ArrayList, because the parcelable list extra takes
     * only that type. A null or empty list means the tap starts nothing.
     */
    private void openWifiList() {
        if (mContext != null && homePresenter != null) {
            ArrayList<DWifiAttendSetsBean> wifiSets = (ArrayList<DWifiAttendSetsBean>) homePresenter.getWifiSets();
            if (wifiSets != null && wifiSets.size() > 0) {
                try {
                    Intent intent = new Intent(mContext, DAttendWiFiListActivity.class);
                    intent.putParcelableArrayListExtra("checkin_group_wifi_list", wifiSets);
                    mContext.startActivity(intent);
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        }
    }

    /**
     * Hiding uses GONE so the bar takes no space. Callers may afterwards set the button or divider
     * to INVISIBLE, but they stay unseen while the whole layout is GONE.
     */
    private void setTipVisible(boolean visible) {
        if (tipsLayout == null || actionButton == null || contentText == null) {
            return;
        }
        actionButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        tipsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 10 and 11 show the same tip. Any other number, including 0 from dismissTip, hides the
     * whole bar whatever visible says.
     */
    private void showTipByType(int tipType, String content, boolean visible) {
        switch (tipType) {
            case 1:
                showCameraTip(visible);
                break;
            case 2:
                showNetworkLowTip(visible);
                break;
            case 3:
                showNoSignGroupTip(visible);
                break;
            case 4:
                showNoWifiConnectTip(visible);
                break;
            case 5:
                showGpsUnavailableTip(visible);
                break;
            case 6:
                showPreferWifiTip(visible);
                break;
            case 7:
                showGpsOrWifiUnavailableTip(visible);
                break;
            case 8:
                showWifiUnavailableTip(visible);
                break;
            case 9:
                showNoAvailableWifiMacTip(visible);
                break;
            case 10:
            case 11:
                showWifiListNotMatchTip(visible);
                break;
            case 12:
                showLocationFailedTip1(visible);
                break;
            case 13:
                showLocationFailedTip2(visible);
                break;
            default:
                tipsLayout.setVisibility(View.GONE);
        }
    }

    private void showGpsUnavailableTip(boolean visible) {
        // Most show…Tip methods fire their analytics event on every call, even when visible is
        // false and the call only hides the bar.
        AnalyticsUtils.trackTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_gps_unavailable);
        String btnText = ResourceUtils.getResString(R.string.daily_attend_tip_set);
        showTip(visible, tips, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackTipShown();
                // The button goes through openLocationSettings, so with location already on it
                // lands on the app details page.
                openLocationSettings();
            }
        });
    }

    private void showNoSignGroupTip(boolean visible) {
        AnalyticsUtils.trackTipShown();
        // isSignOutDisabled picks the sign-in-only wording instead of the general one.
        String content = ResourceUtils.getResString(CheckinHelper.isSignOutDisabled()
                ? R.string.daily_attend_tip_no_sign_group_only_sign_in : R.string.daily_attend_tip_no_sign_group);
        String btnText = ResourceUtils.getResString(R.string.checkin_ignore_tip);
        showTip(visible, content, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ignore choice is stored in UserPrefs before the tip hides. currentTipLevel
                // stays 3 until dismissTip(3) runs.
                UserPrefs.setIgnoreNoSignGroup(true);
                showNoSignGroupTip(false);
            }
        });
    }

    private void showNoAvailableWifiMacTip(boolean visible) {
        AnalyticsUtils.trackWifiListTipShown();
        String content = ResourceUtils.getResString(R.string.daily_attend_tip_no_available_wifi_mac);
        String btnText = ResourceUtils.getResString(R.string.daily_attend_tip_set);
        showTip(visible, content, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackWifiListTipClicked();
                // Like the GPS tip, this button goes through openLocationSettings rather than the
                // Wi-Fi screens.
                openLocationSettings();
            }
        });
    }

    private void showCameraTip(boolean visible) {
        AnalyticsUtils.trackTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_open_camera);
        String btnText = ResourceUtils.getResString(R.string.daily_attend_tip_set);
        showTip(visible, tips, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens this app's details page, not a camera screen.
                openAppSettings();
            }
        });
    }

    private void showLocationFailedTip1(boolean visible) {
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_location_failed_1);
        String btnText = ResourceUtils.getResString(R.string.checkin_relocation_text);
        showTip(visible, tips, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This tip fires no analytics, and its button only works when a controller was
                // passed to the constructor.
                if (homePresenter != null) {
                    homePresenter.reloadSignList();
                }
            }
        });
    }

    private void showLocationFailedTip2(boolean visible) {
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_location_failed_2);
        showSimpleTip(visible, tips);
    }

    private void showWifiUnavailableTip(boolean visible) {
        AnalyticsUtils.trackWifiTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_wifi_unavailable);
        showSimpleTip(visible, tips);
    }

    private void showGpsOrWifiUnavailableTip(boolean visible) {
        AnalyticsUtils.trackTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_gps_or_wifi_unavailable);
        showSimpleTip(visible, tips);
    }

    private void showPreferWifiTip(boolean visible) {
        AnalyticsUtils.trackWifiTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_prefer_wifi_connect);
        showSimpleTip(visible, tips);
    }

    private void showWifiListNotMatchTip(boolean visible) {
        AnalyticsUtils.trackWifiListTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_wifi_list_not_match);
        String btnText = ResourceUtils.getResString(R.string.daily_attend_tip_wifi_list);
        showTip(visible, tips, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackWifiListTipClicked();
                openWifiList();
            }
        });
    }

    private void showNoWifiConnectTip(boolean visible) {
        AnalyticsUtils.trackWifiTipShown();
        String tips = ResourceUtils.getResString(R.string.daily_attend_tip_no_wifi_connect);
        String btnText = ResourceUtils.getResString(R.string.daily_attend_connect_wifi);
        showTip(visible, tips, btnText, true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackConnectWifiClicked();
                openWifiSettings();
            }
        });
    }

    private void showNetworkLowTip(boolean visible) {
        AnalyticsUtils.trackTipShown();
        String tips = ResourceUtils.getResString(CheckinHelper.isSignOutDisabled()
                ? R.string.daily_attend_tip_network_low_only_sign_in : R.string.daily_attend_tip_network_low);
        showSimpleTip(visible, tips);
    }

    /**
     * Text-only variant where the button and divider become INVISIBLE, keeping their layout space,
     * and the button text is cleared. The click listener from an earlier tip is not removed from
     * the hidden button.
     */
    private void showSimpleTip(boolean visible, String content) {
        setTipVisible(visible);
        actionButton.setText("");
        actionButton.setVisibility(View.INVISIBLE);
        dividerView.setVisibility(View.INVISIBLE);
        contentText.setText(content);
    }

    /**
     * A tip replaces the current one only when nothing is shown or its level is smaller. Example:
     * with level 5 shown, showPriorityTip(3) shows tip 3 and stores 3, while showPriorityTip(8) is
     * dropped and not queued. Passing 0 while a tip shows counts as smaller, so it hides the bar
     * and resets the level to 0. Synchronized with dismissTip so the check and the update of
     * currentTipLevel happen together.
     */
    public synchronized void showPriorityTip(int level, String content) {
        if (level < currentTipLevel || currentTipLevel == 0) {
            showTipByType(level, content, true);
            currentTipLevel = level;
        }
    }

    /**
     * Hides the bar only when the given level is the one on screen. Example: with 3 shown,
     * dismissTip(5) does nothing and dismissTip(3) hides the bar and resets to 0. No lower tip
     * comes back until showPriorityTip is called again.
     */
    public synchronized void dismissTip(int currentLevel) {
        if (currentLevel == currentTipLevel) {
            showTipByType(0, null, false);
            currentTipLevel = 0;
        }
    }
}
