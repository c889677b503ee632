/*
 * Drives the account screens end to end under Robolectric. Each test either builds a screen
 * directly or reaches it through AccountTestBase helpers, taps views, and reads the toasts that
 * come back. AppStart.next takes the activity the app started last, and AppStart.waitFor polls
 * until asynchronous backend answers land. Domain is a process-wide singleton: tests log out or
 * clear it to begin from a logged-out state, and the base class forgets it after each test.
 */
package com.belvatro.iot;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.ThreePartyAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.CustomSplashActivity;
import com.belvatro.iot.presenter.page.ExitActivity;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.account.LoginFragment_;
import com.belvatro.iot.presenter.page.account.RegisterFragment_;
import com.belvatro.iot.presenter.page.setting.ImproveUserData;
import com.belvatro.iot.presenter.page.setting.UserProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The install report, log in, the login wall, QQ login and binding, log out, exit. */
public class AccountTest extends AccountTestBase {

    /** The launcher, up to the screen it opens; then the system destroys the finished splash. */
    private static void launch() {
        // The splash is built through its whole start-up, and the activity it opens is taken
        // before the splash is torn down.
        ActivityController<CustomSplashActivity> splash = Robolectric.buildActivity(CustomSplashActivity.class).setup();
        AppStart.next();
        splash.pause().stop().destroy();
    }

    @Test
    public void onlyTheFirstLaunchReportsTheInstall() throws Exception {
        // The count is read first, so installs reported by earlier tests in the same run don't
        // affect the check.
        int before = backend.installCount();
        launch();
        // The report is sent asynchronously, so the test polls until the count grows by one.
        AppStart.waitFor(() -> backend.installCount() == before + 1);
        launch();
        // A fixed pause gives the second launch time to send a report before the count is checked
        // again.
        Thread.sleep(500);
        assertEquals(before + 1, backend.installCount());
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        // newPhone has 11 digits, and substring(5) keeps the last six: 13123456789 gives the user
        // name "login456789". The phone it registered with is used as the login account.
        String phone = signUp("login" + newPhone().substring(5), "secret1").getUserPhone();
        // signUp leaves the new user logged in, so the test logs out before opening the login
        // page.
        Domain.getInstance().logout();
        WrapActivity page = loginPage();
        // The checks run in this order: an empty account field first, then an empty password, and
        // only then the backend's verdict on the pair.
        assertEquals("请输入帐号", toastOn(page, R.id.btn_login));
        type(page, R.id.et_userName, phone);
        assertEquals("请输入密码", toastOn(page, R.id.btn_login));
        type(page, R.id.et_userPwd, "secret2");
        assertEquals("用户名或密码错误", toastOn(page, R.id.btn_login));
        // A rejected password keeps the login page open so the user can try again.
        assertFalse(page.isFinishing());
        type(page, R.id.et_userPwd, "secret1");
        assertEquals("登录成功", toastOn(page, R.id.btn_login));
        // A successful login starts MainActivity and closes the login page.
        assertTrue(AppStart.next() instanceof MainActivity);
        assertTrue(page.isFinishing());

        // The @After method is called mid-test to drop the Domain singleton, as a new process
        // would start without it.
        forgetDomain(); // the next launch logs in with the stored account
        Domain.getInstance();
        Robolectric.buildActivity(CustomSplashActivity.class).setup();
        assertTrue(AppStart.next() instanceof MainActivity);
    }

