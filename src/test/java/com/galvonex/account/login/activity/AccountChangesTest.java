package com.galvonex.account.login.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dornemex.emp.common.DesCrypto;
import com.galvonex.contact.EditMyNameCardActivity;
import com.galvonex.ui.activity.AgreementActivity;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.activity.MobileBindVCodeActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A signed-in user's account changes: the password, the bound phone, and the user agreement. */
@RunWith(RobolectricTestRunner.class)
public class AccountChangesTest {

    private JobServer job;

    @Before
    public void setUp() throws Exception {
        job = JobServer.start();
        job.answers.put("/snsapi/oauth/access_token", "oauth_token=tk&oauth_token_secret=sc");
        job.answers.put("/openaccess/user/login", "{\"success\":true,\"data\":{\"oauth_token\":\"tk\","
                + "\"oauth_token_secret\":\"sc\",\"eid\":\"100\",\"openId\":\"u1\",\"name\":\"张三\","
                + "\"bindedPhone\":\"13800000000\"}}");
        job.logIn();
    }

    @After
    public void tearDown() throws Exception {
        job.shutdown();
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private JSONObject sent(String path) throws Exception {
        JobServer.waitUntil(() -> job.bodyOf(path) != null);
        return new JSONObject(job.bodyOf(path));
    }

    @Test
    public void passwordChangeSendsTheNewPasswordAndTheCode() throws Exception {
        ModifyPwdActivity page = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        ((EditText) page.findViewById(R.id.pwd_edit_text)).setText("newpass12");
        ((EditText) page.findViewById(R.id.et_code)).setText("123456");
        page.findViewById(R.id.btn_next).performClick();

        JSONObject body = sent("/openaccess/newrest/changePasswordWithVerifyCode");
        assertEquals("13800000000", body.getString("mobile"));
        assertEquals(DesCrypto.encryptDes("13800000000", "123456"), body.getString("verifyCode"));
        assertEquals(DesCrypto.encryptDes("13800000000", "newpass12"), body.getString("newPassword"));
    }

    @Test
    public void phoneChangeFromTheNameCardSendsTheNewNumber() throws Exception {
        EditMyNameCardActivity card = Robolectric.buildActivity(EditMyNameCardActivity.class).setup().get();
        card.findViewById(R.id.layout_namecard_phone).performClick();
        MobileBindReplacePhoneActivity replace = open(MobileBindReplacePhoneActivity.class,
                JobServer.nextStarted(card, MobileBindReplacePhoneActivity.class));
        replace.findViewById(R.id.replace_mobile_phone_btn).performClick();
        MobileBindInputActivity input = open(MobileBindInputActivity.class,
                JobServer.nextStarted(replace, MobileBindInputActivity.class));
        ((EditText) input.findViewById(R.id.et_number)).setText("13900000002");
        input.findViewById(R.id.mobile_bind_btn_next).performClick();
        JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.mydialog_btn_right).performClick();
        MobileBindVCodeActivity code = open(MobileBindVCodeActivity.class,
                JobServer.nextStarted(input, MobileBindVCodeActivity.class));
        ((EditText) code.findViewById(R.id.et_code)).setText("123456");
        code.findViewById(R.id.btn_next).performClick();

        JSONObject body = sent("/openaccess/newrest/updatePhoneAccountAppKey");
        assertEquals("u1", body.getString("openId"));
        assertEquals("13900000002", body.getString("newPhone"));
        assertEquals(DesCrypto.encryptDes("13900000002", "123456"), body.getString("password"));
        assertEquals("1", body.getString("bindType"));
    }

    @Test
    public void agreementShownFromHomeIsAgreed() throws Exception {
        job.answers.put("/gateway/openorg/protocol/getUserProtocolInfo", "{\"success\":true,\"data\":"
                + "{\"isAgree\":false,\"protocolId\":\"p7\",\"protocolUrl\":\"" + job.server.url("/p7") + "\"}}");
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class).setup().get();
        AgreementActivity agreement = open(AgreementActivity.class, JobServer.nextStarted(home, AgreementActivity.class));
        TextView agree = agreement.findViewById(R.id.tv_agree);
        assertEquals("同意", agree.getText().toString());
        agree.performClick();

        assertEquals("p7", sent("/gateway/openorg/protocol/agreeUserProtocol").getString("protocolId"));
        JobServer.waitUntil(agreement::isFinishing);
        HomeMainFragmentActivity.finishInstance();
    }
}
