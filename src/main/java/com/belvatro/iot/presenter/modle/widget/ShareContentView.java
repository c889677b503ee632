/*
 * LinearLayout subclass that adds nothing: its constructors only forward their arguments, so it
 * arranges children just as a LinearLayout does.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ShareContentView extends LinearLayout {
    public ShareContentView(Context context) {
        super(context);
    }

    public ShareContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShareContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * TargetApi is needed because LinearLayout gained its four-argument constructor in API 21.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShareContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
