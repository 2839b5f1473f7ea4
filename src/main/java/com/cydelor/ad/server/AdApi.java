/*
 * Retrofit service declarations. Each call yields a Call whose body wraps its payload in
 * BaseModel, with parameters sent as query string values.
 */
package com.cydelor.ad.server;

import com.cydelor.common.network.BaseModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Requests to the ad server.
 */
public interface AdApi {
    /**
     * The config is requested per language, app version code, package name and install time.
     */
    @GET("ad/config")
    Call<BaseModel<List<AdItem>>> fetchConfig(@Query("lang") String lang, @Query("version") int appVersion,
                                              @Query("pkg") String packageName, @Query("installTime") long installTime);

    @GET("ad/switch")
    Call<BaseModel<List<ADSwitchModel>>> fetchSwitches();

    @GET("ad/native")
    Call<BaseModel<UfotoNativeAdInfo>> requestNativeAd(@Query("placementId") String placementId, @Query("lang") String lang);

    /**
     * @param event 1 show, 2 click
     */
    @GET("ad/report")
    Call<BaseModel<String>> report(@Query("placementId") String placementId, @Query("event") int event);
}
