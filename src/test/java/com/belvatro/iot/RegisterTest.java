/*
 * Drives the registration, problem-report, password-reset and profile-completion screens through
 * Robolectric, typing into fields by id and comparing the toast each click produces. Most tests
 * reach the register page through registerPage, which clicks the register button on the login page
 * and takes the controller of the activity that click starts from AppStart. Fresh phone numbers
 * come from newPhone, and SMS codes are read back from the test backend with lastSmsCode once the
 * get-code button has been pressed for that phone. Login state lives in the Domain singleton,
 * which tests log out of before logging in again.
 */
package com.belvatro.iot;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.ExitActivity;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.account.LoginFragment_;
import com.belvatro.iot.presenter.page.setting.ImproveUserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register by SMS code, report a problem, reset a forgotten password, complete the profile. */
public class RegisterTest extends AccountTestBase {

    /**
     * Returns the controller rather than the activity, so a test can drive the page's lifecycle
     * itself, as the first test does when it destroys the page.
     */
    private static ActivityController<WrapActivity> registerPage() {
        loginPage().findViewById(R.id.btn_register).performClick();
        // nextController hands back the activity started by the click above, so the click must
        // come first.
        return AppStart.nextController();
    }

    @Test
    public void registerBySmsCodeThenTheTypedPasswordLogsIn() {
        ActivityController<WrapActivity> register = registerPage();
        WrapActivity page = register.get();
        String phone = newPhone();
        type(page, R.id.et_phone_number, phone);
        // A valid phone makes the get-code button send a code, then disable itself while its label
        // counts down.
        assertEquals("验证码已发送", toastOn(page, R.id.btn_click_get));
        assertFalse(page.findViewById(R.id.btn_click_get).isEnabled());
        assertTrue(text(page, R.id.btn_click_get).endsWith("秒后重试"));
        // The code is requested before it is read back, because lastSmsCode reads what the backend
        // sent to this phone.
        type(page, R.id.et_yanzhengma, backend.lastSmsCode(phone));
        // The user name is built from the tail of the fresh phone, so each run registers a name
        // distinct from earlier ones.
        type(page, R.id.et_userName, "reg" + phone.substring(5));
        type(page, R.id.et_password, "secret1");
        type(page, R.id.et_confirm_pass, "secret1");
        // The agreement box must be ticked, or registration is refused before any other check, as
        // the next test shows.
        page.findViewById(R.id.check_role).performClick();
        assertEquals("注册成功", toastOn(page, R.id.btn_regedit));
        assertTrue(AppStart.next() instanceof ImproveUserData);
        assertTrue(Domain.getInstance().cheLogin());
        // the finished page goes while its SMS countdown still runs; the next ticks find no button
        register.pause().stop().destroy();
        // Idling the main looper for three seconds lets the pending countdown ticks run against
        // the destroyed page inside this test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Logging out first makes the login below check the stored password rather than reuse the
        // session opened by registration.
        Domain.getInstance().logout();
        assertEquals("登录成功", logIn(phone, "secret1"));
    }

    @Test
    public void registerFormChecksInOrderThenServerRefusals() throws Exception {
        WrapActivity page = registerPage().get();
        // A ten-digit number is refused by the get-code button, so no code is sent.
        type(page, R.id.et_phone_number, "1380013800");
        assertEquals("请填写正确的手机号", toastOn(page, R.id.btn_click_get));
        // With the phone cleared, repeated register clicks walk the form's check order: agreement,
        // code, phone, user name, matching passwords, length, then whether a code was requested.
        type(page, R.id.et_phone_number, "");
        assertEquals("未确认服务协议", toastOn(page, R.id.btn_regedit));
        page.findViewById(R.id.check_role).performClick();
        assertEquals("请填写正确的验证码", toastOn(page, R.id.btn_regedit));
        // Any typed code passes the form's code check; the server compares it only later.
        type(page, R.id.et_yanzhengma, "00000");
        assertEquals("请填写正确的手机号", toastOn(page, R.id.btn_regedit));
        String phone = newPhone();
        type(page, R.id.et_phone_number, phone);
        assertEquals("请填写正确的用户名", toastOn(page, R.id.btn_regedit));
        type(page, R.id.et_userName, "form" + phone.substring(5));
        type(page, R.id.et_password, "secret1");
        type(page, R.id.et_confirm_pass, "secret2");
        assertEquals("请填写正确的密码并确认一致", toastOn(page, R.id.btn_regedit));
        // Five matching characters pass the match check but fail the minimum length; six pass
        // both.
        type(page, R.id.et_password, "12345");
        type(page, R.id.et_confirm_pass, "12345");
        assertEquals("请使用6位以上密码", toastOn(page, R.id.btn_regedit));
        type(page, R.id.et_password, "123456");
        type(page, R.id.et_confirm_pass, "123456");
        assertEquals("请先获取验证码", toastOn(page, R.id.btn_regedit));
        // The toast is ignored here; the click matters so the backend holds a code for this phone.
        toastOn(page, R.id.btn_click_get);
        // Appending a digit gives a code the backend did not send, so the server refuses it and
        // the page stays open.
        type(page, R.id.et_yanzhengma, backend.lastSmsCode(phone) + "1");
        assertEquals("验证码错误", toastOn(page, R.id.btn_regedit));
        assertFalse(page.isFinishing());

        // the right code, but setting the typed password fails: a failure, not 注册成功
        whileCut("ResetMyPwd", () -> {
            // The correct code is used inside the lambda, so the refusal comes from the password
            // step, not from code checking.
            type(page, R.id.et_yanzhengma, backend.lastSmsCode(phone));
            assertEquals("未知错误", toastOn(page, R.id.btn_regedit));
        });
        // A failed password step leaves the page open, as a wrong code does.
        assertFalse(page.isFinishing());
    }

