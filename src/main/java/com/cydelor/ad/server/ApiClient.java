/*
 * Lazily builds one Retrofit for the current base URL and serves service proxies from it. Both
 * statics are guarded by the class lock, and every response callback is posted to the main looper.
 */
package com.cydelor.ad.server;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.network.NetworkConfig;

import java.util.concurrent.Executor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client of the ad server at NetworkConfig's base URL. Callbacks run on the main thread.
 */
public class ApiClient {
    private static ApiClient instance = null;
    private static Retrofit retrofit = null;
    private static String retrofitBaseUrl = null;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Rebuilt whenever the base URL has changed since the last call.
     */
    public static synchronized Retrofit getRetrofit() {
        String baseUrl = NetworkConfig.getBaseUrl();
        // A changed URL builds a new Retrofit. Services already created keep the old one, while
        // later create calls get the new URL.
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // Posting through a main-looper Handler makes Retrofit's enqueue
                            // callbacks run on the UI thread.
                            mainHandler.post(command);
                        }
                    })
                    .build();
            retrofitBaseUrl = baseUrl;
        }
        return retrofit;
    }

    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }
}
