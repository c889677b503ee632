/*
 * Runs the community features end to end against the backend replacement. Each test first creates
 * users, posts, replies and uploads directly through Domain using await, so the screens have data.
 * It then drives the screens the way a user would and reads the rows back as joined text. Helpers
 * locate fragments, laid-out rows and toolbar items, and stand in for the gallery, camera,
 * pull-to-refresh and Android's parcelling of intents and saved state. The h1600dp qualifier gives
 * a tall screen so that more rows are laid out, and rowWith and shown only see laid-out rows.
 */
package com.belvatro.iot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.presenter.page.CommentEditFragment_;
import com.belvatro.iot.presenter.page.CommunityFragment_;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.PhoneFragment;
import com.belvatro.iot.presenter.page.ShareDetailsActivity;
import com.belvatro.iot.presenter.page.ShareDetailsFragment;
import com.belvatro.iot.presenter.page.ShareEditorActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.presenter.page.setting.UserHomeActivity;
import com.belvatro.iot.repository.network.IOTLogin;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTShareup;
import com.belvatro.iot.repository.network.IOTUploadImage;
import com.belvatro.iot.repository.network.Repository;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import cn.sharesdk.onekeyshare.OnekeyShare;
import me.relex.photodraweeview.sample.SingleActivity;
import me.relex.photodraweeview.sample.ViewPagerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Community jobs: feed, post details and replies, likes, accepted answers, sharing, publishing, user home, pictures. */
@Config(qualifiers = "h1600dp")
public class CommunityTest extends AppTestBase {

    // ------------------------------------------------------------ set-up through the domain

    static String unique(String name) {
        // The suffix is nanoTime modulo 10^9, up to nine digits, so "author" becomes something
        // like "author482193007".
        return name + System.nanoTime() % 1000000000L;
    }

    /** A picture on the phone's storage, where the gallery finds it. */
    static String picture(String name) throws Exception {
        // Public DCIM is where the gallery screen looks for pictures, and mkdirs creates it in the
        // fresh test file system.
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        File file = new File(dir, name);
        // Every picture gets the same bytes from one test resource, whatever name it is saved
        // under.
        try (InputStream in = CommunityTest.class.getResourceAsStream("/backend/pics/news1.png");
             FileOutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            // Bytes are copied in 4096-byte chunks until read reports the end of the stream.
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        }
        return file.getAbsolutePath();
    }

    static String upload(String path) {
        return AppTestBase.<IOTUploadImage>await(s -> Domain.getInstance().uploadImageToServer("file://" + path, s)).getUrl();
    }

    static IOTSharemsg.Sharemsg publish(String col, String text, String pics) {
        // Several pictures are joined with ";" into pics. In these tests column "102" posts show
        // as help requests ("求助", "回答(n)"), and "101" posts show as plain shares with like and
        // reply counts.
        return AppTestBase.<IOTSharemsg>await(s -> Domain.getInstance().postShare(col, pics, text, null, null, text, null, null, null, s)).getData();
    }

    static int reply(IOTSharemsg.Sharemsg post, String text) {
        // A top-level reply by the logged-in user. Its ID is what sub-replies attach to.
        return AppTestBase.<ShareDetailsFragment.SharemsgEntity>await(s ->
                Domain.getInstance().addShareReplyMain(String.valueOf(post.getID()), text, "", "", s)).ID;
    }

    static void login(IBelvatroAccount account) {
        // Switches the current account back to one created earlier, since each signUp logs the new
        // user in.
        AppTestBase.<IOTLogin>await(s -> Domain.getInstance().login(account, s));
    }

    // ------------------------------------------------------------ screens

