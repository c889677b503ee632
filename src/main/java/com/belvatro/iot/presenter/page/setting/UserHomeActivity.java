/*
 * Hosts a UserHomeFragment in the llcontainer view and passes on the user id from the launch
 * intent's USER_ID extra as the fragment's VIEW_USER_ID argument.
 */
package com.belvatro.iot.presenter.page.setting;

import android.os.Bundle;
import android.view.View;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.page.BaseDetailsActivity;

public class UserHomeActivity extends BaseDetailsActivity {
    public static final String CURRENT_USER="iot.is.current.user";
    public static final String USER_ID="iot.user.id";
    String viewUserID="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        View v= findViewById(R.id.llcontainer);
        v.setVisibility(View.VISIBLE);
        // getStringExtra returns null when the extra is absent, which replaces the empty default
        // and is passed on as is.
        viewUserID=getIntent().getStringExtra(USER_ID);

        UserHomeFragment uhf=new UserHomeFragment();
        Bundle argument=new Bundle();
        argument.putString(UserHomeFragment.VIEW_USER_ID,viewUserID);
        uhf.setArguments(argument);
        // replace removes any fragment already in the container, and the fragment is tagged
        // userhome.
        getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer,uhf,"userhome").commit();
    }
}
