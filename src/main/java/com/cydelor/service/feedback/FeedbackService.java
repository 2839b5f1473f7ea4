package com.cydelor.service.feedback;

import com.cydelor.common.network.NetworkConfig;

import java.util.List;

import okhttp3.MultipartBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * The feedback server: takes a multipart feedback upload (POST feedback/upload).
 */
public class FeedbackService {
    /**
     * Created lazily by the synchronized getInstance; there is at most one instance and one
     * Retrofit client.
     */
    private static FeedbackService instance;

    interface FeedbackApi {
        @Multipart
        @POST("feedback/upload")
        Call<Object> upload(@Part List<MultipartBody.Part> parts);
    }

    private final FeedbackApi api;

    private FeedbackService() {
        api = new Retrofit.Builder()
                .baseUrl(NetworkConfig.getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FeedbackApi.class);
    }

    public static synchronized FeedbackService getInstance() {
        if (instance == null) instance = new FeedbackService();
        return instance;
    }

    /**
     * Returns an unexecuted Call, so the caller chooses whether to execute or enqueue it and
     * handles the result.
     */
    public Call<Object> upload(List<MultipartBody.Part> parts) {
        return api.upload(parts);
    }
}
