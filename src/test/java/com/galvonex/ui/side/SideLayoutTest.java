/*
 * Builds a SideLayout in code over the letters A, B and C, optionally binds it to a 30-row
 * RecyclerView, and sends touch events straight to its SideBar child. On a down event the bar
 * picks a letter from the touch's height, calls the bound callback with that letter's index and
 * text, and shows the letter in the hint TextView. On an up event the hint is hidden. The views
 * are measured, laid out and drawn on a bitmap by hand first, so the bar has a size and has been
 * drawn before any touch arrives.
 */
package com.galvonex.ui.side;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Index bar of the contact lists: touching a letter shows it as a hint and asks the list for that
 * letter's position; lifting the finger hides the hint.
 */
@RunWith(RobolectricTestRunner.class)
public class SideLayoutTest {

    @Test
    public void touchingALetterJumpsToItsPosition() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideLayout side = new SideLayout(activity);
        // Three letters, so the indexes passed to the callback run from 0 to 2.
        side.setDataResource(new String[]{"A", "B", "C"});
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // Thirty empty rows give the layout manager positions to jump to; the rows themselves show
        // nothing.
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        final List<String> asked = new ArrayList<>();
        // The callback records index plus text and returns index times 10 as the position. For B
        // that is index 1, recorded as "1B", and position 10, which lies inside the 30 rows.
        side.bindRecyclerView(list, (index, text) -> {
            asked.add(index + text);
            return index * 10;
        });
        activity.setContentView(side, new FrameLayout.LayoutParams(200, 600));
        // Measuring with EXACTLY specs forces the 200 by 600 size whatever the views would ask
        // for.
        side.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        side.layout(0, 0, 200, 600);
        SideBar bar = side.findViewById(R.id.corefoundation_side_sb);
        // The bitmap is sized to the bar's laid-out width and height, so the bar must already be
        // laid out or the bitmap cannot be created.
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));

        // The vertical middle of the bar is expected to fall on B, the second of the three
        // letters.
        float middle = bar.getHeight() / 2f;
        // The arguments are down time, event time, action, x and y: x 5 lies inside the bar's
        // width.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, middle, 0));
        TextView hint = side.findViewById(R.id.corefoundation_side_tv);
        // The list's string "[1B]" shows that the callback ran exactly once, on the down event,
        // with index 1 and text B.
        assertEquals("[1B]", asked.toString());
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("B", hint.getText().toString());

        // Lifting at the same point changes only the hint's visibility to GONE; the callback is
        // not expected to run again.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, middle, 0));
        assertEquals(View.GONE, hint.getVisibility());
    }

    /** A bar laid out again smaller (keyboard, rotation) still picks the letter touched. */
    @Test
    public void aShrunkBarPicksTheLetterTouched() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SideLayout side = new SideLayout(activity);
        side.setDataResource(new String[]{"A", "B", "C"});
        activity.setContentView(side, new FrameLayout.LayoutParams(200, 600));
        SideBar bar = side.findViewById(R.id.corefoundation_side_sb);
        // The layout at 600 and then at 300 leaves the bar at the smaller height; a touch at half
        // the final height must still pick B, so the letter is read from the latest size.
        for (int height : new int[]{600, 300}) {
            side.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            side.layout(0, 0, 200, height);
            bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        // No list is bound in this test, yet the down event still sets the hint's text.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        assertEquals("B", ((TextView) side.findViewById(R.id.corefoundation_side_tv)).getText().toString());
    }
}
