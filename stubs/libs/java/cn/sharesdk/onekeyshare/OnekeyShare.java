// Stand-in for ShareSDK's one-key share panel: show() shows nothing; it logs what would be
// shared and keeps it in OnekeyShare.lastShown for tests to read.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {
    private static final String TAG = "OnekeyShare";

    /** The last share passed to show(), or null when nothing was shown yet. */
    public static volatile OnekeyShare lastShown;

    private String title;
    private String titleUrl;
    private String url;
    private String text;
    private String imageUrl;
    private String site;
    private String siteUrl;

    public OnekeyShare() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getTitleUrl() {
        return titleUrl;
    }

    public String getUrl() {
        return url;
    }

    public String getText() {
        return text;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSite() {
        return site;
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    public void show(Context context) {
        lastShown = this;
        Log.i(TAG, "share: title=" + title + ", titleUrl=" + titleUrl + ", url=" + url
                + ", text=" + text + ", imageUrl=" + imageUrl + ", site=" + site
                + ", siteUrl=" + siteUrl);
    }
}
