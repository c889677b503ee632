/*
 * Provides one shared network entry point. init listens for the current account, and getHttpClient
 * builds an OkHttp client whose interceptor adds that account's credentials to each outgoing
 * request. getNetwork wraps that client in a Retrofit instance with Gson and RxJava support to
 * produce the INetwork API. The account, client, Retrofit instance and API live in the single
 * instance and are built on first use. Because credentials are read at request time, calls made
 * before an account arrives go out without them.
 */
package com.belvatro.iot.repository.network;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.belvatro.iot.Utils.Check;
import com.belvatro.iot.domain.IDomain;
import com.belvatro.iot.domain.account.IBelvatroAccount;
import com.belvatro.iot.repository.IRepository;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Observer;
import rx.schedulers.Schedulers;

public class Repository implements IRepository {
    /** System property naming the backend; unset, the app talks to its default address. */
    public static final String BACKEND_URL = "iot.backend.url";
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static Repository ourInstance = new Repository();
    INetwork network;
    volatile OkHttpClient okHttpClient;
    Retrofit retrofit_2;
    volatile IBelvatroAccount account;

    public static Repository getInstance() {
        return ourInstance;
    }

    @Override
    public void init(IDomain domain) {
        if (Check.notNull(domain)) {
            // With the immediate scheduler, an account that the domain emits synchronously is
            // stored before init returns; later emissions replace it.
            domain.getCurrentAccount().subscribeOn(Schedulers.immediate())
                    .subscribe(new Observer<IBelvatroAccount>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(IBelvatroAccount iBelvatroAccount) {
                            // Written by the observer and read by the interceptor on network
                            // threads, which is why the field is volatile.
                            account = iBelvatroAccount;
                            Log.d("Marlo", "receive account = " + iBelvatroAccount.getAccountID());
                        }
                    });
        }
    }


    private Repository() {
    }

    public OkHttpClient getHttpClient() {
        // Double-checked locking: the volatile field lets later callers skip the lock, and the
        // second check inside stops two threads from each building a client.
        if (okHttpClient == null) {
            synchronized (this) {
                if (okHttpClient == null) {
                    OkHttpClient client = new OkHttpClient();
                    // Appends the account credentials as query parameters to every request
                    client.interceptors().add(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            Request rq = chain.request();
                            HttpUrl url = rq.httpUrl();
                            HttpUrl.Builder bd = url.newBuilder();
                            // The map is rebuilt for each request, so a newly received account
                            // applies to the next call, and empty names or values are skipped. For
                            // example, an account with ID 42 turns /path?x=1 into /path?x=1 with
                            // UID=42, UKEY and PWD appended in HashMap iteration order.
                            Map<String, String> map = getBaseQueryParams();
                            if (!Check.isEmpty(map)) {
                                Set<String> set = map.keySet();
                                for (String str : set) {
                                    if (!Check.isEmpty(str)) {
                                        String value = map.get(str);
                                        if (!Check.isEmpty(value)) {
                                            bd.addQueryParameter(str, value);
                                        }

                                    }

                                }

                            }
                            Request nrq = rq.newBuilder().url(bd.build()).build();
                            // Logs the URL as it was before the credentials were appended.
                            Log.i("Network", "call: " + rq.httpUrl());
                            return chain.proceed(nrq);
                        }
                    });
                    okHttpClient = client;
                }

            }

        }
        return okHttpClient;
    }

    Map<String, String> getBaseQueryParams() {
        Map<String, String> map = new HashMap<>();
        // With no account yet, the map stays empty and requests pass through unchanged.
        if (account != null) {
            map.put("UID", account.getAccountID());
            map.put("UKEY", account.getUKey());
            map.put("PWD", account.getAccountPSW());
            Log.d("Marlo", " uid = " + map.get("UID"));

        }

        return map;
    }

    @Override
    public INetwork getNetwork() {
        if (network == null) {
            synchronized (this) {
                if (retrofit_2 == null) {
                    if (okHttpClient == null) {
                        okHttpClient = getHttpClient();
                    }
                    // Every Date in a decoded response must match this pattern, or Gson fails to
                    // parse it.
                    Gson gson = new GsonBuilder()
                            .setDateFormat("yyyy-MM-dd HH:mm:ss")
                            .create();
                    // The base URL is read from the BACKEND_URL system property only once, when
                    // the Retrofit instance is first built. Changing the property afterwards has
                    // no effect.
                    retrofit_2 = new Retrofit.Builder().baseUrl(System.getProperty(BACKEND_URL, "http://backend.example/")).client(okHttpClient)
                            .addConverterFactory(GsonConverterFactory.create(gson))
                            .addCallAdapterFactory(RxJavaCallAdapterFactory.create()).build();
                }
                network = retrofit_2.create(INetwork.class);
            }

        }
        return network;

    }
}
