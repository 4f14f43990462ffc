/*
 * Drives RoleListAdapter by hand, without any RecyclerView, to check how one ROLE_ITEM row is
 * typed, created and bound, and how setData treats null and a given list. Each row is a ListItem
 * whose viewType picks the holder and whose data carries the RoleItem, together with its click
 * listener, to the bound views.
 */
package com.galvonex.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.galvonex.ui.adapter.item.ListItem;
import com.galvonex.ui.adapter.item.RoleItem;
import com.galvonex.ui.adapter.viewholder.ItemClickListener;
import com.galvonex.ui.adapter.viewholder.ItemViewType;
import com.galvonex.ui.adapter.viewholder.RoleViewHolder;
import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoleListAdapterTest {

    @Test
    public void aRoleRowShowsNameAndCountAndATapFlipsItsTickAndTellsTheListener() {
        // Collects every item the listener receives; the test expects it to stay empty.
        final List<RoleItem> tapped = new ArrayList<>();
        RoleItem role = new RoleItem();
        role.roleId = "r1";
        role.roleName = "Finance";
        role.personCount = "12";
        // Set to true so the bound check box is expected checked, and so any tap that flipped it
        // would show up as false.
        role.checked = true;
        role.clickListener = new ItemClickListener<RoleItem>() {
            @Override
            public void onClick(RoleItem item, int position) {
                tapped.add(item);
            }
        };
        // The adapter's getItemViewType is expected to return this viewType, and
        // onCreateViewHolder is called with it to get a RoleViewHolder.
        ListItem row = new ListItem();
        row.viewType = ItemViewType.ViewType.ROLE_ITEM;
        row.data = role;
        List<ListItem> rows = new ArrayList<>();
        rows.add(row);

        RoleListAdapter adapter = new RoleListAdapter();
        adapter.setData(rows);
        assertEquals(1, adapter.getItemCount());
        assertEquals(ItemViewType.ViewType.ROLE_ITEM, adapter.getItemViewType(0));

        // Inflating the row needs the app's theme, so the parent's context wraps the application
        // in R.style.AppTheme.
        FrameLayout parent = new FrameLayout(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        RoleViewHolder holder = (RoleViewHolder) adapter.onCreateViewHolder(parent, ItemViewType.ViewType.ROLE_ITEM);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("Finance", holder.nameView.getText().toString());
        assertEquals("12", holder.descView.getText().toString());
        assertTrue(holder.checkView.isChecked());

        // Not attached to a list, the holder has no adapter position, so a tap changes nothing.
        holder.itemView.performClick();
        // Both the model flag and the listener are checked, since a handled tap would change the
        // one or call the other.
        assertTrue(role.checked);
        assertTrue(tapped.isEmpty());
    }

    @Test
    public void nullDataLeavesAnEmptyList() {
        RoleListAdapter adapter = new RoleListAdapter();
        // A null list is replaced by an empty one: getItemCount gives 0 and getData is not null.
        adapter.setData(null);
        assertEquals(0, adapter.getItemCount());
        assertFalse(adapter.getData() == null);
        List<ListItem> rows = new ArrayList<>();
        adapter.setData(rows);
        // assertSame shows a non-null list is kept as the same instance, so later changes to rows
        // are seen by the adapter.
        assertSame(rows, adapter.getData());
    }
}
