/* Stand-in for the MoPub SDK: the mediation adapter for Google native ads. MoPub answers with its own ads here, so
 * this type is never delivered. */
package com.mopub.nativeads;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class GooglePlayServicesNative {
    public static class GooglePlayServicesNativeAd extends BaseNativeAd {
        private NativeContentAd contentAd;
        private NativeAppInstallAd appInstallAd;

        public GooglePlayServicesNativeAd(NativeContentAd contentAd, NativeAppInstallAd appInstallAd) {
            this.contentAd = contentAd;
            this.appInstallAd = appInstallAd;
        }

        private com.google.android.gms.ads.formats.NativeAd ad() {
            return contentAd != null ? contentAd : appInstallAd;
        }

        public String getTitle() {
            return ad() == null ? null : String.valueOf(ad().getHeadline());
        }

        public String getText() {
            return ad() == null ? null : String.valueOf(ad().getBody());
        }

        public String getCallToAction() {
            return ad() == null ? null : String.valueOf(ad().getCallToAction());
        }

        public String getIconImageUrl() {
            // Always empty in this stub; the MoPub adapter gives the Google ad's icon image URL.
            return "";
        }

        public String getMainImageUrl() {
            // Always empty in this stub; the adapter gives the Google ad's main image URL.
            return "";
        }

        public boolean isNativeContentAd() {
            return contentAd != null;
        }

        public boolean isNativeAppInstallAd() {
            return appInstallAd != null;
        }

        public NativeContentAd getContentAd() {
            return contentAd;
        }

        public NativeAppInstallAd getAppInstallAd() {
            return appInstallAd;
        }

        @Override
        public void destroy() {
            if (ad() != null) {
                ad().destroy();
            }
            contentAd = null;
            appInstallAd = null;
        }
    }
}
