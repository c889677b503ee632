/*
 * Login page that checks the two text fields and signs in through the shared domain object. It can
 * also sign in through the QQ authorization in ThreePartyAccount. A successful sign-in starts
 * MainActivity and finishes the host activity. The QQ path can report that the third-party
 * identity still needs a phone account. In that case the page swaps itself for a RegisterFragment_
 * in binding mode and hands over the authorization data. The register and forgot-password links
 * open WrapActivity with a page key in the "jump_to_fragment" extra.
 */
package com.belvatro.iot.presenter.page.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.ErrorHandle;
import com.belvatro.iot.Utils.Show;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.account.ThreePartyAccount;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.presenter.modle.widget.BelvatroActionEdittext;
import com.belvatro.iot.presenter.page.MainActivity;
import com.belvatro.iot.presenter.page.WrapActivity;
import com.belvatro.iot.repository.network.IOTLogin;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Subscriber;

@EFragment(R.layout.fragment_login)
public class LoginFragment extends DialogFragment {
    /**
     * Injected only after the view is inflated, so these fields are null before that.
     */
    @ViewById(R.id.et_userName) BelvatroActionEdittext etuserName;
    @ViewById(R.id.et_userPwd) BelvatroActionEdittext etuserPwd;
    IDomain iDomain = Domain.getInstance();
    @Click(R.id.btn_login)
    public void onLogin() {
        // Only the password is trimmed, so a password of nothing but spaces is rejected as empty
        // while a username keeps its spaces.
        String username = etuserName.getText().toString();
        String psw = etuserPwd.getText().toString().trim();
        if (Check.isEmpty(username)) {
            Show.msg("请输入帐号");
        } else if (Check.isEmpty(psw)) {
            Show.msg("请输入密码");
        } else {
            IBelvatroAccount account = new BelvatroAccount();
            account.setPlainPSW(psw);
            account.setUserName(username);
            // The one typed value goes into name, account ID and phone alike, so the form never
            // asks which of the three the user entered.
            account.setAccountID(username);
            account.setUserPhone(username);
            iDomain.login(account, new Subscriber<IOTLogin>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                    // ErrorHandle.handle returns false for errors it did not deal with; only those
                    // get the generic message and a stack trace.
                    if (!ErrorHandle.handle(e)) {
                        Show.msg(getContext(), "应用程序错误");
                        e.printStackTrace();
                    }
                }

                @Override
                public void onNext(IOTLogin iotLogin) {
                    if (Check.notNull(iotLogin) && iotLogin.isSuccess()) {
                        gotoMain();
                        Show.msg(getContext(), iotLogin.getMsg());
                    } else if (Check.notNull(iotLogin)) {
                        Show.msg(getContext(), iotLogin.getMsg());
                    }
                }
            });

        }
    }
    @Click(R.id.btn_nologin)
    public void onNoLogin(){
        gotoMain();
    }
    @Click(R.id.tv_froget_user)
    public void onFrogetPSW() {
        Intent intent = new Intent();
        intent.setClass(getContext(), WrapActivity.class);
        // "resetpsw" is the page key for the forgot-password screen; onRegister sends "register"
        // under the same key.
        intent.putExtra("jump_to_fragment", "resetpsw");
        getActivity().startActivity(intent);
    }

    @Click(R.id.btn_register)
    public void onRegister() {
        Intent intent = new Intent();
        intent.setClass(getContext(), WrapActivity.class);
        intent.putExtra("jump_to_fragment", "register");
        getActivity().startActivity(intent);
    }

    @Click(R.id.btn_qq)
    public void loginAsQQ() {
        ThreePartyAccount.getInstance().requestAuthor(getActivity(), new Subscriber<IOTLogin>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // RetryAuthor is dropped without a message. NeedBinding carries the third-party
                // data into the binding form. Any other error goes to ErrorHandle first.
                if (e instanceof ThreePartyAccount.RetryAuthor) {
                    // a retry request is ignored here
                } else if (e instanceof ThreePartyAccount.NeedBinding) {
                    ThreePartyAccount.NeedBinding error = (ThreePartyAccount.NeedBinding) e;
                    if (Check.notNull(error))
                        gotoBinding(error.metaData);
                } else if (!ErrorHandle.handle(e)) {
                    Show.msg(getContext(), "应用程序错误");
                }
            }

            @Override
            public void onNext(IOTLogin iotLogin) {
                // An unsuccessful QQ response is ignored without a message, unlike the password
                // login.
                if (Check.notNull(iotLogin) && iotLogin.isSuccess()) {
                    gotoMain();
                }
            }
        });
    }

    private void gotoMain() {
        Intent intent = new Intent();
        intent.setClass(getContext(), MainActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void gotoBinding(ThreePartyAccount.Author author) {
        // Binding replaces R.id.flcontainer in the host activity, so it only happens when this
        // fragment is embedded in a layout. When it is shown as a dialog, nothing happens.
        if (!getShowsDialog()) {
            // The generated RegisterFragment_ is needed because only it injects the views and
            // click handlers. A plain RegisterFragment would have null views.
            RegisterFragment_ fragment = new RegisterFragment_();
            Bundle bundle = new Bundle();
            // RegisterFragment.onCreate reads these two entries to switch into binding mode.
            bundle.putBoolean(RegisterFragment.IS_BINDING_ACCOUNT, true);
            bundle.putParcelable(RegisterFragment.AUTHOR_DATA, author);
            fragment.setArguments(bundle);
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.flcontainer, fragment, "binding")
                    .commit();
        }
    }
}
