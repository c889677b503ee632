/*
 * Shows one user's home page: avatar, nickname, a join-days and help-count line, and at most five
 * recent shares. onCreate reads the user id from the arguments. When the fragment is not shown as
 * a dialog, onCreateView inflates the page and calls loadUserData, whose subscriber passes a valid
 * response to handleData. handleData fills the views, then calls setDescription and setSharelist.
 * Shares are drawn by using the community adapter only to create and bind view holders, whose item
 * views are added straight into a LinearLayout. Tapping a share opens ShareDetailsActivity.
 */
package com.belvatro.iot.presenter.page.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ResOpt;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.page.CommunityFragment;
import com.belvatro.iot.presenter.page.RefreshAdapter;
import com.belvatro.iot.presenter.page.ShareDetailsActivity;
import com.belvatro.iot.repository.network.IOTSharemsg;
import com.belvatro.iot.repository.network.IOTUserhome;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;

public class UserHomeFragment extends DialogFragment {
    public static final String VIEW_USER_ID = "iot.view.user.id";
    private TextView tvusername;

    private SimpleDraweeView ivuserphoto;
    private LinearLayout llsharemsg;
    private TextView tvdescription;
    String userid = "";
    String image = "";
    /**
     * One adapter per fragment instance; setSharelist feeds it and renders rows from its contents,
     * and its click listener reads back from it.
     */
    CommunityFragment.CommunityAdapter adapter = new CommunityFragment.CommunityAdapter();

    public UserHomeFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments userid stays empty; with arguments but no VIEW_USER_ID key, getString
        // returns null.
        if (Check.notNull(getArguments())) {
            userid = getArguments().getString(VIEW_USER_ID);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // As a dialog the fragment uses DialogFragment's default view, so no page is inflated and
        // no user data is requested.
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return getUserDataView();
    }

    private View getUserDataView() {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.page_user_home, null);
        llsharemsg = (LinearLayout) v.findViewById(R.id.llsharemsg);
        tvdescription = (TextView) v.findViewById(R.id.tvdescription);
        tvusername = (TextView) v.findViewById(R.id.tvusername);
        ivuserphoto = (SimpleDraweeView) v.findViewById(R.id.iv_user_photo);
        // The views are looked up before the asynchronous load starts, so handleData can fill them
        // when the response arrives.
        loadUserData();
        return v;

    }

    private void handleData(IOTUserhome iotUserhome) {
        ivuserphoto.setImageURI(ValueFormat.getHeaderImage(iotUserhome.getUserInfo().getUImg()));
        // The image is kept in a field, so the click listener checks the value present at tap time
        // and does nothing while it is empty.
        image = iotUserhome.getUserInfo().getUImg();
        ivuserphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (Check.notNull(ivuserphoto) && !Check.isEmpty(image)) {
                    // Opens the picture viewer with a one-element array starting at index 0.
                    ResOpt.gotoShowPics(v.getContext(), new String[]{image}, 0);
                }
            }
        });
        tvusername.setText(iotUserhome.getUserInfo().getUNickName());
        setDescription(iotUserhome.getUserInfo().getPartDays(), iotUserhome.getUserInfo().getHuZhuNums());
        setSharelist(iotUserhome.getData());

    }

    private void setSharelist(List<IOTSharemsg.Sharemsg> sharemsgList) {
        llsharemsg.removeAllViews();
        // The container is cleared before this check, so an empty or null list leaves no stale
        // rows behind.
        if (Check.isEmpty(sharemsgList)) {
            return;
        }
        int index = 0;
        CommunityFragment.CommunityMode convert = new CommunityFragment.CommunityMode();
        List<CommunityFragment.CommunityMode> list = new ArrayList<>();
        // Show at most five shares
        for (IOTSharemsg.Sharemsg msg : sharemsgList) {
            if (Check.notNull(msg)) {
                CommunityFragment.CommunityMode mode = convert.create(msg);
                if (Check.notNull(mode)) {
                    list.add(mode);
                    index++;
                }
            }
            // index counts only shares that converted to a non-null mode. Example: seven shares
            // with the second null; shares 1 and 3 to 6 are added, the loop breaks after the
            // sixth, and the seventh is never read.
            if (index >= 5) {
                break;
            }
        }
        adapter.add(list);

        // The loop runs over the adapter's count, not the new list's size, so the drawn rows and
        // the click positions follow the adapter's data.
        for (int count = 0; count < adapter.getItemCount(); count++) {
            // Each holder is created with llsharemsg as parent and bound by position, then only
            // its itemView is kept.
            RecyclerView.ViewHolder vh = adapter.createViewHolder(llsharemsg, adapter.getItemViewType(count));
            adapter.bindViewHolder(vh, count);
            llsharemsg.addView(vh.itemView);
        }

        // A tap looks up the mode at that position in the adapter and starts ShareDetailsActivity
        // with the mode's ID as a string under iot_share_msg_id.
        adapter.setOnItemClicker(new RefreshAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, RefreshAdapter adapter, int position) {
                CommunityFragment.CommunityMode mode = (CommunityFragment.CommunityMode) adapter.getDataItem(position);
                if (Check.notNull(mode)) {
                    Intent intent = new Intent();
                    intent.setClass(UserHomeFragment.this.getContext(), ShareDetailsActivity.class);
                    intent.putExtra("iot_share_msg_id", String.valueOf(mode.ID));
                    UserHomeFragment.this.getActivity().startActivity(intent);
                }

            }
        });

    }

    private void setDescription(String joinDays, String helpnumbers) {
        // Empty values are shown as 0. Example: joinDays empty and helpnumbers "12" give "加入销售帮0天,
        // 已经互助12次".
        joinDays = Check.isEmpty(joinDays) ? "0" : joinDays;
        helpnumbers = Check.isEmpty(helpnumbers) ? "0" : helpnumbers;
        tvdescription.setText("加入销售帮" + joinDays + "天, 已经互助" + helpnumbers + "次");
    }

    private void loadUserData() {
        Log.d("UserHome", "got id = " + userid);
        // The id is sent as read from the arguments, which may be empty or null.
        Domain.getInstance().getUserHome(userid, new Subscriber<IOTUserhome>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getContext(), "异常错误");
                // Besides the toast, the stack trace is printed for debugging.
                e.printStackTrace();
            }

            @Override
            public void onNext(IOTUserhome iotUserhome) {
                // The page is filled only if the response, its user info and the success flag all
                // hold. A server-side failure gets the same connection toast as a null response.
                if ((Check.notNull(iotUserhome))
                        && Check.notNull(iotUserhome.getUserInfo())
                        && iotUserhome.isSuccess()) {
                    handleData(iotUserhome);
                } else {
                    Show.msg(getContext(), "无法连接至服务器");
                }
            }
        });
    }
}
