package com.belvatro.iot.presenter.modle.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.presenter.page.CommentsFragment;

import java.util.List;

/**
 * Quotes the comments a reply answers, one "floor" per ancestor, in the order of the list given
 * (the nearest ancestor comes last). Each floor shows the user name with the time, then the
 * message. Rows are plain views built here, so the layout only declares the view itself.
 */
public class FloorView extends LinearLayout {

    public FloorView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public FloorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Clears and rebuilds all floors, so calling it again replaces rather than appends. A null or
     * empty list leaves the view empty; null items are skipped.
     */
    public void setComments(List<CommentsFragment.CommentMode> parents) {
        removeAllViews();
        if (Check.isEmpty(parents)) {
            return;
        }
        for (CommentsFragment.CommentMode parent : parents) {
            if (Check.notNull(parent)) {
                addView(createFloor(parent));
            }
        }
    }

    /**
     * Margins and paddings are raw pixels, and setTextSize with one argument is in sp, as in
     * SubCommentView.
     */
    private LinearLayout createFloor(CommentsFragment.CommentMode comment) {
        LinearLayout floor = new LinearLayout(getContext());
        floor.setOrientation(VERTICAL);
        floor.setBackgroundColor(Color.parseColor("#F2F2F2"));
        floor.setPadding(12, 8, 12, 8);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.topMargin = 4;
        lp.bottomMargin = 4;
        floor.setLayoutParams(lp);

        TextView name = new TextView(getContext());
        name.setTextSize(12);
        name.setTextColor(Color.parseColor("#007FFF"));
        name.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        String username = Check.isEmpty(comment.username) ? "" : comment.username;
        // A missing time is left out rather than shown as today.
        name.setText(Check.notNull(comment.time)
                ? username + "  " + DateFormat.getShareTime(comment.time) : username);
        floor.addView(name, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        TextView msg = new TextView(getContext());
        msg.setTextSize(13);
        msg.setTextColor(Color.parseColor("#3a3a3a"));
        msg.setText(Check.notNull(comment.msg) ? comment.msg : "");
        floor.addView(msg, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        return floor;
    }
}
