/*
 * Starts a JobServer before each test and shuts it down after, then builds the home activity and
 * idles the main looper. tapTab lays the footer tab bar out at 1080×150, clicks the holder at the
 * menu type's adapter index, and returns the common title bar inside that page fragment's view.
 * The Contacts tests first put a two-network reply under the network-list path. They then open the
 * network popup from the title or its arrow and wait until two rows follow any header views. One
 * test clicks the second network and expects SwitchCompanyActivity with its id; the other checks
 * where the arrow sits and which company is marked as in use.
 */
package com.melvenix.android.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.dialogs.network.NetworkPopup;
import com.galvonex.im.ImJobs;
import com.melvenix.android.ui.activity.SwitchCompanyActivity;
import com.galvonex.ui.titlebar.CommonTitleBar;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.melvenix.android.ui.homemain.menu.TabMenuAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The home tabs with a title bar of their own: the feed's bar, and the Contacts bar that opens the network switcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTitleBarsTest {

    /**
     * Holds the canned replies in answers. It is started before the activity is built.
     */
    private JobServer job;
    private HomeMainFragmentActivity home;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /**
     * The bar is laid out again on each call, because the home activity may have been rebuilt
     * since the last tap.
     */
    private CommonTitleBar tapTab(MenuType type) {
        RecyclerView tabs = home.findViewById(R.id.footer_grid_menu);
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1080, 150);
        int index = ((TabMenuAdapter) tabs.getAdapter()).indexOfMenuType(type);
        tabs.findViewHolderForAdapterPosition(index).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The page is looked up by the same static key that names its fragment. If no fragment was
        // added under it, this throws a NullPointerException.
        View page = home.getSupportFragmentManager().findFragmentByTag(type.getStaticKey()).getView();
        return page.findViewById(R.id.common_titlebar);
    }

    @Test
    public void theFeedTabShowsItsFeedTitleBar() {
        CommonTitleBar bar = tapTab(MenuType.FEED);
        assertNotNull(bar.getHomeMainTitleHolderFeatureFellow());
        assertEquals(View.VISIBLE, bar.getTitleView().getVisibility());
    }

    /**
     * Must run before the Contacts tab is opened, since the popup loads the list from this path.
     * Network 100 is the one the login uses, and n2 is the one switched to.
     */
    private void answerTwoNetworks() {
        job.answers.put("/openaccess/newrest/mynetworklists", "{\"success\":true,\"data\":["
                + "{\"networkId\":\"100\",\"networkName\":\"甲公司\",\"unstatus\":\"JOINED\"},"
                + "{\"networkId\":\"n2\",\"networkName\":\"乙公司\",\"unstatus\":\"JOINED\"}]}");
    }

    @Test
    public void theContactsTitleOpensTheNetworkSwitcherAndANetworkIsSwitchedTo() throws Exception {
        answerTwoNetworks();
        CommonTitleBar bar = tapTab(MenuType.CONTACTS);
        bar.getTitleView().performClick();
        ListView networks = NetworkPopup.getInstance().getContentView().findViewById(R.id.mListView);
        // The popup's list may carry header views, so only the rows after them are counted. Two
        // means both networks have loaded.
        JobServer.waitUntil(() -> networks.getCount() - networks.getHeaderViewsCount() == 2);
        assertTrue(NetworkPopup.getInstance().isShowing());

        // The adapter position of the second network is the header count plus one, so 1 with no
        // header and 2 with one. The same number is passed as both the position and the id.
        int second = networks.getHeaderViewsCount() + 1;
        networks.performItemClick(networks.getAdapter().getView(second, null, networks), second, second);
        Intent open = JobServer.nextStarted(home, SwitchCompanyActivity.class);
        assertEquals("n2", open.getStringExtra("networkid"));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xxhdpi")
    public void theContactsTitlesArrowShowsBesideItsWordsAndAFingerOnItOpensTheNetworkSwitcherThatMarksTheCompanyInUse() throws Exception {
        answerTwoNetworks();
        // Rebuilt from the login's intent so the home screen runs as that account, under this
        // test's 360dp×780dp xxhdpi screen.
        home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        CommonTitleBar bar = tapTab(MenuType.CONTACTS);
        View arrow = bar.findViewById(R.id.titlebar_iv_arrow);
        Rect shown = new Rect(), words = new Rect();
        // getGlobalVisibleRect returns false when the view is off screen. The empty check also
        // rules out a zero-size arrow.
        assertTrue("the arrow is not on the screen", arrow.getGlobalVisibleRect(shown) && !shown.isEmpty());
        // The title's visible width must equal its full width, so its words are not clipped. The
        // next line then needs the arrow to start exactly where the words end.
        assertTrue(bar.getTitleView().getGlobalVisibleRect(words) && words.width() == bar.getTitleView().getWidth());
        assertEquals(words.right, shown.left);
        // Saved so that the tap can be shown to have given the popup new content rather than
        // leaving the old view.
        View before = NetworkPopup.getInstance().getContentView();
        HomeTabs.tapWhereShown(arrow);
        assertTrue(NetworkPopup.getInstance().getContentView() != before);
        ListView networks = NetworkPopup.getInstance().getContentView().findViewById(R.id.mListView);
        JobServer.waitUntil(() -> networks.getCount() - networks.getHeaderViewsCount() == 2);
        assertTrue(NetworkPopup.getInstance().isShowing());

        // the company in use (the login's 100) shows its mark beside its name; the other none
        shadowOf(Looper.getMainLooper()).idle();
        TextView inUse = ImJobs.findText(networks, "甲公司");
        // Searched only within the row that holds the company's name, the text's parent.
        ImageView mark = ((View) inUse.getParent()).findViewById(R.id.iv_network_check);
        assertTrue("the company in use shows no mark", mark.getDrawable() != null && mark.getGlobalVisibleRect(shown) && !shown.isEmpty());
        // Beside means to the right of the name with overlapping vertical spans: the name ends at
        // or before the mark starts, and each top lies above the other's bottom.
        assertTrue("the mark is not beside its company's name", inUse.getGlobalVisibleRect(words) && words.right <= shown.left && shown.top < words.bottom && words.top < shown.bottom);
        // The other company's row holds the same mark view, but it must not be shown.
        assertFalse(((View) ImJobs.findText(networks, "乙公司").getParent()).findViewById(R.id.iv_network_check).isShown());
    }
}
