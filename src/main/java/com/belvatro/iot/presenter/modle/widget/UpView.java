/*
 * Shows a like control made of a checkable button, a "+N" counter and a red dot, inflated from
 * menu_up. setUpNumber changes the checked state and the count together. setUp and setIsUp set
 * each one directly, for example when loading server values.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatro.iot.R;

public class UpView extends LinearLayout {
    CheckedTextView ctvup;
    TextView tvnumber;
    View ivredpoint;
    int ups = 0;
    /**
     * Mirrors ctvup's checked state as long as both are changed through setIsUp.
     */
    boolean isup = false;
    public UpView(Context context) {
        super(context);
        initViews(context);
    }

    public UpView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public UpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public UpView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews(context);
    }
    private void initViews(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.menu_up, this, true);
        ctvup = (CheckedTextView) v.findViewById(R.id.ctvup);
        tvnumber = (TextView) v.findViewById(R.id.tvnumber);
        ivredpoint = v.findViewById(R.id.ivredpoint);
    }

    public void setUpNumber(boolean isUp) {
        // Acts only on a real toggle, so repeated calls with the same value cannot count twice.
        // With ups 5 and the button unchecked, setUpNumber(true) checks it and shows +6.
        if (isUp != ctvup.isChecked()) {
            setIsUp(isUp);
            setUp(ups + ((isUp) ? 1 : -1));
        }
    }

    public void setUp(int ups) {
        this.ups = ups;
        tvnumber.setText("+" + ups);

        // The red dot appears only while the count is positive.
        if (ups > 0) {
            ivredpoint.setVisibility(View.VISIBLE);
        } else {
            ivredpoint.setVisibility(View.GONE);
        }
    }

    public void setIsUp(boolean isUp) {
        isup = isUp;
        ctvup.setChecked(isUp);
    }

    public boolean isUp() {
        return isup;
    }

    public void setUpDrawable(int resid) {

        ctvup.setBackgroundResource(resid);
    }

    public void showNumber(boolean show) {
        tvnumber.setVisibility((show) ? View.VISIBLE : View.GONE);
    }
}
