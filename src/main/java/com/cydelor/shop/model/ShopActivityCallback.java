/*
 * ShopPresenter calls this when its action button is pressed on a package that is already on the
 * device.
 */
package com.cydelor.shop.model;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Implemented by the shop screens: a downloaded package was chosen for use.
 */
public interface ShopActivityCallback {
    void onPackageSelected(ShopResourcePackageV2 shopPackage);
}
