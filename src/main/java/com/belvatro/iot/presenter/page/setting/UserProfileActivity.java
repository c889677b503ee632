/*
 * Shows the signed-in account's profile (nickname, industry, province and city, gender, avatar)
 * and lets the user edit each part. The views are filled once from a cloned account in onCreate,
 * then refilled each time the domain's current-account observable emits, until onDestroy drops
 * that subscription. Tapping the avatar row opens SelectImageHelper's context menu. The chosen or
 * captured image path comes back through onActivityResult, is uploaded, and the returned URL is
 * sent as the new avatar. Text fields open dialog fragments, and the password row opens a separate
 * activity.
 */
package com.belvatro.iot.presenter.page.setting;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.Application_;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ResultHelper;
import com.belvatro.iot.Utils.SelectImageHelper;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.presenter.page.BaseDetailsActivity;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTUploadImage;

import java.util.List;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class UserProfileActivity extends BaseDetailsActivity {
    /**
     * Boolean intent extra key. When true, pressing Back also starts MainActivity.
     */
    public static final String BackMain = "iot.back.main";
    /**
     * tvloout is the bottom button: it logs out by default, or goes to MainActivity after
     * setAsImproveUserData. Only setAsImproveUserData makes tvheader and tvwelcomde visible.
     */
    protected TextView tvIndustry, tvArea, tvPsw, tvGender, tvName, tvloout,tvheader,tvwelcomde;
    protected View llUser;
    protected ImageView ivUser;
    protected ResultHelper resultAdapter;
    protected SelectImageHelper helper;
    protected View llpassword;
    boolean isBack = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        isBack = getIntent().getBooleanExtra(BackMain, false);
        initViews();
        // Fills the views right away, before the observable emits. A null clone clears every field
        // and shows the bundled default avatar.
        fulfillData(Domain.getInstance().cloneAccount());
        // The handle is kept so onDestroy can unsubscribe. onAccountChange is a field initializer,
        // so it is already set by this point.
        subscription = Domain.getInstance().getCurrentAccount().subscribeOn(AndroidSchedulers.mainThread()).subscribe(onAccountChange);
        resultAdapter = new ResultHelper(this);
        // SelectImageHelper takes the ResultHelper, so resultAdapter must be created first.
        // Registering llUser lets its long click show the image-source menu.
        helper = new SelectImageHelper(this, resultAdapter);
        helper.registerForContextMenu(llUser);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Menu items come from the helper, so its request codes match what resultAdapter decodes
        // later.
        helper.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        helper.onContextItemSelected(item);
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns the listener for a request the helper started. A null listener (an unrelated
        // request) skips the whole block.
        ResultHelper.IResultListener listener = resultAdapter.onActivityResult(requestCode, resultCode, data);
        if (Check.notNull(listener) && listener.isSuccess()) {
            String image = null;
            if (listener instanceof ResultHelper.SelectImageHandle) {
                List<String> list = ((ResultHelper.SelectImageHandle) listener).getImages();
                // Only the first picked path is used, matching the limit of 1 set on click. An
                // empty list leaves image null, and nothing is uploaded.
                if (list != null && list.size() > 0) {
                    image = list.get(0);
                }
            } else if (listener instanceof ResultHelper.CaptureImageHandle) {
                image = ((ResultHelper.CaptureImageHandle) listener).getCaptureImagePath();
            }
            if (!Check.isEmpty(image)) {
                setAvatorAndUploadImage(image);
            }
        }
    }

    /**
     * This is the first step of a two-call chain: upload the file, then register its URL as the
     * avatar. The avatar view is not changed here. It refreshes only when the account observable
     * emits.
     */
    private void setAvatorAndUploadImage(String image) {
        IDomain iDomain=Domain.getInstance();
        iDomain.uploadImageToServer(image, new Subscriber<IOTUploadImage>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Every failure gives the same generic toast. There is no retry, and the avatar
                // stays as it was.
                Show.msg(getApplicationContext(),"异常错误");
            }

            @Override
            public void onNext(IOTUploadImage iotUploadImage) {
                // A null or unsuccessful upload stops the chain, so updateUserImage is never
                // called.
                if(Check.notNull(iotUploadImage) && iotUploadImage.isSuccess()){
                    updateUserImage(iotUploadImage.getUrl());
                }else{
                    Show.msg(getApplicationContext(),"无法连接至服务器");
                }
            }
        });
    }
    /**
     * Sends the uploaded URL. On success the server's own message is shown; anything else shows
     * the connection-failure toast.
     */
    private void updateUserImage(String url){
        Domain.getInstance().updateUserAvator(url, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getApplicationContext(),"异常错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                if(Check.notNull(iotRespone) && iotRespone.isSuccess()){
                    Show.msg(getApplicationContext(),iotRespone.getMsg());
                }else{
                    Show.msg(getApplicationContext(),"无法连接至服务器");
                }
            }
        });
    }
    /**
     * Turns the screen into the complete-your-profile variant and hides the password row. The new
     * listener replaces the logout one, because a view holds one click listener. It uses views
     * bound in initViews, so call it only after onCreate.
     */
    protected void setAsImproveUserData(){
        getSupportActionBar().setTitle("完善资料");
        tvwelcomde.setVisibility(View.VISIBLE);
        tvheader.setVisibility(View.VISIBLE);
        llpassword.setVisibility(View.GONE);
        tvloout.setText("已完善,进入APP");

        tvloout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoMain();
            }
        });
    }
    protected void gotoMain(){
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        startActivity(intent);
        // The isFinishing check avoids finishing twice if the activity is already closing.
        if(!isFinishing()) finish();
    }
    private void initViews() {
        ViewStub vsuserprofile = (ViewStub) findViewById(R.id.vsuserprofile);
        // A ViewStub can be inflated only once, so initViews must run once per activity. The
        // fields below are searched in the inflated subtree, but the last three are looked up
        // across the whole window.
        View view = vsuserprofile.inflate();
        tvIndustry = (TextView) view.findViewById(R.id.tvIndustry);
        tvArea = (TextView) view.findViewById(R.id.tvArea);
        tvPsw = (TextView) view.findViewById(R.id.tvPsw);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvName = (TextView) view.findViewById(R.id.tvName);
        llUser = (LinearLayout) view.findViewById(R.id.llUser);
        ivUser = (SimpleDraweeView) view.findViewById(R.id.ivUser);
        tvloout = (TextView) view.findViewById(R.id.tvloout);
        tvwelcomde= (TextView) findViewById(R.id.tvwelcomde);
        tvheader= (TextView) findViewById(R.id.tvheader);
        llpassword= findViewById(R.id.llpassword);
        tvloout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Application_.getInstance().logout();
            }
        });
        llUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the limit to 1 before reopening the menu, so a gallery pick returns a
                // single image. performLongClick then shows the context menu registered on llUser.
                helper.setLimit(1);
                llUser.performLongClick();
            }
        });
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each field editor is a DialogFragment shown under its own tag.
                modify(new UserNameSettingFragment(), "name");
            }
        });
        tvGender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(new UserGenderSettingFragment(), "gender");
            }
        });
        tvIndustry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(new UserIndustrySettingFragment(), "industry");
            }
        });
        tvArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                modify(new UserAreaSettingFragment(), "area");
            }
        });
        tvPsw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPsw();
            }
        });
    }

    /**
     * The area text joins province and city with one space, for example "A" and "B" gives "A B".
     */
    private void fulfillData(IBelvatroAccount account) {
        if (Check.notNull(account)) {
            tvName.setText(account.getUserNickName());
            tvIndustry.setText(account.getIndustry());
            tvArea.setText(account.getUserProvice() + " " + account.getUserCity());
            tvGender.setText(account.getUserGender());
            ivUser.setImageURI(ValueFormat.getHeaderImage(account.getUserAvatar()));
        } else {
            tvName.setText("");
            tvIndustry.setText("");
            tvArea.setText("");
            tvGender.setText("");
            ivUser.setImageURI(Uri.parse("res://com.belvatro.iot/" + R.mipmap.default_avatar));
        }
    }

    private void modify(DialogFragment fragment, String tag) {
        fragment.show(getSupportFragmentManager(), tag);
    }

    private void resetPsw() {
        try {
            Intent intent = new Intent();
            intent.setClass(this, MofidyPswActivity.class);
            startActivity(intent);
        } catch (Exception e) {

        }
    }

    Action1<IBelvatroAccount> onAccountChange = new Action1<IBelvatroAccount>() {
        @Override
        public void call(IBelvatroAccount account) {
            fulfillData(account);
        }
    };
    Subscription subscription = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribes only a live subscription, so account updates no longer reach this destroyed
        // activity's views.
        if (Check.notNull(subscription) && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }
    @Override
    public void onBackPressed() {
        // When started with BackMain true, MainActivity is launched before the normal back
        // handling finishes this screen.
        if(isBack){
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }
}
