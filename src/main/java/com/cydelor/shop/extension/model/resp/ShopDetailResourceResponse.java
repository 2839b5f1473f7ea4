/*
 * Read-only holder for the shop detail answer: its fields have no setters, so they only get values
 * from the parsed JSON, and data is usable only when connectSuccessful is true.
 */
package com.cydelor.shop.extension.model.resp;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Answer of the shop detail request: {"connectSuccessful":true,"data":{package}}.
 */
public class ShopDetailResourceResponse {
    private boolean connectSuccessful;
    private ShopResourcePackageV2 data;

    public boolean isConnectSuccessful() {
        return connectSuccessful;
    }

    public ShopResourcePackageV2 getData() {
        return data;
    }
}
