// Stand-in for ShareSDK's record of the signed-in platform user, kept in the preferences file
// "sharesdk_<platform>". The first sign-in makes up a user id and a nickname.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PlatformDb {
    private final String platform;
    private final SharedPreferences prefs;

    PlatformDb(Context context, String platform) {
        this.platform = platform;
        prefs = context.getApplicationContext().getSharedPreferences("sharesdk_" + platform, Context.MODE_PRIVATE);
    }

    void signIn() {
        if (getUserId().isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            prefs.edit().putString("userId", id).putString("userName", platform + id.substring(0, 6)).commit();
        }
    }

    public String getUserId() {
        return prefs.getString("userId", "");
    }

    public String getUserName() {
        return prefs.getString("userName", "");
    }
}
