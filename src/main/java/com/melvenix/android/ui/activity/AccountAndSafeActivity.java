package com.melvenix.android.ui.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Account and security: of its entries only the phone-number binding is reached from other
 * screens (the profile page).
 */
public class AccountAndSafeActivity {

    /** Opens the screen that binds or changes the account's phone number. */
    public static void startMobileBind(Activity activity) {
        activity.startActivity(new Intent(activity, MobileBindInputActivity.class));
    }
}
