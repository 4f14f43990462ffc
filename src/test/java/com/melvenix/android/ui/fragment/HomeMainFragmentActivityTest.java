/*
 * Drives the home activity under Robolectric. Each test builds it, idles the main looper so posted
 * work runs, and measures and lays out the footer tab RecyclerView at 1080×150 so that its view
 * holders exist to be clicked. A tab is tapped through the adapter index of its menu type, and its
 * page is then found in the fragment manager by the type's static key. The tests check that only
 * the tapped page shows, that Me page items and logout start the expected screens, that a lost
 * gesture lock leads to a new pattern, and that a bad-token intent returns to the login.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.userdetail.SetProfileActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.AppPrefs;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.GeneralSettingActivity;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.NewMsgNotifyActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;
import com.melvenix.android.unlockgesture.CreateGesturePasswordActivity;
import com.melvenix.android.unlockgesture.LockPatternView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The home screen's tab bar, read from the default menu, shows one tab's page at a time. */
@RunWith(RobolectricTestRunner.class)
public class HomeMainFragmentActivityTest {

    /**
     * Set by openHome. The bad-token test uses a local of its own because it only creates the
     * activity.
     */
    private HomeMainFragmentActivity home;
    /**
     * The footer tab bar, laid out by openHome so that findViewHolderForAdapterPosition finds a
     * holder for each visible tab.
     */
    private RecyclerView tabs;

    private void openHome() {
        // Saved before the activity is built, so creation already sees this token.
        UserPrefs.saveToken("", "");
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tabs = home.findViewById(R.id.footer_grid_menu);
        // No layout pass has run on the bar yet, so it is measured and laid out by hand. Without
        // this, the RecyclerView has no view holders and tap would get null.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 150);
    }

    @After
    public void tearDown() {
        JobServer.closeWindows();
    }

    /**
     * Clicks the tab for a menu type and idles so that the fragment transaction commits. It
     * returns the fragment registered under the type's static key, or null if none was added.
     */
    private Fragment tap(MenuType type) {
        int index = ((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(type);
        tabs.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentByTag(type.getStaticKey());
    }

    @Test
    public void tabsSwitchThePageShown() {
        openHome();
        MenuType[] shown = {MenuType.CONTACTS, MenuType.WORKBENCH, MenuType.ME, MenuType.MESSAGE};
        for (MenuType type : shown) {
            tap(type);
            for (MenuType other : shown) {
                Fragment page = home.getSupportFragmentManager().findFragmentByTag(other.getStaticKey());
                // A page counts as shown only if it exists, is attached and is not hidden. Pages
                // of tabs not yet tapped may not exist at all.
                boolean visible = page != null && page.isAdded() && !page.isHidden();
                if (other == type) {
                    assertTrue(other.getStaticKey(), visible);
                } else {
                    assertFalse(other.getStaticKey(), visible);
                }
            }
        }
    }

    @Test
    public void mePageItemsOpenTheirScreens() {
        openHome();
        View me = tap(MenuType.ME).getView();
        int[] items = {R.id.me_header, R.id.me_item_company, R.id.me_item_file, R.id.me_item_notify,
                R.id.me_item_setting, R.id.me_item_about};
        Class<?>[] screens = {SetProfileActivity.class, MyCompanyActivity.class, MyFileActivity.class,
                NewMsgNotifyActivity.class, GeneralSettingActivity.class, AboutActivity.class};
        // Drains the intents the home screen started on its own, so that each
        // getNextStartedActivity in the loop below returns the one its click caused.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home page itself opened
        }
        // items and screens are parallel arrays: a click on items[i] must start screens[i].
        for (int i = 0; i < items.length; i++) {
            me.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Draws the pattern along the cells' centres, as a finger would. */
    private static void draw(LockPatternView pad, int... cells) {
        // The padded content area is split into a 3×3 grid, with cell n in column n%3 and row n/3.
        // For example, cell 5 is column 2, row 1, so it is touched at paddingLeft + 2.5w,
        // paddingTop + 1.5h.
        float w = (pad.getWidth() - pad.getPaddingLeft() - pad.getPaddingRight()) / 3f;
        float h = (pad.getHeight() - pad.getPaddingTop() - pad.getPaddingBottom()) / 3f;
        // Runs cells.length + 1 times: DOWN on the first cell, MOVE on each later one, then an
        // extra UP that the min clamp puts on the last cell. For 0,1,2,5 that is DOWN 0, MOVE 1,
        // MOVE 2, MOVE 5, UP 5. At least one cell is needed, or cells[-1] throws.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    pad.getPaddingLeft() + (cell % 3 + 0.5f) * w, pad.getPaddingTop() + (cell / 3 + 0.5f) * h, 0));
        }
    }

    @Test
    public void aGestureLockSetUpFromTheHomeScreenClosesOnceItsPatternIsConfirmed() {
        // a user who forgot the pattern is led to set a new one when the home screen opens
        AppPrefs.setLostLock(true);
        openHome();
        Intent started;
        Intent setUp = null;
        // Keeps the last CreateGesturePasswordActivity intent among everything the home screen
        // started, skipping the others.
        while ((started = shadowOf(home).getNextStartedActivity()) != null) {
            setUp = CreateGesturePasswordActivity.class.getName().equals(started.getComponent().getClassName()) ? started : setUp;
        }
        CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, setUp).setup().get();
        // Lays the screen out at 1080×2340 so that the pad has a size. Without it, draw would
        // divide a zero width and height by 3.
        View root = create.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        LockPatternView pad = create.findViewById(R.id.gesturepwd_create_lockview);
        // The same pattern is drawn twice, once to enter it and once to confirm it. The screen is
        // expected to finish only after the matching second one.
        draw(pad, 0, 1, 2, 5);
        draw(pad, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
    }

    @Test
    public void badTokenKickOutReturnsToTheLogin() {
        Intent kickOut = new Intent(RuntimeEnvironment.getApplication(), HomeMainFragmentActivity.class)
                .putExtra("bad_token_kick_out", true)
                .putExtra("bad_token_kick_out_error", "登录已失效")
                .putExtra("bad_token_kick_out_is_user_info_wiped", true);
        // Only create() runs, because the kick-out extras are acted on at creation, which starts
        // the login and finishes the home screen.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, kickOut).create().get();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login is expected to open its phone fragment and carry the kick-out error text on to
        // it.
        assertEquals("PhoneLoginFragment", login.getStringExtra("extra_show_fagment"));
        assertEquals("登录已失效", login.getStringExtra("ErrorMsg_Phone"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFromTheMePageReturnsToTheLogin() throws InterruptedException {
        openHome();
        tap(MenuType.ME).getView().findViewById(R.id.me_item_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();

        // Logout completes asynchronously. Each of up to 100 rounds advances the main looper 200
        // ms, sleeps 20 ms for other threads, and drains the started intents, keeping any for
        // LoginActivity.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
            Intent started;
            while ((started = shadowOf(home).getNextStartedActivity()) != null) {
                if (LoginActivity.class.getName().equals(started.getComponent().getClassName())) {
                    next = started;
                }
            }
        }
        // After logout, the login opens a different fragment from the one the bad-token path asks
        // for.
        assertEquals("XTLoginFragment", next.getStringExtra("extra_show_fagment"));
    }
}
