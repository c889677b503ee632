/*
 * Shows the message summary with one entry each for comments, activities, replies and system
 * messages. onCreateView inflates the layout and keeps the four entry views. onActivityCreated
 * then requests the summary, so the views exist when the reply arrives. For each non-empty list in
 * the reply, handle fills the matching entry with a red dot, a title, the newest text and its page
 * code. It then makes that entry visible.
 */
package com.belvatro.iot.presenter.page.setting;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.presenter.modle.widget.SysmsgView;
import com.belvatro.iot.repository.network.IOTSysmsg;

import rx.Subscriber;

public class SystotalmsgFragment extends DialogFragment {
    private SysmsgView svactivities;
    private SysmsgView svcomment;
    private SysmsgView svreply;
    private SysmsgView svsystem;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call's result is discarded; the layout is inflated here instead.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_message_system_total, container, false);
        svactivities = (SysmsgView) v.findViewById(R.id.svactivities);
        svsystem = (SysmsgView) v.findViewById(R.id.svsystem);
        svreply = (SysmsgView) v.findViewById(R.id.svreply);
        svcomment = (SysmsgView) v.findViewById(R.id.svcomment);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request is made only here, not in onResume, so the summary loads once per activity
        // creation.
        requestData();
    }

    private void requestData() {
        Domain.getInstance().getSystemMessages(new Subscriber<IOTSysmsg>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getContext(), "异常错误");
            }

            @Override
            public void onNext(IOTSysmsg iotSysmsg) {
                // A null or failed reply shows a no-connection message and leaves every entry as
                // the layout defines it.
                if (Check.notNull(iotSysmsg) && iotSysmsg.isSuccess()) {
                    handle(iotSysmsg);
                } else {
                    Show.msg(getContext(), "无法连接至服务器");
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    private void handle(IOTSysmsg msg) {
        // An entry is filled only when its list is non-null and non-empty. It shows item 0's text
        // and gets the page code that opens the matching list page.
        if (msg.commentData != null && msg.commentData.size() > 0) {
            svcomment.setRedpoint(true);
            svcomment.setTitle("评论通知:");
            svcomment.setMsg(msg.commentData.get(0).msg);
            svcomment.setAction(SystemDetailsFragment.comment);
            svcomment.setVisibility(View.VISIBLE);
        }

        if (msg.hdData != null && msg.hdData.size() > 0) {
            svactivities.setRedpoint(true);
            svactivities.setTitle("活动消息:");
            svactivities.setMsg(msg.hdData.get(0).msg);
            svactivities.setAction(SystemDetailsFragment.activities);
            svactivities.setVisibility(View.VISIBLE);
        }

        if (msg.replyData != null && msg.replyData.size() > 0) {
            svreply.setRedpoint(true);
            svreply.setTitle("回复通知:");
            svreply.setMsg(msg.replyData.get(0).msg);
            svreply.setAction(SystemDetailsFragment.reply);
            svreply.setVisibility(View.VISIBLE);
        }
        if (msg.sysData != null && msg.sysData.size() > 0) {
            svsystem.setRedpoint(true);
            svsystem.setTitle("系统消息:");
            svsystem.setMsg(msg.sysData.get(0).msg);
            svsystem.setAction(SystemDetailsFragment.sysmsg);
            svsystem.setVisibility(View.VISIBLE);
        }
    }
}
