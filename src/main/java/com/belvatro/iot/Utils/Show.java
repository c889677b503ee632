package com.belvatro.iot.Utils;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.belvatro.iot.Application;

public class Show {
    /**
     * The context argument is ignored. The toast always uses the application context.
     */
    public static final void msg(Context context, String str) {
        Toast.makeText(Application.getApplication(), str, Toast.LENGTH_SHORT).show();
    }

    public static final void msg(String str) {
        Toast.makeText(Application.getApplication(), str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Once the dialog shows, its positive button calls the given listener without the default
     * dismiss, so the dialog closes only where the listener dismisses it.
     */
    public static final AlertDialog keepOpen(final AlertDialog dialog, final DialogInterface.OnClickListener positive) {
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        positive.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                    }
                });
            }
        });
        return dialog;
    }
}
