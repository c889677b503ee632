/*
 * Initialises image loading, the Bmob client and the Domain singleton at startup, and keeps a
 * newest-first list of live activities through lifecycle callbacks. The head of that list serves
 * as the context for logout, exit and re-login navigation. Launches are counted in preferences,
 * and the install report goes out only when the counter first reaches 1. The last account is saved
 * to and restored from preferences, and a device key is generated when none is stored.
 */
package com.belvatro.iot;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import cn.bmob.v3.Bmob;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.backends.okhttp.OkHttpImagePipelineConfigFactory;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.Utils.IAppStorage_;
import com.belvatro.iot.Utils.MD5;
import com.belvatro.iot.Utils.Share;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.IOTAccountSharePreference_;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.presenter.page.ExitActivity;
import com.belvatro.iot.repository.network.Repository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.androidannotations.annotations.EApplication;
import org.androidannotations.annotations.SystemService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class Application extends android.app.Application {
    /**
     * Set at the start of onCreate, so getApplication returns null before the application has been
     * created.
     */
    static Context context;
    @Pref
    IAppStorage_ appStorage;
    @SystemService
    WifiManager wifiManager;
    /**
     * Newest first: index 0 is the most recently created activity that has not yet been destroyed
     * or drained by getBufferedActivity.
     */
    ArrayList<Activity> bufferedActivity = new ArrayList<>();
    /**
     * Guards Share.init so it runs only once, with the first activity created in this process.
     */
    boolean isAppInit = false;

    public static Context getApplication() {
        return context;
    }

    @Pref
    IOTAccountSharePreference_ preference;

    public void onCreate() {
        // Assigned before any other setup so that code reached from the calls below can already
        // use getApplication.
        context = this;
        super.onCreate();
        // Fresco is built on the HTTP client from Repository, so image requests go through that
        // same client.
        ImagePipelineConfig config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, Repository.getInstance().getHttpClient())
                .build();

        Fresco.initialize(context, config);

        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");

        // Called only to create the Domain singleton eagerly; the returned instance is not kept.
        Domain.getInstance();

        //记录打开的Activity，最近创建的放在最前面
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (bufferedActivity.contains(activity)) {
                } else {
                    bufferedActivity.remove(activity);
                }

                // Inserting at index 0 keeps the list newest-first, which is what getLastActivity
                // relies on.
                bufferedActivity.add(0, activity);
                initShare(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                bufferedActivity.remove(activity);
            }

        });
    }

    /**
     * Falls back to the Application itself when no activity is tracked, so callers always get a
     * usable Context.
     */
    public Context getLastActivity() {

        return bufferedActivity.size() > 0 ? bufferedActivity.get(0) : this;

    }

    /**
     * Returns a snapshot and empties the tracked list, so getLastActivity returns the Application
     * until another activity is created.
     */
    public List<Activity> getBufferedActivity() {

        List<Activity> list = new ArrayList<>();
        list.addAll(bufferedActivity);
        bufferedActivity.clear();

        return list;
    }

    private void initShare(Activity activity) {
        if (!isAppInit) {
            isAppInit = true;
            Share.init(activity);
        }
    }

    /**
     * 清除缓存、退出登录
     */
    public void logout() {
        // logout and reLogin both clear the Domain session first; they differ only in where
        // ExitActivity sends the user.
        Domain.getInstance().logout();
        ExitActivity.ExitToMain(getLastActivity());
    }

    public void exit() {
        ExitActivity.Exit(getLastActivity());
    }

    public void reLogin() {
        Domain.getInstance().logout();
        ExitActivity.ExitToLogin(getLastActivity());
    }

    public boolean isFirstLoad() {
        // True only until increaseLoadTimes has run once, because the stored counter defaults to
        // 0.
        return appStorage.loadTimes().get() == 0;
    }

    public void increaseLoadTimes() {
        appStorage.loadTimes().put(appStorage.loadTimes().get() + 1);
        // Only the 0-to-1 step reports the install; for example, a counter going from 1 to 2 sends
        // nothing.
        if (appStorage.loadTimes().get() == 1) {
            notifyServerInstalled();
        }
    }

    private void notifyServerInstalled() {
        HashMap<String, String> params = new HashMap<>();
        params.put("buildType", "release");
        params.put("versionName", "0.0.5");
        // Sends fixed build-type and version values, with the version code passed as "5".
        Domain.getInstance().installStatistics(String.valueOf(5), params);
    }


    public IBelvatroAccount restoreLastAccount() {
        IBelvatroAccount account = new BelvatroAccount();
        account.setPSW(preference.getPSW().get());
        account.setUserNickName(preference.getUnickName().get());
        account.setAccountID(preference.getAccountID().get());
        account.setUserPhone(preference.getPhone().get());
        account.setUserName(preference.getUsername().get());
        account.setPlatformID(preference.getPlatformID().get());
        account.setAccountExpiredTime(preference.getExpireTime().get());
        account.setUKey(preference.getUKey().get());
        // A stored empty key is replaced by a generated one, but the new key is not written back
        // until storeLastAccount is called.
        if (Check.isEmpty(account.getUKey())) {
            account.setUKey(generateUkey());
        }
        return account;
    }

    /**
     * Builds the key from the Wi-Fi MAC address when it can be read; otherwise it uses a fixed
     * UUID string. Either value is passed through MD5.md5Crypt.
     */
    public String generateUkey() {
        String specialString = "";
        try {
            if (Check.notNull(wifiManager, wifiManager.getConnectionInfo())) {
                specialString = wifiManager.getConnectionInfo().getMacAddress();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String ukey = "";
        if (Check.isEmpty(specialString)) {
            final UUID uid = UUID.fromString("38400000-8cf0-11bd-b23e-10b96e4ef00d");
            ukey = MD5.md5Crypt(uid.toString());
        } else {
            ukey = MD5.md5Crypt(specialString);
        }
        return ukey;
    }

    public void storeLastAccount(IBelvatroAccount account) {
        IBelvatroAccount iotaccount;
        // A null account is stored as a freshly constructed BelvatroAccount, which overwrites
        // every saved field.
        if (!Check.notNull(account)) {
            iotaccount = new BelvatroAccount();
        } else {
            iotaccount = account;
        }
        preference.getUKey().put(iotaccount.getUKey());
        preference.getPlatform().put(iotaccount.getAccountType().name());
        preference.getUnickName().put(iotaccount.getUserNickName());
        preference.getPhone().put(iotaccount.getUserPhone());
        preference.getExpireTime().put(iotaccount.getAccountExpiredTime());
        preference.getAccountID().put(iotaccount.getAccountID());
        preference.getPlatformID().put(iotaccount.getPlatformID());
        preference.getPSW().put(iotaccount.getPSW());
        preference.getUsername().put(iotaccount.getUserName());
    }


}
