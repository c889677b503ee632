/*
 * Shows the message screens. The int "action" extra picks the page and the toolbar title: 4 opens
 * the summary page, and 0 to 3 open the list for one message type. The codes are the constants in
 * SystemDetailsFragment. The chosen code is also passed on to the page in its arguments, with
 * automatic loading switched on.
 */
package com.belvatro.iot.presenter.page.setting;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.page.BaseDetailsActivity;

public class SysmsgActivity extends BaseDetailsActivity {

    /**
     * Holds the page code from the launching intent; values 0 to 4 match the SystemDetailsFragment
     * constants.
     */
    int action = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setSupportMenu(false);
        super.onCreate(savedInstanceState);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.llcontainer).setVisibility(View.VISIBLE);
        // Without an "action" extra this opens the summary page.
        action = getIntent().getIntExtra("action", SystemDetailsFragment.total);
        switchpage(action);
        switchTitle(action);
    }

    /**
     * Through the action bar: a title set on the toolbar itself gives way to the window title.
     */
    private void switchTitle(int action) {
        // A code outside 0 to 4 matches no case and leaves the title as it is.
        switch (action) {
            case SystemDetailsFragment.activities: {
                getSupportActionBar().setTitle("活动通知");
                break;
            }
            case SystemDetailsFragment.sysmsg: {
                getSupportActionBar().setTitle("系统消息");
                break;
            }
            case SystemDetailsFragment.reply: {
                getSupportActionBar().setTitle("回复通知");
                break;

            }
            case SystemDetailsFragment.comment: {
                getSupportActionBar().setTitle("评论通知");
                break;
            }
            case SystemDetailsFragment.total: {
                getSupportActionBar().setTitle("消息");
                break;
            }
        }
    }

    /**
     * Code 4 opens the summary page and codes 0 to 3 open a list page. Any other code builds no
     * fragment, so the container stays empty and the log shows f = false.
     */
    private void switchpage(int action) {
        Fragment f = null;
        Bundle argument = new Bundle();
        argument.putInt(SystemDetailsFragment.SYSTEM_MESSAGE_TYPE, action);
        // Both page types receive the same arguments: the page code under SYSTEM_MESSAGE_TYPE and
        // auto_loading set to true.
        argument.putBoolean("auto_loading", true);

        if (action == SystemDetailsFragment.total) {
            f = new SystotalmsgFragment();
            f.setArguments(argument);
        } else if (action >= SystemDetailsFragment.activities && action <= SystemDetailsFragment.comment) {
            f = new SystemDetailsFragment();
            f.setArguments(argument);
        }
        Log.d("Ruiwen", "switch page = " + action + " f = " + Check.notNull(f));
        if (f != null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.llcontainer, f).commit();
        }
    }
}
