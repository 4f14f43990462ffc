package com.dornemex.eas.eclite.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galvonex.im.ImJobs;
import com.galvonex.contact.HomeTabs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.homemain.menu.MenuType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Public accounts from the Contacts tab, on the stand-in: the subscribed ones are listed, another is subscribed to and joins them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class PublicAccountJobTest extends StandInSession {

    /** The row of the list (laid out first) that shows the text. */
    private static View row(RecyclerView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 5000);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView name = child.findViewById(R.id.text_view) != null ? child.findViewById(R.id.text_view) : child.findViewById(R.id.first_line_text);
            if (name != null && text.equals(name.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void anAccountIsSubscribedToAndListed() throws Exception {
        Intent open = job.fromTab(MenuType.CONTACTS, R.id.ll_pubacc, PublicSubscriptionActivity.class);
        PublicSubscriptionActivity mine = Robolectric.buildActivity(PublicSubscriptionActivity.class, open).setup().get();
        RecyclerView subscribed = mine.findViewById(R.id.recyclerview);
        JobServer.waitUntil(() -> ImJobs.findText(subscribed, "公司新闻") != null && ImJobs.findText(subscribed, "天气预报") == null);

        HomeTabs.tapWhereShown(subscribed.findContainingItemView(ImJobs.findText(subscribed, mine.getString(R.string.ext_170))).findViewById(R.id.image_view));
        Intent add = JobServer.nextStarted(mine, AddPublicSubscriptionActivity.class);
        AddPublicSubscriptionActivity all = Robolectric.buildActivity(AddPublicSubscriptionActivity.class, add).setup().get();
        RecyclerView others = all.findViewById(R.id.recyclerview);
        JobServer.waitUntil(() -> ImJobs.findText(others, "天气预报") != null);
        View weather = others.findContainingItemView(ImJobs.findText(others, "天气预报"));
        HomeTabs.tapWhereShown(weather.findViewById(R.id.right_btn));
        assertEquals(all.getString(R.string.has_subscription), ((TextView) weather.findViewById(R.id.right_btn)).getText().toString());
        JobServer.waitUntil(() -> all.getString(R.string.subscribe_success).equals(ShadowToast.getTextOfLatestToast()));

        HomeTabs.tapWhereShown(weather.findViewById(R.id.common_list_item));
        assertNotNull(JobServer.nextStarted(all, PublicInfoActivity.class));

        shadowOf(mine).receiveResult(add, shadowOf(all).getResultCode(), null);
        JobServer.waitUntil(() -> row(subscribed, "天气预报") != null);
    }
}
