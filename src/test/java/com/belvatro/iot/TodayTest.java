/*
 * Tests the Today tab of MainActivity: the logged-out dashboard, check-in, the counters, the
 * signature dialog, the statistics pages and the message badge. Every test builds MainActivity and
 * passes it through today, which clicks the third tab and waits until the badge exists and the
 * dashboard matches the login state held in Domain. Data is seeded through Domain calls wrapped in
 * AppTestBase.await before the activity is built, so the first dashboard load sees it. Dialogs
 * open from a click on a dashboard view and submit through their positive button; some results are
 * also read back from the server with myData.
 */
package com.belvatro.iot;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.statistics.WebStatisticsActivity;
import com.belvatro.iot.repository.network.Repository;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Today tab, check-in, counters, signature and statistics pages, and the update check. */
public class TodayTest extends AccountTestBase {

    /** MainActivity on the Today tab (tab 2), its dashboard wired by the MyHome reply: the user's name, or logged out. */
    static MainActivity today(MainActivity main) {
        // The wait depends on login state: logged in, the login prompt gives way to the user's
        // name; logged out, the settings view is hidden.
        main.findViewById(R.id.rbthree).performClick();
        AppStart.waitFor(() -> badge(main) != null && (Domain.getInstance().cheLogin()
                ? !"点击登录".equals(text(main, R.id.tvlogin))
                : main.findViewById(R.id.tvsetting).getVisibility() == View.GONE));
        return main;
    }

