/*
 * Issues the two shop list requests through its own ShopService. Each call is asynchronous, and
 * its result or failure reaches the given Retrofit callback on the main thread.
 */
package com.cydelor.shop.extension.model;

import com.cydelor.shop.extension.model.resp.ShopResourceNewHintResponse;
import com.cydelor.shop.extension.model.resp.ShopResourceResponseV2;

import retrofit2.Callback;

/**
 * Shop list requests: the packages of one category, and the newest package for the "new" hints.
 */
public class ShopResourceModel {
    private ShopService service = ShopService.Factory.create();

    /**
     * category takes the package codes, e.g. 7 for stickers.
     */
    public void requestResources(int category, Callback<ShopResourceResponseV2> callback) {
        service.getResources(category).enqueue(callback);
    }

    public void requestNewResourceHint(Callback<ShopResourceNewHintResponse> callback) {
        service.getNewHint().enqueue(callback);
    }
}
