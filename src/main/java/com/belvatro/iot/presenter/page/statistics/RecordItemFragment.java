/*
 * Asks for one numeric value for a single record type chosen by the ITEM_CHANNEL argument, and
 * submits it to the server. onCreate reads the channel and derives the title, which onCreateDialog
 * later uses when it builds the input dialog. The submit button calls updateUserdata with the
 * channel and the typed text. A rejection is shown on the input field and the dialog stays open
 * for correction. Success passes the text to the optional getresult callback and dismisses the
 * dialog.
 */
package com.belvatro.iot.presenter.page.statistics;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;

import com.belvatro.iot.Application;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTRespone;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * Dialog Fragment show every items of remember records tips
 */
public class RecordItemFragment extends DialogFragment {
    /**
     * Argument key for the channel index; missing arguments or a missing key give channel 0.
     */
    public static final String ITEM_CHANNEL = "iot.channel.data";
    String title = "";
    /**
     * Read in onCreate, used to pick the title and sent unchanged to the server together with the
     * value.
     */
    int channel = 0;
    Action1<String> getresult = null;

    public RecordItemFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Check.notNull(getArguments())) {
            channel = getArguments().getInt(ITEM_CHANNEL, 0);
        }
        // Done here because onCreateDialog runs later in the lifecycle and reads title while
        // building the dialog.
        generate(channel);
    }

    // channel: 0 tel, 1 email, 2 QQ/WeChat, 3 visit, 4 deal
    private void generate(int channel) {
        switch (channel) {
            case 0:
                title = "电话联系客户";
                break;
            case 1:
                title = "邮件联系客户";
                break;
            case 2:
                title = "QQ/微信联系客户";
                break;
            case 3:
                title = "上门拜访客户";
                break;
            case 4:
                title = "订单成交";
                break;
            // Any channel outside 0–4, for example 7, gets the phone title, while updateUserdata
            // still sends 7 as the channel.
            default:
                title = "电话联系客户";
                break;
        }
    }

    /**
     * Callback that receives the submitted text after the server accepts it; without it, success
     * only closes the dialog.
     */
    public void setGetresult(Action1<String> getresult) {
        this.getresult = getresult;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建对话框构建器
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // 设置参数
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_record_data_item, null);
        adb.setView(v);
        final EditText et = (EditText) v.findViewById(R.id.etUsername);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears a server error on the field as soon as the user edits it, so a stale
                // message does not stay next to corrected input.
                et.setError(null);
            }
        });
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        adb.setCancelable(false);
        adb.setTitle(title);
        // A null listener lets the alert dialog close itself without submitting.
        adb.setNeutralButton("取消", null);
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateUserdata(et.getText().toString(), et);
            }
        };
        adb.setPositiveButton("提交", positive);
        // It closes only through dismiss() on success: a failed submit keeps the dialog and its input.
        return Show.keepOpen(adb.create(), positive);
    }

    /**
     * The EditText is passed in so a server rejection can be attached to it as an error.
     */
    private void updateUserdata(final String data, final EditText input) {
        IDomain iDomain = Domain.getInstance();
        iDomain.makeUserOneData(channel, data, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // Uses the application context, which does not depend on the fragment still being
                // attached when the response arrives.
                Show.msg(Application.getApplication(), "异常错误");
            }

            @Override
            public void onNext(IOTRespone response) {
                if (Check.notNull(response)) {
                    Show.msg(Application.getApplication(), response.getMsg());
                    // On success the callback fires before dismiss(); on rejection the same server
                    // message is toasted and also set on the field, and the dialog stays open.
                    if (response.isSuccess()) {
                        if (Check.notNull(getresult)) {
                            getresult.call(data);
                        }
                        dismiss();
                    } else {
                        input.setError(response.getMsg());
                    }
                } else {
                    Show.msg(Application.getApplication(), "无法连接至服务器");
                }
            }
        });
    }
}
