/*
 * Drives whole account flows through real screens built by Robolectric, using the job server that
 * the base class supplies. Each flow chains screens: JobServer.nextStarted takes the intent a
 * screen started, and open builds the next screen from it. Codes sent by SMS or shown in a picture
 * are read from the server's printed output with printed. Background work is awaited with
 * JobServer.waitUntil instead of fixed sleeps. Most flows end by finishing home and logging in
 * again, so the change they made is checked through a fresh login.
 */
package com.galvonex.account.login.activity;

import static com.jgxxjs.yzj.JobServer.printed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.dornemex.eas.eclite.model.Me;
import com.galvonex.account.login.auth.WechatLoginHelper;
import com.galvonex.account.login.fragment.SwitchLoginDialogFragment;
import com.galvonex.account.login.view.VerifyByPictureCodeDialog;
import com.galvonex.contact.HomeTabs;
import com.galvonex.contact.EditMyNameCardActivity;
import com.galvonex.im.ImJobs;
import com.jgxxjs.yzj.JobServer;
import com.jgxxjs.yzj.R;
import com.jgxxjs.yzj.StandInSession;
import com.melvenix.android.data.prefs.UserPrefs;
import com.melvenix.android.ui.activity.MobileBindInputActivity;
import com.melvenix.android.ui.activity.MobileBindReplacePhoneActivity;
import com.melvenix.android.ui.activity.MobileBindVCodeActivity;
import com.melvenix.android.ui.activity.ShowTrustedDeviceListActivity;
import com.melvenix.android.ui.fragment.HomeMainFragmentActivity;
import com.melvenix.android.ui.homemain.menu.MenuType;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/**
 * The account jobs against the stand-in server, from the login screen: another person's login after a logout, the
 * e-mail login (更多 → 邮箱登录) and the password's eye tapped where the form lays them out, WeChat login (更多 → 微信登录) binding a phone, registration and the profile after it, resetting a forgotten password, confirming a new device, changing the password and the phone.
 * The SMS and picture codes are read where the stand-in prints them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp-xxhdpi")
public class AccountJobsTest extends StandInSession {

    /**
     * Fails with the screen's name when no intent was started, otherwise builds the screen and
     * runs setup on the intent it was started with.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Sets the text directly, with no tap or focus change, for fields whose position on screen
     * does not matter to the test.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Taps the field, then types into it, which the tap must have focused. */
    private static void tapAndType(View form, int id, String text) {
        // tapWhereShown taps where the field is laid out; the focus check that follows shows the
        // tap reached the field itself.
        EditText field = form.findViewById(id);
        HomeTabs.tapWhereShown(field);
        assertTrue(field.hasFocus());
        field.setText(text);
    }

    /** The typed password shows as dots; a tap on the eye where the screen shows it shows it, and a second hides it again. */
    private static void assertTheEyeShowsThenHides(EditText field, View eye, String typed) {
        // Idling first lets queued main-looper work finish, so the layout text reflects the
        // current state.
        shadowOf(Looper.getMainLooper()).idle();
        // The layout holds the drawn text, so while the password is masked it never contains the
        // typed characters.
        assertFalse("shown before the eye is touched", field.getLayout().getText().toString().contains(typed));
        HomeTabs.tapWhereShown(eye);
        assertEquals(typed, field.getLayout().getText().toString());
        HomeTabs.tapWhereShown(eye);
        assertFalse(field.getLayout().getText().toString().contains(typed));
    }

    /** Another code than the one sent. */
    private static String wrong(String code) {
        // Raises the first digit by one modulo 10 and keeps the rest: "48213" becomes "58213" and
        // "91234" becomes "01234". The code must begin with a digit, and an empty code throws at
        // charAt(0).
        return (char) ('0' + (code.charAt(0) - '0' + 1) % 10) + code.substring(1);
    }

    /** Answers the picture check that the screen shows before it asks for an SMS code. */
    private static void answerPictureCheck(FragmentActivity screen) throws Exception {
        // The picture dialog is found by its tag in the screen's fragment manager, then its
        // window's views are searched.
        DialogFragment picture = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(VerifyByPictureCodeDialog.TAG);
        View dialog = picture.getDialog().getWindow().getDecorView();
        // the picture shows once its code's id has come
        JobServer.waitUntil(() -> dialog.findViewById(R.id.iv_picture_code).getVisibility() == View.VISIBLE);
        ((EditText) dialog.findViewById(R.id.et_picture_code)).setText(printed("picture code "));
        dialog.findViewById(R.id.tv_confirm).performClick();
    }

    /** The dialog shown last, once its text has the words. */
    private static Dialog dialogSaying(String words) throws Exception {
        // A missing or hidden latest dialog counts as not yet, so the wait continues until a
        // showing dialog's content contains the words.
        JobServer.waitUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            TextView content = latest == null || !latest.isShowing() ? null : latest.findViewById(R.id.mydialog_content);
            return content != null && content.getText().toString().contains(words);
        });
        // Returns the latest dialog once the wait has passed, which is the dialog that matched.
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits for any showing dialog, then returns its list for item clicks.
     */
    private static ListView helpDialog() throws Exception {
        JobServer.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
    }

    /**
     * A fresh login screen with phone and password typed and submitted; the caller checks which
     * screen it starts.
     */
    private static LoginActivity logIn(String phone, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_number, phone);
        type(login, R.id.password, password);
        login.findViewById(R.id.btn_login_next).performClick();
        return login;
    }

    /** The logged-in home's 我 tab: 退出登录, confirmed, opens the login form. */
    private LoginActivity loggedOutFromHome() throws Exception {
        // job.logIn() supplies the intent home is built from. The logout text is tapped on the ME
        // tab, then the same text again inside the confirming dialog.
        HomeMainFragmentActivity home = Robolectric.buildActivity(HomeMainFragmentActivity.class, job.logIn()).setup().get();
        assertTrue(HomeTabs.tapText(JobServer.tab(home, MenuType.ME), home.getString(R.string.me_logout)));
        assertTrue(HomeTabs.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), home.getString(R.string.me_logout)));
        return open(LoginActivity.class, JobServer.nextStarted(home, LoginActivity.class));
    }

    @Test
    public void afterALogoutAnotherPersonLogsInThroughThePhoneLoginWords() throws Exception {
        // the form greets 张三 with a password field only (WeChat's picture stays in the hidden third-party row); the
        // title's words switch to the phone login
        LoginActivity login = loggedOutFromHome();
        // The WeChat picture exists but is not shown on this form.
        assertFalse(login.findViewById(R.id.iv_weixin).isShown());
        assertTrue(HomeTabs.tapText(login.getWindow().getDecorView(), login.getString(R.string.login_type_phone)));
        // The phone form is added after the tap, so its fragment is awaited by tag before its view
        // is used.
        JobServer.waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("PhoneLoginFragment") != null);
        View form = login.getSupportFragmentManager().findFragmentByTag("PhoneLoginFragment").getView();
        ((EditText) form.findViewById(R.id.et_number)).setText("13800000001");
        ((EditText) form.findViewById(R.id.password)).setText("secret2");
        // tapText returns whether it found and tapped the text, so a missing button fails here.
        assertTrue(HomeTabs.tapText(form, "确定"));
        assertNotNull(JobServer.nextStarted(login, HomeMainFragmentActivity.class));
        // Me.get() now holds the account for 13800000001, not the one logged out.
        assertEquals("李四", Me.get().name);
    }

    @Test
    public void wechatLoginFromMoreBindsThePhoneItsCodeWasSentToThenOpensHome() throws Exception {
        // The controller is kept so the screen can be paused and resumed after the WeChat
        // response.
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        // the form keeps WeChat's picture in its hidden third-party row; 更多 offers 微信登录
        assertFalse(login.findViewById(R.id.iv_weixin).isShown());
        assertTrue(HomeTabs.tapText(login.getWindow().getDecorView(), login.getString(R.string.more)));
        // Idling lets the dialog fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment more = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(SwitchLoginDialogFragment.Companion.getTAG());
        assertTrue(HomeTabs.tapText(more.getDialog().getWindow().getDecorView(), login.getString(R.string.login_type_we_chat)));
        // this phone has no WeChat, which the app says; on one with it, WeChat hands its answer back (WXEntryActivity)
        // before the login screen resumes
        assertEquals(login.getString(R.string.toast_56), ShadowToast.getTextOfLatestToast());
        // A response built in the test with code wxcode goes to the login helper, and pausing then
        // resuming the screen lets it act on that response.
        SendAuth.Resp wechat = new SendAuth.Resp();
        wechat.code = "wxcode";
        WechatLoginHelper.getInstance().onWechatResponse(wechat);
        screen.pause().resume();
        MobileBindInputActivity bind = open(MobileBindInputActivity.class, JobServer.nextStarted(login, MobileBindInputActivity.class));

        type(bind, R.id.et_number, "13800000001");
        bind.findViewById(R.id.mobile_bind_btn_next).performClick();
        // The confirmation dialog shows the entered number; its right button sends the code.
        dialogSaying("13800000001").findViewById(R.id.mydialog_btn_right).performClick();
        ECVerificationCodeActivity code = open(ECVerificationCodeActivity.class, JobServer.nextStarted(bind, ECVerificationCodeActivity.class));
        String sent = printed("SMS to 13800000001");
        // A wrong code first; the error toast is awaited before the correct code is typed, so both
        // outcomes are covered.
        type(code, R.id.et_code, wrong(sent));
        code.findViewById(R.id.btn_next).performClick();
        JobServer.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(code, R.id.et_code, sent);
        code.findViewById(R.id.btn_next).performClick();

        assertNotNull(JobServer.nextStarted(code, HomeMainFragmentActivity.class));
        // Binding via WeChat ends logged in as account u2.
        assertEquals("u2", Me.get().id);
    }

    @Test
    public void anEmailLoginByTapsOnTheFormAsLaidOutOpensHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Every tap in this flow goes through tapWhereShown, so each control must be laid out
        // where a user could reach it.
        HomeTabs.tapWhereShown(login.findViewById(R.id.tv_more));
        DialogFragment more = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(SwitchLoginDialogFragment.Companion.getTAG());
        assertTrue(HomeTabs.tapText(more.getDialog().getWindow().getDecorView(), login.getString(R.string.login_type_email)));
        JobServer.waitUntil(() -> login.getSupportFragmentManager().findFragmentByTag("EmailLoginFragment") != null);
        View form = login.getSupportFragmentManager().findFragmentByTag("EmailLoginFragment").getView();
        tapAndType(form, R.id.et_number, "lisi@example.com");
        tapAndType(form, R.id.password, "secret2");
        HomeTabs.tapWhereShown(form.findViewById(R.id.btn_login_next));
        assertNotNull(JobServer.nextStarted(login, HomeMainFragmentActivity.class));
        assertEquals("李四", Me.get().name);
    }

    @Test
    public void theEyeOnThePhoneFormShowsTheTypedPasswordAndASecondTapHidesIt() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The phone form is present right after setup, without any switch.
        View form = login.getSupportFragmentManager().findFragmentByTag("PhoneLoginFragment").getView();
        tapAndType(form, R.id.password, "secret2");
        assertTheEyeShowsThenHides(form.findViewById(R.id.password), form.findViewById(R.id.psw_visiable), "secret2");
    }

    @Test
    public void afterALogoutTheGreetingFormHidesThePasswordTheEyeShowsItAndASecondTapHidesIt() throws Exception {
        LoginActivity login = loggedOutFromHome();
        // After a logout the form is XTLoginFragment, which greets the previous user by name.
        View form = login.getSupportFragmentManager().findFragmentByTag("XTLoginFragment").getView();
        assertEquals("Hi，张三", ((TextView) form.findViewById(R.id.login_name)).getText().toString());
        tapAndType(form, R.id.password, "secret1");
        assertTheEyeShowsThenHides(form.findViewById(R.id.password), form.findViewById(R.id.psw_visiable), "secret1");
    }

    @Test
    public void registrationSetsThePasswordThenTheFirstLoginAsksForTheNameAndTheProfile() throws Exception {
        // The extra opens the email form, where the register button is.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("extra_show_fagment", "EmailLoginFragment")).setup().get();
        HomeTabs.tapWhereShown(login.findViewById(R.id.btn_right_register));
        ECRegisterRealActivity page = open(ECRegisterRealActivity.class, JobServer.nextStarted(login, ECRegisterRealActivity.class));
        // The policy checkbox is ticked before the code is requested.
        page.findViewById(R.id.iv_register_policy).performClick();
        type(page, R.id.et_number, "13900000009");
        // Requesting the code brings up the picture check first; the SMS code is read only after
        // it is answered.
        page.findViewById(R.id.reg_phone_number_txt).performClick();
        answerPictureCheck(page);
        type(page, R.id.et_code, printed("SMS to 13900000009"));
        page.findViewById(R.id.btn_login_next).performClick();
        ECSetPwdActivity password = open(ECSetPwdActivity.class, JobServer.nextStarted(page, ECSetPwdActivity.class));
        type(password, R.id.pwd_edit_text, "newpass1");
        assertTheEyeShowsThenHides(password.findViewById(R.id.pwd_edit_text), password.findViewById(R.id.pwd_visible), "newpass1");
        password.findViewById(R.id.btn_next).performClick();
        HomeMainFragmentActivity home = open(HomeMainFragmentActivity.class,
                JobServer.nextStarted(password, HomeMainFragmentActivity.class));

        ContactCompleteNameActivity name = open(ContactCompleteNameActivity.class,
                JobServer.nextStarted(home, ContactCompleteNameActivity.class));
        type(name, R.id.password, "孙七");
        name.findViewById(R.id.btn_next).performClick();
        ContactPersonInfoCompleteActivity profile = open(ContactPersonInfoCompleteActivity.class,
                JobServer.nextStarted(name, ContactPersonInfoCompleteActivity.class));
        android.view.ViewGroup tags = profile.findViewById(R.id.contact_personinfo_complete_tags);
        // The profile's tags load asynchronously; the wait is for all six, and the second one is
        // chosen.
        JobServer.waitUntil(() -> tags.getChildCount() == 6);
        tags.getChildAt(1).findViewById(R.id.tv_tags_valus).performClick();
        profile.findViewById(R.id.contact_personinfo_complete_btn).performClick();
        JobServer.waitUntil(profile::isFinishing);
        // Me.get().userName keeps the name typed on the name screen after the profile is
        // submitted.
        assertEquals("孙七", Me.get().userName); // the name sent with the profile stays the one kept

        HomeMainFragmentActivity.finishInstance();
        // Logging in with the new phone and password after finishing home shows registration
        // stored both.
        assertNotNull(JobServer.nextStarted(logIn("13900000009", "newpass1"), HomeMainFragmentActivity.class));
        assertEquals("孙七", Me.get().name);
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneAndByMailOnlyForTheAccountsAddress() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tv_problem).performClick();
        // Item 0 of the help list starts the reset by phone.
        helpDialog().performItemClick(null, 0, 0);
        ECRegisterRealActivity page = open(ECRegisterRealActivity.class, JobServer.nextStarted(login, ECRegisterRealActivity.class));
        type(page, R.id.et_number, "13800000002");
        page.findViewById(R.id.reg_phone_number_txt).performClick();
        answerPictureCheck(page);
        type(page, R.id.et_code, printed("SMS to 13800000002"));
        page.findViewById(R.id.btn_login_next).performClick();
        ECSetPwdActivity password = open(ECSetPwdActivity.class, JobServer.nextStarted(page, ECSetPwdActivity.class));
        type(password, R.id.pwd_edit_text, "renewed3");
        password.findViewById(R.id.btn_next).performClick();
        assertNotNull(JobServer.nextStarted(password, HomeMainFragmentActivity.class));
        // The reset signs in account u3, the owner of 13800000002.
        assertEquals("u3", Me.get().id);

        HomeMainFragmentActivity.finishInstance();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        again.findViewById(R.id.tv_problem).performClick();
        // Item 1 starts the reset by mail.
        helpDialog().performItemClick(null, 1, 1);
        LoginForgetPasswordActivity mail = open(LoginForgetPasswordActivity.class,
                JobServer.nextStarted(again, LoginForgetPasswordActivity.class));
        type(mail, R.id.inputName, "nobody@example.com");
        mail.findViewById(R.id.loginSubmitBtn).performClick();
        // An unregistered address is still confirmed in the dialog, and the refusal comes back as
        // a toast.
        dialogSaying("nobody@example.com").findViewById(R.id.mydialog_btn_right).performClick();
        JobServer.waitUntil(() -> "该邮箱未注册".equals(ShadowToast.getTextOfLatestToast()));
        type(mail, R.id.inputName, "wangwu@example.com");
        mail.findViewById(R.id.loginSubmitBtn).performClick();
        dialogSaying("wangwu@example.com").findViewById(R.id.mydialog_btn_right).performClick();
        assertNotNull(JobServer.nextStarted(mail, LoginEmailSentActivity.class));
        // The reset mail goes only to the registered address, as the server's printed output
        // shows.
        assertTrue(JobServer.standInOutput().contains("Mail to wangwu@example.com"));
    }

    @Test
    public void aNewDeviceIsTrustedAfterTheCodeSentToTheBoundPhoneAndAnOlderOneDeletedFromItsRow() throws Exception {
        LoginActivity login = logIn("13800000003", "secret4");
        // Logging in on this number opens the trusted-device phone screen instead of home.
        TrustedDevicePhoneActivity trust = open(TrustedDevicePhoneActivity.class,
                JobServer.nextStarted(login, TrustedDevicePhoneActivity.class));
        trust.findViewById(R.id.loginSubmitBtn).performClick();
        ECVerificationCodeActivity code = open(ECVerificationCodeActivity.class,
                JobServer.nextStarted(trust, ECVerificationCodeActivity.class));
        String sent = printed("SMS to 13800000003");
        // As with the WeChat binding, a wrong code must be refused before the right one is
        // accepted.
        type(code, R.id.et_code, wrong(sent));
        code.findViewById(R.id.btn_next).performClick();
        JobServer.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(code, R.id.et_code, sent);
        code.findViewById(R.id.btn_next).performClick();
        assertNotNull(JobServer.nextStarted(code, HomeMainFragmentActivity.class));
        // the device is trusted now, beside his older phone, and the list of trusted devices (no screen of the app opens
        // it: README) shows both; the older phone is deleted with the 删除 that 编辑 shows on its row
        assertTrue(UserPrefs.isKdDeviceReliable());
        ShowTrustedDeviceListActivity list = Robolectric.buildActivity(ShowTrustedDeviceListActivity.class).setup().get();
        ListView devices = list.findViewById(R.id.listview_devices);
        // The list fills asynchronously, so the wait is for both devices to appear.
        JobServer.waitUntil(() -> devices.getAdapter().getCount() == 2);
        View screen = list.getWindow().getDecorView();
        // The window is laid out before text is searched, and again after 编辑 so the revealed 删除
        // can be found and tapped.
        ImJobs.layOut(screen);
        assertNotNull(ImJobs.findText(screen, android.os.Build.MODEL));
        assertNotNull(ImJobs.findText(screen, list.getString(R.string.trust_device_current)));
        ImJobs.tap(ImJobs.findText(screen, list.getString(R.string.edit)));
        ImJobs.layOut(screen);
        ImJobs.tap(ImJobs.findText(screen, list.getString(R.string.delete)));
        // Deletion takes effect only after confirming in the dialog.
        ImJobs.tap(ImJobs.findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), list.getString(R.string.confirm)));
        JobServer.waitUntil(() -> devices.getAdapter().getCount() == 1);
        // A new list screen loads again and still shows one device, named after this device's
        // model.
        ListView left = Robolectric.buildActivity(ShowTrustedDeviceListActivity.class).setup().get().findViewById(R.id.listview_devices);
        JobServer.waitUntil(() -> left.getAdapter().getCount() == 1);
        assertEquals(android.os.Build.MODEL, ((TextView) left.getAdapter().getView(0, null, left)
                .findViewById(R.id.tv_account_safe_devicename)).getText().toString());

        HomeMainFragmentActivity.finishInstance();
        // The deleted device does not stop this device from logging in again.
        assertNotNull(JobServer.nextStarted(logIn("13800000003", "secret4"), HomeMainFragmentActivity.class));
    }

    @Test
    public void thePasswordChangedWithTheCodeReplacesTheOldOne() throws Exception {
        job.logIn();
        // no screen of the app starts it (README): opened as its own screen
        ModifyPwdActivity page = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
        page.findViewById(R.id.reg_phone_number_txt).performClick();
        answerPictureCheck(page);
        type(page, R.id.pwd_edit_text, "changed11");
        // The code is sent to the logged-in account's number, 13800000000.
        type(page, R.id.et_code, printed("SMS to 13800000000"));
        page.findViewById(R.id.btn_next).performClick();
        // The screen finishes on success, and the success toast is then checked.
        JobServer.waitUntil(page::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        HomeMainFragmentActivity.finishInstance();
        // The new password works for a fresh login.
        assertNotNull(JobServer.nextStarted(logIn("13800000000", "changed11"), HomeMainFragmentActivity.class));
    }

    @Test
    public void theBoundPhoneIsChangedToAFreeNumberOnlyThenLogsIn() throws Exception {
        job.logIn();
        EditMyNameCardActivity card = Robolectric.buildActivity(EditMyNameCardActivity.class).setup().get();
        card.findViewById(R.id.layout_namecard_phone).performClick();
        MobileBindReplacePhoneActivity replace = open(MobileBindReplacePhoneActivity.class,
                JobServer.nextStarted(card, MobileBindReplacePhoneActivity.class));
        replace.findViewById(R.id.replace_mobile_phone_btn).performClick();
        MobileBindInputActivity input = open(MobileBindInputActivity.class,
                JobServer.nextStarted(replace, MobileBindInputActivity.class));
        type(input, R.id.et_number, "13800000001");
        input.findViewById(R.id.mobile_bind_btn_next).performClick();
        // A number already bound to another account is refused with a toast and no dialog.
        JobServer.waitUntil(() -> "该手机号已被其他账号绑定".equals(ShadowToast.getTextOfLatestToast()));
        type(input, R.id.et_number, "13900000005");
        input.findViewById(R.id.mobile_bind_btn_next).performClick();
        Dialog confirm = dialogSaying("13900000005");
        // Only the free number gets the confirmation dialog, and its title is checked.
        assertEquals(input.getString(R.string.reg_code102_str_title), ((TextView) confirm.findViewById(R.id.mydialog_title)).getText().toString());
        confirm.findViewById(R.id.mydialog_btn_right).performClick();
        MobileBindVCodeActivity code = open(MobileBindVCodeActivity.class, JobServer.nextStarted(input, MobileBindVCodeActivity.class));
        type(code, R.id.et_code, printed("SMS to 13900000005"));
        code.findViewById(R.id.btn_next).performClick();
        // The change is confirmed in a success dialog before the screen finishes.
        dialogSaying(code.getString(R.string.account_mobile_bind_vcode_change_success)).findViewById(R.id.mydialog_btn_right).performClick();
        JobServer.waitUntil(code::isFinishing);

        HomeMainFragmentActivity.finishInstance();
        // The new number logs in with the account's unchanged password and gives u1, the same
        // account.
        assertNotNull(JobServer.nextStarted(logIn("13900000005", "secret1"), HomeMainFragmentActivity.class));
        assertEquals("u1", Me.get().id);
    }
}
