/*
 * Phone registration form with an SMS-code countdown. It also has a binding mode that links a
 * third-party sign-in to a new account. onCreate reads the arguments before any view exists and
 * fills the shared account object. After that, inits adjusts the inflated views: it hides the
 * password fields and prefills the third-party user name. getSmsCode requests a code and, on
 * success, starts a 60-second countdown stored in countDown. onDestroyView cancels that countdown.
 * register checks the fields in a fixed order and, in binding mode, substitutes a random password.
 * It then binds through ThreePartyAccount or registers through the domain object. Either success
 * opens ImproveUserData and finishes the host activity.
 */
package com.belvatro.iot.presenter.page.account;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.UiThread;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.account.ThreePartyAccount;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.presenter.modle.widget.BelvatroActionEdittext;
import com.belvatro.iot.presenter.page.WebFragment;
import com.belvatro.iot.presenter.page.setting.ImproveUserData;
import com.belvatro.iot.repository.network.IOTRespone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import java.math.BigInteger;
import java.security.SecureRandom;

import rx.Subscriber;

@EFragment(R.layout.fragment_register)
public class RegisterFragment extends DialogFragment {
    /**
     * Both keys are written by LoginFragment.gotoBinding.
     */
    public static final String IS_BINDING_ACCOUNT = "iot_binding_account";
    public static final String AUTHOR_DATA = "iot_author_data";

    @ViewById(R.id.et_phone_number) BelvatroActionEdittext etphonenumber;
    @ViewById(R.id.et_yanzhengma) BelvatroActionEdittext etyanzhengma;
    @ViewById(R.id.et_userName) BelvatroActionEdittext etuserName;
    @ViewById(R.id.et_password) BelvatroActionEdittext etpassword;
    @ViewById(R.id.et_confirm_pass) BelvatroActionEdittext etconfirmpass;
    /**
     * Also shows the countdown text while a new code cannot be requested.
     */
    @ViewById(R.id.btn_click_get)  TextView btnGetSmsCode;
    @ViewById(R.id.textView2)  TextView textView2;
    @ViewById(R.id.tv_role) TextView tvrole;
    @ViewById(R.id.check_role) CheckBox check;
    @ViewById(R.id.btn_regedit) Button btnlogin;
    @ViewById(R.id.llpswcontainer) View pswContainer;

    /**
     * The SMS request and the final registration share this object. getSmsCode sets only the
     * phone. register later overwrites phone, name, nickname and password. Binding mode adds
     * platformID and the user name in onCreate.
     */
    IBelvatroAccount account = new BelvatroAccount();
    /**
     * Non-null whenever isBindingAccount is true, because onCreate turns binding mode off when the
     * author is missing.
     */
    ThreePartyAccount.Author author = null;
    IDomain iDomain = Domain.getInstance();

    protected boolean isBindingAccount = false;

    /** The SMS countdown; it stops with the page's view, whose button it writes to. */
    CountDownTimer countDown = null;

