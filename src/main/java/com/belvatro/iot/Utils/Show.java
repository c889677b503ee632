package com.belvatro.iot.Utils;

import android.content.Context;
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
}
