package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dornemex.eas.eclite.model.CountryCodeBean;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.util.ActivityIntentTools;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Logins on the login screen: country code, the form after a kick-out, a trusted device, WeChat. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String LOGIN_OK = "{\"success\":true,\"data\":{\"oauth_token\":\"tk\","
            + "\"oauth_token_secret\":\"sc\",\"eid\":\"100\",\"openId\":\"u1\",\"name\":\"张三\"";

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void chosenCountryCodeIsShownAndSent() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_code).performClick();
        Intent pick = JobServer.nextStarted(login, CountryCodeActivity.class);
        CountryCodeActivity picker = open(CountryCodeActivity.class, pick);
        ListView list = picker.findViewById(R.id.invite_local_contact_listview);
        JobServer.waitUntil(() -> list.getAdapter().getCount() > 0);
        int hongKong = 0;
        while (!"香港".equals(((CountryCodeBean) list.getAdapter().getItem(hongKong)).name)) {
            hongKong++;
        }
        list.performItemClick(null, hongKong, hongKong);
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertEquals("+852", ((TextView) login.findViewById(R.id.tv_code)).getText().toString());
        type(login, R.id.et_number, "91234567");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_login_next).performClick();
        JobServer.waitUntil(() -> job.bodyOf("/openaccess/user/login") != null);
        assertTrue(job.bodyOf("/openaccess/user/login").contains("+85291234567"));
    }

    @Test
    public void rightPasswordAfterAKickOutOpensHome() throws Exception {
        Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup();
        // the server ends the session (AuthCmdHandler): home shows the login form again
        ActivityIntentTools.kickOutBadToken(RuntimeEnvironment.getApplication(), "账号在其他设备登录", false);
        Intent kickOut = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        HomeMainFragmentActivity kicked = Robolectric.buildActivity(HomeMainFragmentActivity.class, kickOut).create().get();
        LoginActivity login = open(LoginActivity.class, JobServer.nextStarted(kicked, LoginActivity.class));
        job.requests.clear();

        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_login).performClick();
        Intent home = JobServer.nextStarted(login, HomeMainFragmentActivity.class);
        HomeMainFragmentActivity.finishInstance();
        assertNotNull(job.requests.toString(), home);
    }

    @Test
    public void untrustedDeviceIsConfirmedByCodeThenHomeOpens() throws Exception {
        job.answers.put("/openaccess/user/login", LOGIN_OK + ",\"isTrustedDevice\":false,\"bindedPhone\":\"13800000000\"}}");
        job.answers.put("/openaccess/newrest/authbydotoken", LOGIN_OK + "}}");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_number, "13800000000");
        type(login, R.id.password, "secret1");
        login.findViewById(R.id.btn_login_next).performClick();
        TrustedDevicePhoneActivity trust = open(TrustedDevicePhoneActivity.class,
                JobServer.nextStarted(login, TrustedDevicePhoneActivity.class));

        trust.findViewById(R.id.loginSubmitBtn).performClick();
        ECVerificationCodeActivity code = open(ECVerificationCodeActivity.class,
                JobServer.nextStarted(trust, ECVerificationCodeActivity.class));
        type(code, R.id.et_code, "123456");
        code.findViewById(R.id.btn_next).performClick();
        Intent home = JobServer.nextStarted(code, HomeMainFragmentActivity.class);
        assertNotNull(job.requests.toString(), home);
        assertTrue(job.bodyOf("/openaccess/newrest/updatePhoneAccount").contains("13800000000"));
    }

    @Test
    public void wechatLoginBindsAPhoneThenOpensHome() throws Exception {
        job.answers.put("/openaccess/newrest/authByThirdToken", "{\"success\":false,\"errorCode\":2020,"
                + "\"error\":\"请绑定手机号\",\"data\":{\"unionId\":\"un1\",\"accessToken\":\"wxat\",\"wechatOpenId\":\"wxo\"}}");
        SendAuth.Resp wechat = new SendAuth.Resp();
        wechat.code = "wxcode";
        // WeChat hands its answer back (WXEntryActivity) before the login screen resumes
        WechatLoginHelper.getInstance().onWechatResponse(wechat);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        MobileBindInputActivity bind = open(MobileBindInputActivity.class,
                JobServer.nextStarted(login, MobileBindInputActivity.class));

        type(bind, R.id.et_number, "13800000000");
        bind.findViewById(R.id.mobile_bind_btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        ECVerificationCodeActivity code = open(ECVerificationCodeActivity.class,
                JobServer.nextStarted(bind, ECVerificationCodeActivity.class));
        job.answers.put("/openaccess/newrest/authByThirdToken", LOGIN_OK + "}}");
        type(code, R.id.et_code, "123456");
        code.findViewById(R.id.btn_next).performClick();

        Intent home = JobServer.nextStarted(code, HomeMainFragmentActivity.class);
        assertNotNull(job.requests.toString(), home);
        assertTrue(job.bodyOf("/openaccess/newrest/bindThirdPhone").contains("13800000000"));
    }
}
