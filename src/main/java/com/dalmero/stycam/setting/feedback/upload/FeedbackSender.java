/*
 * Builds a multipart feedback request and uploads it asynchronously through the feedback service.
 * The request carries the user's email, description and images, device brand, model, OS version
 * and language, a country code, a summary, and the current and previous app versions. The upload
 * is fire-and-forget: both callbacks only write the outcome to the verbose log, and nothing is
 * reported back to the caller.
 */
package com.dalmero.stycam.setting.feedback.upload;

import android.content.Context;
import android.util.Log;

import com.melnetor.util.RegionUtil;
import com.dalmero.stycam.setting.feedback.DeviceInfo;
import com.cydelor.service.feedback.FeedbackPartsBuilder;
import com.cydelor.service.feedback.FeedbackService;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackSender {

    /**
     * Returns as soon as the upload is queued, so the caller never learns whether it succeeded.
     * The context is used only to look up the country code and the current and previous app
     * versions.
     */
    public static void sendFeedback(Context context, DeviceInfo deviceInfo) {
        // The first argument of each addPart is the form-field name sent in the request body, so
        // renaming one changes what the receiving side sees.
        List<MultipartBody.Part> parts = FeedbackPartsBuilder.create()
                .addPart("email", deviceInfo.getEmail())
                .addPart("description", deviceInfo.getDescription())
                .addPart("feedbackImage", deviceInfo.getImages())
                .addPart("mobileBrand", deviceInfo.brand)
                .addPart("mobileType", deviceInfo.model)
                .addPart("osVersion", deviceInfo.osVersion)
                .addPart("lang", deviceInfo.language)
                .addPart("country", RegionUtil.getInstance(context).getCountryCode())
                .addPart("osInformation", deviceInfo.getSummary())
                .addPart("currentAppVersion", DeviceInfo.getAppVersion(context))
                .addPart("preAppVersion", deviceInfo.getUpdateVersion(context))
                .build();

        // Retrofit's enqueue runs the call in the background and later calls exactly one of
        // onResponse or onFailure, so this method does not block the calling thread.
        FeedbackService.getInstance().upload(parts).enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                try {
                    // onResponse means an HTTP reply arrived, and that reply may still carry an
                    // error status. isSuccessful and code are logged so the two cases can be told
                    // apart.
                    Log.v("FeedbackServer", "onResponse" + response.isSuccessful());
                    Log.v("FeedbackServer", "onResponse" + response.message());
                    Log.v("FeedbackServer", "onResponse" + response.code());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                try {
                    // onFailure covers cases with no HTTP reply at all, such as a network error or
                    // a timeout, so only the throwable's message is available.
                    Log.v("FeedbackServer", "onFailure" + t.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
