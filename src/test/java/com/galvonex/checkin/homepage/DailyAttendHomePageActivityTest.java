/*
 * Runs the check-in home screen against JobServer through the inherited job, whose logIn gives the
 * intent that opens the main screen. Each screen hop is read from its launcher with nextStarted
 * and then built by hand. One test routes to check-in and reads its title. Another takes a photo
 * through the watermark screen to the upload screen, submits a remark, and reopens the home page
 * until a row shows that remark. A third opens check-in without a login and expects a toast and
 * the login screen.
 */
package com.galvonex.checkin.homepage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.galvonex.account.login.activity.LoginActivity;
import com.galvonex.checkin.activity.DAttendPhotoWaterMarkActivity;
import com.galvonex.checkin.activity.MobileSignAndUploadPictureActivity;
import com.galvonex.checkin.utils.CheckinHelper;
import com.galvonex.framework.router.Router;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.view.TitleBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Check-in against the stand-in server: the home page opens from its app, and a photo check-in is kept with its remark. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class DailyAttendHomePageActivityTest extends StandInSession {

    /** Logs in and opens check-in the way the app center's check-in app (900001) does. */
    private DailyAttendHomePageActivity openCheckIn() throws Exception {
        // logIn returns the intent for the main screen, so each call also starts a logged-in
        // session.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        // The route is only resolved here; the check-in intent it starts is picked up by
        // nextStarted.
        Router.route(home, "cloudhub://signin").navigate();
        Intent checkIn = JobServer.nextStarted(home, DailyAttendHomePageActivity.class);
        return Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn).setup().get();
    }

    @Test
    public void checkInOpensFromItsAppWithItsTitle() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckIn();

        TitleBar titleBar = checkIn.findViewById(R.id.titlebar);
        assertEquals("签到", titleBar.getTopTitleView().getText().toString());
    }

    @Test
    public void aPhotoCheckInIsKeptWithItsRemark() throws Exception {
        DailyAttendHomePageActivity checkIn = openCheckIn();
        // A real 120x160 JPEG at quality 90 is written to the cache dir, so the watermark screen
        // has a decodable file.
        File photo = new File(checkIn.getCacheDir(), "sign.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        // the photo just taken goes through the watermark screen back to check-in
        CheckinHelper.openWaterMarkPhotoFromPath(checkIn, photo.getPath(), false);
        Intent stamp = JobServer.nextStarted(checkIn, DAttendPhotoWaterMarkActivity.class);
        Activity stamping = Robolectric.buildActivity(DAttendPhotoWaterMarkActivity.class, stamp).setup().get();
        // The watermark screen finishes on its own; its result exists only once it is finishing.
        JobServer.waitUntil(stamping::isFinishing);
        // Nothing delivers results between hand-built activities, so the watermark result is fed
        // to check-in by receiveResult, which then starts the upload screen.
        shadowOf(checkIn).receiveResult(stamp, shadowOf(stamping).getResultCode(), shadowOf(stamping).getResultIntent());

        Intent upload = JobServer.nextStarted(checkIn, MobileSignAndUploadPictureActivity.class);
        MobileSignAndUploadPictureActivity sign = Robolectric.buildActivity(MobileSignAndUploadPictureActivity.class, upload).setup().get();
        ((EditText) sign.findViewById(R.id.et_mobilesign_takepicture)).setText("客户现场");
        ((TitleBar) sign.findViewById(R.id.titlebar)).getTopRightBtn().performClick();

        // The submit is asynchronous, and the upload screen finishes only after it completes.
        JobServer.waitUntil(sign::isFinishing);

        // opened again, the home's row of the check-in the server keeps shows its remark
        DailyAttendHomePageActivity again = Robolectric.buildActivity(DailyAttendHomePageActivity.class, checkIn.getIntent()).setup().get();
        // A new home instance built from the first one's intent has to fetch the stored records to
        // list them.
        View list = again.findViewById(R.id.listView);
        JobServer.waitUntil(() -> {
            // Views are not laid out on their own here, so each poll measures the list at an exact
            // 1080 wide and up to 4000 tall and lays it out, which creates the rows; the poll
            // repeats because the rows fill only when the server reply lands.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return shows(list, "客户现场");
        });
    }

    @Test
    public void openedLoggedOutItAsksForTheLogin() throws Exception {
        // what the check-in reminder's notification opens, after the user has logged out
        Intent fromReminder = new Intent(RuntimeEnvironment.getApplication(), DailyAttendHomePageActivity.class);
        // setup runs create, start and resume, and the missing login is detected during them.
        ActivityController<DailyAttendHomePageActivity> screen = Robolectric.buildActivity(DailyAttendHomePageActivity.class, fromReminder).setup();

        // The toast and the started LoginActivity intent are both checked, since either could
        // appear without the other.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertNotNull(JobServer.nextStarted(screen.get(), LoginActivity.class));
        // the login screen covers it
        screen.pause().stop().saveInstanceState(new Bundle());
    }

    /**
     * Depth-first search for any TextView whose text contains the given text; a row reading "客户现场"
     * followed by a time matches, and the loop stops at the first match because found is part of
     * its condition.
     */
    private static boolean shows(View view, String text) {
        boolean found = view instanceof TextView && ((TextView) view).getText().toString().contains(text);
        for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = shows(((ViewGroup) view).getChildAt(i), text);
        }
        return found;
    }
}
