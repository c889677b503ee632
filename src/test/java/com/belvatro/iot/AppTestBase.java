package com.belvatro.iot;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;

import com.belvatro.iot.backend.Backend;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.repository.network.IOTRespone;
import com.belvatro.iot.repository.network.Repository;
import com.squareup.okhttp.Interceptor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;
import rx.functions.Action1;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test runs the app under Robolectric against the backend replacement. Domain is a process
 * singleton: it is forgotten after each test, as a new process would start without it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Backend backend;

    @Before
    public void startBackend() {
        backend = AppStart.backend();
    }

    @After
    public void forgetDomain() throws Exception {
        Field instance = Domain.class.getDeclaredField("ourInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** A phone number no test has used yet. */
    protected static String newPhone() {
        return String.valueOf(13000000000L + System.nanoTime() % 1000000000L);
    }

    /** Calls the domain and waits for its answer on the main thread. */
    protected static <T> T await(Action1<Subscriber<T>> call) {
        final AtomicReference<T> result = new AtomicReference<>();
        final boolean[] done = new boolean[1];
        call.call(new Subscriber<T>() {
            @Override
            public void onCompleted() {
                done[0] = true;
            }

            @Override
            public void onError(Throwable e) {
                done[0] = true;
            }

            @Override
            public void onNext(T t) {
                result.set(t);
            }
        });
        AppStart.waitFor(() -> done[0]);
        return result.get();
    }

    /** Registers a new user by SMS code through the domain, as the register page does; it is logged in after. */
    protected IBelvatroAccount signUp(String name, String password) {
        final IBelvatroAccount account = new BelvatroAccount();
        account.setUserPhone(newPhone());
        AppTestBase.<IOTRespone>await(s -> Domain.getInstance().requestRegisterSms(account, s));
        final String code = backend.lastSmsCode(account.getUserPhone());
        account.setUserName(name);
        account.setUserNickName(name);
        account.setPlainPSW(password);
        AppTestBase.<IOTRespone>await(s -> Domain.getInstance().register(account, code, s));
        return account;
    }

    /** Steps that a test runs while a backend call is cut off. */
    protected interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps while the backend call of that name fails as a dropped connection does. */
    protected static void whileCut(String call, Steps steps) throws Exception {
        Interceptor cut = chain -> {
            if (chain.request().urlString().contains(call)) throw new IOException("connection lost");
            return chain.proceed(chain.request());
        };
        Repository.getInstance().getHttpClient().interceptors().add(cut);
        try {
            steps.run();
        } finally {
            Repository.getInstance().getHttpClient().interceptors().remove(cut);
        }
    }

    /** A camera app on the device, and the media scanner Android asks when a file is handed to it. */
    protected static void installCamera() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Take";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Waits until the latest toast says this. */
    protected static void waitToast(String text) {
        AppStart.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The views of that type under v, in layout order. */
    protected static <T extends View> List<T> find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(v)) out.add(type.cast(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            out.addAll(find(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }

    /** The first view of that type under v, or null. */
    protected static <T extends View> T first(View v, Class<T> type) {
        List<T> all = find(v, type);
        return all.isEmpty() ? null : all.get(0);
    }
}
