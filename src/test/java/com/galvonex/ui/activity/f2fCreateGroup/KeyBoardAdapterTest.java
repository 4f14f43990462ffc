/*
 * Checks the twelve keys of KeyBoardAdapter. Position 0 shows "1", position 9 is a blank key
 * tagged "empty", position 10 is "0" and position 11 shows the delete string. Each key view
 * carries its key as a tag, and a single click listener reports that tag, including when a view is
 * recycled for a different position.
 */
package com.galvonex.ui.activity.f2fCreateGroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyBoardAdapterTest {

    @Test
    public void thePadHasDigitsAnEmptyKeyZeroAndDeleteEachTaggedWithItsKey() {
        // The application context is wrapped in AppTheme so that the views the adapter inflates
        // get the theme's attributes.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        KeyBoardAdapter adapter = new KeyBoardAdapter(context);
        final List<Object> pressed = new ArrayList<>();
        // Each click records the clicked view's tag, so the order of key presses can be compared
        // by key name.
        adapter.setOnKeyClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pressed.add(v.getTag());
            }
        });
        assertEquals(12, adapter.getCount());
        assertEquals("1", adapter.getItem(0));
        assertEquals("0", adapter.getItem(10));

        FrameLayout parent = new FrameLayout(context);
        View one = adapter.getView(0, null, parent);
        assertEquals("1", ((TextView) one.findViewById(R.id.tv_f2f_key)).getText().toString());
        View empty = adapter.getView(9, null, parent);
        assertEquals("", ((TextView) empty.findViewById(R.id.tv_f2f_key)).getText().toString());
        assertEquals("empty", empty.getTag());
        View delete = adapter.getView(11, null, parent);
        assertEquals(context.getString(R.string.f2f_key_delete),
                ((TextView) delete.findViewById(R.id.tv_f2f_key)).getText().toString());

        // A recycled view is reused and retagged.
        assertSame(one, adapter.getView(10, one, parent));
        assertEquals("0", one.getTag());
        // The recycled view now reports "0", the key at its new position rather than "1", and the
        // delete view reports "delete".
        one.performClick();
        delete.performClick();
        assertEquals("0", pressed.get(0));
        assertEquals("delete", pressed.get(1));
    }
}
