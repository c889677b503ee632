/*
 * Shows one system-message entry by inflating subitem_system_message into this layout and keeping
 * references to its image, red dot, title and message views. Callers fill these through the
 * setters. setAction stores a code and makes the whole row open SysmsgActivity with that code,
 * clearing the red dot first.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.page.setting.SysmsgActivity;

public class SysmsgView extends LinearLayout {
    public static final int activities = 0, sysmsg = 1, reply = 2, comment = 3, total = 4;
    ImageView ivimage;
    View ivredpoint;
    TextView tvtitle, tvmsg;

    public SysmsgView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);

    }

    public SysmsgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SysmsgView(Context context) {
        super(context);
        init(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SysmsgView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);

    }
    private void init(Context context) {
        // Passing this as the parent attaches the inflated children directly to this LinearLayout.
        View v = LayoutInflater.from(context).inflate(R.layout.subitem_system_message, this);
        ivimage = findView(v, R.id.ivimage);
        ivredpoint = findView(v, R.id.ivredpoint);
        tvtitle = findView(v, R.id.tvtitle);
        tvmsg = findView(v, R.id.tvmsg);
    }
    public void setImage(int resid) {
        ivimage.setImageResource(resid);
    }
    public void setImage(String url) {
        Log.e("SysmsgView", "current not using image");
    }
    public void setRedpoint(boolean enable) {
        ivredpoint.setVisibility((enable) ? View.VISIBLE : View.GONE);
    }

    public void setTitle(String title) {
        tvtitle.setText(title);
    }

    public void setMsg(String msg) {
        tvmsg.setText(msg);
    }

    private int action = 0;

    /**
     * Each call replaces the click listener, which reads action when clicked, so the latest value
     * is the one sent.
     */
    public void setAction(int actionType) {
        action = actionType;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot is cleared before the activity starts, so it stays hidden when the user
                // comes back.
                setRedpoint(false);
                Intent i = new Intent();
                i.setClass(getContext(), SysmsgActivity.class);
                // The receiving activity reads the stored code under the "action" key.
                i.putExtra("action", action);
                getContext().startActivity(i);
            }
        });

    }

    @SuppressWarnings("unchecked")
    private static <T> T findView(View v, int resid) {
        return (T) v.findViewById(resid);
    }
}
