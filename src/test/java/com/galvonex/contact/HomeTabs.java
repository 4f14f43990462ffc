package com.galvonex.contact;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.contact.navorg.OrganStructureActivityTest;
import com.jgxxjs.yzj.JobServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/** The screens the contact tests open, and the rows they read and tap. */
public final class HomeTabs {

    /** Creates the screen of the given class that the activity opens. */
    public static <T extends Activity> T opened(Activity from, Class<T> screen) throws InterruptedException {
        Intent next = JobServer.nextStarted(from, screen);
        assertNotNull(screen.getSimpleName() + " not opened", next);
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** The texts of the rows the list shows, laid out on a phone-sized screen. */
    public static List<String> shown(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return OrganStructureActivityTest.texts(list, new ArrayList<>());
    }

    /** A finger's tap on the middle of the view where the screen shows it: it must have a size on the screen. */
    public static void tapWhereShown(View view) {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Rect shown = new Rect();
        assertTrue(view.getResources().getResourceEntryName(view.getId()) + " not on the screen", view.isShown() && view.getGlobalVisibleRect(shown));
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.exactCenterX(), shown.exactCenterY(), 0));
        }
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first visible text under root that is the given one (the row it sits in takes the tap). */
    public static boolean tapText(View root, String text) {
        return tapFirst(root, view -> view instanceof TextView && text.contentEquals(((TextView) view).getText()));
    }

    /**
     * Taps the first visible picture under root drawn from the given drawable (the view it sits in takes the tap): an
     * ImageView's, or a text's picture beside it (a title bar button's) that has a size.
     */
    public static boolean tapPicture(View root, int drawable) {
        return tapFirst(root, view -> view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && Shadows.shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable
                || view instanceof TextView && java.util.Arrays.stream(((TextView) view).getCompoundDrawables()).anyMatch(picture ->
                picture != null && !picture.getBounds().isEmpty() && Shadows.shadowOf(picture).getCreatedFromResId() == drawable));
    }

    /** Taps the first visible view under root that matches: it, or the nearest view around it that listens, takes the tap. */
    private static boolean tapFirst(View root, Predicate<View> matches) {
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (matches.test(root)) {
            View tapped = root;
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
            return tapped.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (tapFirst(((ViewGroup) root).getChildAt(i), matches)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Touches the laid-out row of the list that shows the text (rows that take taps by touch, not by click). */
    public static boolean touchRow(RecyclerView list, String text) {
        shown(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (OrganStructureActivityTest.texts(list.getChildAt(i), new ArrayList<>()).contains(text)) {
                long now = SystemClock.uptimeMillis();
                list.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
                return list.getChildAt(i).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
            }
        }
        return false;
    }
}
