/*
 * Text, link and image fields of one house native ad returned by the native ad request.
 */
package com.cydelor.ad.server;

/**
 * House native ad served by the app's own ad server.
 */
public class UfotoNativeAdInfo {
    public String adHref;
    public String adSmallImg;
    public String adBigImg;
    public String adTitle;
    public String adButton;
    public String adContent;
}
