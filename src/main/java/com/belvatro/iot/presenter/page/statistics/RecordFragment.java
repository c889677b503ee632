/*
 * Shows a form of five entries (deal, visit, QQ/WeChat, email, phone), either as a non-cancelable
 * alert dialog or embedded in a host layout. Both modes build the same view through
 * createDialogView, which binds the EditText fields, wires the inline commit button and starts
 * loadData to pre-fill them from the server. commitUserData reads the fields and sends them
 * through the domain singleton. On success it hands them to the optional listener via outputResult
 * and closes the dialog. The field references are shared state, rebound by each createDialogView
 * call, so loading and submitting act on the most recently inflated view.
 */
package com.belvatro.iot.presenter.page.statistics;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.IOTUserInfo;

import rx.Subscriber;
import rx.functions.Action1;

public class RecordFragment extends DialogFragment {
    private LinearLayout llcommit;
    private TextView tvcommit;
    private EditText etmakedeal, etvisit, etqq, etemail, etphone;
    /**
     * Optional callback set through setListener; outputResult calls it only after the server
     * accepts a submission.
     */
    Action1<IOTUserInfo.UserInfo> successAction;

    public RecordFragment() {
    }

    /**
     * As a dialog, the content comes from onCreateDialog, so the base result is returned here;
     * when embedded, the form is built here with its inline commit row kept visible.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getShowsDialog()) {
            return super.onCreateView(inflater, container, savedInstanceState);
        } else {
            return createDialogView(false);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        View v = createDialogView(true);
        adb.setView(v);
        adb.setCancelable(false);
        // 添加按钮
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                commitUserData();
            }
        };
        adb.setPositiveButton("提交", positive);
        adb.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });
        // Set on the fragment as well as on the builder, so back presses and outside touches do
        // not close the form.
        setCancelable(false);
        // It closes only through dismiss() on success: a failed submit keeps the dialog and its input.
        return Show.keepOpen(adb.create(), positive);
    }


    /**
     * Errors and completion are ignored, so a failed load leaves the fields as inflated and still
     * editable.
     */
    private void loadData() {
        IDomain domain = Domain.getInstance();
        domain.getMyData(new Subscriber<IOTUserInfo>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(IOTUserInfo iotUserInfo) {
                // The form is filled only when the response, its user info and its success flag
                // all check out.
                if (Check.notNull(iotUserInfo) && Check.notNull(iotUserInfo.getUserInfo()) && iotUserInfo.isSuccess()) {
                    initUserData(iotUserInfo.getUserInfo());
                }
            }
        });
    }

    /**
     * Relies on createDialogView having bound the fields first, which holds because loadData is
     * started only after binding.
     */
    private void initUserData(IOTUserInfo.UserInfo userInfo) {
        etemail.setText(userInfo.getEmailNum());
        etphone.setText(userInfo.getTelNum());
        etvisit.setText(userInfo.getVisitNum());
        etmakedeal.setText(userInfo.getDealNum());
        etqq.setText(userInfo.getQQWeiXinNum());
    }

    public View createDialogView(boolean inDialog) {
        // Inflated with no parent because the view is either given to the dialog builder or
        // returned from onCreateView, which attach it themselves.
        View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_record, null);
        llcommit = (LinearLayout) view.findViewById(R.id.llcommit);
        tvcommit = (TextView) view.findViewById(R.id.tvcommit);
        etmakedeal = (EditText) view.findViewById(R.id.etmakedeal);
        etvisit = (EditText) view.findViewById(R.id.etvisit);
        etqq = (EditText) view.findViewById(R.id.etqq);
        etemail = (EditText) view.findViewById(R.id.etemail);
        etphone = (EditText) view.findViewById(R.id.etphone);
        // the dialog's own buttons replace the inline commit row
        if (inDialog) {
            llcommit.setVisibility(View.GONE);
        }
        // The inline button submits the same way as the dialog's positive button; in dialog mode
        // its row is hidden.
        tvcommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitUserData();
            }
        });
        // Started after all fields are bound, because its callback writes into them.
        loadData();
        return view;
    }

    private void commitUserData() {
        // The texts are captured into finals before the request, so the listener later gets
        // exactly what was submitted even if the fields are edited while waiting.
        final String deal = etmakedeal.getText().toString();
        final String visit = etvisit.getText().toString();
        final String qq = etqq.getText().toString();
        final String email = etemail.getText().toString();
        final String phone = etphone.getText().toString();
        IDomain domain = Domain.getInstance();
        domain.makeUserData(deal, visit, qq, email, phone, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {
                // Closes only in dialog mode; when embedded, the form stays in place after
                // submitting.
                if (getShowsDialog()) {
                    dismiss();
                }
            }

            @Override
            public void onError(Throwable e) {
                Show.msg(getContext(), "无法连接至服务器");
            }

            @Override
            public void onNext(IOTRespone response) {
                if (Check.notNull(response) && response.isSuccess()) {
                    Show.msg(response.getMsg());
                    // The submitted values reach the listener before the dialog is dismissed.
                    outputResult(deal, visit, qq, email, phone);
                    if (getShowsDialog()) {
                        dismiss();
                    }
                } else if (Check.notNull(response)) {
                    Show.msg(response.getMsg());
                    // Unsubscribing stops onCompleted from closing the dialog, so a rejected form
                    // stays open to be corrected.
                    unsubscribe();
                } else {
                    // Unsubscribing first stops onCompleted from running for a
                    // null response. The guard makes the error report happen only once.
                    if (!isUnsubscribed()) {
                        unsubscribe();
                        onError(new Throwable("无法连接至服务器"));
                    }
                }
            }
        });
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the fragment.
     */
    public RecordFragment setListener(Action1<IOTUserInfo.UserInfo> action) {
        successAction = action;
        return this;
    }

    /**
     * Builds a new UserInfo from the submitted strings rather than from server data; with no
     * listener set, nothing happens.
     */
    private void outputResult(String deal, String visit, String qq, String email, String phone) {
        if (Check.notNull(successAction)) {
            IOTUserInfo.UserInfo info = new IOTUserInfo.UserInfo();
            info.setDealNum(deal);
            info.setEmailNum(email);
            info.setQQWeiXinNum(qq);
            info.setTelNum(phone);
            info.setVisitNum(visit);
            successAction.call(info);
        }
    }
}
