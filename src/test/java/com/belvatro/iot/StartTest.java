/*
 * Launches the splash activity and checks that it leads to a WrapActivity hosting the login
 * fragment, with the QQ login option shown.
 */
package com.belvatro.iot;

import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.CustomSplashActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.account.LoginFragment_;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void freshInstallShowsTheLoginPage() {
        Robolectric.buildActivity(CustomSplashActivity.class).setup();
        WrapActivity wrap = AppStart.next();
        assertTrue(wrap.getSupportFragmentManager().findFragmentById(R.id.flcontainer) instanceof LoginFragment_);
        assertTrue(AppStart.texts(wrap.getWindow().getDecorView()).contains("QQ登录"));
    }
}
