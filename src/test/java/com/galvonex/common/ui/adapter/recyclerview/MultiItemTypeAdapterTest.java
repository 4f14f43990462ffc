/*
 * Registers two item delegates on one MultiItemTypeAdapter through its two registration methods,
 * each written against a different set of callback names, and checks that every item goes to the
 * delegate that claims it. View types follow the order the delegates were added, so the Integer
 * delegate is type 0 and the String one is type 1. Creating and binding each position must then
 * fill text1 with that delegate's text.
 */
package com.galvonex.common.ui.adapter.recyclerview;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import com.galvonex.common.ui.adapter.recyclerview.base.RecyclerItemDelegate;
import com.galvonex.common.ui.adapter.recyclerview.base.ViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiItemTypeAdapterTest {

    @Test
    public void eachItemGoesToTheFirstTypeThatClaimsItWhateverNamesTheTypeUses() {
        MultiItemTypeAdapter<Object> adapter = new MultiItemTypeAdapter<>(RuntimeEnvironment.getApplication(),
                Arrays.<Object>asList("title", 42));
        // one item type in the "getLayoutId / isForItem / bind" style ...
        adapter.addItemViewDelegate(new RecyclerItemDelegate<Object>() {
            @Override
            public int getLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForItem(Object item, int position) {
                // Claims only Integer items, here 42 at position 1.
                return item instanceof Integer;
            }

            @Override
            public void bind(ViewHolder holder, Object item, int position) {
                holder.setText(android.R.id.text1, "number " + item);
            }
        });
        // ... and one in the "getItemLayoutId / matches / convert" style
        adapter.addItemDelegate(new RecyclerItemDelegate<Object>() {
            @Override
            public int getItemLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean matches(Object item, int position) {
                // Claims only String items, here "title" at position 0.
                return item instanceof String;
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                holder.setText(android.R.id.text1, "text " + item);
            }
        });

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        // "title" is a String, so it maps to the second delegate added, type 1.
        assertEquals(1, adapter.getItemViewType(0));
        assertEquals(0, adapter.getItemViewType(1));
        for (int position = 0; position < 2; position++) {
            // createViewHolder and bindViewHolder are the RecyclerView.Adapter entry points, so
            // this runs the same path a list would.
            ViewHolder holder = adapter.createViewHolder(parent, adapter.getItemViewType(position));
            adapter.bindViewHolder(holder, position);
            String expected = position == 0 ? "text title" : "number 42";
            assertEquals(expected, ((TextView) holder.getView(android.R.id.text1)).getText().toString());
        }
    }
}
