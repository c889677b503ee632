/*
 * Shows one share message's details and offers a share action for it. A parcelable entity passed
 * in the intent is used directly; otherwise the message is requested from Domain by id. When no id
 * is given either, a fixed default id is used. Both paths feed setupDetails, which swaps in a
 * details fragment, and prepareShare, which fills the fields the menu's share action later reads.
 * On destroy the share manager entry for the id is cleared and any pending request is
 * unsubscribed.
 */
package com.belvatro.iot.presenter.page;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Share;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.repository.network.IOTSharemsg;

import rx.Subscriber;

public class ShareDetailsActivity extends BaseDetailsActivity {

    public static final String SHAREMESSAGE_ID = "iot_share_msg_id";
    public static final String SHAREMESSAGE_ENTITY = "iot_share_msg_entity";

    /**
     * Stays empty when the entity comes from the intent without an id.
     */
    String sharemsgid = "";

    String shareContent = "";
    String shareImage = "";


    IOTSharemsg.Sharemsg sharemsg;

    /**
     * Set by prepareShare; chooses between the help and the plain share call.
     */
    boolean isHelp = false;

    /**
     * Held so onDestroy can unsubscribe the same subscriber that requestNetwork registers.
     */
    Subscriber<IOTSharemsg> detail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        llcotainer.setVisibility(View.VISIBLE);
        sharemsgid = getIntent().getStringExtra(SHAREMESSAGE_ID);
        sharemsg = getIntent().getParcelableExtra(SHAREMESSAGE_ENTITY);
        if (Check.notNull(sharemsg)) {
            setupDetails(sharemsg);
            prepareShare(sharemsg);
        } else {
            // A missing or empty id falls back to the default so a request is still made.
            if (Check.isEmpty(sharemsgid))
                sharemsgid = "112";  //默认的分享 id
            requestNetwork();
        }
    }

    private void requestNetwork() {
        // The subscriber is assigned to detail inside the call, so the reference onDestroy cancels
        // is the one actually registered.
        Domain.getInstance().getSharemsgDetail(sharemsgid, "", detail = new Subscriber<IOTSharemsg>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getApplicationContext(), e.toString());
            }

            @Override
            public void onNext(IOTSharemsg iotSharemsg) {
                // There are three outcomes: a successful reply fills the page; a failed reply
                // shows the server's message; a null reply shows a connection error.
                if (Check.notNull(iotSharemsg) && iotSharemsg.isSuccess()) {
                    setupDetails(iotSharemsg.getData());
                    prepareShare(iotSharemsg.getData());
                } else if (Check.notNull(iotSharemsg) && !iotSharemsg.isSuccess())
                    Show.msg(iotSharemsg.getMsg());
                else Show.msg(getApplicationContext(), "无法连接至服务器");
            }
        });
    }

    private void share() {
        // Until prepareShare has run, shareContent and shareImage are still the empty strings they
        // start as.
        if (isHelp)
            Share.shareHelp(this, shareContent, shareImage, sharemsgid);
        else
            Share.shareShare(this, shareContent, shareImage, sharemsgid);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_share, menu);
        MenuItem share = menu.findItem(R.id.menu_share);
        share.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                share();
                // Returning true marks the click as consumed.
                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    private void prepareShare(IOTSharemsg.Sharemsg entity) {
        shareContent = entity.getShareMsg();
        shareImage = ValueFormat.getSinglePic(entity.getPicPath());
        // Help mode holds only when the column id, read through ValueFormat.get with 101 as its
        // second argument, equals 102.
        isHelp = ValueFormat.get(entity.getColID(), 101) == 102;

        // 没有附加图片时使用用户头像
        if (Check.isEmpty(shareImage)) shareImage = entity.getUImg();
    }

    private void setupDetails(IOTSharemsg.Sharemsg entity) {
        ShareDetailsFragment fragment = new ShareDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("iot_share_entity", entity);
        bundle.putBoolean("auto_loading", true);
        fragment.setArguments(bundle);
        // Using replace rather than add means a later call swaps out the earlier details fragment
        // in llcontainer.
        getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer, fragment, "").commit();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The share manager entry is cleared by the numeric form of the id, read through
        // ValueFormat.get with 0 as its second argument.
        Domain.getInstance().clearShareManager(ValueFormat.get(sharemsgid, 0));
        // A reply arriving after the page is gone must not show details on it.
        if (Check.notNull(detail)) detail.unsubscribe();
    }
}