    @Test
    public void reportARegistrationProblem() {
        WrapActivity page = registerPage().get();
        // dialogOn clicks the button and returns the dialog it opens; its fields are found through
        // the dialog window's decor view, outside the activity's layout.
        Dialog dialog = dialogOn(page.findViewById(R.id.btn_dont_know));
        type(dialog.getWindow().getDecorView(), R.id.et_phone_number, newPhone());
        type(dialog.getWindow().getDecorView(), R.id.et_question, "收不到验证码");
        // The positive button is taken from the AlertDialog itself so the click goes through the
        // dialog's own handler.
        View submit = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("提交成功，我们会尽快处理", toastOn(submit));
    }

    @Test
    public void resetAForgottenPasswordBySms() {
        // signUp creates and logs in an account; its phone is kept and the session ended so the
        // forgotten-password link is reached logged out.
        String phone = signUp("reset" + newPhone().substring(5), "secret1").getUserPhone();
        Domain.getInstance().logout();
        loginPage().findViewById(R.id.tv_froget_user).performClick();
        WrapActivity page = AppStart.next();
        type(page, R.id.find_et_phone_number, phone);
        assertEquals("验证码已发送", toastOn(page, R.id.find_btn_click_get));
        type(page, R.id.find_et_yanzhengma, backend.lastSmsCode(phone));
        type(page, R.id.find_et_new_password, "secret2");
        type(page, R.id.find_et_confirm_pass, "secret2");
        // A successful reset starts ExitActivity and then a WrapActivity holding the login
        // fragment, in that order, so AppStart.next is read twice.
        assertEquals("密码重置成功", toastOn(page, R.id.find_btn_click_retrieve));
        assertTrue(AppStart.next() instanceof ExitActivity);
        WrapActivity login = AppStart.next();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.flcontainer) instanceof LoginFragment_);
        // The old password must now fail and the new one succeed.
        assertEquals("用户名或密码错误", logIn(phone, "secret1"));
        assertEquals("登录成功", logIn(phone, "secret2"));
    }

    @Test
    public void resetFormChecksInOrderThenAWrongCode() {
        String phone = signUp("resetform" + newPhone().substring(6), "secret1").getUserPhone();
        Domain.getInstance().logout();
        // The reset page is built directly with the Resetpsw action extra instead of through the
        // login link.
        WrapActivity page = Robolectric.buildActivity(WrapActivity.class,
                new android.content.Intent().putExtra(WrapActivity.Action, WrapActivity.Resetpsw)).setup().get();
        // Dropping the first digit leaves a number the phone check refuses.
        type(page, R.id.find_et_phone_number, phone.substring(1));
        assertEquals("请填写正确的手机号", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_phone_number, phone);
        // Only the new password is filled, so the match check fails before the code check is
        // reached.
        type(page, R.id.find_et_new_password, "secret2");
        assertEquals("请填写正确的密码并确认一致", toastOn(page, R.id.find_btn_click_retrieve));
        type(page, R.id.find_et_confirm_pass, "secret2");
        assertEquals("请填写正确的验证码", toastOn(page, R.id.find_btn_click_retrieve));
        toastOn(page, R.id.find_btn_click_get);
        type(page, R.id.find_et_yanzhengma, backend.lastSmsCode(phone) + "1");
        assertEquals("验证码错误", toastOn(page, R.id.find_btn_click_retrieve));
        // A refused reset leaves the original password valid.
        assertEquals("登录成功", logIn(phone, "secret1"));
    }

    @Test
    public void completeTheProfileThenEnterTheApp() {
        signUp("improve" + newPhone().substring(5), "secret1");
        // Built directly after signUp, the profile page hides its password section and labels its
        // button as the way into the app.
        ImproveUserData page = Robolectric.buildActivity(ImproveUserData.class).setup().get();
        assertEquals("完善资料", page.getSupportActionBar().getTitle());
        assertEquals(View.GONE, page.findViewById(R.id.llpassword).getVisibility());
        assertEquals("已完善,进入APP", text(page, R.id.tvloout));
        // The click starts MainActivity and finishes the profile page while the session stays
        // logged in.
        page.findViewById(R.id.tvloout).performClick();
        assertTrue(AppStart.next() instanceof MainActivity);
        assertTrue(page.isFinishing());
        assertTrue(Domain.getInstance().cheLogin());
    }

    @Test
    public void aRefusedReportKeepsTheDialogAndItsInput() {
        WrapActivity page = registerPage().get();
        Dialog dialog = dialogOn(page.findViewById(R.id.btn_dont_know));
        String phone = newPhone();
        type(dialog.getWindow().getDecorView(), R.id.et_phone_number, phone);
        View submit = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // With only a phone typed, submitting is refused for the missing description, and the
        // dialog stays showing with its input kept.
        assertEquals("请填写问题描述", toastOn(submit));
        assertTrue(dialog.isShowing());
        type(dialog.getWindow().getDecorView(), R.id.et_question, "收不到验证码");
        // Once the description is present, the same button submits and dismisses the dialog.
        assertEquals("提交成功，我们会尽快处理", toastOn(submit));
        assertFalse(dialog.isShowing());
    }
}