    static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) {
        // Returns the first match among the activity's top-level fragments, or null if there is
        // none. Callers either wait for a non-null result or expect the fragment to exist already.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    /** The texts a person reads, "|" between views ("&nbsp;" padding read as spaces and trimmed). */
    static String text(View v) {
        List<String> out = new ArrayList<>();
        for (String t : AppStart.texts(v)) out.add(t.replace('\u00a0', ' ').trim());
        return String.join("|", out);
    }

    /** The laid-out row that shows this text. */
    static View rowWith(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only child views that are laid out are searched, so a row scrolled off screen is not
            // found. The error message lists the texts that were visible.
            if (AppStart.texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text + ": " + text(list));
    }

    static <T extends View> T first(Activity a, Class<T> type) {
        return first(a.getWindow().getDecorView(), type);
    }

    /** MainActivity on the community tab, its first page shown. */
    static MainActivity feed() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // rbtwo switches MainActivity to the community tab, and the test waits until the first
        // load has finished refreshing.
        main.findViewById(R.id.rbtwo).performClick();
        AppStart.waitFor(() -> !refresher(main).isRefreshing());
        return main;
    }

    static SwipeRefreshLayout refresher(MainActivity main) {
        return (SwipeRefreshLayout) fragment(main, CommunityFragment_.class).getView().findViewById(R.id.swiprefresh);
    }

    static RecyclerView feedRows(MainActivity main) {
        // The feed's RecyclerView, found the same way NewsTest.list finds it.
        return NewsTest.list(fragment(main, CommunityFragment_.class));
    }

    static void menu(Activity a, int item) {
        // Toolbar items may be inflated after the activity starts, so the test waits for the item
        // before triggering it as a tap would.
        AppStart.waitFor(() -> ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(item) != null);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(item, 0);
    }

    static RecyclerView postRows(FragmentActivity a) {
        return NewsTest.list(fragment(a, ShareDetailsFragment.class));
    }

    static View postRow(FragmentActivity a, int position) {
        // This returns a view holder only for a row that is laid out. Callers first wait for the
        // rows with shown.
        return postRows(a).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the post page shows the post and this many rows (the post and its replies). */
    static <A extends FragmentActivity> A shown(A a, int count) {
        // Both counts must match: the adapter holds the rows, and the child count shows they are
        // all laid out, so postRow can reach each one.
        AppStart.waitFor(() -> fragment(a, ShareDetailsFragment.class) != null
                && postRows(a).getAdapter().getItemCount() == count && postRows(a).getChildCount() == count);
        return a;
    }

    static ShareDetailsActivity openPost(IOTSharemsg.Sharemsg post, int rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailsActivity.class);
        // The post ID travels as a String extra.
        intent.putExtra(ShareDetailsActivity.SHAREMESSAGE_ID, String.valueOf(post.getID()));
        // rows counts the post itself plus its top-level replies, such as 2 for a post with one
        // reply.
        return shown(Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup().get(), rows);
    }

    /**
     * Pull to refresh. The layout hands a finished pull to the page's listener once its spinner has
     * settled, an animation that needs a screen to draw on: the listener is called as it would be.
     */
    static void pull(MainActivity main) throws Exception {
        // The listener is read from the support library's private field by reflection, so a
        // renamed field makes this throw NoSuchFieldException.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresher(main))).onRefresh();
        // The page's refresh then loads asynchronously, and the test waits until the spinner state
        // is cleared.
        AppStart.waitFor(() -> !refresher(main).isRefreshing());
    }

    /** Picks the picture menu entry (0 camera, 1 gallery) and answers the started picker's intent. */
    static Intent pickWith(ShareEditorActivity editor, int entry) {
        editor.findViewById(R.id.tvselectimage).performClick();
        // The dialog list is tapped by index: 0 camera, 1 gallery.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(entry);
        // peek does not consume the started activity, so AppStart.next can still build the picker.
        // The request intent is returned so the result can be routed back to it.
        return shadowOf(editor).peekNextStartedActivityForResult().intent;
    }

    static void pickFromGallery(ShareEditorActivity editor, String path) {
        Intent request = pickWith(editor, 1);
        Activity gallery = AppStart.next();
        // The gallery lists picture paths. Each row whose item equals the path is selected, then
        // the first button confirms the choice.
        ListView list = first(gallery, ListView.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (path.equals(list.getAdapter().getItem(i))) list.performItemClick(null, i, i);
        }
        first(gallery, Button.class).performClick();
        // The gallery's own result code and intent are delivered to the editor as the answer to
        // the original request.
        shadowOf(editor).receiveResult(request, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
    }

    /** A camera app takes the picture into the file the editor hands it. */
    static void takePhoto(ShareEditorActivity editor, String picture) throws Exception {
        // Without a camera registered, the capture intent would resolve to nothing.
        installCamera();
        Intent request = pickWith(editor, 0);
        // The camera start is consumed here because no camera activity exists to build. Only its
        // output URI is needed.
        shadowOf(editor).getNextStartedActivity();
        Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Playing the camera, the test writes the picture into the file the editor named, then
        // returns RESULT_OK with no data, so the editor reads the file it chose.
        java.nio.file.Files.copy(new File(picture).toPath(), new File(output.getPath()).toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
    }

    /** The next activity, its intent carried through a Parcel as Android carries it. */
    static <T extends Activity> T nextParcelled() {
        Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the intent that ends the wait.
        AppStart.waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel makes the extras go through real marshalling, as a real
        // activity start would.
        next[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent intent = Intent.CREATOR.createFromParcel(parcel);
        // Extras holding the app's own Parcelable classes need the test class loader to be read
        // back.
        intent.setExtrasClassLoader(CommunityTest.class.getClassLoader());
        try {
            @SuppressWarnings("unchecked")
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ------------------------------------------------------------ jobs

    /** The feed shows posts with pictures, counts and authors; it pages on scrolling and refreshes on a pull. */
    @Test
    public void feedShowsPostsPagesAndRefreshes() throws Exception {
        String author = unique("author");
        signUp(author, "secret1");
        // Twenty fillers fill one feed page of 20, as checked below, so the help request published
        // after them pushes the oldest filler onto a second page.
        for (int i = 0; i < 20; i++) publish("101", "填充 " + i, "");
        String pics = upload(picture("feed1.png")) + ";" + upload(picture("feed2.png"));
        publish("102", "仓库的货怎么盘点", pics);

        MainActivity main = feed();
        View help = rowWith(feedRows(main), "仓库的货怎么盘点");
        assertTrue(text(help).contains(author + "|"));
        // A help request row ends with its answer count and the "我来帮他" action rather than like and
        // reply counts.
        assertTrue(text(help).endsWith("回答(0)|我来帮他"));
        View grid = help.findViewById(R.id.nivpics);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Two pictures show the second picture slot and hide the third.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.livtwo).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.livthree).getVisibility());
        // Filler 19 is the newest filler, so it is on the first page.
        assertTrue(text(rowWith(feedRows(main), "填充 19")).endsWith("赞 (0)|回复 (0)"));

        RecyclerView list = feedRows(main);
        assertEquals(20, list.getAdapter().getItemCount());
        // Scrolling to the last loaded row asks for the next page, so the count grows past 20.
        list.scrollToPosition(19);
        AppStart.waitFor(() -> list.getAdapter().getItemCount() > 20);

        // A post made after the feed loaded only shows up after a refresh.
        publish("101", "刚发的分享", "");
        pull(main);
        list.scrollToPosition(0);
        AppStart.waitFor(() -> text(list.getChildAt(0)).contains("刚发的分享"));
    }

    /** A tap on a feed row opens the post with its replies and their replies. */
    @Test
    public void postOpensFromTheFeedWithItsReplies() {
        String asker = unique("asker");
        signUp(asker, "secret1");
        IOTSharemsg.Sharemsg post = publish("102", "发票抬头写什么", "");
        String helper = unique("helper");
        // Signing up logs in the helper, so the reply and the sub-reply below are by the helper.
        signUp(helper, "secret2");
        int answer = reply(post, "写公司全称");
        AppTestBase.<ShareDetailsFragment.SharemsgEntity.SubComment>await(s -> Domain.getInstance()
                .addShareReplySub(String.valueOf(post.getID()), String.valueOf(answer), "还要税号", helper, "", s));

        MainActivity main = feed();
        rowWith(feedRows(main), "发票抬头写什么").performClick();
        // Sub-replies sit inside their reply's row, so the page has just 2 rows: the post and one
        // answer.
        ShareDetailsActivity details = shown(AppStart.next(), 2);
        // The post's reply count of 2 counts the answer and its sub-reply together.
        assertTrue(text(postRow(details, 0)).matches(asker + "\\|0\\|求助\\|发票抬头写什么\\|.*\\|赞 \\(0\\)\\|回复 \\(2\\)"));
        String answerRow = text(postRow(details, 1));
        assertTrue(answerRow, answerRow.startsWith(helper + "|"));
        assertTrue(answerRow, answerRow.contains("|写公司全称|"));
        assertTrue(answerRow, answerRow.endsWith("回复 (1)|" + helper + "回复" + helper + ":还要税号"));
    }

    /** Likes on the post and on a reply, and taking them back. */
    @Test
    public void likeAndUnlikeThePostAndAReply() {
        signUp(unique("poster"), "secret1");
        IOTSharemsg.Sharemsg post = publish("101", "新店开业", "");
        reply(post, "恭喜恭喜");
        signUp(unique("fan"), "secret2");
        ShareDetailsActivity details = openPost(post, 2);
        // Positions 0 and 1 are the post and the reply. Each is liked, waiting for the checked
        // state and count 1, then unliked back to 0.
        for (int position : new int[]{0, 1}) {
            CheckedTextView ups = (CheckedTextView) postRow(details, position).findViewById(R.id.ups);
            ups.performClick();
            AppStart.waitFor(() -> ups.isChecked() && "赞 (1)".contentEquals(ups.getText()));
            ups.performClick();
            AppStart.waitFor(() -> !ups.isChecked() && "赞 (0)".contentEquals(ups.getText()));
        }
        ((CheckedTextView) postRow(details, 0).findViewById(R.id.ups)).performClick();
        AppStart.waitFor(() -> ((CheckedTextView) postRow(details, 0).findViewById(R.id.ups)).isChecked());
        // A fresh page loads from the server, so the like survives outside the first page's
        // memory.
        CheckedTextView again = postRow(openPost(post, 2), 0).findViewById(R.id.ups);
        assertTrue(again.isChecked() && "赞 (1)".contentEquals(again.getText()));
    }

    /** A reply with text, an emoji and a gallery picture; the editor waits for the upload. */
    @Test
    public void replyWithTextEmojiAndAPictureFromTheGallery() throws Exception {
        signUp(unique("poster"), "secret1");
        IOTSharemsg.Sharemsg post = publish("101", "展会照片", "");
        String picture = picture(unique("gallery") + ".png");
        ShareDetailsActivity details = openPost(post, 1);
        // comments on the post row opens the full reply editor rather than the in-page dialog.
        postRow(details, 0).findViewById(R.id.comments).performClick();
        ShareEditorActivity editor = AppStart.next();
        assertEquals("回复", editor.getSupportActionBar().getTitle());

        EditText content = editor.findViewById(R.id.etcontent);
        content.setText("好");
        editor.findViewById(R.id.tvcommit).performClick();
        // One character and no picture is too little to send.
        assertEquals("至少包含图片或者文字数量大于2个", ShadowToast.getTextOfLatestToast());

        editor.findViewById(R.id.umeng_comm_emoji).performClick();
        // The emoji panel is built after the tap, and more than one GridView appears once it is,
        // so the test waits for that.
        AppStart.waitFor(() -> find(editor.getWindow().getDecorView(), GridView.class).size() > 1);
        for (GridView emoji : find(editor.getWindow().getDecorView(), GridView.class)) {
            // The first grid that has emojis gets its first item tapped.
            if (emoji.getAdapter().getCount() > 0) {
                emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
                break;
            }
        }
        // The emoji is inserted into the text, so the content grows past one character.
        assertTrue(content.getText().length() > 1);
        String typed = content.getText().toString();

        // Picking the picture starts its upload straight away.
        pickFromGallery(editor, picture);
        editor.findViewById(R.id.tvcommit).performClick();   // the picture is still uploading
        assertEquals("正在提交图片...请稍候", ShadowToast.getTextOfLatestToast());
        // isinProcess stays true while the upload is running.
        AppStart.waitFor(() -> !editor.isinProcess());
        editor.findViewById(R.id.tvcommit).performClick();
        AppStart.waitFor(editor::isFinishing);
        assertFalse(ShadowToast.showedToast("异常错误"));   // free slots are not uploaded

        // The details page reloads when the editor closes, now showing 2 rows.
        shown(details, 2);
        assertTrue(text(postRow(details, 1)).contains("|" + typed + "|"));
        assertEquals(View.VISIBLE, postRow(details, 1).findViewById(R.id.nivpics).getVisibility());
        assertEquals("回复 (1)", ((TextView) postRow(details, 0).findViewById(R.id.comments)).getText().toString());
        postRow(openPost(post, 2), 1).findViewById(R.id.livone).performClick();   // as the server keeps it
        String shownPicture = AppStart.<SingleActivity>next().getIntent().getStringExtra(PhoneFragment.IMAGE_SINGLE);
        // The server keeps the upload as a numbered .jpg under /upload on the local backend,
        // whatever the original file name was.
        assertTrue(shownPicture, shownPicture.matches("http://127.0.0.1:\\d+/upload/\\d+\\.jpg"));
    }

    /** Replies to a reply and to a reply's reply appear under that reply. */
    @Test
    public void replyToAReplyAndToItsReply() {
        String poster = unique("poster");
        // The poster's account is kept so the test can log back in after the guest's reply.
        IBelvatroAccount posterAccount = signUp(poster, "secret1");
        IOTSharemsg.Sharemsg post = publish("101", "周末团建去哪", "");
        String guest = unique("guest");
        signUp(guest, "secret2");
        reply(post, "去爬山");
        login(posterAccount);
        ShareDetailsActivity details = openPost(post, 2);

        // Tapping comments on a reply row opens the in-page comment dialog, addressed to the
        // reply's author.
        postRow(details, 1).findViewById(R.id.comments).performClick();
        sendInDialog(details, "好主意");
        AppStart.waitFor(() -> text(postRow(details, 1)).endsWith("回复 (1)|" + poster + "回复" + guest + ":好主意"));

        ViewGroup subs = postRow(details, 1).findViewById(R.id.scvcomments);
        // Tapping a sub-reply answers its author. Here that is the poster, so the row reads
        // poster回复poster.
        subs.getChildAt(0).performClick();
        sendInDialog(details, "我也去");
        AppStart.waitFor(() -> text(postRow(details, 1)).endsWith("回复 (2)|" + poster + "回复" + guest + ":好主意|"
                + poster + "回复" + poster + ":我也去"));
    }

    static void sendInDialog(ShareDetailsActivity details, String text) {
        // The dialog is a child fragment tagged "comment", added asynchronously, so the test waits
        // for it.
        AppStart.waitFor(() -> fragment(details, ShareDetailsFragment.class).getChildFragmentManager().findFragmentByTag("comment") != null);
        Fragment dialog = fragment(details, ShareDetailsFragment.class).getChildFragmentManager().findFragmentByTag("comment");
        assertTrue(dialog instanceof CommentEditFragment_);
        ((EditText) dialog.getView().findViewById(R.id.umeng_comm_comment_edittext)).setText(text);
        dialog.getView().findViewById(R.id.umeng_comm_comment_send_button).performClick();
        // Success is confirmed by the toast, and then the dialog's removal from the child manager.
        waitToast("评论成功");
        AppStart.waitFor(() -> fragment(details, ShareDetailsFragment.class).getChildFragmentManager().findFragmentByTag("comment") == null);
    }

    /** Only the asker may accept an answer; then the answer shows 最佳答案 and the request 已经解决, also in the feed. */
    @Test
    public void askerAcceptsAnAnswer() {
        IBelvatroAccount asker = signUp(unique("asker"), "secret1");
        IOTSharemsg.Sharemsg post = publish("102", "打印机卡纸怎么办", "");
        signUp(unique("helper"), "secret2");
        reply(post, "打开后盖取出纸");
        ShareDetailsActivity asHelper = openPost(post, 2);
        // The helper is not the asker, so the reply's state label is empty and gives nothing to
        // tap.
        assertEquals("", ((TextView) postRow(asHelper, 1).findViewById(R.id.tvsharestate)).getText().toString());

        login(asker);
        ShareDetailsActivity details = openPost(post, 2);
        TextView accept = postRow(details, 1).findViewById(R.id.tvsharestate);
        // The asker sees the accept action on each answer.
        assertEquals("采纳此条", accept.getText().toString());
        accept.performClick();
        waitToast("采纳成功");
        // After acceptance the reply's label changes, and the post row shows the solved state.
        AppStart.waitFor(() -> "最佳答案".contentEquals(((TextView) postRow(details, 1).findViewById(R.id.tvsharestate)).getText()));
        assertEquals("已经解决", ((TextView) postRow(details, 0).findViewById(R.id.tvsharestate)).getText().toString());
        // A newly built feed reflects the accepted answer as well.
        assertTrue(text(rowWith(feedRows(feed()), "打印机卡纸怎么办")).endsWith("回答(1)|已经解决"));
    }

    /** The post's menu shares its text, link and first picture through ShareSDK. */
    @Test
    public void shareAPostFromItsMenu() throws Exception {
        signUp(unique("poster"), "secret1");
        String pic = upload(picture("share.png"));
        // The same picture twice, to show that only the first goes to the share.
        IOTSharemsg.Sharemsg post = publish("101", "新品到货", pic + ";" + pic);
        ShareDetailsActivity details = openPost(post, 1);
        menu(details, R.id.menu_share);
        // The last OnekeyShare shown is read from its static lastShown.
        OnekeyShare shared = OnekeyShare.lastShown;
        assertEquals("新品到货", shared.getText());
        // The title link is built from the post ID.
        assertEquals("http://app.example//HDView.aspx?id=" + post.getID(), shared.getTitleUrl());
        assertEquals(pic, shared.getImageUrl());
    }

    /** Publishing needs a login; a help request with a camera picture opens as a post and heads the feed. */
    @Test
    public void publishAHelpRequestWithACameraPicture() throws Exception {
        // No one is logged in yet, so the publish item opens the login page.
        MainActivity main = feed();
        menu(main, R.id.menu_share_edit);
        assertTrue(AppStart.next() instanceof WrapActivity);

        String poster = unique("poster");
        signUp(poster, "secret1");
        // signUp logged in a user, so the same menu item on the same MainActivity now opens the
        // editor.
        menu(main, R.id.menu_share_edit);
        ShareEditorActivity editor = AppStart.next();
        editor.findViewById(R.id.tvcommit).performClick();
        assertEquals("至少包含图片或者文字数量大于2个", ShadowToast.getTextOfLatestToast());
        ((EditText) editor.findViewById(R.id.etcontent)).setText("合同模板哪里下载");
        // ctvishelp marks the post as a help request, which is why the post row later shows "求助".
        editor.findViewById(R.id.ctvishelp).performClick();
        takePhoto(editor, picture("camera.png"));
        // The editor waits for the camera picture's upload before it will commit.
        AppStart.waitFor(() -> !editor.isinProcess());
        editor.findViewById(R.id.tvcommit).performClick();

        // The editor opens the new post itself, and its intent is parcelled here as Android would
        // do it.
        ShareDetailsActivity details = shown(nextParcelled(), 1);
        assertTrue(editor.isFinishing());
        assertTrue(text(postRow(details, 0)).startsWith(poster + "|0|求助|合同模板哪里下载|"));
        assertEquals(View.VISIBLE, postRow(details, 0).findViewById(R.id.nivpics).getVisibility());
        // The feed on MainActivity was loaded before the post existed, so it needs a pull to show
        // it at the top.
        pull(main);
        AppStart.waitFor(() -> text(feedRows(main).getChildAt(0)).contains("合同模板哪里下载"));
    }

    /** A user's home from an avatar in the feed lists their posts; one's own opens from the Today tab. */
    @Test
    public void userHomeFromTheFeedAndFromToday() {
        String asker = unique("asker");
        signUp(asker, "secret1");
        IOTSharemsg.Sharemsg post = publish("102", "哪家快递便宜", "");
        publish("101", "今天天气好", "");
        String helper = unique("helper");
        signUp(helper, "secret2");
        // The helper's reply is the one help the helper's own home page counts later.
        reply(post, "试试同城");

        MainActivity main = feed();
        // image is the author's avatar on the row.
        rowWith(feedRows(main), "哪家快递便宜").findViewById(R.id.image).performClick();
        UserHomeActivity home = AppStart.next();
        AppStart.waitFor(() -> text(home.getWindow().getDecorView()).contains("加入"));
        String page = text(home.getWindow().getDecorView());
        // The asker has helped no one yet, so their count is 0.
        assertTrue(page, page.contains(asker + "|加入销售帮1天, 已经互助0次|"));
        assertTrue(page, page.contains("|今天天气好|") && page.contains("|求助|" + asker + "|0|哪家快递便宜|"));
        // The post rows on the home page open the post, which has the post and the helper's reply.
        rowWith((ViewGroup) home.findViewById(R.id.llsharemsg), "哪家快递便宜").performClick();
        shown(AppStart.next(), 2);

        // The Today tab's header opens the home page of the logged-in user, the helper.
        TodayTest.today(main);
        main.findViewById(R.id.ivheader).performClick();
        UserHomeActivity own = AppStart.next();
        // The helper's count is now 1, from the reply.
        AppStart.waitFor(() -> text(own.getWindow().getDecorView()).contains(helper + "|加入销售帮1天, 已经互助1次"));
    }

    /** A tapped picture opens full screen: one alone, several in a pager at the tapped one. */
    @Test
    public void picturesOpenFullScreen() throws Exception {
        signUp(unique("poster"), "secret1");
        String a = upload(picture("view1.png"));
        String b = upload(picture("view2.png"));
        IOTSharemsg.Sharemsg one = publish("101", "一张图", a);
        publish("101", "两张图", a + ";" + b);

        MainActivity main = feed();
        // livtwo is the second picture, so the pager opens on index 1 of 2.
        rowWith(feedRows(main), "两张图").findViewById(R.id.livtwo).performClick();
        ViewPagerActivity pager = AppStart.next();
        ViewPager pages = first(pager, ViewPager.class);
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(1, pages.getCurrentItem());
        // The URLs are passed in post order, so entry 1 is b.
        assertEquals(b, pager.getIntent().getStringArrayExtra(ViewPagerActivity.IMAGE_MANY)[1]);

        // A post with one picture opens SingleActivity with that URL instead of the pager.
        postRow(openPost(one, 1), 0).findViewById(R.id.livone).performClick();
        SingleActivity single = AppStart.next();
        assertEquals(a, single.getIntent().getStringExtra(PhoneFragment.IMAGE_SINGLE));
        // A controller on the photo view shows the picture was handed to the image loader.
        assertNotNull(first(single, me.relex.photodraweeview.PhotoDraweeView.class).getController());
    }

    /** A liked post with replies survives its page being stopped: Android parcels the saved state. */
    @Test
    public void aLikedPostSurvivesItsSavedState() {
        signUp(unique("poster"), "secret1");
        IOTSharemsg.Sharemsg post = publish("102", "求推荐会计", "");
        signUp(unique("fan"), "secret2");
        reply(post, "我认识一个");
        // The fan likes the post. The post's ID is passed for both ID arguments.
        AppTestBase.<IOTShareup>await(s -> Domain.getInstance().setShareUp((int) post.getID(), (int) post.getID(), true, s));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailsActivity.class);
        intent.putExtra(ShareDetailsActivity.SHAREMESSAGE_ID, String.valueOf(post.getID()));
        ActivityController<ShareDetailsActivity> page = Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup();
        shown(page.get(), 2);
        Bundle state = new Bundle();
        // pause, save and stop are the steps Android runs before a page can be dropped, and state
        // is filled at the save step.
        page.pause().saveInstanceState(state).stop();
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a Parcel and reading it back with the test class loader makes any
        // non-parcelable saved state fail here.
        parcel.writeBundle(state);
        parcel.setDataPosition(0);
        Bundle restored = parcel.readBundle(CommunityTest.class.getClassLoader());
        page.destroy();

        // The page is rebuilt from the restored bundle, with the same intent, and must still show
        // the post, both rows and the like.
        ShareDetailsActivity again = shown(Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup(restored).get(), 2);
        assertTrue(text(postRow(again, 0)).contains("|求助|求推荐会计|"));
        assertTrue(((CheckedTextView) postRow(again, 0).findViewById(R.id.ups)).isChecked());
    }

    /** Opens the reply editor on the post, types a reply and picks a picture whose upload is cut off. */
    static ShareEditorActivity replyWithACutUpload(ShareDetailsActivity details) throws Exception {
        String picture = picture(unique("gallery") + ".png");
        postRow(details, 0).findViewById(R.id.comments).performClick();
        ShareEditorActivity editor = AppStart.next();
        ((EditText) editor.findViewById(R.id.etcontent)).setText("请看附图");
        // Only calls whose URL contains UploadImageBase64 fail. The failure toast is awaited
        // inside the cut, so the upload has failed before the interceptor is removed.
        whileCut("UploadImageBase64", () -> {
            pickFromGallery(editor, picture);
            waitToast("异常错误");
        });
        return editor;
    }

    /** A picture whose upload failed is sent again before the reply goes out with it. */
    @Test
    public void aPictureWhoseUploadFailedIsSentAgain() throws Exception {
        signUp(unique("poster"), "secret1");
        ShareDetailsActivity details = openPost(publish("101", "样品照片", ""), 1);
        ShareEditorActivity editor = replyWithACutUpload(details);
        // A picture whose upload failed is uploaded again when commit is tapped, so the first tap
        // only shows the wait message.
        editor.findViewById(R.id.tvcommit).performClick();
        assertEquals("正在提交图片...请稍候", ShadowToast.getTextOfLatestToast());
        AppStart.waitFor(() -> !editor.isinProcess());
        editor.findViewById(R.id.tvcommit).performClick();
        AppStart.waitFor(editor::isFinishing);
        shown(details, 2);
        assertEquals(View.VISIBLE, postRow(details, 1).findViewById(R.id.nivpics).getVisibility());
    }

    /** A picture whose upload failed can be taken out, and the reply goes out without it. */
    @Test
    public void aPictureWhoseUploadFailedCanBeTakenOut() throws Exception {
        signUp(unique("poster"), "secret1");
        ShareDetailsActivity details = openPost(publish("101", "样品照片", ""), 1);
        ShareEditorActivity editor = replyWithACutUpload(details);
        // vremove takes the failed picture out, so commit has no upload to wait for.
        editor.findViewById(R.id.vremove).performClick();
        editor.findViewById(R.id.tvcommit).performClick();
        AppStart.waitFor(editor::isFinishing);
        shown(details, 2);
        assertTrue(text(postRow(details, 1)).contains("|请看附图|"));
    }

    /** A post left before it has loaded is not shown on the closed page when it arrives. */
    @Test
    public void aPostLeftBeforeItLoads() throws Exception {
        signUp(unique("poster"), "secret1");
        IOTSharemsg.Sharemsg post = publish("101", "网速很慢", "");
        // The latch holds the detail request on the network thread until the page is gone.
        CountDownLatch hold = new CountDownLatch(1);
        boolean[] answered = new boolean[1];
        Interceptor slow = chain -> {
            // Only the post detail call is held; every other request passes straight through.
            if (!chain.request().urlString().contains("callMethod=ShareGet&")) return chain.proceed(chain.request());
            try {
                hold.await();
                return chain.proceed(chain.request());
            } catch (InterruptedException e) {
                throw new IOException(e);
            } finally {
                // The flag is set however the held call ends, whether answered or interrupted.
                answered[0] = true;
            }
        };
        Repository.getInstance().getHttpClient().interceptors().add(slow);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDetailsActivity.class);
            intent.putExtra(ShareDetailsActivity.SHAREMESSAGE_ID, String.valueOf(post.getID()));
            ActivityController<ShareDetailsActivity> page = Robolectric.buildActivity(ShareDetailsActivity.class, intent).setup();
            // The toast count is taken before the page closes, and any toast from the late answer
            // would raise it.
            int toasts = ShadowToast.shownToastCount();
            // The page is torn down while its request is still held.
            page.pause().stop().destroy();
            // Releasing the latch lets the held request finish after the page is destroyed.
            hold.countDown();
            AppStart.waitFor(() -> answered[0]);
            // A second detail call through the domain passes, since the latch is open. Waiting for
            // it to complete gives the first answer's delivery time to run on the main thread
            // before the count is checked.
            AppTestBase.<IOTSharemsg>await(s -> Domain.getInstance().getSharemsgDetail(String.valueOf(post.getID()), "", s));
            // The latest toast text is the failure message if a toast did appear.
            assertEquals(ShadowToast.getTextOfLatestToast(), toasts, ShadowToast.shownToastCount());
        } finally {
            // The latch is released again in case the test failed before its own countDown, so the
            // held thread ends. Then the interceptor is removed from the shared client.
            hold.countDown();
            Repository.getInstance().getHttpClient().interceptors().remove(slow);
        }
    }
}
