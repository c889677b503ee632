/*
 * Builds share links to pages on the app's web site and opens the ShareSDK one-key share dialog
 * with a title, text, image and link. Each helper formats a page URL from an id and calls
 * showShare, which fills in defaults for a missing link or image.
 */
package com.belvatro.iot.Utils;

import android.app.Activity;
import android.net.Uri;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.belvatro.iot.R;

public class Share {
    public static void init(final Activity activity) {
        ShareSDK.initSDK(activity);
    }

    /**
     * shareShare and shareHelp build the same page URL and use the content as both the title and
     * the text.
     */
    public static void shareShare(Activity activity, String content, String imageurl, String id) {
        String url = "http://app.example//HDView.aspx?id=" + id;
        showShare(activity, content, url, content, imageurl, url);
    }

    public static void shareHelp(Activity activity, String content, String imageurl, String id) {
        String url = "http://app.example//HDView.aspx?id=" + id;
        showShare(activity, content, url, content, imageurl, url);
    }

    public static void shareNews(Activity activity, String title, String content, String imageurl, String id) {
        String url = "http://app.example//NewsView.aspx?id=" + id;

        showShare(activity, title, url, content, imageurl, url);
    }

    /**
     * Calls initSDK again on every share, so sharing works even if init was never called.
     */
    public static void showShare(Activity activity, String channelTitle, String titleUrl, String content, String imageUrl, String url) {
        ShareSDK.initSDK(activity);
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();

        if (!Check.isEmpty(channelTitle))
            oks.setTitle(channelTitle);
        // An empty link falls back to the site root for both the title link and the shared URL.
        if (Check.isEmpty(titleUrl)) {
            oks.setTitleUrl("http://app.example");
            oks.setUrl("http://app.example");
        } else {
            oks.setTitleUrl(titleUrl);
            oks.setUrl(titleUrl);
        }
        oks.setText(content);

        Uri uri = Check.isEmpty(imageUrl) ? null : Uri.parse(imageUrl);
        // Only an image URL with the "http" scheme, in any letter case, is used; any other scheme,
        // including https or a local file, gets the fixed logo image instead.
        if (!Check.isEmpty(imageUrl) && Check.notNull(uri) && "http".equalsIgnoreCase(uri.getScheme())) {
            oks.setImageUrl(imageUrl);
        } else {
            oks.setImageUrl("http://app.example/images/logo256.png");
        }
        // The site is shown under the app name, linked to the url argument.
        oks.setSite(activity.getString(R.string.app_name));
        oks.setSiteUrl(url);
        oks.show(activity);
    }
}
