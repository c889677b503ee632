/*
 * Shows a dialog for editing the user's signature: an EditText inside a themed AlertDialog with
 * cancel and save buttons. Save sends the text through the domain layer. On a successful response
 * the dialog dismisses itself. Otherwise the server's message is shown as an error on the field,
 * and the next edit clears that error.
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
import android.widget.EditText;

import com.belvatro.iot.Application;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTRespone;

import rx.Subscriber;

public class UserSignatureSettingFragment extends DialogFragment {
    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The ContextThemeWrapper applies the custom alert style to the dialog.
        AlertDialog.Builder adb=new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        EditText editText =new EditText(getActivity());
        editText.setBackgroundResource(R.drawable.edit_bg_style);
        editText.setHint("填写给自己鼓励的话");
        adb.setView(editText);
        // A final copy, so the anonymous listeners below can reach the field.
        final EditText et=editText;
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit clears the error left by a failed save, so a stale message doesn't
                // linger.
                et.setError(null);
            }
        });
        adb.setTitle("设置");
        // A null listener means the cancel button just closes the dialog.
        adb.setNeutralButton("取消",null);
        final DialogInterface.OnClickListener positive = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is sent exactly as typed, including an empty string.
                updateUsersignature(et.getText().toString(),et);
            }
        };
        adb.setPositiveButton("保存", positive);
        // It closes only through dismiss() on success: a failed save keeps the dialog and its input.
        return Show.keepOpen(adb.create(), positive);
    }
    private void updateUsersignature(String signature,final EditText editText){
        IDomain iDomain=Domain.getInstance();
        iDomain.updateUserSignature(signature, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Show.msg(Application.getApplication(),"异常错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                // A null response gives the connection-failure toast. A non-null one always toasts
                // the server message, whether it succeeded or not.
                if(Check.notNull(iotRespone)){
                    Show.msg(Application.getApplication(),iotRespone.getMsg());
                    if(iotRespone.isSuccess()){
                        dismiss();
                    }else{
                        // On failure the same message also marks the field, and the dialog stays
                        // open for another try.
                        editText.setError(iotRespone.getMsg());
                    }
                }else{
                    Show.msg(Application.getApplication(),"无法连接至服务器");
                }
            }
        });
    }
}
