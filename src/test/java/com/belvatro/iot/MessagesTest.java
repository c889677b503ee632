/*
 * Tests the message pages against a running backend under Robolectric. Each test first builds the
 * data through Domain calls, which it awaits to completion: accounts, a post or article comment,
 * and a comment or reply by a second account. It then logs the first account back in and walks the
 * pages: main page, message summary, one kind's list, and the page a row opens. summary() and
 * list() each take the page their click just started from AppStart.next(), so a click must come
 * right before each. Assertions compare titles and texts joined in order, so both the wording and
 * the row order matter.
 */
package com.belvatro.iot;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.NewsDetailsActivity;
import com.belvatro.iot.presenter.page.ShareDetailsActivity;
import com.belvatro.iot.presenter.page.ShareDetailsFragment;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.setting.SysmsgActivity;
import com.belvatro.iot.repository.network.IOTCommentList;
import com.belvatro.iot.repository.network.IOTLogin;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.Repository;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The message menu on the Today tab, the summary, each kind's list and what a message opens. */
public class MessagesTest extends AppTestBase {

    /** The summary page, reached from the Today tab's message menu. */
    private static SysmsgActivity summary() {
        // Each call builds a fresh MainActivity, so every test reaches the summary from a newly
        // set-up main page rather than one left over from an earlier step.
        MainActivity main = TodayTest.today(Robolectric.buildActivity(MainActivity.class).setup().get());
        TodayTest.badge(main).performClick();
        SysmsgActivity summary = AppStart.next();
        assertEquals("消息", summary.getSupportActionBar().getTitle());
        // Summary rows arrive after the page opens, so reading the container before at least one
        // text exists would see it empty.
        AppStart.waitFor(() -> AppStart.texts(summary.findViewById(R.id.llcontainer)).size() > 0);
        return summary;
    }

    /** Taps a summary row and waits for that kind's list; answers its title and texts. */
    private static SysmsgActivity list(SysmsgActivity summary, int row) {
        summary.findViewById(row).performClick();
        SysmsgActivity list = AppStart.next();
        // Rows are bound after the list page opens; a kind with no messages never gets a child, so
        // this helper suits only lists the test has filled.
        AppStart.waitFor(() -> ((RecyclerView) list.findViewById(R.id.recyler)).getChildCount() > 0);
        return list;
    }

    /**
     * Joins the title and the row texts with one space, so a title T with texts a and b gives "T
     * [a, b]", the form the assertions spell out.
     */
    private static String shown(SysmsgActivity list) {
        return list.getSupportActionBar().getTitle() + " " + AppStart.texts(list.findViewById(R.id.recyler));
    }

    /**
     * T is inferred from the caller's variable, so opening a page of another type fails with a
     * ClassCastException at that assignment.
     */
    private static <T extends Activity> T openFirstRow(SysmsgActivity list) {
        ((RecyclerView) list.findViewById(R.id.recyler)).getChildAt(0).performClick();
        return AppStart.next();
    }

    @Test
    public void aCommentOnMyPostReachesMeAndOpensThePost() {
        IBelvatroAccount author = signUp("msgauthor", "secret1");
        // await hands the lambda a callback s and returns what the call reports; the explicit type
        // argument fixes the result type, which the lambda alone does not give.
        IOTSharemsg share = AppTestBase.<IOTSharemsg>await(s -> Domain.getInstance()
                .postShare("101", "pics/news1.png", "第一次拜访的心得", "", "", "", "", "", "", s));
        // The server's ID for the new share is kept to check, at the end, which post the
        // notification opens.
        String id = String.valueOf(share.getData().getID());
        signUp("msgreader", "secret2");
        AppTestBase.<ShareDetailsFragment.SharemsgEntity>await(s -> Domain.getInstance().addShareReplyMain(id, "写得好", "", "", s));
        // The reader's sign-up left the reader as the current account, so the author is logged
        // back in and the summary shows the author's notifications.
        AppTestBase.<IOTLogin>await(s -> Domain.getInstance().login(author, s));

        SysmsgActivity summary = summary();
        List<String> rows = AppStart.texts(summary.findViewById(R.id.svcomment));
        assertEquals("[评论通知:, msgreader 评论了你的分享：写得好]", rows.toString());
        SysmsgActivity comments = list(summary, R.id.svcomment);
        assertEquals("评论通知 [评论通知, msgreader 评论了你的分享：写得好, 查看详情]", shown(comments));
        ShareDetailsActivity post = openFirstRow(comments);
        // The opened post is identified only by the ID it was started with, not by its content.
        assertEquals(id, post.getIntent().getStringExtra(ShareDetailsActivity.SHAREMESSAGE_ID));
    }

    @Test
    public void eachKindListsUnderItsTitleAndOpensItsArticleOrPage() throws Exception {
        IBelvatroAccount writer = signUp("msgwriter", "secret1");
        IOTCommentList.Comment mine = AppTestBase.<IOTCommentList.Comment>await(s -> Domain.getInstance()
                .addComment("0", "art", "1", "好文章", "", s));
        signUp("msgreplier", "secret2");
        // The reply names the first comment by its server ID and addresses the writer by name;
        // that is what makes it a reply notification for the writer.
        AppTestBase.<IOTCommentList.Comment>await(s -> Domain.getInstance()
                .addComment(mine.getID(), "art", "1", "同意", "msgwriter", s));
        AppTestBase.<IOTLogin>await(s -> Domain.getInstance().login(writer, s));

        SysmsgActivity summary = summary();
        // Welcome and activity messages are not created by this test, so only the start of each
        // list is checked.
        assertTrue(shown(list(summary, R.id.svsystem)).startsWith("系统消息 [系统消息, 欢迎注册"));
        SysmsgActivity activities = list(summary, R.id.svactivities);
        assertTrue(shown(activities).startsWith("活动通知 [活动通知, 每日打卡活动进行中"));
        WrapActivity page = openFirstRow(activities);
        // The activity row opens a wrapped web page whose address is built from the backend URL
        // system property plus a query that carries the user ID.
        assertTrue(TodayTest.page(page).startsWith(System.getProperty(Repository.BACKEND_URL) + "UStatic.aspx?chart=daka&UID="));

        // The summary page stays usable after another list has been opened from it, so the same
        // summary serves all three kinds.
        SysmsgActivity replies = list(summary, R.id.svreply);
        assertEquals("回复通知 [回复通知, msgreplier 回复了你的评论：同意, 查看详情]", shown(replies));
        NewsDetailsActivity article = openFirstRow(replies);
        assertEquals("1", article.getIntent().getStringExtra(NewsDetailsActivity.NEWS_ID));
    }
}
