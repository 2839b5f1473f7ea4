/*
 * Declares the event server's two calls for Retrofit, fetching the event list for a language and
 * posting a click, and the nested Factory turns the interface into a working client.
 */
package com.melnetor.event.eventlist;

import com.cydelor.common.network.BaseModel;
import com.cydelor.common.network.NetworkConfig;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface of the event server, at NetworkConfig's base URL.
 */
public interface EventService {

    @GET("event/list")
    Call<BaseModel<List<EventItem>>> getEvents(@Query("lang") String language);

    /** Counts one click on the event and answers the new total. */
    @POST("event/click")
    Call<BaseModel<Integer>> click(@Query("actId") int actId);

    class Factory {
        /**
         * Builds a fresh client on every call and reads the base URL at that moment; Gson maps
         * each JSON body into the BaseModel wrapper.
         */
        public static EventService create() {
            return new Retrofit.Builder()
                    .baseUrl(NetworkConfig.getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(EventService.class);
        }
    }
}
