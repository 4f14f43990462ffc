/*
 * Creates a CommonTitleBar in code with the app theme, then checks which title holder it builds,
 * that its title reads back as set, and that a title state's animation is set on the arrow icon.
 */
package com.galvonex.ui.titlebar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.view.ContextThemeWrapper;

import com.jgxxjs.yzj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonTitleBarTest {

    /**
     * The bar's layout needs the app's theme, so its context wraps the application in
     * R.style.AppTheme.
     */
    private CommonTitleBar newTitleBar() {
        return new CommonTitleBar(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
    }

    @Test
    public void builtFromCodeItIsANormalBarWhoseTitleAndArrowFollowTheState() {
        CommonTitleBar titleBar = newTitleBar();
        // Built from code, the bar has a normal title holder and no home-main holder.
        assertNotNull(titleBar.getNormalTitleHolder());
        assertNull(titleBar.getHomeMainTitleHolder());

        titleBar.setTitle("群聊");
        assertEquals("群聊", titleBar.getTitle().toString());

        titleBar.setArrowVisibility(View.VISIBLE);
        Animation expanded = TitleBarState.expanded();
        // The very Animation object passed in is expected on titlebar_iv_arrow, which is why
        // assertSame is used rather than a field comparison.
        titleBar.setTitleState(expanded);
        View arrow = titleBar.findViewById(R.id.titlebar_iv_arrow);
        assertSame(expanded, arrow.getAnimation());
        // The arrow stays turned once the animation ends.
        assertEquals(true, expanded.getFillAfter());
    }
}
