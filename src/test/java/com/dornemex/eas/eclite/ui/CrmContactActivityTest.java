/*
 * Two Robolectric screen tests built on StandInSession, whose job field builds the intents the
 * Contacts tab starts and logs the user in against the local JobServer. The first opens the CRM
 * customer list from the tab and dismisses the first-use introduction through its button. It then
 * waits for the full customer list, taps the tag for customers the user is in charge of, and
 * checks that the list narrows. The second saves one search history entry, opens the customer
 * search screen and checks that the clear button empties the shown history.
 */
package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.HomeTabs;
import com.galvonex.search.history.SearchHistoryService;
import com.galvonex.ui.search.CrmCustomerSearchActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** CRM customers, from the Contacts tab, on the stand-in: all the company's customers, then only mine. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class CrmContactActivityTest extends StandInSession {

    @Test
    public void theCustomersAndThoseIAmInChargeOf() throws Exception {
        // fromTab gives the intent that tapping my_client_layout on the Contacts tab would start;
        // setup takes the activity through create, start and resume.
        CrmContactActivity crm = Robolectric.buildActivity(CrmContactActivity.class,
                job.fromTab(MenuType.CONTACTS, R.id.my_client_layout, CrmContactActivity.class)).setup().get();
        // The same RecyclerView is read before and after the tag is tapped, so both lists show up
        // in it.
        RecyclerView list = crm.findViewById(R.id.recyclerview);
        // the first use shows the introduction once the server has answered, whose button lists
        JobServer.waitUntil(() -> crm.findViewById(R.id.invite_web_import_btn).isShown());
        // Replies from the server arrive asynchronously, so each step waits with
        // JobServer.waitUntil for a known row before the other rows are checked.
        crm.findViewById(R.id.invite_web_import_btn).performClick();
        JobServer.waitUntil(() -> HomeTabs.shown(list).contains("远山建材有限公司"));
        assertTrue(HomeTabs.shown(list).contains("星河物流有限公司"));

        // tapText reports whether a view showing the i_charge label was found in tag_layout, so a
        // missing tag fails here.
        assertTrue(HomeTabs.tapText(crm.findViewById(R.id.tag_layout), crm.getString(R.string.i_charge)));
        JobServer.waitUntil(() -> HomeTabs.shown(list).contains("华东贸易有限公司"));
        // The shown list is passed as the message, which puts the actual rows into the failure
        // output.
        assertFalse(HomeTabs.shown(list).toString(), HomeTabs.shown(list).contains("星河物流有限公司"));
    }

    @Test
    public void clearingTheCustomerSearchHistoryEmptiesTheShownHistory() throws Exception {
        job.logIn();
        // This single saved entry is what the history list must show, as the wait for a count of 1
        // checks.
        new SearchHistoryService().saveHistory("远山", "1");
        CrmCustomerSearchActivity search = Robolectric.buildActivity(CrmCustomerSearchActivity.class).setup().get();
        RecyclerView history = search.findViewById(R.id.search_history_recycler);
        JobServer.waitUntil(() -> history.getAdapter().getItemCount() == 1);
        search.findViewById(R.id.clear_history).performClick();
        // The count is checked right after the click with no wait, so clearing must take effect at
        // once.
        assertEquals(0, history.getAdapter().getItemCount());
    }
}
