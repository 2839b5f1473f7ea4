/*
 * Declares the shop server's GET endpoints as Retrofit calls and builds an implementation in
 * Factory.create. Query parameters carry the package id or category, and Gson parses responses
 * into the response classes. The custom callback executor posts every enqueue callback to the main
 * looper, so callers can update views directly.
 */
package com.cydelor.shop.extension.model;

import android.os.Handler;
import android.os.Looper;

import com.cydelor.common.network.NetworkConfig;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit interface of the shop server (V2), at NetworkConfig's base URL. Answers are handed to
 * the callbacks on the main thread.
 */
public interface ShopService {

    /**
     * Paths are relative and resolved against the base URL, e.g. getDetail(12) requests
     * shop/detail?id=12. Retrofit rejects a base URL that does not end with "/".
     */
    @GET("shop/detail")
    Call<ShopDetailResourceResponse> getDetail(@Query("id") int packageId);

    @GET("shop/list")
    Call<ShopResourceResponseV2> getResources(@Query("category") int category);

    @GET("shop/newhint")
    Call<ShopResourceNewHintResponse> getNewHint();

    class Factory {
        /**
         * Builds a new Retrofit and service on each call, reading the base URL from NetworkConfig
         * at that moment.
         */
        public static ShopService create() {
            return new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        // One main-looper handler per built service; execute only posts, so
                        // callbacks never run on the network thread.
                        private final Handler handler = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    })
                    .build()
                    .create(ShopService.class);
        }
    }
}
