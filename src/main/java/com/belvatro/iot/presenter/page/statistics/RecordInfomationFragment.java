/*
 * Displays a confirmation dialog for a successful check-in, with a colored title, a message taken
 * from the fragment arguments and one confirm button that simply closes it.
 */
package com.belvatro.iot.presenter.page.statistics;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.ContextThemeWrapper;

import com.belvatro.iot.R;
import com.belvatro.iot.Utils.Check;

/**
 * Dialog Fragment for show info of remember records
 */
public class RecordInfomationFragment extends DialogFragment {
    /**
     * Argument key for the message text read by getInfo.
     */
    public static final String RECORD_INFO = "record.info.iot";

    public RecordInfomationFragment() {
    }

    /**
     * Returns the RECORD_INFO argument, or the fixed ranking message when there are no arguments
     * or the key is missing.
     */
    String getInfo() {
        if (Check.notNull(getArguments())) {
            return getArguments().getString(RECORD_INFO, "今日打卡排名第3, 超过99%的人, 请继续");
        }
        return "今日打卡排名第3, 超过99%的人, 请继续";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // 创建对话框构建器
        AlertDialog.Builder adb = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), R.style.AlertDialogCustom));
        // 设置参数
        adb.setTitle(Html.fromHtml("<font color='#33b5e5'>" + "打卡成功!" + "</font>"));
        // The message is placed inside the HTML markup as is, so any tags it contains are
        // interpreted by Html.fromHtml.
        adb.setMessage(Html.fromHtml("<font color='#FF7F27'>" + getInfo() + "</font>"));
        // A null listener is enough, because the alert dialog closes itself when the button is
        // pressed.
        adb.setPositiveButton(Html.fromHtml("<font color='#33b5e5'>" + "确定" + "</font>"), null);
        return adb.create();
    }
}
