package com.galvonex.contact;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** A page of the home screen (its server the test's); its rows open the screens under test. */
public final class HomeTabs {

    public final HomeMainFragmentActivity home;
    public final View page;

    private HomeTabs(HomeMainFragmentActivity home, View page) {
        this.home = home;
        this.page = page;
    }

    /** Opens the home screen and taps the given tab. */
    public static HomeTabs open(MenuType tab) {
        UserPrefs.saveToken("", "");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tabs = home.findViewById(R.id.footer_grid_menu);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 150);
        int index = ((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(tab);
        tabs.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens the home screen opened by itself
        }
        return new HomeTabs(home, home.getSupportFragmentManager().findFragmentByTag(tab.getStaticKey()).getView());
    }

    /** Taps the view with the given id on the page and creates the screen it opens. */
    public <T extends Activity> T tap(int id, Class<T> screen) throws InterruptedException {
        page.findViewById(id).performClick();
        return opened(home, screen);
    }

    /** Creates the screen of the given class that the activity opens. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        Intent next = JobServer.nextStarted(from, screen);
        assertNotNull(screen.getSimpleName() + " not opened", next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The texts of the rows the list shows, laid out on a phone-sized screen. */
    public static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return OrganStructureActivityTest.texts(list, new ArrayList<>());
    }

    /** Taps the first visible text under root that is the given one (the row it sits in takes the tap). */
    public static boolean tapText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            View tapped = root;
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
            return tapped.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
