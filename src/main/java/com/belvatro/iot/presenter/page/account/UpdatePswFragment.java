/*
 * Runs the change-password form for a signed-in user. It reads the old password, the new one and
 * its confirmation, and rejects the form on the first empty field or mismatch. It sends the old
 * and new passwords to the domain. On success the user is told and sent through reLogin.
 */
package com.belvatro.iot.presenter.page.account;

import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.belvatro.iot.Application_;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.repository.network.IOTRespone;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.fragment_modify_psw)
public class UpdatePswFragment extends DialogFragment {
    @ViewById(R.id.find_et_original_password)
    EditText find_et_original_password;
    @ViewById(R.id.find_et_new_password)
    EditText find_et_new_password;
    @ViewById(R.id.find_et_confirm_pass)
    EditText find_et_confirm_pass;

    @Click(R.id.find_btn_click_retrieve)
    public void changePsw() {
        // All three values are trimmed, so leading or trailing spaces never reach the password.
        String originalpsw = find_et_original_password.getText().toString().trim();
        String newPsw = find_et_new_password.getText().toString().trim();
        String confirmPsw = find_et_confirm_pass.getText().toString().trim();

        if (Check.isEmpty(originalpsw)) {
            Show.msg("请输入旧密码");
        } else if (Check.isEmpty(newPsw)) {
            Show.msg("请输入新密码");
        } else if (Check.isEmpty(confirmPsw)) {
            Show.msg("请确认新密码");
        } else if (newPsw.compareTo(confirmPsw) != 0) {
            Show.msg("请确认新密码一致");
        } else {
            // Two fresh accounts carry only a password each: the first holds the current one, the
            // second the new one.
            IBelvatroAccount account = new BelvatroAccount();
            account.setPlainPSW(originalpsw);
            IBelvatroAccount newaccount = new BelvatroAccount();
            newaccount.setPlainPSW(newPsw);
            Domain.getInstance().updateMyPSW(account, newaccount, new Subscriber<IOTRespone>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    // Every error from the request is shown as a wrong password, whatever its
                    // cause.
                    Show.msg("密码错误");
                }

                @Override
                public void onNext(IOTRespone respone) {
                    // A null response is reported as no server connection; a failed response shows
                    // the server's own message.
                    if (Check.notNull(respone) && respone.isSuccess()) {
                        Show.msg("密码修改成功");
                        Application_.getInstance().reLogin();
                    } else if (Check.notNull(respone)) {
                        Show.msg(respone.getMsg());
                    } else
                        Show.msg("无法连接至服务器");
                }
            });
        }
    }
}
