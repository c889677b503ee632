/*
 * WebView subclass that applies one fixed set of settings from every constructor and lets page
 * script resize the view to its content height. Every constructor calls init, which sets UTF-8
 * text, a single-column layout, JavaScript, zoom support, a default font size of 14 and the
 * default cache mode. resize takes a height in CSS pixels, converts it with the screen density and
 * sets the view to the full display width.
 */
package com.belvatro.iot.presenter.modle.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

public class AsyncWebView extends WebView {
    public AsyncWebView(Context context) {
        super(context);
        init();
    }

    public AsyncWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AsyncWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AsyncWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    public AsyncWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        init();
    }

    public void speedUpImages(String[] images){

    }

    private void init() {
        getSettings().setDefaultTextEncodingName("utf-8");
        setSelected(true);
        setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        WebSettings webSetting = getSettings();
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setNeedInitialFocus(false);
        webSetting.setSupportZoom(true); // 支持变焦
        webSetting.setDefaultFontSize(14);
        webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
    }

    /**
     * Annotated so page script can call it once this object is registered as a JavaScript
     * interface; such calls arrive off the UI thread, hence the post to apply the layout change.
     */
    @JavascriptInterface
    public void resize(final float height) {
        post(new Runnable() {
            @Override
            public void run() {
                Log.e("Corwin", "resize the web view");
                // A height of 300 at density 2.0 becomes 600 pixels; the new
                // LinearLayout.LayoutParams replace any previous ones.
                setLayoutParams(new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels, (int)(height * getResources().getDisplayMetrics().density)));
            }
        });
    }

}
