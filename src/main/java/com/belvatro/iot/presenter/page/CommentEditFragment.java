/*
 * Comment editor with an emoji panel: a text field, a send button and a toggle that switches
 * between the emoji grid inside llcontainer and the soft keyboard. Callers store reply context
 * through prepareCommentLayout or showCommentLayout and the send callback through show. After the
 * views bind, loadEmojiFragment attaches the emoji grid, opens the panel, sets a hint and
 * pre-fills the text; sending passes the text to the callback. The back key from the field first
 * closes the panel.
 */
package com.belvatro.iot.presenter.page;

import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.modle.widget.EmojiEdiTextView;
import com.belvatro.iot.repository.network.IOTCommentList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FocusChange;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;
import rx.functions.Action1;

@EFragment(R.layout.umeng_comm_comment_layout)
public class CommentEditFragment extends DialogFragment implements EmojiconsFragment.OnEmojiconBackspaceClickedListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiEdiTextView.EditTextBackEventListener {

    @ViewById(R.id.umeng_comm_comment_edittext)
    EmojiEdiTextView emojiEdiText;
    @ViewById(R.id.umeng_comm_comment_send_button)
    TextView tvSend;
    @ViewById(R.id.umeng_comm_emoji)
    CheckedTextView ctEmoji;
    @ViewById(R.id.llcontainer)
    View llcontainer;
    /**
     * Filled by generated code; the dialog subclass sets it from the activity in its own init
     * step.
     */
    @SystemService
    InputMethodManager mInputMgr;

    EmojiconsFragment emoji;
    /**
     * Reply context: msg pre-fills the text and reuser chooses the hint; the other values are only
     * stored.
     */
    String id, pid, channel, fid, msg, reuser;
    Subscriber<IOTCommentList.Comment> subscriber;
    Action1<String> action1;

    /**
     * After a send the panel stays visible with the keyboard requested as well, and the toggle is
     * unchecked so the next tap on it reopens the emoji board.
     */
    @Click(R.id.umeng_comm_comment_send_button)
    void submit() {
        String content = emojiEdiText.getText().toString();
        if (checkCommentData(content)) {
            llcontainer.setVisibility(View.VISIBLE);
            ctEmoji.setChecked(false);
            showInputMethod(true);
            postComment(content);
        }
    }

    private boolean checkCommentData(String text) {
        return true;
    }

    private void postComment(String content) {
        //通知回调
        action1.call(content);
    }

    BaseInputConnection mInputConnection = null;

    /**
     * Runs after the views bind (for the dialog subclass, from onViewChanged), so reuser and msg
     * must be stored before the view is created to affect the hint and text.
     */
    @AfterViews
    void loadEmojiFragment() {
        mInputConnection = new BaseInputConnection(emojiEdiText, true);
        // Starts checked to match the panel opened below; onImageClick flips from this state.
        ctEmoji.setChecked(true);
        emoji = EmojiconsFragment.newInstance(false);
        // replace rather than add, so a recreated view gets a single grid in the emojicons slot.
        getChildFragmentManager().beginTransaction().replace(R.id.emojicons, emoji).commit();
        emojiEdiText.setEditTextBackListener(this);
        showEmojiBoard(true);
        String hint = "";
        // A non-empty reuser gives a reply hint naming that user; otherwise the hint asks for a
        // new comment.
        if (!Check.isEmpty(reuser)) {
            hint = "回复" + reuser;
        } else {
            hint = "发布新的评论";
        }
        emojiEdiText.setHint(hint);
        // Window changes apply only when shown as a dialog and the dialog exists; the width is
        // stretched to match the parent.
        if (getShowsDialog() &&
                Check.notNull(getDialog())) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            getDialog().getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            getDialog().getWindow().setAttributes(params);
        }
        emojiEdiText.setText(Check.isEmpty(msg) ? "" : msg);
    }

    void showEmojiBoard(boolean show) {
        if (show) {
            llcontainer.setVisibility(View.VISIBLE);
        } else {
            llcontainer.setVisibility(View.GONE);
        }
        // Panel and keyboard are switched in opposition: showing the panel hides the keyboard, and
        // hiding it requests the keyboard.
        showInputMethod(!show);
    }

    @FocusChange(R.id.umeng_comm_comment_edittext)
    void change(View v, boolean hasFocus) {
        // Losing focus closes the panel, which in turn asks for the keyboard.
        if (!hasFocus) {
            showEmojiBoard(false);
        }
    }

    @Click(R.id.umeng_comm_emoji)
    void onImageClick() {
        // The new checked state decides the panel; for example, checked after the tap shows the
        // grid and hides the keyboard.
        ctEmoji.setChecked(!ctEmoji.isChecked());
        showEmojiBoard(ctEmoji.isChecked());
    }

    @Click(R.id.umeng_comm_comment_edittext)
    void onEditText() {
        showEmojiBoard(false);
    }

    void showInputMethod(boolean show) {
        if (show) {
            mInputMgr.showSoftInput(emojiEdiText, 0);
        } else {
            mInputMgr.hideSoftInputFromWindow(emojiEdiText.getWindowToken(), 0);
        }
    }

    @Override
    public void onEmojiconBackspaceClicked(View v) {
        EmojiconsFragment.backspace(emojiEdiText);
    }

    @Override
    public void onEmojiconClicked(Emojicon emojicon) {
        EmojiconsFragment.input(emojiEdiText, emojicon);
    }

    /**
     * Returning true tells the field the back key was consumed; a further back press with the
     * panel already gone returns false.
     */
    @Override
    public boolean onClickBack() {

        if (llcontainer.getVisibility() != View.GONE) {
            llcontainer.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Needs the views bound, since it writes the field directly and replaces the hint chosen in
     * loadEmojiFragment with a generic prompt.
     */
    public void showCommentLayout(String id, String pid, String channel, String fid, String msg, String reUser, final Subscriber<IOTCommentList.Comment> subscriber) {
        this.id = id;
        this.pid = pid;
        this.channel = channel;
        this.fid = fid;
        this.msg = msg;
        this.reuser = reUser;
        this.subscriber = subscriber;
        emojiEdiText.setHint("请输入评论");
        emojiEdiText.setText(Check.isEmpty(msg) ? "" : msg);
    }

    /**
     * Only stores the values; they take effect when loadEmojiFragment runs, so this must be called
     * before the view is created.
     */
    public void prepareCommentLayout(String reUser, String msg) {
        this.reuser = reUser;
        this.msg = msg;
    }

    /**
     * Does not display anything; it only stores the callback that postComment calls with the typed
     * text.
     */
    public void show(Action1<String> action) {
        action1 = action;
    }
}
