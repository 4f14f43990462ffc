/*
 * Shows a swipeable set of full-page guide images, one GuideItem per drawable in PAGES, inside a
 * ViewPager with an inline adapter. Selecting a page marks only that item as selected and shows
 * the enter button on the last page alone. Pressing the button runs finishGuide, which opens login
 * unless the guide came from About, and then closes. onCreate reads fromAbout from the launch
 * intent and fills items before the adapter reads them.
 */
package com.galvonex.guide;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jgxxjs.yzj.R;
import com.melvenix.android.util.ActivityIntentTools;

import java.util.ArrayList;
import java.util.List;

/**
 * The welcome pages shown before the first login (and again from About). Swiping shows the
 * pages; the button on the last one goes on to the login screen, or just closes when the guide
 * was opened from About.
 */
public class GuideActivity extends FragmentActivity {
    /**
     * Keys of the launch intent's extras, written by launch.
     */
    private static final String EXTRA_FROM_ABOUT = "from_about";
    private static final String EXTRA_FIRST_START = "first_start";
    private static final int[] PAGES = {R.drawable.guide_page_1, R.drawable.guide_page_2, R.drawable.guide_page_3};

    /**
     * Filled once in onCreate; the pager adapter and the page listener index into it by position.
     */
    private final List<GuideItem> items = new ArrayList<>();
    private boolean fromAbout;

    public static void launch(Context context, boolean fromAbout, boolean firstStart) {
        Intent intent = new Intent(context, GuideActivity.class);
        intent.putExtra(EXTRA_FROM_ABOUT, fromAbout);
        intent.putExtra(EXTRA_FIRST_START, firstStart);
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK, and Android throws without it.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Behaves exactly like launch.
     */
    public static void start(Context context, boolean fromAbout, boolean firstStart) {
        launch(context, fromAbout, firstStart);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        fromAbout = getIntent().getBooleanExtra(EXTRA_FROM_ABOUT, false);
        // The design size is set before any GuideItem is built.
        GuideItem.setDesignWidth(750);
        GuideItem.setDesignHeight(734);
        for (int page : PAGES) {
            items.add(new GuideItem().asImageResource().setResId(page));
        }
        // Final so the click and page listeners below can use it.
        final View enter = findViewById(R.id.guide_enter);
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishGuide();
            }
        });
        ViewPager pager = findViewById(R.id.guide_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key, so object identity is
                // the test.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a fresh FrameLayout that wraps the item's view.
                FrameLayout page = new FrameLayout(container.getContext());
                View itemView = items.get(position).createView(container.getContext());
                // A view can have only one parent, so an item view still attached to an earlier
                // page is detached first; otherwise addView would throw.
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeView(itemView);
                }
                page.addView(itemView);
                // The item's view starts hidden until its first slide.
                items.get(position).slideRight(0);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The object is the FrameLayout that instantiateItem added.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < items.size(); i++) {
                    // Exactly one item, the one at the new position, is marked selected.
                    items.get(i).setSelected(i == position);
                }
                // With three pages, positions 0 and 1 hide the button and position 2 shows it.
                enter.setVisibility(position == items.size() - 1 ? View.VISIBLE : View.GONE);
            }
        });
        // onPageSelected does not run for the page shown first, so the starting state is set here:
        // the button is visible only when there is a single page.
        enter.setVisibility(items.size() == 1 ? View.VISIBLE : View.GONE);
    }

    private void finishGuide() {
        // Opened from About, the guide just closes and goes back to the screen beneath it.
        if (!fromAbout) {
            ActivityIntentTools.openLoginWithFragment(this);
        }
        finish();
    }
}
