/*
 * Each instance builds one Retrofit client, and each public method enqueues a single request and
 * returns at once. register sends the user id and country already stored in RegionUtil, with the
 * device language and model, so the country sent is whatever was stored before, not the answer of
 * a getCountryCode still in flight. Answers are written to RegionUtil from the callbacks; failures
 * only log.
 */
package com.cydelor.service.user;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;
import com.cydelor.common.network.ResponseCallback;
import com.melnetor.util.RegionUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The push registration server: registers this install, and answers the country of the device
 * and the countries where ads and the rate prompt are not shown. Answers are stored in
 * RegionUtil.
 */
public class PushRegServer {
    private static final String TAG = "PushRegServer";

    interface PushService {
        @GET("user/country")
        Call<BaseModel<String>> getCountryCode();

        @GET("user/blacklist")
        Call<BaseModel<List<String>>> getBlackCountries();

        @FormUrlEncoded
        @POST("push/register")
        Call<BaseModel<Object>> register(@Field("userId") String userId, @Field("lang") String lang,
                                         @Field("country") String country, @Field("model") String model);
    }

    private final Context context;
    private final PushService service;

    public PushRegServer(Context context) {
        // The application context, used for RegionUtil lookups inside callbacks that may run after
        // the caller is gone.
        this.context = context.getApplicationContext();
        service = new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(PushService.class);
    }

    public void getCountryCode() {
        service.getCountryCode().enqueue(new ResponseCallback<BaseModel<String>>() {
            @Override
            protected void onSuccess(BaseModel<String> response) {
                // A null or empty answer leaves the stored country unchanged.
                if (response.data != null && response.data.length() > 0) {
                    RegionUtil.getInstance(context).setCountryCode(response.data);
                }
            }

            @Override
            protected void onFailure(String message) {
                Log.e(TAG, "country: " + message);
            }
        });
    }

    public void getBlackCountrySet() {
        service.getBlackCountries().enqueue(new ResponseCallback<BaseModel<List<String>>>() {
            @Override
            protected void onSuccess(BaseModel<List<String>> response) {
                // A null list keeps the stored set, while an empty list replaces it with an empty
                // set.
                if (response.data != null) {
                    Set<String> set = new HashSet<String>();
                    // Upper-cased with a fixed locale so the answer's case does not matter and the
                    // result does not depend on the device's locale: in becomes IN on every
                    // device.
                    for (String c : response.data) set.add(c.toUpperCase(Locale.US));
                    RegionUtil.getInstance(context).setCountrySet(set);
                }
            }

            @Override
            protected void onFailure(String message) {
                Log.e(TAG, "black countries: " + message);
            }
        });
    }

    public void register() {
        RegionUtil region = RegionUtil.getInstance(context);
        // The language is the default locale's language code, such as en.
        service.register(region.getUserId(), Locale.getDefault().getLanguage(), region.getCountryCode(), Build.MODEL)
                .enqueue(new ResponseCallback<BaseModel<Object>>() {
                    @Override
                    protected void onSuccess(BaseModel<Object> response) {
                        // The response body is not read; success only logs.
                        Log.d(TAG, "registered");
                    }

                    @Override
                    protected void onFailure(String message) {
                        Log.e(TAG, "register: " + message);
                    }
                });
    }
}
