/*
 * Drives the SMS-code login under Robolectric: the login screen's forgot link starts
 * ECRegisterRealActivity, askForCode types the number, passes the picture-code dialog, waits for
 * the code request to reach the JobServer and submits the code, and the test then expects home to
 * be started. Each test gets a fresh server from setUp, which is shut down in tearDown, so the job
 * field is only shared within one test.
 */
package com.galvonex.account.login.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.galvonex.account.login.view.VerifyByPictureCodeDialog;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The SMS-code screen: logging in with a code from the login's forgot link (registering: AccountJobsTest). */
@RunWith(RobolectricTestRunner.class)
public class CodeLoginAndRegisterTest {

    /**
     * Server for the current test: answers maps a request path to its reply, and bodyOf(path) is
     * polled until it is non-null to know a request arrived.
     */
    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        // Registered before any screen is built, so the reply is in place for the first request a
        // screen sends.
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    /** Types the number, answers the picture check, waits for the SMS request to path and enters the code. */
    private ECRegisterRealActivity askForCode(Intent screen, String path) throws Exception {
        // Fails here when the previous screen did not start the code screen.
        assertNotNull(screen);
        ECRegisterRealActivity page = Robolectric.buildActivity(ECRegisterRealActivity.class, screen).setup().get();
        ((EditText) page.findViewById(R.id.et_number)).setText("13900000002");
        // This click is what shows the picture-code dialog; if it is not shown, the lookup by TAG
        // gives null and the next lines fail.
        page.findViewById(R.id.reg_phone_number_txt).performClick();
        DialogFragment picture = (DialogFragment) page.getSupportFragmentManager()
                .findFragmentByTag(VerifyByPictureCodeDialog.TAG);
        // The dialog's views live in its own window, not in the activity, so they are found
        // through its decor view.
        View dialog = picture.getDialog().getWindow().getDecorView();
        ((EditText) dialog.findViewById(R.id.et_picture_code)).setText("ab12");
        dialog.findViewById(R.id.tv_confirm).performClick();
        // The request is sent asynchronously, so the test polls; path lets the caller choose which
        // SMS endpoint to expect.
        JobServer.waitUntil(() -> job.bodyOf(path) != null);
        assertTrue(job.bodyOf(path).contains("13900000002"));
        ((EditText) page.findViewById(R.id.et_code)).setText("123456");
        page.findViewById(R.id.btn_login_next).performClick();
        return page;
    }

    @Test
    public void codeLoginFromTheForgotLinkOpensHome() throws Exception {
        // The code-login path reuses whatever reply the server holds for the password login path,
        // so it answers like a successful login.
        job.answers.put("/openaccess/user/loginByVerifyCode", job.answers.get("/openaccess/user/login"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.trouble_logging_click).performClick();
        ECRegisterRealActivity page = askForCode(JobServer.nextStarted(login, ECRegisterRealActivity.class),
                "/openaccess/newrest/sendMsgByCodeLogin");

        Intent home = JobServer.nextStarted(page, HomeMainFragmentActivity.class);
        // On failure the message lists every request the server recorded.
        assertNotNull(job.requests.toString(), home);
        assertTrue(job.bodyOf("/openaccess/user/loginByVerifyCode").contains("13900000002"));
    }
}
