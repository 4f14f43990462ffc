/*
 * Builds RoleAdapter rows directly in Robolectric's application context and checks each row's
 * check box and label. role() makes a fresh RoleInfo from a JSON object, so two calls with the
 * same id give two distinct objects. The first test uses this to show that a row is checked by
 * matching the selected list, not by being the very same object. It also shows that the click
 * listener gets the adapter's own item. The second test leaves multi-select unset.
 */
package com.galvonex.contact.role.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.galvonex.contact.domain.RoleInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picking people by role: a role read again from the server is the same chosen role as
 * before, so it shows checked, and a tap on its check box asks to toggle that role.
 */
@RunWith(RobolectricTestRunner.class)
public class RoleAdapterTest {

    private static RoleInfo role(String id, String name) throws Exception {
        // personCount is the string "4", which the row shows as the name, a space and the count in
        // brackets, for example "财务 (4)".
        return new RoleInfo(new JSONObject().put("id", id).put("rolename", name).put("personCount", "4"));
    }

    @Test
    public void aReloadedRoleShowsCheckedAndItsCheckBoxTogglesIt() throws Exception {
        RoleInfo chosen = role("r1", "财务");
        List<RoleInfo> selected = new ArrayList<>(Arrays.asList(chosen));
        // Same id and name as chosen but a new object, as a reload from the server would give.
        RoleInfo reloaded = role("r1", "财务");
        RoleInfo other = role("r2", "人事");
        RoleAdapter adapter = new RoleAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(reloaded, other), selected);
        adapter.setMultiSelect(true);
        final List<RoleInfo> toggled = new ArrayList<>();
        adapter.setOnRoleClickListener(new RoleAdapter.OnRoleClickListener() {
            @Override
            public void onRoleClick(RoleInfo roleInfo) {
                toggled.add(roleInfo);
            }
        });
        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());

        // A null convertView makes getView inflate a new row; the cast to RoleRow gives the test
        // its check and name fields.
        RoleAdapter.RoleRow first = (RoleAdapter.RoleRow) adapter.getView(0, null, parent);
        RoleAdapter.RoleRow second = (RoleAdapter.RoleRow) adapter.getView(1, null, parent);

        assertTrue(first.check.isChecked());
        assertFalse(second.check.isChecked());
        assertEquals("财务 (4)", first.name.getText().toString());
        // One click on the check box must reach onRoleClick exactly once.
        first.check.performClick();
        assertEquals(1, toggled.size());
        // assertSame proves the listener gets the reloaded item from the adapter's list, not the
        // chosen object held in selected.
        assertSame(reloaded, toggled.get(0));
    }

    @Test
    public void withoutMultiSelectNoCheckBoxShows() throws Exception {
        // setMultiSelect is never called here, so the row is built with multi-select at its
        // default.
        RoleAdapter adapter = new RoleAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(role("r1", "财务")), new ArrayList<RoleInfo>());
        RoleAdapter.RoleRow row = (RoleAdapter.RoleRow) adapter.getView(0, null,
                new FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals(View.GONE, row.check.getVisibility());
    }
}
