package com.galvonex.contact.contactTab.ui;

import android.os.Bundle;

import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.SwipeBackActivity;

/**
 * The contacts tab on a screen of its own (opened by a link), with its own title bar and back
 * button.
 */
public class ContactV10Activity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_v10);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, new XTColleagueFragmentFeatureV10())
                    .commitAllowingStateLoss();
        }
    }
}
