/*
 * Read-only holder for one category's list answer, which ShopHomePresenter caches per category and
 * binds only when both the flag and the list are present.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

import java.util.List;

/**
 * Answer of the shop list request for one category: {"connectSuccessful":true,"data":[packages]}.
 */
public class ShopResourceResponseV2 {
    private boolean connectSuccessful;
    /**
     * Null when the answer carries no list; ShopHomePresenter then treats the answer like a failed
     * request.
     */
    private List<ShopResourcePackageV2> data;

    public boolean isConnectSuccessful() {
        return connectSuccessful;
    }

    public List<ShopResourcePackageV2> getData() {
        return data;
    }
}
