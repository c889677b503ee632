// Stand-in for the ShareSDK framework: initialisation only, nothing is contacted.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
    }
}