    /** The message menu's action view (UpView) on the toolbar, once the Today tab has made it. */
    static View badge(MainActivity main) {
        // The message item may be missing or hidden before the Today tab sets it up; both cases
        // give null, so today keeps waiting.
        MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_message);
        return item == null || !item.isVisible() ? null : item.getActionView();
    }

    /** Clicks the view and waits for a new dialog to show. */
    static AlertDialog open(View view) {
        // The cast holds only for views whose click shows an AlertDialog.
        return (AlertDialog) dialogOn(view);
    }

    /** Clicks the dialog's button and waits for the toast it leads to. */
    static String submit(AlertDialog dialog, int button) {
        // button is one of AlertDialog's button constants, such as BUTTON_POSITIVE.
        return toastOn(dialog.getButton(button));
    }

    /**
     * The field is found on the dialog, not the activity, and the id must name an EditText or the
     * cast fails.
     */
    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /**
     * Reads the user's data back from the server, so checks see what was saved rather than what
     * the screen shows.
     */
    static IOTUserInfo.UserInfo myData() {
        return AppTestBase.<IOTUserInfo>await(s -> Domain.getInstance().getMyData(s)).getUserInfo();
    }

    @Test
    public void loggedOutEveryAreaOpensTheLoginPageAndNoUpdateIsFound() {
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        // the update check finds nothing to offer, so no dialog asks
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("点击登录", text(main, R.id.tvlogin));
        // Logged out, the badge still shows a zero count.
        assertEquals("[+0]", AppStart.texts(badge(main)).toString());
        // Each listed area, tapped while logged out, must start a WrapActivity, the host of the
        // login page.
        int[] areas = {R.id.ivheader, R.id.tvlogin, R.id.ivlock, R.id.tvbelowlock, R.id.tvaddresult, R.id.tlresult,
                R.id.trone, R.id.trtwo, R.id.trthree, R.id.trfour, R.id.trfive};
        for (int id : areas) {
            main.findViewById(id).performClick();
            // getNextStartedActivity removes the intent it returns, so each loop pass sees the
            // activity started by its own click.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(WrapActivity.class.getName(), next.getComponent().getClassName());
        }
        badge(main).performClick();
        assertEquals(WrapActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInDashboardShowsTheUsersDay() {
        signUp("todayDashboard", "secret1");
        // One check-in and one counter are seeded before the activity loads, so the first
        // dashboard load shows them.
        AppTestBase.<IOTRespone>await(s -> Domain.getInstance().recordToay(s));
        // Counter index 4 is the deal counter, which is why 6 appears in etmakedeal.
        AppTestBase.<IOTRespone>await(s -> Domain.getInstance().makeUserOneData(4, "6", s));
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("todayDashboard", text(main, R.id.tvlogin));
        assertEquals("点击记录给自己的一句话鼓励或设定任务目标", text(main, R.id.tvrecordwords));
        // The month's length is computed at run time, so in a 31-day month the expected text ends
        // in 1/31.
        assertEquals("本月已打卡1/" + LocalDate.now().lengthOfMonth(), text(main, R.id.tvalready));
        assertEquals("已经连续打卡1天", text(main, R.id.tvcontinue));
        assertEquals("6", text(main, R.id.etmakedeal));
        assertEquals("0", text(main, R.id.etphone));
        // the welcome and the activity notice are unread
        assertEquals("[+2]", AppStart.texts(badge(main)).toString());
        // The summary prompt is a Spanned, and its first foreground colour span must cover exactly
        // the action words.
        Spanned action = (Spanned) ((TextView) main.findViewById(R.id.tvaddresult)).getText();
        ForegroundColorSpan blue = action.getSpans(0, action.length(), ForegroundColorSpan.class)[0];
        assertEquals("总结一下", action.subSequence(action.getSpanStart(blue), action.getSpanEnd(blue)).toString());
    }

    @Test
    public void checkInOnceADay() {
        signUp("todayCheckIn", "secret1");
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        // The first tap on the lock checks in and shows an info dialog rather than a toast.
        AlertDialog info = open(main.findViewById(R.id.ivlock));
        String shown = AppStart.texts(info.getWindow().getDecorView()).toString();
        // The joined texts serve as the failure message, so a failing run shows what the dialog
        // held.
        assertTrue(shown, shown.contains("打卡成功!") && shown.contains("已连续打卡1天, 请继续"));
        assertEquals("本月已打卡1/" + LocalDate.now().lengthOfMonth(), text(main, R.id.tvalready));
        assertEquals("已经连续打卡1天", text(main, R.id.tvcontinue));
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A second check-in the same day is refused by a toast and leaves the monthly count at 1.
        assertEquals("今天已经打过卡了，明天再来吧", toastOn(main.findViewById(R.id.tvbelowlock)));
        assertEquals("本月已打卡1/" + LocalDate.now().lengthOfMonth(), text(main, R.id.tvalready));
    }

    @Test
    public void oneCounterIsRecordedAndARefusalKeepsTheRow() {
        signUp("todayCounter", "secret1");
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        // trthree opens a one-counter dialog for QQ/WeChat contacts, whose number field has the id
        // etUsername.
        AlertDialog qq = open(main.findViewById(R.id.trthree));
        assertTrue(AppStart.texts(qq.getWindow().getDecorView()).contains("QQ/微信联系客户"));
        type(qq, R.id.etUsername, "7");
        // Success updates both the dashboard row and the stored value.
        assertEquals("记录成功", submit(qq, AlertDialog.BUTTON_POSITIVE));
        assertEquals("7", text(main, R.id.etqq));
        assertEquals("7", myData().getQQWeiXinNum());

        AlertDialog deal = open(main.findViewById(R.id.trfive));
        // Submitting the deal dialog without typing a number is refused, and the dashboard row
        // keeps 0.
        assertEquals("请输入正确的数字", submit(deal, AlertDialog.BUTTON_POSITIVE));
        assertEquals("0", text(main, R.id.etmakedeal));
    }

    @Test
    public void allCountersOpenWithTodaysValuesAndARefusalKeepsTheRows() {
        signUp("todayCounters", "secret1");
        // Counter index 0 is the phone counter; seeding 3 shows whether the form opens with
        // today's values.
        AppTestBase.<IOTRespone>await(s -> Domain.getInstance().makeUserOneData(0, "3", s));
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog form = open(main.findViewById(R.id.tvaddresult));
        // The form's values arrive after it opens, so the seeded phone value is waited for before
        // editing.
        AppStart.waitFor(() -> "3".equals(((EditText) form.findViewById(R.id.etphone)).getText().toString()));
        assertEquals("0", ((EditText) form.findViewById(R.id.etvisit)).getText().toString());
        type(form, R.id.etemail, "1");
        type(form, R.id.etqq, "2");
        type(form, R.id.etvisit, "4");
        type(form, R.id.etmakedeal, "5");
        assertEquals("记录成功", submit(form, AlertDialog.BUTTON_POSITIVE));
        // The result table lists each label with its count, in the order phone, email, QQ/WeChat,
        // visit, deal.
        assertEquals("[电话联系客户, 3, 邮件联系客户, 1, QQ/微信联系客户, 2, 上门拜访客户, 4, 订单成交, 5]",
                AppStart.texts(main.findViewById(R.id.tlresult)).toString());
        IOTUserInfo.UserInfo saved = myData();
        // Reading back from the server confirms all five were saved, phone keeping its seeded 3.
        assertEquals("3 1 2 4 5", saved.getTelNum() + " " + saved.getEmailNum() + " " + saved.getQQWeiXinNum()
                + " " + saved.getVisitNum() + " " + saved.getDealNum());

        // The result table opens the same form; waiting for deal 5 shows it loads the values just
        // saved.
        AlertDialog again = open(main.findViewById(R.id.tlresult));
        AppStart.waitFor(() -> "5".equals(((EditText) again.findViewById(R.id.etmakedeal)).getText().toString()));
        // A ten-digit count is refused, and the dashboard keeps the earlier phone value 3.
        type(again, R.id.etphone, "1234567890");
        assertEquals("请输入正确的数字", submit(again, AlertDialog.BUTTON_POSITIVE));
        assertEquals("3", text(main, R.id.etphone));
    }

    @Test
    public void signatureShowsOnTheDashboard() {
        signUp("todaySignature", "secret1");
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog dialog = open(main.findViewById(R.id.tvrecordwords));
        // The signature field is the first EditText in the dialog's window.
        EditText sign = first(dialog.getWindow().getDecorView(), EditText.class);
        assertEquals("填写给自己鼓励的话", sign.getHint().toString());
        sign.setText("每天进步一点");
        assertEquals("修改成功", submit(dialog, AlertDialog.BUTTON_POSITIVE));
        // The dashboard's signature text is waited for, not read right after the toast.
        AppStart.waitFor(() -> "每天进步一点".equals(text(main, R.id.tvrecordwords)));
    }

    @Test
    public void statisticsPagesShowTheUsersRecordAndResults() {
        IBelvatroAccount me = signUp("todayStatistics", "secret1");
        // The expected addresses end with the account's UID and UKEY returned by signUp.
        String user = "&UID=" + me.getAccountID() + "&UKEY=" + me.getUKey();
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Both links open WebStatisticsActivity; only the title and the chart parameter differ
        // between check-in and results.
        main.findViewById(R.id.tvbaselineone).performClick();
        WebStatisticsActivity record = AppStart.next();
        assertEquals("打卡统计", record.getSupportActionBar().getTitle());
        // The expected address is the value of the system property named by
        // Repository.BACKEND_URL, then the page, chart and user parameters.
        assertEquals(System.getProperty(Repository.BACKEND_URL) + "UStatic.aspx?chart=daka" + user, page(record));

        main.findViewById(R.id.tvseeanis).performClick();
        WebStatisticsActivity result = AppStart.next();
        assertEquals("成果统计", result.getSupportActionBar().getTitle());
        assertEquals(System.getProperty(Repository.BACKEND_URL) + "UStatic.aspx?chart=result" + user, page(result));
    }

    /** The address the activity's WebView was asked to load. */
    static String page(android.app.Activity activity) {
        // The WebView is waited for in the activity's decor view; its shadow then gives the last
        // address it was asked to load.
        AppStart.waitFor(() -> first(activity.getWindow().getDecorView(), WebView.class) != null);
        return shadowOf(first(activity.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl();
    }

    @Test
    public void aRefusedCounterStaysOpenToBeCorrected() {
        signUp("todayRefusedCounter", "secret1");
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog deal = open(main.findViewById(R.id.trfive));
        // A refused value keeps the dialog open and puts the error on the field itself, so it can
        // be corrected in place.
        type(deal, R.id.etUsername, "1234567890");
        assertEquals("请输入正确的数字", submit(deal, AlertDialog.BUTTON_POSITIVE));
        assertTrue(deal.isShowing());
        assertEquals("请输入正确的数字", ((EditText) deal.findViewById(R.id.etUsername)).getError().toString());
        // Correcting the same dialog succeeds, and the dialog's closing is then waited for.
        type(deal, R.id.etUsername, "8");
        assertEquals("记录成功", submit(deal, AlertDialog.BUTTON_POSITIVE));
        assertEquals("8", text(main, R.id.etmakedeal));
        AppStart.waitFor(() -> !deal.isShowing());
    }

    @Test
    public void aRefusedSummaryStaysOpenToBeCorrected() {
        signUp("todayRefusedSummary", "secret1");
        MainActivity main = today(Robolectric.buildActivity(MainActivity.class).setup().get());
        AlertDialog form = open(main.findViewById(R.id.tvaddresult));
        // Waits until the form shows its loaded zero before anything is typed.
        AppStart.waitFor(() -> "0".equals(((EditText) form.findViewById(R.id.etphone)).getText().toString()));
        type(form, R.id.etemail, "2");
        type(form, R.id.etphone, "1234567890");
        // One bad field refuses the whole form, which stays open with the other typed values.
        assertEquals("请输入正确的数字", submit(form, AlertDialog.BUTTON_POSITIVE));
        assertTrue(form.isShowing());
        type(form, R.id.etphone, "1");
        assertEquals("记录成功", submit(form, AlertDialog.BUTTON_POSITIVE));
        // Only phone and email were typed, so the other three rows keep 0.
        assertEquals("[电话联系客户, 1, 邮件联系客户, 2, QQ/微信联系客户, 0, 上门拜访客户, 0, 订单成交, 0]",
                AppStart.texts(main.findViewById(R.id.tlresult)).toString());
        AppStart.waitFor(() -> !form.isShowing());
    }
}
