/*
 * Lazily builds and caches a single Retrofit instance for the fleet API, with Gson converting
 * request and response bodies.
 */
package com.ixvitra.kaedriver.Network;

import android.os.Handler;
import android.os.Looper;

import com.ixvitra.kaedriver.Constants;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    private static Retrofit retrofit = null;

    /**
     * One Retrofit for the API. The system property "kaedriver.api" points it at another server;
     * callbacks run on the main thread.
     */
    public static Retrofit getClient() {
        if (retrofit == null) {
            // Retrofit hands callbacks to this executor, so posting to the main looper's handler
            // runs them on the UI thread; under Robolectric they run only when a test idles the
            // main looper.
            final Handler handler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("kaedriver.api", Constants.BASE_URL))
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable runnable) {
                            handler.post(runnable);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
