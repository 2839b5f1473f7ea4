/*
 * Builds a multipart request from a photo path and an Instagram id and sends it under the device
 * id with Retrofit. init must create the service first. The answer is posted to the UploadCallback
 * on the main thread: the limit code goes to onUploadLimitReached, and everything else, including
 * a null body or a network failure, goes to onUploadResponse.
 */
package com.melnetor.beautycontest.upload.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.melnetor.beautycontest.model.ContestService;
import com.melnetor.beautycontest.model.resp.BooleanResponse;
import com.melnetor.beautycontest.ui.join.callback.UploadCallback;
import com.melnetor.beautycontest.upload.UploadRequest;
import com.melnetor.util.DeviceUtil;
import com.dalmero.stycam.AppSettings;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the photo file as multipart form data ("instagramId", "image") to the contest server.
 */
public class UploadTask implements UploadRequest {
    private UploadCallback callback;
    private Context context;
    private ContestService service;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UploadTask(UploadCallback callback) {
        this.callback = callback;
        // Keeps the application context for the device-id lookup. When the callback is not a
        // Context, it falls back to AppSettings' context.
        this.context = callback instanceof Context ? ((Context) callback).getApplicationContext() : AppSettings.instance().context;
    }

    @Override
    public void init() {
        // service stays null until this runs, so calling upload before init fails at the enqueue
        // line.
        service = ContestService.Factory.create();
    }

    @Override
    public void upload(String instagramId, String imagePath) {
        // The file is not opened here. OkHttp reads it when the request body is written, so a
        // missing file only shows up as a failed request.
        File file = new File(imagePath);
        // A null id is sent as an empty text part, so the form always has an instagramId field.
        RequestBody id = RequestBody.create(MediaType.parse("text/plain"), instagramId == null ? "" : instagramId);
        // The part is named "image", and the file's own name is sent as its filename. The content
        // type is always image/jpeg, whatever the file holds.
        MultipartBody.Part image = MultipartBody.Part.createFormData("image", file.getName(),
                RequestBody.create(MediaType.parse("image/jpeg"), file));
        service.upload(DeviceUtil.getDeviceId(context), id, image).enqueue(new Callback<BooleanResponse>() {
            @Override
            public void onResponse(Call<BooleanResponse> call, Response<BooleanResponse> response) {
                final BooleanResponse body = response.body();
                mainHandler.post(new Runnable() {
                    public void run() {
                        // The limit is checked before success, so a code-2 answer never reaches
                        // onUploadResponse.
                        if (body != null && body.isUploadLimitReached()) {
                            callback.onUploadLimitReached();
                        } else {
                            // body is null when Retrofit got an HTTP error status, so the callback
                            // sees the same null as for a network failure.
                            callback.onUploadResponse(body);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<BooleanResponse> call, Throwable t) {
                Log.e("UploadTask", "upload: " + t);
                mainHandler.post(new Runnable() {
                    public void run() {
                        callback.onUploadResponse(null);
                    }
                });
            }
        });
    }
}
