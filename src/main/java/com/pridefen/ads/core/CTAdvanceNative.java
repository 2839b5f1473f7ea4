/*
 * Adds to CTNative the fields a natively laid-out ad needs: a source type, a view binder, image
 * URLs, text and rating strings, and ad-choices links. Each field has a plain getter and setter
 * with no checks or conversion, so every value is null until set and is returned exactly as
 * stored.
 */
package com.pridefen.ads.core;

import com.pridefen.ads.listeners.AdViewBinder;

/**
 * A native ad whose assets the client lays out itself.
 */
public class CTAdvanceNative extends CTNative {
    /**
     * Tells callers which AdSourceType supplied the assets, so they can lay out each source
     * differently.
     */
    private AdTemplateConfig.AdSourceType sourceType;
    private AdViewBinder externalAdLoader;
    private String iconUrl;
    private String imageUrl;
    private String buttonStr;
    /**
     * choicesLinkUrl and adChoiceLinkUrl are separate fields with separate accessors; setting one
     * never changes the other.
     */
    private String choicesLinkUrl;
    private String desc;
    private String title;
    /**
     * rate is held as a string, so callers that need a number must parse it themselves.
     */
    private String rate;
    private String adChoiceLinkUrl;
    private String adChoiceIconUrl;

    public void setNativeAdSourceType(AdTemplateConfig.AdSourceType sourceType) { this.sourceType = sourceType; }
    public AdTemplateConfig.AdSourceType getNativeAdSourceType() { return sourceType; }
    /**
     * Stores the AdViewBinder under the name externalAdLoader; nothing in this class calls it.
     */
    public void setExternalAdLoader(AdViewBinder binder) { this.externalAdLoader = binder; }
    public AdViewBinder getExternalAdLoader() { return externalAdLoader; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getIconUrl() { return iconUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setButtonStr(String buttonStr) { this.buttonStr = buttonStr; }
    public String getButtonStr() { return buttonStr; }
    public void setChoicesLinkUrl(String url) { this.choicesLinkUrl = url; }
    public String getChoicesLinkUrl() { return choicesLinkUrl; }
    public void setDesc(String desc) { this.desc = desc; }
    public String getDesc() { return desc; }
    public void setTitle(String title) { this.title = title; }
    public String getTitle() { return title; }
    public void setRate(String rate) { this.rate = rate; }
    public String getRate() { return rate; }
    public void setAdChoiceLinkUrl(String url) { this.adChoiceLinkUrl = url; }
    public String getAdChoiceLinkUrl() { return adChoiceLinkUrl; }
    public void setAdChoiceIconUrl(String url) { this.adChoiceIconUrl = url; }
    public String getAdChoiceIconUrl() { return adChoiceIconUrl; }
}
