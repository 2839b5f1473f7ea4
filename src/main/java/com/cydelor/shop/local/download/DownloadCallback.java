/*
 * Gives the two outcomes of a download; ShopManager posts exactly one of them per reported
 * download.
 */
package com.cydelor.shop.local.download;

import java.util.List;

/**
 * Result of a stamp download: the files written, or a failure.
 */
public interface DownloadCallback {
    void onSuccess(List<String> localList);

    void onFailure();
}
