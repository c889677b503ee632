/*
 * Closes every activity held in Application_'s buffered list, then may open a new start screen
 * chosen by the FLAG extra. A value of 1 opens MainActivity, 2 opens WrapActivity with
 * "jump_to_fragment" set to "login", and 0 or any other value opens nothing. The static helpers
 * start this activity with NEW_TASK and CLEAR_TOP so they work from any Context. onNewIntent
 * repeats the same work when an existing instance receives the intent.
 */
package com.belvatro.iot.presenter.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvatro.iot.Application_;
import com.belvatro.iot.Utils.Check;

import java.util.List;

/**
 * 退出清空IOT Activity
 */
public class ExitActivity extends Activity {

    public static final String FLAG = "EXIT.FLAG";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flag = getIntent().getIntExtra(FLAG, 0);
        dothing(flag);
    }

    int flag = 0;


    /**
     * Plain exit: no FLAG extra is set, so dothing reads 0 and opens nothing after closing the
     * activities.
     */
    public static void Exit(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }


    public static void ExitToMain(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ExitActivity.class);
        intent.putExtra(FLAG, 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public static void ExitToLogin(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, ExitActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(FLAG, 2);
        context.startActivity(intent);
    }

    private void dothing(int flag) {
        removeAllActivity();
        if (flag == 1) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        } else if (flag == 2) {
            Intent intent = new Intent();
            intent.setClass(this, WrapActivity.class);
            intent.putExtra("jump_to_fragment", "login");
            startActivity(intent);
        }
    }

    private void removeAllActivity() {
        List<Activity> list = Application_.getInstance().getBufferedActivity();
        // Each finish is guarded on its own so one failing activity does not stop the rest. The
        // list is emptied afterwards, so a later exit starts from an empty list.
        for (Activity activity : list) {
            try {
                if (Check.notNull(activity) && !activity.isFinishing()) {
                    activity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        list.clear();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        flag = intent.getIntExtra(FLAG, 0);
        dothing(flag);
    }
}
