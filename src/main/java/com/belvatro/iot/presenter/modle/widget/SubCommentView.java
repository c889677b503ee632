/*
 * Renders lists of replies as stacked, clickable EmojiconTextView rows, each built from HTML with
 * coloured user names. Each of the three data shapes has its own setter, its own getMsg overload
 * and its own Action1 callback field: share sub-comments, news sub-comments, and comment modes
 * looked up by id. Each setter first removes the previous rows, so calling it again replaces the
 * list rather than appending to it. Each row is made by createView. Its click handler reads the
 * callback field at click time, so a callback set after the rows are built still works.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rockerhieu.emojicon.EmojiconTextView;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.page.CommentsFragment;
import com.belvatro.iot.presenter.page.NewsCommentsFragment;
import com.belvatro.iot.presenter.page.ShareDetailsFragment;

import java.util.List;

import rx.functions.Action1;

public class SubCommentView extends LinearLayout {
    Action1<ShareDetailsFragment.SharemsgEntity.SubComment> shareListener;

    /**
     * Fired by rows from the List overload of setNewsSubComments. The SparseArray overload fires
     * commentListener instead.
     */
    Action1<NewsCommentsFragment.NewsSubComment> newsSubCommentListener;

    public void setNewsSubCommentListener(Action1<NewsCommentsFragment.NewsSubComment> newsSubCommentListener) {
        this.newsSubCommentListener = newsSubCommentListener;
    }

    public SubCommentView(Context context) {
        super(context);
    }

    public SubCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SubCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SubCommentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setNewsSubComments(List<NewsCommentsFragment.NewsSubComment> subComments) {
        removeAllViews();
        setOrientation(VERTICAL);

        // An empty or rejected list leaves the view with no children, because the old rows were
        // already removed.
        if (!Check.isEmpty(subComments)) {
            for (NewsCommentsFragment.NewsSubComment sub : subComments) {
                TextView tv = createView();
                getMsg(tv, sub);
                // The final copy lets the anonymous click listener capture this row's own comment.
                final NewsCommentsFragment.NewsSubComment save = sub;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Check.notNull(newsSubCommentListener)) {
                            newsSubCommentListener.call(save);
                        }
                    }
                });
                addView(tv);
            }
        }
    }

    private void getMsg(TextView textView, NewsCommentsFragment.NewsSubComment comment) {
        StringBuilder sb = new StringBuilder();
        // Builds a leading space, the blue username, a grey 回复 label, an optional blue replied-to
        // user, a colon and then the message.
        sb.append("&nbsp;");
        sb.append("<font color='#007FFF'>");
        sb.append(comment.username);
        sb.append("</font><font color='#3a3a3a'>回复</font>");

        if (!Check.isEmpty(comment.reuser)) {
            sb.append("<font color='#007FFF'>");
            sb.append(comment.reuser);
            sb.append("</font>");
        }
        sb.append(":");
        // Messages over 20 characters start on their own line. For example, a 25-character message
        // gets a <br/> before it, while a 20-character one stays on the name line.
        if (comment.msg != null && comment.msg.length() > 20) {
            sb.append("<br/>");
        }
        sb.append(comment.msg);
        sb.append("</font>&nbsp;&nbsp;&nbsp;&nbsp;");

        textView.setText(Html.fromHtml(sb.toString()));
    }
    /**
     * Set through setNewsClickListener and fired by rows built from the SparseArray overload.
     */
    Action1<CommentsFragment.CommentMode> commentListener;

    /**
     * subcomments lists ids in display order, and sets maps each id to its comment.
     */
    public void setNewsSubComments(SparseArray<CommentsFragment.CommentMode> sets, List<Integer> subcomments) {
        removeAllViews();
        setOrientation(VERTICAL);
        if (Check.notNull(sets, subcomments)) {
            for (Integer sub : subcomments) {
                // Null ids and ids with no entry in sets are skipped rather than shown as empty
                // rows.
                if (sub == null || sets.get(sub) == null) continue;
                // Declared final so the click listener captures this row's comment.
                final CommentsFragment.CommentMode mode = sets.get(sub);
                TextView tv = createView();
                getMsg(tv, mode);
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Check.notNull(commentListener)) {
                            commentListener.call(mode);
                        }
                    }
                });
                addView(tv);
            }
        }
    }

    /**
     * Same layout as the news overload, but reads the reUser field.
     */
    private void getMsg(TextView textView, CommentsFragment.CommentMode comment) {
        StringBuilder sb = new StringBuilder();
        sb.append("&nbsp;");
        sb.append("<font color='#007FFF'>");
        sb.append(comment.username);
        sb.append("</font><font color='#3a3a3a'>回复</font>");

        if (!Check.isEmpty(comment.reUser)) {
            sb.append("<font color='#007FFF'>");
            sb.append(comment.reUser);
            sb.append("</font>");
        }
        sb.append(":");
        if (comment.msg != null && comment.msg.length() > 20) {
            sb.append("<br/>");
        }
        sb.append(comment.msg);
        sb.append("</font>&nbsp;&nbsp;&nbsp;&nbsp;");

        textView.setText(Html.fromHtml(sb.toString()));
    }

    public void setSubComments(List<ShareDetailsFragment.SharemsgEntity.SubComment> subComments) {
        removeAllViews();
        setOrientation(VERTICAL);

        // One row per share sub-comment, in list order.
        if (!Check.isEmpty(subComments)) {
            for (ShareDetailsFragment.SharemsgEntity.SubComment sub : subComments) {
                TextView tv = createView();
                getMsg(tv, sub);
                final ShareDetailsFragment.SharemsgEntity.SubComment save = sub;
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Check.notNull(shareListener)) {
                            shareListener.call(save);
                        }
                    }
                });
                addView(tv);
            }
        }
    }

    /**
     * Receives the share sub-comment of the row that was clicked.
     */
    public void setClickListener(Action1<ShareDetailsFragment.SharemsgEntity.SubComment> listener) {
        this.shareListener = listener;
    }

    public void setNewsClickListener(Action1<CommentsFragment.CommentMode> listener) {
        this.commentListener = listener;
    }

    /**
     * Margins are plain pixel values, and setTextSize(float) uses scaled pixels, so 13 is 13sp.
     */
    private TextView createView() {
        TextView tv = new EmojiconTextView(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.leftMargin = 12;
        lp.rightMargin = 12;
        lp.topMargin = 12;
        lp.bottomMargin = 8;
        lp.gravity = Gravity.LEFT | Gravity.CENTER;
        tv.setLayoutParams(lp);
        tv.setTextSize(13);

        return tv;
    }

    /**
     * Same layout as the other overloads, but reads the message field.
     */
    private void getMsg(TextView textView, ShareDetailsFragment.SharemsgEntity.SubComment comment) {
        StringBuilder sb = new StringBuilder();
        sb.append("&nbsp;");
        sb.append("<font color='#007FFF'>");
        sb.append(comment.username);
        sb.append("</font><font color='#3a3a3a'>回复</font>");

        if (!Check.isEmpty(comment.reuser)) {
            sb.append("<font color='#007FFF'>");
            sb.append(comment.reuser);
            sb.append("</font>");
        }
        sb.append(":");
        if (comment.message != null && comment.message.length() > 20) {
            sb.append("<br/>");
        }
        sb.append(comment.message);
        sb.append("</font>&nbsp;&nbsp;&nbsp;&nbsp;");

        textView.setText(Html.fromHtml(sb.toString()));
    }
}
