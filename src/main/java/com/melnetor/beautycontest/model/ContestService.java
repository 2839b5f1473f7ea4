/*
 * Declares the contest server's HTTP endpoints for Retrofit, which turns each method into a Call
 * that the presenters and the upload task enqueue. Every answer is decoded from JSON by Gson into
 * BaseModel or BooleanResponse. Read and write calls pass the device id as a query parameter.
 */
package com.melnetor.beautycontest.model;

import com.melnetor.beautycontest.model.infos.CampaignInfo;
import com.melnetor.beautycontest.model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.model.infos.PersonalWorkInfo;
import com.melnetor.beautycontest.model.infos.VoteWorkInfo;
import com.melnetor.beautycontest.model.resp.BooleanResponse;
import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit interface of the beauty contest server, at NetworkConfig's base URL. A device takes
 * part under its device id.
 */
public interface ContestService {

    /**
     * language is the locale's language code (for example "en"), so the server can answer in the
     * matching language.
     */
    @GET("contest/campaign")
    Call<BaseModel<CampaignInfo>> getCampaign(@Query("lang") String language);

    @GET("contest/rank")
    Call<BaseModel<List<DetailWorkInfo>>> getRankList();

    /**
     * page is passed through as given; HomePresenter documents it as counting from 1.
     */
    @GET("contest/works")
    Call<BaseModel<PersonalWorkInfo>> getPersonalWorks(@Query("deviceId") String deviceId, @Query("page") int page);

    /** workIds: comma separated. */
    @POST("contest/delete")
    Call<BooleanResponse> deleteWorks(@Query("deviceId") String deviceId, @Query("workIds") String workIds);

    /**
     * The list of works is chosen by the server for this device id.
     */
    @GET("contest/votelist")
    Call<BaseModel<List<VoteWorkInfo>>> getVoteList(@Query("deviceId") String deviceId);

    /**
     * The work's result is reported through BooleanResponse.isSuccess, which requires data to be
     * true.
     */
    @POST("contest/vote")
    Call<BooleanResponse> vote(@Query("deviceId") String deviceId, @Query("workId") int workId);

    @Multipart
    @POST("contest/upload")
    Call<BooleanResponse> upload(@Query("deviceId") String deviceId, @Part("instagramId") RequestBody instagramId,
                                 @Part MultipartBody.Part image);

    /**
     * Every create call builds a new Retrofit instance, so each presenter and upload task owns its
     * own service.
     */
    class Factory {
        public static ContestService create() {
            // The relative paths above ("contest/...") resolve against this base URL. Retrofit
            // rejects a base URL that does not end with "/".
            return new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ContestService.class);
        }
    }
}
