/*
 * Shows the user-profile screen in its "improve data" mode, and sends the back button to the main
 * page.
 */
package com.belvatro.iot.presenter.page.setting;

import android.os.Bundle;

public class ImproveUserData extends UserProfileActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setAsImproveUserData();
    }

    @Override
    public void onBackPressed() {
        gotoMain();
    }
}
