/*
 * Shows a confirmation dialog after a registration problem has been submitted. Its title comes
 * from the arguments when present. The negative button opens MainActivity and finishes the host
 * activity. The positive button only closes the dialog.
 */
package com.belvatro.iot.presenter.page.account;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;

import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.presenter.page.MainActivity;

public class GiveupRegisterFragment extends DialogFragment {
    /**
     * Argument key the caller can use to replace the default title.
     */
    public static final String REGISTER_RESULT = "reg_result";

    /**
     * Kept when there are no arguments or the key is absent.
     */
    String title = "提交成功";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Check.notNull(getArguments())) {
            // The second argument of getString is the fallback, so a bundle without the key leaves
            // the default title in place.
            title = getArguments().getString(REGISTER_RESULT, title);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(getContext(), android.R.style.Theme_Holo_Light);
        AlertDialog.Builder ab = new AlertDialog.Builder(ctw);
        ab.setTitle(title);
        ab.setMessage("您的问题已经提交成功, 我们的客服人员将尽快联系您");
        // The AlertDialog closes itself when any of its buttons is clicked, so an empty listener
        // just closes the dialog and leaves the host activity running.
        ab.setPositiveButton("再注册试试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        ab.setNegativeButton("先匿名逛逛", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                gotoMain();
                dismiss();
            }
        });
        return ab.create();
    }
    /**
     * Finishes the host activity after starting MainActivity, so Back does not return to the
     * account pages; getActivity() must still be attached when this runs.
     */
    private void gotoMain() {
        Intent i = new Intent();
        i.setClass(getContext(), MainActivity.class);
        getActivity().startActivity(i);
        getActivity().finish();

    }
}
