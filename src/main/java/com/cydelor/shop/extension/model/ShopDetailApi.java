/*
 * Asks the shop service for one package's details by id. enqueue runs the request in the
 * background, and the service delivers the answer or failure to the callback on the main thread.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;

import retrofit2.Callback;

/**
 * Fetches one package by id from the shop server; the answer arrives on the callback.
 */
public class ShopDetailApi {
    /**
     * Each instance builds its own Retrofit service through the factory.
     */
    private ShopService service = ShopService.Factory.create();

    public void fetchDetail(int packageId, Callback<ShopDetailResourceResponse> callback) {
        service.getDetail(packageId).enqueue(callback);
    }
}
