/*
 * Drives the general settings screen under Robolectric and checks each row's effect in one of two
 * ways: by reading UserPrefs before and after a click, or by reading the next intent the activity
 * started. The activity is built through setup, so its click listeners are bound before any tap.
 */
package com.melvenix.android.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import com.galvonex.language.ChangeLanguageActivity;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The general settings page: its rows flip the stored switches and open the language screen. */
@RunWith(RobolectricTestRunner.class)
public class GeneralSettingActivityTest {

    @Test
    public void rowsFlipTheirSettings() {
        GeneralSettingActivity settings = Robolectric.buildActivity(GeneralSettingActivity.class).setup().get();
        // Both values are read before the clicks, so the test holds whatever state earlier tests
        // left in the stored preferences; only a change is asserted, never a particular value.
        boolean desktopIcon = UserPrefs.isEnableShowIconDesktop();
        boolean fold = UserPrefs.isFoldDoNotDisturbGroupsEnabled();

        settings.findViewById(R.id.layout_showdesktopicon).performClick();
        settings.findViewById(R.id.layout_no_disturb_group_folding).performClick();
        assertNotEquals(desktopIcon, UserPrefs.isEnableShowIconDesktop());
        assertNotEquals(fold, UserPrefs.isFoldDoNotDisturbGroupsEnabled());

        settings.findViewById(R.id.layout_change_language).performClick();
        assertEquals(ChangeLanguageActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
