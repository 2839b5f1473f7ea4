/* Stand-in for the MoPub SDK: MoPub's own native ad; its texts come from the ad unit id and its images are blank. */
package com.mopub.nativeads;

public class StaticNativeAd extends BaseNativeAd {
    private final String adUnitId;

    StaticNativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getTitle() {
        return "Ad " + adUnitId;
    }

    public String getText() {
        return "Sponsored content for " + adUnitId;
    }

    public String getCallToAction() {
        return "Learn more";
    }

    public String getIconImageUrl() {
        return "";
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getPrivacyInformationIconClickThroughUrl() {
        return "";
    }

    public String getPrivacyInformationIconImageUrl() {
        return "";
    }
}
