/*
 * Plain holder with two public, mutable string fields and no behaviour.
 */
package com.cydelor.service.download;

/**
 * A resource download in progress: what is fetched and where it goes.
 */
public class DownloadTask {
    public String url;
    public String path;
}