    /**
     * Runs after onCreate, so isBindingAccount and the prefilled account name are already set when
     * the views are adjusted.
     */
    @AfterViews
    void inits() {
        tvrole.setText(Html.fromHtml("<font color='#007FFF'>" + "《用户服务协议》" + "</font>"));
        if (isBindingAccount) {
            // The password fields are hidden in binding mode because register fills them with a
            // generated password.
            pswContainer.setVisibility(View.GONE);
            etconfirmpass.setVisibility(View.GONE);
            etpassword.setVisibility(View.GONE);
            btnlogin.setText("绑定并登录");
            textView2.setText("绑定遇到问题");
            etuserName.setText(account.getUserName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (Check.notNull(bundle)) {
            isBindingAccount = bundle.getBoolean(IS_BINDING_ACCOUNT, false);
            if (isBindingAccount) {
                // If the Parcelable is absent, the page falls back to ordinary registration and
                // does not bind a null author.
                author = bundle.getParcelable(AUTHOR_DATA);
                if (Check.notNull(author)) {
                    account.setPlatformID(author.platformID);
                    account.setUserName(author.username);
                    Log.d("Alder", "author = " + author);
                } else {
                    isBindingAccount = false;
                }
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Stops pending ticks so the timer never writes to the button of a destroyed view.
        if (Check.notNull(countDown)) {
            countDown.cancel();
        }
        super.onDestroyView();
    }

    @Click(R.id.tv_role)
    void gotoCheckArgument() {
        WebFragment webFragment = new WebFragment();
        Bundle args = new Bundle();
        args.putString("base_url", "file:///android_asset/agreement/agreement.html");
        webFragment.setArguments(args);
        webFragment.show(getFragmentManager(), "arguments");
    }

    @Click(R.id.btn_click_get)
    void getSmsCode() {
        if (!Check.verifyPhone(etphonenumber.getText().toString())) {
            Show.msg(getContext(), "请填写正确的手机号");
        } else {
            //获取短信验证码
            setCountDownTxt(60 * 1000, false);
            // The timer is only created here; onNext starts it on success. The final local lets
            // the subscriber reach this timer, and countDown lets onDestroyView cancel it.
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
            account.setUserPhone(etphonenumber.getText().toString());
            iDomain.requestRegisterSms(account, new Subscriber<IOTRespone>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // CountDownTimer.cancel does not call onFinish, so onFinish is called by hand
                    // to re-enable the button and restore its text.
                    timer.cancel();
                    timer.onFinish();
                    Show.msg(getContext(), "未知错误");
                }

                @Override
                public void onNext(IOTRespone iotRespone) {
                    // The server message is shown on success and on failure alike.
                    if (Check.notNull(iotRespone)) Show.msg(getContext(), iotRespone.getMsg());
                    if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                        timer.start();
                    } else {
                        // Any unsuccessful or null response is routed to onError. That resets the
                        // button and shows "未知错误" in addition to the server message.
                        onError(new Throwable("错误啦"));
                    }
                }
            });

        }
    }

    @UiThread
    void setCountDownTxt(long timmer, boolean enable) {
        // With 42,700 ms left, 42700 / 1000 gives 42, and the button shows "42秒后重试" with "42" in
        // red. A value of zero, or enable set to true, re-enables the button.
        if (timmer > 0 && !enable) {
            btnGetSmsCode.setEnabled(false);
            String txt = "" + (timmer / 1000);
            SpannableString str = new SpannableString(txt + "秒后重试");
            str.setSpan(new ForegroundColorSpan(Color.RED), 0, txt.length(), 0);
            btnGetSmsCode.setText(str);
        } else {
            btnGetSmsCode.setEnabled(true);
            btnGetSmsCode.setText("重新召唤验证码");
        }
    }

    @Click(R.id.btn_regedit)
    void register() {
        // Checks run in this order, and only the first failing check shows a message.
        if (!check.isChecked()) {
            Show.msg(getContext(), "未确认服务协议");
        } else if (Check.isEmpty(etyanzhengma.getText().toString())) {
            Show.msg(getContext(), "请填写正确的验证码");
        } else if (Check.isEmpty(etphonenumber.getText().toString())) {
            Show.msg(getContext(), "请填写正确的手机号");
        } else if (Check.isEmpty(etuserName.getText().toString())) {
            Show.msg(getContext(), "请填写正确的用户名");
        } else {
            if (isBindingAccount) {
                // The random password goes into the hidden fields, so binding mode passes the same
                // match and length checks as a typed password.
                String psw = randomPassword();
                etpassword.setText(psw);
                etconfirmpass.setText(psw);
            }
            if (!Check.verifyString(etpassword.getText().toString(), etconfirmpass.getText().toString())) {
                Show.msg(getContext(), "请填写正确的密码并确认一致");
            } else if (etpassword.getText().toString().trim().length() < 6) {
                Show.msg(getContext(), "请使用6位以上密码");
            } else {
                account.setUserPhone(etphonenumber.getText().toString());
                account.setUserName(etuserName.getText().toString());
                account.setUserNickName(etuserName.getText().toString());
                // The trimmed password is what gets stored, which matches what the length check
                // measured.
                account.setPlainPSW(etpassword.getText().toString().trim());
                if (isBindingAccount) {
                    // author is non-null here because binding mode is only kept on when onCreate
                    // found an author.
                    ThreePartyAccount.getInstance().bind(
                            getContext(),
                            account,
                            etyanzhengma.getText().toString(),
                            author.platform,
                            author.platformID,
                            new Subscriber<ThreePartyAccount.Author>() {
                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {
                                    Show.msg(getContext(), e.getMessage());
                                }

                                @Override
                                public void onNext(ThreePartyAccount.Author author) {
                                    // A null author in the result does not navigate.
                                    if (Check.notNull(author)) {
                                        gotoMain();
                                    }
                                }
                            }
                    );
                } else {
                    iDomain.register(account, etyanzhengma.getText().toString(), new RegisterSub());
                }
            }
        }
    }

    private static String randomPassword() {
        // Picks a value uniformly below 2^130 and prints it in base 32, which gives up to 26
        // digits. It is shorter than 6 only when the value is below 32^5 = 2^25, a chance of
        // 2^-105.
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

    private void gotoMain() {
        Intent intent = new Intent();
        // After both registration and binding, the user is sent to ImproveUserData rather than
        // MainActivity.
        intent.setClass(getContext(), ImproveUserData.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Click(R.id.btn_dont_know)
    void needHelp() {
        ReportRegisterIssueFragment fragment = new ReportRegisterIssueFragment();
        fragment.show(getFragmentManager(), "report register");
    }

    /**
     * An inner, non-static class, so it can call the fragment's getContext and gotoMain.
     */
    class RegisterSub extends Subscriber<IOTRespone> {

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
            // On success the message is shown before navigating. A failure with a response only
            // shows the message; a null response shows nothing.
            if (Check.notNull(iotRespone) && iotRespone.isSuccess()) {
                Show.msg(getContext(), iotRespone.getMsg());
                gotoMain();
            } else if (Check.notNull(iotRespone)) {
                Show.msg(getContext(), iotRespone.getMsg());
            }
        }
    }
}
