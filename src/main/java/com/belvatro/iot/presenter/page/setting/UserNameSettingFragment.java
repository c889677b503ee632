/*
 * Edits the user's display name: the typed text is checked for emptiness and then sent through
 * updateUserName. When the server rejects a name, its message is shown both as a toast and as the
 * EditText error, and the next edit clears that error through the text watcher. Every toast here
 * uses the application context instead of the fragment's. The dialog closes only on a successful
 * response.
 */
package com.belvatro.iot.presenter.page.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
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

public class UserNameSettingFragment extends DialogFragment {
    public UserNameSettingFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_user_name, null);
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
            public void afterTextChanged(Editable editable) {
                // Any change to the text clears an error set by a rejected save, so a stale
                // message does not stay on the field while the user retypes.
                et.setError(null);
            }
        });
        adb.setTitle("修改用户名");
        // Cancel is a neutral button with no listener, so it just closes the dialog without
        // sending anything.
        adb.setNeutralButton("取消", null);
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read at tap time, and the field is passed along so the subscriber
                // can mark it with the server's error.
                updateUsername(et.getText().toString(), et);
            }
        };
        adb.setPositiveButton("保存", positive);
        // It closes only through dismiss() on success: a failed save keeps the dialog and its input.
        return Show.keepOpen(adb.create(), positive);
    }
    private void updateUsername(String username, final EditText input) {
        // Empty input is stopped locally with a toast, and no request is sent.
        if (Check.isEmpty(username)) {
            // The application context stays valid even if the fragment has detached before this
            // toast or a later response.
            Show.msg(Application.getApplication(), "名字不能为空啦~~");
        } else {
            IDomain iDomain = Domain.getInstance();
            iDomain.updateUserName(username, new Subscriber<IOTRespone>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    Show.msg(Application.getApplication(), "异常错误");
                }

                @Override
                public void onNext(IOTRespone iotRespone) {
                    if (Check.notNull(iotRespone)) {
                        Show.msg(Application.getApplication(), iotRespone.getMsg());
                        // On success the dialog closes; on failure the same message is also set as
                        // the field error, next to the toast.
                        if (iotRespone.isSuccess()) {
                            dismiss();
                        } else {
                            input.setError(iotRespone.getMsg());
                        }
                    } else {
                        // A null response is reported as a connection failure, and the field gets
                        // no error.
                        Show.msg(Application.getApplication(), "无法连接至服务器");
                    }

                }
            });
        }

    }
}
