/*
 * Shows one news article's HTML in an AsyncWebView, either as a dialog through the base view or
 * inline through its own inflated layout. HTML passed to loadContent before the view exists is
 * kept in content and loaded once getDeatilsView creates the web view.
 */
package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.modle.widget.AsyncWebView;

public class NewsDetailsFragment extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getShowsDialog() ? super.onCreateView(inflater, container, savedInstanceState) : getDeatilsView(inflater, container);
    }

    /**
     * Starts empty, so the view loads nothing until loadContent has been called.
     */
    String content = "";
    View getDeatilsView(LayoutInflater inflater, ViewGroup container){
        View v = inflater.inflate(R.layout.fragment_news_header,container,false);
        webview = (AsyncWebView) v.findViewById(R.id.webview);
        if(!Check.isEmpty(content)){
            loadContent(content);
        }
        return  v;
    }
    AsyncWebView webview;

    public void loadContent(String content){
        if(Check.notNull(webview)) {
            // Relative links and images in the HTML resolve against the app's news asset folder.
            webview.loadDataWithBaseURL("file:///android_asset/news/", content, "text/html", "utf-8", null);
        }
        // Stored even when no web view exists yet, so a later getDeatilsView can replay it.
        this.content=content;
    }



}
