/*
 * Drives the app-scope screen in two ways. In the first, the screen is opened through its start
 * helper and fetches the scope from a JobServer. In the second, the intent already carries an
 * AppPermissionEntity and ImJobs opens the screen. The first test checks the title and that the
 * save button posts the app id to the set endpoint. The second checks that deleting one person
 * keeps the adapter's notified row count equal to its item count.
 */
package com.galvonex.newappcenter.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.dornemex.eas.eclite.model.PersonDetail;
import com.galvonex.appcenter.R;
import com.galvonex.im.ImJobs;
import com.galvonex.newappcenter.data.AppPermissionEntity;
import com.jgxxjs.yzj.JobServer;
import com.melvenix.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Who may use an app: the scope screen opens with the app's name and saves the scope the server gave. */
@RunWith(RobolectricTestRunner.class)
public class AppModifyScopeActivityTest {

    @Test
    public void theScopeScreenShowsTheAppAndSavesItsScope() throws Exception {
        // The server is started inside this test and shut down in finally, because only this test
        // uses it.
        JobServer job = JobServer.start();
        try {
            job.answers.put("/openaccess/lightapp/getOpenAppAuth", "{\"success\":true,\"data\":{\"openType\":1}}");
            Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
            // Under Robolectric, start() only records the intent on the caller. The test reads it
            // back and builds the screen from it, so the extras are exactly those start() put.
            AppModifyScopeActivity.start(caller, "101", "审批", false);
            Intent open = shadowOf(caller).getNextStartedActivity();
            AppModifyScopeActivity scope = Robolectric.buildActivity(AppModifyScopeActivity.class, open).setup().get();
            TitleBar bar = scope.getTitleBar();
            assertEquals("审批", bar.getTopTitle());
            // The save click comes only after the fetched scope has been set on the screen.
            JobServer.waitUntil(() -> scope.getPermissionEntity() != null);

            // The title bar's right button saves. The test waits until the set endpoint has a
            // recorded body and checks that the body holds the app id.
            bar.getTopRightBtn().performClick();
            JobServer.waitUntil(() -> job.bodyOf("/openaccess/lightapp/setOpenAppAuth") != null);
            assertTrue(job.bodyOf("/openaccess/lightapp/setOpenAppAuth").contains("101"));
        } finally {
            job.shutdown();
        }
    }

    @Test
    public void deletingOneOfElevenCollapsedPeopleKeepsTheRowsInStep() throws Exception {
        // Eleven people with ids p0 to p10, one more than ten.
        List<PersonDetail> people = new ArrayList<>();
        for (int i = 0; i < 11; i++) {
            PersonDetail person = new PersonDetail();
            person.id = "p" + i;
            person.name = "同事" + i;
            people.add(person);
        }
        AppPermissionEntity entity = new AppPermissionEntity();
        entity.setOpenType(6);
        entity.setPersonList(people);
        Intent open = new Intent(RuntimeEnvironment.getApplication(), AppModifyScopeActivity.class)
                .putExtra("extra_appId", "101").putExtra("extra_appName", "审批").putExtra("extra_app_permission_detail", entity);
        AppModifyScopeActivity scope = ImJobs.open(AppModifyScopeActivity.class, open);
        RecyclerView list = scope.findViewById(R.id.rv_person);
        // rows starts at the adapter's count and then follows only the remove and insert
        // notifications. If the adapter changes its data without a matching notification, rows
        // drifts away from getItemCount.
        final int[] rows = {list.getAdapter().getItemCount()};
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int start, int count) {
                rows[0] -= count;
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                rows[0] += count;
            }
        });
        // Layout is forced so the RecyclerView has child views; without it, getChildAt(0) would be
        // null.
        ImJobs.layOut(scope.getWindow().getDecorView());
        list.getChildAt(0).findViewById(R.id.iv_person_delete).performClick();

        // Removing one of eleven people leaves ten ids.
        assertEquals(10, scope.getPermissionEntity().getPersonIds().size());
        assertEquals(list.getAdapter().getItemCount(), rows[0]);
    }
}
