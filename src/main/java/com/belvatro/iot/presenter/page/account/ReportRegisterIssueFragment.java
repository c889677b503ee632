/*
 * Dialog that collects a phone number and a question and sends them through the shared domain
 * object's reportRegisterIssue. The submit listener builds a fresh account carrying only the phone
 * number. It dismisses the dialog only when the response reports success.
 */
package com.belvatro.iot.presenter.page.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.repository.network.IOTRespone;

import rx.Subscriber;

public class ReportRegisterIssueFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The inflater below is taken from the same themed context, so the custom view matches the
        // dialog theme.
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), R.style.AlertDialogCustom);
        AlertDialog.Builder ab = new AlertDialog.Builder(ctw);
        ab.setTitle("注册问题提交");
        // The parent is null because the AlertDialog supplies the container for the view through
        // setView.
        View v = LayoutInflater.from(ctw).inflate(R.layout.fragment_report_issue_register, null, false);
        ab.setView(v);
        // Declared final so the submit listener can read the fields each time it is clicked.
        final EditText etphone = (EditText)v.findViewById(R.id.et_phone_number);
        final EditText editText = (android.widget.EditText)v.findViewById(R.id.et_question);
        final DialogInterface.OnClickListener submit = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IBelvatroAccount account = new BelvatroAccount();
                // Only the phone number is set on a new account, so nothing from earlier pages
                // goes with the report.
                account.setUserPhone(etphone.getText().toString());
                IDomain iDomain = Domain.getInstance();
                iDomain.reportRegisterIssue(account, editText.getText().toString(), new Subscriber<IOTRespone>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error shows a generic message and leaves the dialog open.
                        Show.msg(getContext(), "未知错误");
                    }

                    @Override
                    public void onNext(IOTRespone iotRespone) {
                        if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                            dismiss();
                        }
                        // The server message also appears after a success dismisses the dialog, as
                        // well as on failure.
                        if (Check.notNull(iotRespone)) {
                            Show.msg(getContext(), iotRespone.getMsg());
                        }
                    }
                });

            }
        };
        ab.setPositiveButton("提交", submit);
        // A null listener still closes the dialog; AlertDialog dismisses itself on the cancel
        // button.
        ab.setNegativeButton("取消", null);
        // It closes only through dismiss() on success: a failed report keeps the dialog and its input.
        return Show.keepOpen(ab.create(), submit);
    }
}
