/*
 * LinearLayout subclass with no behaviour of its own: each constructor only passes its arguments
 * to LinearLayout, so children are laid out exactly as in a LinearLayout.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ForwardContentView extends LinearLayout {
    public ForwardContentView(Context context) {
        super(context);
    }

    public ForwardContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForwardContentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21, hence the TargetApi
     * mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ForwardContentView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
