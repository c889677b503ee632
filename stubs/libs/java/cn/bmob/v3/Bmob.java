// Stand-in for the Bmob SDK (cn.bmob.v3): no cloud; object tables are kept on the device in the
// app's SharedPreferences (see LocalTables). initialize() remembers the application context.
package cn.bmob.v3;

import android.content.Context;

public class Bmob {
    private static volatile Context appContext;

    private Bmob() {
    }

    public static void initialize(Context context, String applicationId) {
        if (context != null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
    }

    static Context getAppContext() {
        return appContext;
    }
}
