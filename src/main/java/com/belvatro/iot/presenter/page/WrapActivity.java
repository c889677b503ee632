/*
 * Hosts one fragment in flcontainer, chosen by the string extra under Action: login, register,
 * password reset, password update, web page, or the register fragment in binding mode. A missing,
 * empty or unknown key falls back to the login fragment. Reset, update and web page take their
 * arguments from the bundle extra under fragmentArgument, while binding builds its own.
 */
package com.belvatro.iot.presenter.page;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.page.account.LoginFragment_;
import com.belvatro.iot.presenter.page.account.RegisterFragment_;
import com.belvatro.iot.presenter.page.account.ResetPswFragment_;
import com.belvatro.iot.presenter.page.account.UpdatePswFragment_;

public class WrapActivity extends AppCompatActivity {

    public static final String Action = "jump_to_fragment";
    public static final String Login = "login";
    public static final String Register = "register";
    public static final String Resetpsw = "resetpsw";
    public static final String Updatepsw = "updatepsw";
    public static final String Webpage = "webpage";
    public static final String fragmentArgument="iot_fragment_arguments";
    public static final String binding="binding";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // The tag is always "login", whichever fragment is chosen. A restored activity keeps its
        // restored fragment.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(R.id.flcontainer, getFragment(),"login").commit();
    }


    private Fragment getFragment() {
        Fragment fragment;
        Intent intent = getIntent();
        String fragmentkey = intent.getStringExtra(Action);
        // May be null, in which case the chosen fragment gets no arguments.
        Bundle bundle = intent.getBundleExtra(fragmentArgument);
        Log.d("IotDebug","wrap activoty = "+fragmentkey );
        // The empty check also keeps a null key out of the string switch, which would throw on
        // null.
        if (Check.isEmpty(fragmentkey)) {
            fragment = new LoginFragment_();
        } else {
            switch (fragmentkey) {
                case Login:
                    fragment = new LoginFragment_();
                    break;
                case binding:
                    fragment= new RegisterFragment_();
                    // Binding reuses the register fragment with a flag set and with the parcelable
                    // author data copied from the intent under the same key; the fragmentArgument
                    // bundle is ignored.
                    Bundle bindingArguments = new Bundle();
                    bindingArguments.putBoolean("iot_binding_account",true);
                    bindingArguments.putParcelable("iot_author_data",intent.getParcelableExtra("iot_author_data"));
                    fragment.setArguments(bindingArguments);
                    break;
                case Register:
                    // Login and register receive no arguments.
                    fragment = new RegisterFragment_();
                    break;
                case Resetpsw:
                    fragment = new ResetPswFragment_();
                    fragment.setArguments(bundle);
                    break;
                case Updatepsw:
                    fragment = new UpdatePswFragment_();
                    fragment.setArguments(bundle);
                    break;
                case Webpage:
                    fragment = new WebFragment();
                    fragment.setArguments(bundle);
                    break;
                default:
                    fragment = new LoginFragment_();
                    break;
            }
        }
        return fragment;
    }
}
