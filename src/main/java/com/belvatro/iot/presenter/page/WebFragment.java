/*
 * Shows a web page whose address comes from the ARGUMENT_URL argument, with a built-in fallback
 * address, either embedded as a plain view or as a full-screen dialog. In both cases getWebView
 * builds a WebView with JavaScript on and zoom off, and starts loading the address.
 */
package com.belvatro.iot.presenter.page;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belvatro.iot.Utils.Check;

import java.util.HashMap;

public class WebFragment extends DialogFragment {
    public static final String ARGUMENT_URL = "base_url";
    String url="http://www.baidu.com/";
    HashMap<String,String> params = new HashMap<>();
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Check.notNull(getArguments())){
            // onCreate runs before onCreateView and onCreateDialog, so url is set before any
            // WebView loads it.
            url = getArguments().getString(ARGUMENT_URL, "http://www.baidu.com/");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As a dialog, the WebView is supplied by onCreateDialog, so no separate content view is
        // built here.
        return getShowsDialog()?super.onCreateView(inflater, container, savedInstanceState):getWebView(getContext());

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private View  getWebView( Context  context){
        WebView  webview = new WebView(context);
        webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webview.getSettings().setBuiltInZoomControls(false);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(false);
        // params is sent as extra HTTP request headers and is empty here.
        webview.loadUrl(url,params);
        return webview;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        super.onCreateDialog(savedInstanceState);
        AlertDialog.Builder  ab =  new AlertDialog.Builder(getContext(),android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
        ab.setView(getWebView(ab.getContext()));
        return ab.create();


    }
}
