/*
 * Shows a dialog with a two-option radio group, turns the checked option into one of two gender
 * strings, and sends it through the domain's updateUserGender call. The subscriber closes the
 * dialog only when the response reports success. Otherwise it shows the response message, a
 * connection message or a generic error toast, and the dialog stays open.
 */
package com.belvatro.iot.presenter.page.setting;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.RadioGroup;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.repository.network.IOTRespone;

import rx.Subscriber;

public class UserGenderSettingFragment extends DialogFragment {

    public UserGenderSettingFragment() {
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_modify_user_gener, null);
        adb.setView(v);
        final RadioGroup rgGender = (RadioGroup) v.findViewById(R.id.rgGender);
        // The man option starts checked, so a save without touching the group sends 男.
        rgGender.check(R.id.rbMan);
        adb.setTitle("设置性别");
        // Cancel uses the neutral slot with no listener, so the builder's default just closes the
        // dialog without a request.
        adb.setNeutralButton("取消", null);
        final DialogInterface.OnClickListener set = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String gender = "";
                // Any checked id other than rbMan, including none at all, maps to 女.
                if (rgGender.getCheckedRadioButtonId() == R.id.rbMan) {
                    gender = "男";
                } else {
                    gender = "女";
                }
                setGender(gender);
            }
        };
        adb.setPositiveButton("设置", set);
        // It closes only through dismiss() on success: a failed save keeps the dialog and its choice.
        return Show.keepOpen(adb.create(), set);
    }


    /**
     * Sends the chosen string and handles the single response asynchronously; nothing here guards
     * against a second tap sending a second request while the first is pending.
     */
    private void setGender(String gender) {
        IDomain iDomain = Domain.getInstance();
        iDomain.updateUserGender(gender, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A transport or parsing failure only toasts; the dialog and the current choice
                // remain.
                Show.msg(getContext(), "异常错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                // A null response is reported as a connection failure, while a non-null one always
                // has its message shown, whether or not it succeeded.
                if (Check.notNull(iotRespone)) {
                    Show.msg(getContext(), iotRespone.getMsg());
                    if (iotRespone.isSuccess()){
                        dismiss();
                    }
                } else {
                    Show.msg(getContext(), "无法连接至服务器");
                }

            }
        });
    }
}
