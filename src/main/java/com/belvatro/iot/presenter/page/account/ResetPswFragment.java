/*
 * Runs the password-reset dialog: the user requests an SMS code for a phone number, then submits
 * the code with a new password. getSmsCode disables the code button right away and starts the
 * 60-second countdown only after the server accepts the request, through setCountDownTxt, which
 * updates the button. resetPsw checks the form, then writes the phone and password onto the shared
 * cloned account before calling the domain. After a successful reset of an Iot account, or if no
 * account is held, the app is sent through reLogin.
 */
package com.belvatro.iot.presenter.page.account;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.belvatro.iot.Application_;
import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.AccountType;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.repository.network.IOTRespone;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.fragment_reset_psw)
public class ResetPswFragment extends DialogFragment {

    @ViewById(R.id.find_et_phone_number)
    EditText etphone;
    @ViewById(R.id.find_et_yanzhengma)
    EditText etSmscode;
    @ViewById(R.id.find_btn_click_get)
    TextView tvSmscode;
    @ViewById(R.id.find_et_new_password)
    EditText etPsw;
    @ViewById(R.id.find_et_confirm_pass)
    EditText etConfirm;
    IDomain iDomain = Domain.getInstance();

    /**
     * A copy of the domain's account, taken when the fragment is built; both requests store the
     * phone (and the password) on this one object before sending it.
     */
    IBelvatroAccount account = Domain.getInstance().cloneAccount();

    /** The SMS countdown; it stops with the page's view, whose button it writes to. */
    CountDownTimer countDown = null;

    @Override
    public void onDestroyView() {
        if (Check.notNull(countDown)) {
            // Cancelling here stops later onTick calls from writing to tvSmscode after its view is
            // gone.
            countDown.cancel();
        }
        super.onDestroyView();
    }

    @Click(R.id.find_btn_click_get)
    void getSmsCode() {
        // An invalid phone number returns before the button is touched, so no countdown or request
        // is started.
        if (!Check.verifyPhone(etphone.getText().toString())) {
            Show.msg(getContext(), "请填写正确的手机号");
            return;
        }

        // Shows "60" and disables the button at once, before the timer exists, so the user cannot
        // send a second request while the first is pending.
        setCountDownTxt(60 * 1000, false);
        // The timer is created but not started; it is kept in a final local so the subscriber
        // below can start or stop this exact instance.
        final CountDownTimer timer = countDown = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                setCountDownTxt(millisUntilFinished, false);
            }

            @Override
            public void onFinish() {
                setCountDownTxt(0, true);
            }
        };
        account.setUserPhone(etphone.getText().toString());
        iDomain.requestResetPSWSms(account, new Subscriber<IOTRespone>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand to
                // re-enable the button with its retry label.
                timer.cancel();
                timer.onFinish();
                Show.msg(getContext(), "未知错误");
            }

            @Override
            public void onNext(IOTRespone iotRespone) {
                if (Check.notNull(iotRespone))
                    Show.msg(getContext(), iotRespone.getMsg());
                // A null or failed response goes to onError: the button is reset and a generic
                // error is shown after any server message.
                if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                    timer.start();
                } else
                    this.onError(new Throwable("错误啦"));
            }
        });
    }

    @UiThread
    void setCountDownTxt(long timmer, boolean enable) {
        // The seconds are cut down by integer division, e.g. 45999 ms shows "45". Only those
        // digits are coloured red. Zero time or enable=true re-enables the button.
        if (timmer > 0 && !enable) {
            tvSmscode.setEnabled(false);
            String txt = timmer / 1000 + "";
            SpannableString str = new SpannableString(txt + "秒后重试");
            str.setSpan(new ForegroundColorSpan(Color.RED), 0, txt.length(), 0);
            tvSmscode.setText(str);
        } else {
            tvSmscode.setEnabled(true);
            tvSmscode.setText("重新召唤验证码");
        }
    }

    @Click(R.id.find_btn_click_retrieve)
    void resetPsw() {
        // The checks run in order and only the first failure is reported: phone, then password
        // pair, then a non-empty SMS code.
        if (!Check.verifyPhone(etphone.getText().toString())) {
            Show.msg(getContext(), "请填写正确的手机号");
        } else if (!Check.verifyString(etPsw.getText().toString(), etConfirm.getText().toString())) {
            Show.msg(getContext(), "请填写正确的密码并确认一致");
        } else if (Check.isEmpty(etSmscode.getText().toString())) {
            Show.msg(getContext(), "请填写正确的验证码");
        } else {
            account.setUserPhone(etphone.getText().toString().trim());
            account.setPlainPSW(etPsw.getText().toString().trim());
            iDomain.resetPassword(account, etSmscode.getText().toString(), new Subscriber<IOTRespone>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    Show.msg(getContext(), "未知错误");
                }

                @Override
                public void onNext(IOTRespone iotRespone) {
                    if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                        Show.msg(getContext(), iotRespone.getMsg());
                        // reLogin runs only when no account is held or the account type is Iot;
                        // other account types get only the success message.
                        if (!Check.notNull(account) || account.getAccountType() == AccountType.Iot) {
                            Application_.getInstance().reLogin();
                        }
                    } else if (Check.notNull(iotRespone)) {
                        Show.msg(getContext(), iotRespone.getMsg());
                    }
                }
            });
        }
    }

    @Click(R.id.find_tv_report_problem)
    void needHelp() {
        // Opens the problem-report dialog on top of this one.
        new ReportRegisterIssueFragment().show(getFragmentManager(), "report register");
    }
}
