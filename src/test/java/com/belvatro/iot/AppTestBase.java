package com.belvatro.iot;

import com.belvatro.iot.backend.Backend;
import com.belvatro.iot.domain.Domain;
import com.belvatro.iot.domain.account.BelvatroAccount;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.host.AppStart;
import com.belvatro.iot.repository.network.IOTRespone;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import rx.Subscriber;
import rx.functions.Action1;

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
}
