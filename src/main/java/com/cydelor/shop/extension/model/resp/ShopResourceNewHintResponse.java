/*
 * Read-only holder for the new-resource hint answer: the fields are filled only from the parsed
 * JSON, and data should be read only after checking connectSuccessful.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Answer of the new-resource hint request: the newest package, whose id the home page compares
 * with the one it stored.
 */
public class ShopResourceNewHintResponse {
    private boolean connectSuccessful;
    private ShopResourcePackageV2 data;

    public boolean isConnectSuccessful() {
        return connectSuccessful;
    }

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
