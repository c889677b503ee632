package com.belvatro.iot;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.WrapActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** What the account tests do as a person: type, tap, read toasts and dialogs, log in. */
abstract class AccountTestBase extends AppTestBase {

    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    static void type(Activity page, int id, String text) {
        type(page.getWindow().getDecorView(), id, text);
    }

    static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Taps the view and waits for the next toast; answers its text. */
    static String toastOn(View view) {
        int shown = ShadowToast.shownToastCount();
        view.performClick();
        AppStart.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    static String toastOn(Activity page, int id) {
        return toastOn(page.findViewById(id));
    }

    /** Taps the view and waits for the dialog it opens. */
    static Dialog dialogOn(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        view.performClick();
        AppStart.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    static WrapActivity loginPage() {
        return Robolectric.buildActivity(WrapActivity.class).setup().get();
    }

    /** Logs in on a new login page; answers the message shown (on success the app goes on to MainActivity). */
    static String logIn(String account, String password) {
        WrapActivity page = loginPage();
        type(page, R.id.et_userName, account);
        type(page, R.id.et_userPwd, password);
        return toastOn(page, R.id.btn_login);
    }
}
