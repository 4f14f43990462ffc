package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.userdetail.SetProfileActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.GeneralSettingActivity;
import com.melvenix.android.ui.activity.MyCompanyActivity;
import com.melvenix.android.ui.activity.MyFileActivity;
import com.melvenix.android.ui.activity.NewMsgNotifyActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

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

    private HomeMainFragmentActivity home;
    private RecyclerView tabs;

    private void openHome() {
        UserPrefs.saveToken("", "");
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        tabs = home.findViewById(R.id.footer_grid_menu);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 150);
    }

    @After
    public void tearDown() {
        JobServer.closeWindows();
    }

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
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home page itself opened
        }
        for (int i = 0; i < items.length; i++) {
            me.findViewById(items[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void badTokenKickOutReturnsToTheLogin() {
        Intent kickOut = new Intent(RuntimeEnvironment.getApplication(), HomeMainFragmentActivity.class)
                .putExtra("bad_token_kick_out", true)
                .putExtra("bad_token_kick_out_error", "登录已失效")
                .putExtra("bad_token_kick_out_is_user_info_wiped", true);
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, kickOut).create().get();

        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("PhoneLoginFragment", login.getStringExtra("extra_show_fagment"));
        assertEquals("登录已失效", login.getStringExtra("ErrorMsg_Phone"));
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutFromTheMePageReturnsToTheLogin() throws InterruptedException {
        openHome();
        tap(MenuType.ME).getView().findViewById(R.id.me_item_logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();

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
        assertEquals("XTLoginFragment", next.getStringExtra("extra_show_fagment"));
    }
}
