/*
 * Hosts the change-password form inside the detail-page frame, with the frame's menu turned off.
 */
package com.belvatro.iot.presenter.page.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belvatro.iot.R;
import com.belvatro.iot.presenter.page.BaseDetailsActivity;
import com.belvatro.iot.presenter.page.account.UpdatePswFragment_;

public class MofidyPswActivity extends BaseDetailsActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        llcotainer.setVisibility(View.VISIBLE);
        // The generated UpdatePswFragment_ subclass is the one that inflates the layout and binds
        // the @ViewById fields and click handlers.
        Fragment fragment = new UpdatePswFragment_();
        getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer, fragment, "").commit();
    }
}
