package com.galvonex.contact.navorg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The organisation at a phone's size against the stand-in server: the Contacts tab's way into the organisation shows its
 * words, and the organisation screen it opens gives its department list the room (no placeholder takes it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class OrganOnAPhoneTest extends StandInSession {

    @Test
    public void theContactsTabOpensTheOrganisationWithItsListShown() throws Exception {
        OrganStructureActivity org = Robolectric.buildActivity(OrganStructureActivity.class,
                job.fromTab(MenuType.CONTACTS, R.id.navOrgMenu, OrganStructureActivity.class)).setup().get();
        TextView navOrg = layOut(HomeMainFragmentActivity.getActiveInstance()).findViewById(R.id.navOrgMenu);
        assertEquals("组织架构", navOrg.getText().toString());
        assertTrue(navOrg.isShown() && navOrg.getHeight() > 0);

        RecyclerView list = org.findViewById(R.id.mOrganListview);
        JobServer.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        layOut(org);
        assertTrue("the department list gets no room", list.getHeight() > 0);
        assertTrue(list.getChildCount() > 0);
        TextView entry = org.findViewById(R.id.nav_org_empty_member);
        assertTrue(entry.getVisibility() != View.VISIBLE || entry.getHeight() < list.getHeight());
    }

    /** The screen laid out at a phone's size (1080x2340). */
    private static View layOut(android.app.Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2340, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2340);
        return root;
    }
}