    @Test
    public void browsingWithoutAnAccountMeetsTheLoginWall() {
        // The login page is opened without anyone logged in, because no test before this one in
        // the method signed up.
        WrapActivity page = loginPage();
        // btn_nologin enters the app without an account.
        page.findViewById(R.id.btn_nologin).performClick();
        MainActivity main = AppStart.next();
        // The tab is built asynchronously, so the test waits until trone exists and tvlogin shows
        // the logged-out "点击登录" text.
        AppStart.waitFor(() -> main.findViewById(R.id.trone) != null && "点击登录".equals(text(main, R.id.tvlogin)));
        main.findViewById(R.id.trone).performClick(); // a Today counter: guarded by Check.needLogin
        // The guard opens a WrapActivity whose container holds the LoginFragment_.
        WrapActivity login = AppStart.next();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.flcontainer) instanceof LoginFragment_);
    }

    /** Taps QQ登录 on the login page and waits for the binding form that a new QQ user gets. */
    static WrapActivity qqBindingPage() {
        // Clearing the instance makes the next QQ login build a fresh ThreePartyAccount bound to
        // the current Domain.
        ThreePartyAccount.instance = null; // it holds the Domain of its process
        WrapActivity page = loginPage();
        page.findViewById(R.id.btn_qq).performClick();
        // The QQ answer arrives asynchronously. A user not yet bound gets RegisterFragment_
        // swapped into the same container that held the login form.
        AppStart.waitFor(() -> page.getSupportFragmentManager().findFragmentById(R.id.flcontainer) instanceof RegisterFragment_);
        return page;
    }

    @Test
    public void qqLoginBindsAnAccountOnceAndThenLogsIn() {
        WrapActivity page = qqBindingPage();
        // In binding mode the register form shows a different button label and hides the password
        // field.
        assertEquals("绑定并登录", text(page, R.id.btn_regedit));
        assertEquals(View.GONE, page.findViewById(R.id.et_password).getVisibility());
        assertTrue(text(page, R.id.et_userName).startsWith("QQ")); // the QQ nickname
        String phone = newPhone();
        type(page, R.id.et_phone_number, phone);
        // The SMS code is requested first, and the backend replacement records it so the test can
        // read it back.
        assertEquals("验证码已发送", toastOn(page, R.id.btn_click_get));
        type(page, R.id.et_yanzhengma, backend.lastSmsCode(phone));
        // check_role is tapped before submitting in both binding tests.
        page.findViewById(R.id.check_role).performClick();
        page.findViewById(R.id.btn_regedit).performClick();
        // A newly bound account goes on to ImproveUserData rather than MainActivity.
        assertTrue(AppStart.next() instanceof ImproveUserData);
        // The account id is kept so the second QQ login can be checked against it.
        String uid = Domain.getInstance().cloneAccount().getAccountID();

        Domain.getInstance().logout();
        // Logging in with the same QQ identity now skips the binding form and goes straight to
        // MainActivity as the same account.
        loginPage().findViewById(R.id.btn_qq).performClick();
        assertTrue(AppStart.next() instanceof MainActivity);
        assertTrue(Domain.getInstance().cheLogin());
        assertEquals(uid, Domain.getInstance().cloneAccount().getAccountID());
    }

    @Test
    public void logOutOpensMainLoggedOut() {
        // signUp leaves this user logged in, which the profile screen's log-out needs.
        signUp("logout" + newPhone().substring(5), "secret1");
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class).setup().get();
        profile.findViewById(R.id.tvloout).performClick();
        // Logging out passes through ExitActivity before MainActivity opens again.
        assertTrue(AppStart.next() instanceof ExitActivity);
        MainActivity main = AppStart.next();
        assertTrue(profile.isFinishing());
        assertFalse(Domain.getInstance().cheLogin());
        // The stored last account is cleared too, so a relaunch would not log back in.
        assertEquals("", Application_.getInstance().restoreLastAccount().getAccountID());
        // The logged-out label appears once the main page has rebuilt, so the test polls for it.
        AppStart.waitFor(() -> main.findViewById(R.id.tvlogin) != null && "点击登录".equals(text(main, R.id.tvlogin)));
    }

    @Test
    public void backTwiceWithin500msClosesEveryActivity() throws Exception {
        // A second activity stays open underneath, to show that exiting closes every open activity
        // and not just MainActivity.
        WrapActivity under = loginPage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        // The first press only shows a toast.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        Thread.sleep(600); // MainActivity reads the wall clock
        // More than 500 ms after the first press, this press counts as a new first press, so the
        // app stays open.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        // This press falls within 500 ms of the one before, so it exits.
        main.onBackPressed();
        assertTrue(AppStart.next() instanceof ExitActivity);
        assertTrue(main.isFinishing());
        assertTrue(under.isFinishing());
    }

    @Test
    public void aFailedBindingSaysSoAndKeepsTheForm() {
        WrapActivity page = qqBindingPage();
        String phone = newPhone();
        type(page, R.id.et_phone_number, phone);
        assertEquals("验证码已发送", toastOn(page, R.id.btn_click_get));
        // Appending a digit always makes the code wrong: "4821" becomes "48211".
        type(page, R.id.et_yanzhengma, backend.lastSmsCode(phone) + "1");
        page.findViewById(R.id.check_role).performClick();
        // The binding is rejected by the backend, so the failure toast comes from the submit
        // button.
        assertEquals("绑定失败 请重试", toastOn(page, R.id.btn_regedit));
        assertFalse(page.isFinishing());
    }

    @Test
    public void thePasswordToggleShowsThePasswordAsText() {
        WrapActivity page = loginPage();
        EditText password = (EditText) page.findViewById(R.id.et_userPwd);
        password.requestFocus();
        type(page, R.id.et_userPwd, "secret1");
        // x is the last pixel before the right padding. A width of 300 with padding 40 gives 259.
        float icon = password.getWidth() - password.getPaddingRight() - 1;
        // Only an ACTION_UP is sent, at y = 1 with down and event times 0. The toggle has to react
        // to the release alone.
        password.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, icon, 1, 0));
        // The password is then shown in the visible-password text input type.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
    }
}
