/*
 * Shows a paged list of channel messages of one type, picked from the fragment arguments. onCreate
 * maps the type code to a server method name in callmethod. It then joins the refresher, the
 * adapter and the base list together. Each query passes callmethod to getChannelMessages, and the
 * results are mapped into ChannelMsgMode rows. Tapping a row opens a web page, a news item or a
 * share item, depending on the row's link flag and channel.
 */
package com.belvatro.iot.presenter.page.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.DateFormat;
import com.belvatro.iot.Utils.ValueFormat;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.presenter.page.NewsDetailsActivity;
import com.belvatro.iot.presenter.page.RefreshAdapter;
import com.belvatro.iot.presenter.page.RefreshFragment;
import com.belvatro.iot.presenter.page.ShareDetailsActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.repository.network.IOTChannelMsg;

import java.util.Map;

import rx.Subscriber;

public class SystemDetailsFragment extends RefreshFragment<SystemDetailsFragment.ChannelMsgHolder> {
    /**
     * The argument key and the five page codes are shared with SysmsgActivity and
     * SystotalmsgFragment, so their values must stay in step across these classes.
     */
    public static final String SYSTEM_MESSAGE_TYPE = "iot.system.actions";
    public static final int activities = 0;
    public static final int sysmsg = 1;
    public static final int reply = 2;
    public static final int comment = 3;
    public static final int total = 4;
    int action = total;
    /**
     * Stays empty until onCreate maps the action; the codes total and unknown values leave it
     * empty.
     */
    String callmethod = "";

    public static class ChannelMsgHolder extends RecyclerView.ViewHolder {
        TextView tvgodetails;
        TextView tvcontent;
        ImageView ivimage;
        TextView tvmsgtype;

        public ChannelMsgHolder(View itemView) {
            super(itemView);
            tvgodetails = (TextView) itemView.findViewById(R.id.tvgodetails);
            tvcontent = (TextView) itemView.findViewById(R.id.tvcontent);
            ivimage = (ImageView) itemView.findViewById(R.id.ivimage);
            tvmsgtype = (TextView) itemView.findViewById(R.id.tvmsgtype);
        }
    }

    public static class ChannelMsgMode implements TypeConvert<ChannelMsgMode, IOTChannelMsg.MsgContent> {
        public String content;
        public String title;
        public String time;
        public boolean isUrl;
        public String url;
        public String channel;
        public String FID;

        @Override
        public ChannelMsgMode create(IOTChannelMsg.MsgContent msgContent) {
            ChannelMsgMode data = null;
            if (!Check.notNull(msgContent)) return data;
            data = new ChannelMsgMode();
            data.content = msgContent.msg;
            data.title = msgContent.msgTitle;
            data.time = DateFormat.getNewsTime(msgContent.AddTime);
            data.isUrl = ValueFormat.get(msgContent.IsUrl, 0) != 0;
            data.url = msgContent.url;
            data.channel = msgContent.chanel;
            data.FID = msgContent.FID;

            return data;
        }
    }

    public class ChannelMsgRefresh extends BaseRefresher<IOTChannelMsg.MsgContent, ChannelMsgMode,
            ChannelMsgHolder, ItemWrapper<ChannelMsgMode>, ChannelMsgAdapter> {

        @Override
        public void request(IDomain iDomain, int page, int size, Map mapper, Subscriber<ItemWrapper<ChannelMsgMode>> handle) {
            // page and size come from the base refresher and mapper is ignored. callmethod must
            // already be set, which onCreate does before onActivityCreated can start a query.
            iDomain.getChannelMessages(callmethod, page, size, handle);
        }
    }

    public static class ChannelMsgAdapter extends RefreshAdapter<ChannelMsgHolder, ChannelMsgMode> {

        int action = sysmsg;

        public ChannelMsgAdapter setAction(int action) {
            this.action = action;
            return this;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.subitem_message_content, parent, false);
            return new ChannelMsgHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only the title and the content are bound; the details, image and time are not shown
            // in the row.
            if (Check.notNull(holder, (ChannelMsgHolder) holder, getDataItem(position))) {
                ChannelMsgHolder channelMsgHolder = (ChannelMsgHolder) holder;
                ChannelMsgMode entity = getDataItem(position);
                channelMsgHolder.tvmsgtype.setText(entity.title);
                channelMsgHolder.tvcontent.setText(entity.content);
            }
        }
    }

    ChannelMsgRefresh refresh = new ChannelMsgRefresh();
    ChannelMsgAdapter adapter = new ChannelMsgAdapter();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, the page falls back to system messages (code 1).
        if (!Check.notNull(getArguments())) {
            action = sysmsg;
        } else {
            action = getArguments().getInt(SYSTEM_MESSAGE_TYPE, sysmsg);
        }
        if (action == sysmsg) {
            callmethod = "MsgSys";
        } else if (action == activities) {
            callmethod = "MsgHD";
        } else if (action == comment) {
            callmethod = "MsgComment";
        } else if (action == reply) {
            callmethod = "MsgReply";
        }
        // The refresher and the base list share one adapter, so fetched rows land in the list that
        // is shown.
        refresh.setAdapter(adapter);
        adapter.setAction(action);
        setAdapter(adapter);
        setListener(refresh);
        adapter.setOnItemClicker(clickListener);
    }


    /**
     * Each tap looks up the row by position in the tapped adapter and handles it through a new
     * Clicker.
     */
    RefreshAdapter.OnRecyclerViewItemClickListener clickListener = new RefreshAdapter.OnRecyclerViewItemClickListener() {
        @Override
        public void onItemClick(View view, RefreshAdapter adapter, int position) {
            ChannelMsgAdapter channelMsgAdapter = (ChannelMsgAdapter) adapter;
            if (Check.notNull(channelMsgAdapter)) {
                ChannelMsgMode entity = channelMsgAdapter.getDataItem(position);
                Clicker clicker = new Clicker(entity);
                clicker.onClick(view);
            }
        }
    };

    public class Clicker implements View.OnClickListener {
        ChannelMsgMode entity;

        public Clicker(ChannelMsgMode entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {

            if (entity != null) {
                // A link row opens WrapActivity's web page with the URL. Other rows are routed by
                // channel, ignoring case: "art" opens a news item and "share" a share item, both
                // by FID. "sys", "hd" and unknown channels do nothing.
                if (entity.isUrl) {
                    Bundle arguments = new Bundle();
                    arguments.putString("base_url", entity.url);
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), WrapActivity.class);
                    intent.putExtra("jump_to_fragment", "webpage");
                    intent.putExtra("iot_fragment_arguments", arguments);
                    v.getContext().startActivity(intent);
                } else
                    if ("art".equalsIgnoreCase(entity.channel)) {
                        try {
                            Intent intent = new Intent();
                            intent .setClass(v.getContext(), NewsDetailsActivity.class);
                            intent.putExtra("iot_news_id", entity.FID);
                            v.getContext().startActivity(intent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else if ("share".equalsIgnoreCase(entity.channel)) {
                        Intent intent = new Intent();
                        intent.setClass(v.getContext(), ShareDetailsActivity.class);
                        intent.putExtra("iot_share_msg_id", entity.FID);
                        v.getContext().startActivity(intent);
                    } else if ("sys".equalsIgnoreCase(entity.channel)) {

                    } else if ("hd".equalsIgnoreCase(entity.channel)) {

                    }

            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first query starts here only when the base class's isAutoLoading flag is set;
        // otherwise loading waits for the list's own refresh.
        if (isAutoLoading)
            refresh.startQuery();
    }
}
