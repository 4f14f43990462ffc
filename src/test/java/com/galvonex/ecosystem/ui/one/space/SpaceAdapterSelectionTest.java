/*
 * Builds a SpaceAdapter over one role-group row and one no-partner row, shows it in a laid-out
 * RecyclerView, and taps the rows' check icons and one row body. It then checks that the
 * TagRegistry turns those picks into the space filter of the request, and that the filter empties
 * again once both rows are unchecked. The listener callbacks are recorded as strings in events, so
 * the test can assert their order.
 */
package com.galvonex.ecosystem.ui.one.space;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import com.galvonex.ecosystem.data.RoleGroupsBean;
import com.galvonex.ecosystem.selection.EcoSelection;
import com.galvonex.ecosystem.selection.SelectionBase;
import com.galvonex.ecosystem.selection.TagRegistry;
import com.galvonex.ecosystem.ui.common.AbsSpaceItemView;
import com.galvonex.ecosystem.ui.common.SelectionListener;
import com.galvonex.ecosystem.ui.main.EcoTagData;
import com.galvonex.resources.app.AppResource;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpaceAdapterSelectionTest {
    /**
     * Both listeners given to the adapter write to this one list, so it keeps the order of events
     * across role-group and no-partner rows.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Looks up the check icon inside the child at that index. The child index equals the adapter
     * position here because the list is laid out from its top and is tall enough to hold both
     * rows.
     */
    private View check(RecyclerView list, int position) {
        return list.getChildAt(position).findViewById(AppResource.Id.eco_item_space_org_check);
    }

    private <T> SelectionListener<T> listener() {
        return new SelectionListener<T>() {
            @Override
            public void onCheckChanged(int position, T item, boolean isChecked) {
                events.add("check " + position + " " + isChecked);
            }

            @Override
            public void notifyItemClick(int position, T item, boolean isChecked) {
                events.add("click " + position);
            }
        };
    }

    @Test
    public void checkIconsFillTheSpaceFilterOfTheRequest() {
        TagRegistry registry = new TagRegistry(new EcoSelection(), new SelectionBase.Listener() {
            @Override
            public void onTagRemoved(EcoTagData removeTag) {
            }

            @Override
            public void onTagAdded(EcoTagData addedTag) {
            }
        });
        // The role group and the no-partner row share the space id s1, so both picks end up in a
        // single space entry of the request.
        RoleGroupsBean roleGroup = new Gson().fromJson("{\"id\":\"r1\",\"name\":\"Sales\",\"spaceId\":\"s1\"}", RoleGroupsBean.class);
        List<AbsSpaceItemView> rows = new ArrayList<>(Arrays.asList(roleGroup, new SpaceNoPartnerData(3, "s1")));
        SpaceAdapter adapter = new SpaceAdapter(RuntimeEnvironment.getApplication(), rows, false,
                this.<RoleGroupsBean>listener(), this.<SpaceNoPartnerData>listener(), registry);

        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        // Without measure and layout the RecyclerView creates no children, and getChildAt would
        // have nothing to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        check(list, 0).performClick();
        check(list, 1).performClick();
        // A tap on the row body, rather than its icon, is recorded as "click 1" and adds no
        // further check event, as the events assertion below shows.
        list.getChildAt(1).performClick();

        String json = new Gson().toJson(registry.buildApiData());
        // The filter for space s1 has isAll false, takes isNoRoleGroup true from the second row
        // and lists r1 from the first.
        assertTrue(json, json.contains("\"spaceId\":\"s1\",\"isAll\":false,\"isNoRoleGroup\":true,\"roleGroupIds\":[\"r1\"]"));
        assertEquals(Arrays.asList("check 0 true", "check 1 true", "click 1"), events);

        // Tapping the same two icons again unchecks both, which leaves buildApiData with nothing
        // to send.
        check(list, 0).performClick();
        check(list, 1).performClick();
        assertTrue(registry.buildApiData().isEmpty());
    }
}
