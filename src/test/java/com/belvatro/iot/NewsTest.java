/*
 * Tests the news tab and a news article against the backend under Robolectric: paging and refresh
 * of the list, and on an article the like toggle, sharing, comments, replies, comment likes, the
 * author link, how likes look to a second account, an unknown article, and the page script. The
 * static helpers wait until fragments, rows, web content or dialogs loaded in the background are
 * present before reading them. pull() and send() drive the swipe refresh and the comment editor as
 * a person would. In the comments list, position 0 is the article's header row, so one comment
 * makes a count of 2.
 */
package com.belvatro.iot;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.NewsDetailsActivity;
import com.belvatro.iot.presenter.page.NewsListFragment_;
import com.belvatro.iot.presenter.page.setting.UserHomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import cn.sharesdk.onekeyshare.OnekeyShare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news list, and a news article with comments and likes. */
public class NewsTest extends AppTestBase {

    /**
     * getView() is only set once the fragment has built its view; callers get the fragment from
     * fragment(), which waits for that.
     */
    static RecyclerView list(Fragment fragment) {
        return (RecyclerView) fragment.getView().findViewById(R.id.recyler);
    }

    /** Waits for the page's fragment of that type and its view. */
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        return fragment(activity.getSupportFragmentManager(), type);
    }

    /** Waits for a fragment of that type in the manager, and its view. */
    static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        // The lambda cannot assign a local variable, so the match is kept in a one-element array.
        final Object[] found = new Object[1];
        AppStart.waitFor(() -> {
            for (Fragment f : manager.getFragments()) {
                // When several fragments match, the last one in the manager's list wins, because
                // the loop keeps overwriting.
                if (type.isInstance(f) && f.getView() != null) found[0] = f;
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    static String rowTexts(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition gives null for rows not laid out, so callers wait for
        // that holder before reading it.
        return AppStart.texts(list.findViewHolderForAdapterPosition(position).itemView).toString();
    }

    /** The article as the header row's web view shows it, once the row and the body are there. */
    static String body(NewsDetailsActivity details) {
        final WebView[] body = new WebView[1];
        // The web view is looked up again on every poll because it lives in the header row, which
        // may not be bound yet; the wait also needs content loaded through loadDataWithBaseURL.
        AppStart.waitFor(() -> (body[0] = (WebView) details.findViewById(R.id.webview)) != null
                && shadowOf(body[0]).getLastLoadDataWithBaseURL() != null);
        // Answers the HTML string given to loadDataWithBaseURL, not a page fetched from a URL.
        return shadowOf(body[0]).getLastLoadDataWithBaseURL().data;
    }

    /** A person's pull on the list: the listener the page gave its SwipeRefreshLayout. */
    static void pull(Fragment fragment) throws Exception {
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swiprefresh);
        // The support SwipeRefreshLayout keeps its listener in the private field mListener, and
        // setRefreshing(true) does not call it, so the listener is read by reflection and called
        // directly.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The page clears the refreshing flag once its reload ends, so this wait marks the end of
        // the refresh.
        AppStart.waitFor(() -> !swipe.isRefreshing());
    }

    /** The comment editor the page shows: types the text and sends it. */
    static void send(FragmentActivity activity, String text, String hint) {
        // The editor is a dialog fragment added under the tag "comment edit"; it appears after the
        // tap, so the test waits for it.
        AppStart.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("comment edit") != null);
        DialogFragment edit = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("comment edit");
        EditText field = (EditText) edit.getDialog().findViewById(R.id.umeng_comm_comment_edittext);
        assertEquals("", field.getText().toString());
        // The hint tells a new comment from a reply; for a reply it names the person answered.
        assertEquals(hint, field.getHint().toString());
        field.setText(text);
        // Toasts from earlier steps are cleared so the wait below can only match the toast this
        // send causes.
        ShadowToast.reset();
        edit.getDialog().findViewById(R.id.umeng_comm_comment_send_button).performClick();
        waitToast("评论成功");
    }

    @Test
    public void browseTheNewsListInPagesWithRefresh() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView list = list(fragment(main, NewsListFragment_.class));
        // The first page holds 20 items; waiting for a bound child too ensures rows can be read.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
        // newest first; the first has a picture, the second is text only
        assertTrue(rowTexts(list, 0).contains("互助的力量：同行交流带来的启发"));
        assertNotNull(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image));
        assertNull(list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.image));

        list.scrollToPosition(19);
        AppStart.waitFor(() -> true);
        list.scrollBy(0, 500);
        // Scrolling past the end of the first 20 makes the list load the next page, which adds 5
        // items for 25 in all.
        AppStart.waitFor(() -> list.getAdapter().getItemCount() == 25);
        list.scrollToPosition(24);
        AppStart.waitFor(() -> list.findViewHolderForAdapterPosition(24) != null);
        assertTrue(rowTexts(list, 24).contains("如何在第一次拜访中赢得客户信任"));

        pull(fragment(main, NewsListFragment_.class));
        // A refresh from the top keeps the count at 25 and does not add the same page again.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void readAnArticleLikeShareCommentReplyAndRefresh() throws Exception {
        // The account is kept so the author link on the comment can be checked against its ID
        // further down.
        IBelvatroAccount me = signUp("reader", "secret1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView news = list(fragment(main, NewsListFragment_.class));
        AppStart.waitFor(() -> news.getChildCount() > 0);
        // Position 0 is the newest article; the share link and the second page both show its ID as
        // 25.
        news.findViewHolderForAdapterPosition(0).itemView.performClick();

        final NewsDetailsActivity details = AppStart.next();
        assertTrue(body(details).contains("互助的力量：同行交流带来的启发"));

        Menu menu = ((Toolbar) details.findViewById(R.id.toolbar)).getMenu();
        assertEquals("[分享]", AppStart.texts(menu.findItem(R.id.menu_share).getActionView()).toString());
        assertEquals("[转发]", AppStart.texts(menu.findItem(R.id.menu_forward).getActionView()).toString());
        final View up = menu.findItem(R.id.menu_up).getActionView();
        // The like counter starts at +0 for this account; one tap turns it to +1 and checks the
        // box, a second tap undoes both.
        assertEquals("[+0]", AppStart.texts(up).toString());
        up.performClick();
        AppStart.waitFor(() -> AppStart.texts(up).contains("+1"));
        assertTrue(((CheckedTextView) up.findViewById(R.id.ctvup)).isChecked());
        up.performClick();
        AppStart.waitFor(() -> AppStart.texts(up).contains("+0"));

        menu.findItem(R.id.menu_share).getActionView().performClick();
        assertEquals("互助的力量：同行交流带来的启发", OnekeyShare.lastShown.getTitle());
        assertTrue(OnekeyShare.lastShown.getUrl().endsWith("NewsView.aspx?id=25"));

        // The comments list belongs to the fragment tagged "comments"; its first row is the
        // article header.
        final RecyclerView comments = list(details.getSupportFragmentManager().findFragmentByTag("comments"));
        // The comment entry is a menu action, so it is started through the menu rather than a view
        // click.
        menu.performIdentifierAction(R.id.menu_share_edit, 0);
        send(details, "写得好", "发布新的评论");
        // Two items means the header plus the one new comment, now at position 1.
        AppStart.waitFor(() -> comments.getAdapter().getItemCount() == 2 && comments.findViewHolderForAdapterPosition(1) != null);
        assertTrue(rowTexts(comments, 1).contains("写得好"));

        // Tapping a comment's text opens the editor as a reply to that comment, so the hint names
        // its author.
        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_comment).performClick();
        send(details, "同意", "回复reader");
        AppStart.waitFor(() -> rowTexts(comments, 1).contains("回复(1)"));
        assertTrue(rowTexts(comments, 1).contains("同意"));

        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ups).performClick();
        AppStart.waitFor(() -> rowTexts(comments, 1).contains("赞 (1)"));

        comments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name).performClick();
        // Robolectric records the started intent without opening the page, so the target class and
        // user ID are read from the intent.
        Intent home = shadowOf(details).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(me.getAccountID(), home.getStringExtra(UserHomeActivity.USER_ID));

        // the server's list again: the same one comment, with its reply and like
        pull(details.getSupportFragmentManager().findFragmentByTag("comments"));
        AppStart.waitFor(() -> comments.findViewHolderForAdapterPosition(1) != null);
        assertEquals(2, comments.getAdapter().getItemCount());
        assertTrue(rowTexts(comments, 1).contains("回复(1)"));
        assertTrue(rowTexts(comments, 1).contains("赞 (1)"));

        // the reader likes the article again and logs out; another account sees only its own likes
        up.performClick();
        // The article is liked again so that its total stays at one like when the next account
        // opens it.
        AppStart.waitFor(() -> AppStart.texts(up).contains("+1"));
        Domain.getInstance().logout();
        signUp("secondreader", "secret1");
        NewsDetailsActivity again = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra(NewsDetailsActivity.NEWS_ID, "25")).setup().get();
        View otherUp = ((Toolbar) again.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_up).getActionView();
        // The second account sees the total of +1 but its own box unchecked, because the checked
        // state belongs to the account that liked.
        AppStart.waitFor(() -> AppStart.texts(otherUp).contains("+1"));
        assertFalse(((CheckedTextView) otherUp.findViewById(R.id.ctvup)).isChecked());
        RecyclerView otherComments = list(again.getSupportFragmentManager().findFragmentByTag("comments"));
        AppStart.waitFor(() -> otherComments.findViewHolderForAdapterPosition(1) != null);
        assertTrue(rowTexts(otherComments, 1).contains("赞 (1)"));
        View commentUp = otherComments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_ups);
        assertFalse(((CheckedTextView) commentUp).isChecked());
        otherUp.performClick();
        // This account's like adds to the first one, so the total becomes +2.
        AppStart.waitFor(() -> AppStart.texts(otherUp).contains("+2"));
    }

    @Test
    public void anArticleTheServerLacksShowsItsMessage() {
        // No article has ID 99999 on the server, so the page shows the server's message as a
        // toast.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailsActivity.class)
                .putExtra(NewsDetailsActivity.NEWS_ID, "99999");
        Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup();
        waitToast("资讯不存在");
    }

    @Test
    public void theArticlePageRunsItsScript() {
        NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class,
                new Intent().putExtra(NewsDetailsActivity.NEWS_ID, "25")).setup().get();
        // The content is waited for first so the setting is read after the page has loaded its
        // article.
        body(details);
        assertTrue(((WebView) details.findViewById(R.id.webview)).getSettings().getJavaScriptEnabled());
    }
}
