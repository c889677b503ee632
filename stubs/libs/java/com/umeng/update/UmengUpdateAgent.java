// Stand-in for the Umeng update SDK: checks nothing and always finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    private UmengUpdateAgent() {
    }

    public static void setDeltaUpdate(boolean deltaUpdate) {
    }

    public static void update(Context context) {
        Log.i(TAG, "update check: no update available");
    }
}
