/*
 * Drives the round check-in button: a circle background, an icon, a title and a live clock that
 * counts up from the current time of day. Each StateItem subclass fixes a numeric type, plus a
 * fallback title used when the given name is empty. update maps that type to a background and an
 * icon. bind must run before update or setTitleText, because those write to views that only bind
 * looks up. ofLocation is the entry point; it gives a location item with the time "09:00".
 */
package com.galvonex.checkin.homepage.control;

import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.view.TimerTextView;
import com.melvenix.android.util.ResourceUtils;

import java.util.Calendar;

public class CheckinStateView {
    private StateItem state;
    private RelativeLayout circleLayout;
    private ImageView iconView;
    private TextView titleText;
    private TimerTextView timeText;

    /**
     * Copied from the first state at construction and read only by bind; update changes the state
     * and the views but not these two fields.
     */
    String  mTime;
    String  mTitle;

    private CheckinStateView(StateItem state) {
        mTime = state.time;
        mTitle = state.title;

        this.state = state;
    }

    /**
     * The type argument becomes the title, falling back to the location string when empty.
     */
    public static CheckinStateView ofLocation(String type) {
        return new CheckinStateView(new DefaultLocationStateItem(type));
    }

    /**
     * A null layout leaves the view unbound. The clock counts up from seconds since midnight; for
     * example 08:30:15 gives 8*3600 + 30*60 + 15 = 30615. Here the background and icon are always
     * the blue circle and the GPS icon, whatever the state type.
     */
    public void bind(RelativeLayout relativeLayout) {
        if (relativeLayout == null) {
            return;
        }
        circleLayout = relativeLayout;
        iconView = relativeLayout.findViewById(R.id.iv_checkin_state);
        titleText = relativeLayout.findViewById(R.id.tv_checkin_state);
        timeText = relativeLayout.findViewById(R.id.tv_checkin_time);
        titleText.setText(mTitle);
        if (!TextUtils.isEmpty(mTime)) {
            timeText.setText(mTime);
        }
        timeText.setFormatStr("HH:mm", "HH:mm");
        timeText.startSyncedCountUp(
                Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 3600
                        + Calendar.getInstance().get(Calendar.MINUTE) * 60
                        + Calendar.getInstance().get(Calendar.SECOND)
        );
        circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
        iconView.setImageResource(R.drawable.checkin_btn_gps);
    }

    public StateItem getState() {
        return state;
    }

    /**
     * An empty time keeps the previously shown time text; the background and icon follow the new
     * type.
     */
    public void update(StateItem state) {
        this.state = state;
        titleText.setText(state.title);
        if (!TextUtils.isEmpty(state.time)) {
            timeText.setText(state.time);
        }
        updateBackground(state.type);
        updateIcon(state.type);
    }

    public void setTitleText(String txt) {
        titleText.setText(txt);
    }

    /**
     * draw component using different icon, based on what kind of checkin type it belongs to.
     */
    private void updateIcon(int stateType) {
        // Types with no case here (1, 2, 3 and 6) fall through to the GPS icon; type 4 is the one
        // NoNetworkStateItem sets.
        switch (stateType) {
            case 4:
                iconView.setImageResource(R.drawable.checkin_btn_photo);
                break;

            case 5:
                iconView.setImageResource(R.drawable.checkin_btn_wifi);
                break;

            case 7:
                iconView.setImageResource(R.drawable.checkin_btn_disable);
                break;

            default:
                iconView.setImageResource(R.drawable.checkin_btn_gps);
        }
    }

    private void updateBackground(int stateType) {
        // Only type 2 gets the green circle and type 7 the disabled one; every other value,
        // including 6 and unknown types, gets blue.
        switch (stateType) {
            case 1:
            case 3:
                circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
                break;
            case 2:
                circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_green_select);
                break;

            case 4:
            case 5:
                circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);
                break;

            case 7:
                circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_disable);
                break;

            default:
                circleLayout.setBackgroundResource(R.drawable.checkin_homepage_btn_circle_blue_select);

        }
    }

    /**
     * Its fields are private but read directly by the enclosing class. The package-private
     * constructor keeps subclasses to this package, and type stays 0 unless a subclass sets it.
     */
    public static class StateItem {
        private String time;
        private String title;
        private int type;
        private LocationInfo locationInfo;

        StateItem() {
        }

        public void setLocationInfo(LocationInfo locationInfo) {
            this.locationInfo = locationInfo;
        }

        public LocationInfo getLocationInfo() {
            return locationInfo;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    /**
     * Types the subclasses set: 1 inner, 2 outer, 3 location and default location, 4 no network, 5
     * Wi-Fi, 6 tagged, 7 outside; each uses the given name unless it is empty.
     */
    public static final class InnerStateItem extends StateItem {
        public InnerStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_inner) : name);
            setType(1);
        }
    }

    public static final class NoNetworkStateItem extends StateItem {
        public NoNetworkStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_notnetwork) : name);
            setType(4);
        }
    }

    public static final class OutsideStateItem extends StateItem {
        public OutsideStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.daily_attend_outside) : name);
            setType(7);
        }
    }

    /**
     * Falls back to the same inner title string as InnerStateItem.
     */
    public static final class WifiStateItem extends StateItem {
        public WifiStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_inner) : name);
            setType(5);
        }
    }

    public static final class OuterStateItem extends StateItem {
        public OuterStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_outer) : name);
            setType(2);
        }
    }

    /**
     * The only item that carries a LocationInfo; the address also serves as the title.
     */
    public static final class TaggedStateItem extends StateItem {
        public TaggedStateItem(String address, LocationInfo locationInfo) {
            initTitle(address);
            setLocationInfo(locationInfo);
        }

        void initTitle(String address) {
            setTitle(TextUtils.isEmpty(address) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_inner) : address);
            setType(6);
        }
    }

    public static final class LocationStateItem extends StateItem {
        public LocationStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_location) : name);
            setType(3);
        }
    }

    /**
     * Package-private and reached through ofLocation; the only item with a preset time.
     */
    public static final class DefaultLocationStateItem extends StateItem {
        DefaultLocationStateItem(String name) {
            setTitle(TextUtils.isEmpty(name) ?
                    ResourceUtils.getString2(R.string.checkin_homepage_location) : name);
            setType(3);
            setTime("09:00");
        }
    }

    public static class LocationInfo {
        public String address;

        public LocationInfo(String address) {
            this.address = address;
        }
    }
}
