/*
 * Combines the side bar with a hint bubble and scrolls a bound RecyclerView when a label is
 * picked. The inner handler shows the picked label in the hint, asks the resolver for a target
 * position and scrolls there. Ending the touch hides the hint. Until bindRecyclerView has been
 * called with a resolver, selections only update the hint.
 */
package com.galvonex.ui.side;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.flyco.roundview.RoundTextView;
import com.galvonex.corefoundation.res.AppResources;

public class SideLayout extends RelativeLayout {
    private SideBar sideBar;
    private RoundTextView hintView;
    private RecyclerView recyclerView;

    private SideIndexResolver positionResolver;

    public SideLayout(Context context) {
        super(context);
        init(context);
    }

    public SideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Inflates the merge layout into this view before looking up the side bar and hint bubble
        // inside it.
        View.inflate(context, AppResources.LayoutIds.corefoundation_merge_side, this);
        sideBar = (SideBar) findViewById(AppResources.ViewIds.corefoundation_side_sb);
        hintView = (RoundTextView) findViewById(AppResources.ViewIds.corefoundation_side_tv);
        sideBar.setOnStrSelectCallBack(new SideSelectionHandler());
    }

    /**
     * Both references are needed for scrolling, and a null resolver leaves scrolling off.
     */
    public void bindRecyclerView(RecyclerView recyclerView, SideIndexResolver positionResolver) {
        this.recyclerView = recyclerView;
        this.positionResolver = positionResolver;
    }

    public void setDataResource(String[] listOfSideText) {
        sideBar.setDataResource(listOfSideText);
    }

    private class SideSelectionHandler implements SideSelectCallback {

        @Override
        public void onLetterSelected(int index, String text) {
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(text);
            if (positionResolver != null && recyclerView.getAdapter() != null) {
                int targetPosition = positionResolver.resolvePosition(index, text);
                // Targets below 0 or past the last item are ignored, so the list stays where it is
                // for labels with no matching row.
                if (targetPosition >= 0 && targetPosition < recyclerView.getAdapter().getItemCount()) {
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    // A linear manager puts the target row at the top with zero offset. Other
                    // managers only scroll it into view.
                    if (layoutManager instanceof LinearLayoutManager) {
                        ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(targetPosition, 0);
                    } else {
                        recyclerView.scrollToPosition(targetPosition);
                    }
                }
            }
        }

        @Override
        public void onCancel() {
            hintView.setVisibility(View.GONE);
        }
    }
}
