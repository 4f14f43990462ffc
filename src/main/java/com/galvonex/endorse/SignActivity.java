/*
 * Hosts SignFragment in fragment_container, reading canvas sizes, web view size, pen type, colour
 * and width, stamp settings, orientation and record details from the launching intent. Each value
 * keeps a default when the intent lacks it, and the fragment is only added on a fresh start.
 */
package com.galvonex.endorse;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;
import com.melvenix.android.util.ScreenUtils;

public class SignActivity extends SwipeBackActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_sign_layout);
        convertActivityFromTranslucent(SignActivity.this);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Defaults when there is no intent: zero sizes and orientation, pen type 0, a black pen 10
        // wide, no stamp, and empty strings.
        int maxWidth = 0;
        int maxHeight = 0;
        int webWidth = 0;
        int webHeight = 0;
        int penType = 0;
        int penColor = getResources().getColor(R.color.black);
        int penWidth = 10;
        boolean addStamp = false;
        String stampString = "";
        int orientation = 0;
        String url = "";
        String userName = "";
        String recordId = "";
        String fieldName = "";
        if (getIntent() != null) {
            Intent intent = getIntent();
            maxWidth = intent.getIntExtra("extra_max_width", 0);
            maxHeight = intent.getIntExtra("extra_max_height", 0);
            penType = intent.getIntExtra("extra_pen_type", 0);
            String color = intent.getStringExtra("extra_pen_color");
            // An absent extra keeps black; a present one such as "#FF0000" is parsed by
            // Color.parseColor, which throws IllegalArgumentException for text it cannot read.
            penColor = color != null ? Color.parseColor(color) : penColor;
            penWidth = intent.getIntExtra("extra_pen_width", 10);
            addStamp = intent.getBooleanExtra("extra_add_stamp", false);
            // getStringExtra gives null for a missing key, so the empty-string defaults above are
            // replaced by null whenever an intent exists.
            stampString = intent.getStringExtra("extra_stamp_string");
            // Without these extras the web size falls back to the screen's width and height.
            webWidth = intent.getIntExtra("extra_web_width", ScreenUtils.getScreenWidth(this));
            webHeight = intent.getIntExtra("extra_web_height", ScreenUtils.getScreenHeight(this));
            orientation = intent.getIntExtra("extra_orientation", 0);
            url = intent.getStringExtra("extra_url");
            userName = intent.getStringExtra("extra_user_name");
            recordId = intent.getStringExtra("extra_record_id");
            fieldName = intent.getStringExtra("extra_field_name");
        }
        if (savedInstanceState == null) {
            ft.replace(R.id.fragment_container, SignFragment.newInstance(maxWidth, maxHeight, webWidth, webHeight, penType, penColor, penWidth, addStamp, stampString, orientation, userName, url, recordId, fieldName));
            // Allows the commit even after the state has been saved. This runs only on a fresh
            // start, so a recreated activity keeps its restored fragment.
            ft.commitAllowingStateLoss();
        }
    }
}
