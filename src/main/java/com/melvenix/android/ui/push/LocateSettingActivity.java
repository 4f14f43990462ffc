/*
 * Settings screen for choosing network (0) or GPS (1) location mode with a radio group. On create
 * it loads the stored mode, checks the matching button and then follows later checks into
 * locateMode. onPause writes locateMode back through AppPrefs.setLocationModeSdk, so the choice is
 * stored each time the screen leaves the foreground rather than on every tap.
 */
package com.melvenix.android.ui.push;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ResourceUtils;

public class LocateSettingActivity extends SwipeBackActivity implements View.OnClickListener {

    private RadioGroup locationRadioGroup;
    // 0: network, 1: GPS
    private int locateMode;

    private void setupLocateMode() {
        // The listener is attached before the initial check, so that check also passes through it
        // and sets the same value again.
        locationRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup group, final int checkedId) {
                int id = checkedId;
                if (id == R.id.network_rb) {
                    locateMode = 0;
                } else if (id == R.id.gps_rb) {
                    locateMode = 1;
                }
            }
        });
        // A stored value other than 0 or 1 leaves no button checked and is written back unchanged
        // on pause.
        locateMode = AppPrefs.getLocationMode();
        if (locateMode == 1) {
            locationRadioGroup.check(R.id.gps_rb);
        } else if (locateMode == 0) {
            locationRadioGroup.check(R.id.network_rb);
        }
    }

    private void initViews() {
        locationRadioGroup = (RadioGroup) findViewById(R.id.location_set);
    }

    @Override
    protected void onPreCreateLayout() {
        super.onPreCreateLayout();
        // The right title-bar button is hidden and the left one closes the screen.
        mTitleBar.setRightBtnStatus(View.INVISIBLE);
        mTitleBar.setTopTitle(ResourceUtils.getString(R.string.about_findbugs_tv_locatesetting_text));
        mTitleBar.setTopLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.locate_setting);
        initActionBar(this);
        // Must run before setupLocateMode, which uses the radio group bound here.
        initViews();
        setupLocateMode();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppPrefs.setLocationModeSdk(locateMode);
    }
}
