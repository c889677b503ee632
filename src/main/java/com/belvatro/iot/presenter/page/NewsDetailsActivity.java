package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;

import com.belvatro.iot.Application;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Share;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.community.NewsCommentManager;
import com.belvatro.iot.repository.network.IOTNewsDetails;
import com.belvatro.iot.repository.network.IOTShareup;

import rx.Subscriber;

/**
 * One news article: its body as the header row of the comment list, with up and share in the
 * menu. Started with the article id as a string under NEWS_ID.
 */
public class NewsDetailsActivity extends BaseDetailsActivity {

    public static final String NEWS_ID = "iot_news_id";

    String newsid = "";
    int newsID = 0;

    String shareTitle = "";
    String shareIntro = "";
    String shareImage = "";

    NewsCommentManager manager = null;
    NewsDetailsFragment detailsFragment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The base class keeps supportMenu true, so it builds the up, share and forward menu.
        super.onCreate(savedInstanceState);
        newsid = getIntent().getStringExtra(NEWS_ID);
        newsID = ValueFormat.get(newsid, 0);
        manager = Domain.getInstance().requestNewsCommentManager(newsID);
        llcotainer.setVisibility(View.VISIBLE);
        setupComments();
        requestNetwork();
    }

    private void setupComments() {
        detailsFragment = new NewsDetailsFragment();
        CommentsFragment comments = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putString(CommentsFragment.NEWS_CHANNEL_ID, newsid);
        bundle.putBoolean(RefreshFragment.AUTO_LOADING, true);
        bundle.putBoolean(RefreshFragment.HANDLE_SUPPORT_MENU, true);
        comments.setArguments(bundle);
        // The header must be set before the fragment is added: CommentsFragment reads it once, in
        // onCreate. The article shows as the first row once the first comment page arrives.
        comments.setHeaderFragment(detailsFragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer, comments, "comments").commit();
    }

    private void requestNetwork() {
        showinProcess(true);
        Domain.getInstance().getNewsDetails(newsid, new Subscriber<IOTNewsDetails>() {
            @Override
            public void onCompleted() {
                showinProcess(false);
            }

            @Override
            public void onError(Throwable e) {
                showinProcess(false);
                Show.msg(getApplicationContext(), e.toString());
            }

            @Override
            public void onNext(IOTNewsDetails iotNewsDetails) {
                // Same three outcomes as the share details: show it, show the server's message,
                // or show the connection message for a null reply.
                if (Check.notNull(iotNewsDetails) && iotNewsDetails.isSuccess()
                        && Check.notNull(iotNewsDetails.getData())) {
                    setupDetails(iotNewsDetails.getData());
                    // Domain has put the article's likes into the manager.
                    refreshUps();
                } else if (Check.notNull(iotNewsDetails))
                    Show.msg(iotNewsDetails.getMsg());
                else Show.msg(getApplicationContext(), "无法连接至服务器");
            }
        });
    }

    private void setupDetails(IOTNewsDetails.Details details) {
        shareTitle = Check.isEmpty(details.getTitle()) ? "" : details.getTitle();
        shareIntro = Check.isEmpty(details.getIntro()) ? "" : details.getIntro();
        shareImage = ValueFormat.getSinglePic(details.getPicPath());
        StringBuilder html = new StringBuilder();
        if (!Check.isEmpty(shareTitle)) {
            html.append("<h3>").append(TextUtils.htmlEncode(shareTitle)).append("</h3>");
        }
        if (!Check.isEmpty(details.getBody())) {
            html.append(details.getBody());
        }
        detailsFragment.loadContent(html.toString());
    }

    /**
     * Shows the manager's count and state on the up view, once both exist.
     */
    private void refreshUps() {
        if (Check.notNull(ups, manager)) {
            ups.setIsUp(manager.isUp(newsID));
            ups.setUp(manager.getUps(newsID));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean result = super.onCreateOptionsMenu(menu);
        // The base class wires only the up view; share is an action view too, so it gets its own
        // click listener. Forward has no target and stays unwired.
        if (Check.notNull(shares)) {
            shares.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share();
                }
            });
        }
        refreshUps();
        return result;
    }

    private void share() {
        // Until the article has loaded, the share goes out with an empty title, intro and image.
        Share.shareNews(this, shareTitle, shareIntro, shareImage, newsid);
    }

    @Override
    protected void onUpClick() {
        if (!Check.notNull(manager) || Check.needLogin()) {
            return;
        }
        // reverseUp asks for the opposite of the manager's current state.
        manager.reverseUp(newsID, new Subscriber<IOTShareup>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Show.msg(Application.getApplication(), "异常错误");
            }

            @Override
            public void onNext(IOTShareup iotShareup) {
                // A null result is treated as no connection; Domain has recorded the new state.
                if (Check.notNull(iotShareup)) {
                    refreshUps();
                } else {
                    Show.msg(Application.getApplication(), "无法连接至服务器");
                }
            }
        });
    }
}
