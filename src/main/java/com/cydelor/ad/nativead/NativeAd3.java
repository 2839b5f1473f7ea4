/*
 * Mutable description of a native ad layout, filled by the nested builder. It keeps one root view
 * under three field names and the resource ids of the individual views. On build it resolves some
 * of those ids to the views that should open the ad.
 */
package com.cydelor.ad.nativead;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The views a native ad is rendered into: the root view and the ids of its title, body, call to
 * action, icon, cover and AdChoices views. An id of 0 means the view is absent.
 */
public class NativeAd3 {
    /**
     * Null unless setActivity is called.
     */
    public Activity activity;
    /** root of the ad's views; ids are looked up under it */
    public View adView;
    /**
     * The builder sets container and rootView to the same view as adView.
     */
    public View container;
    public View rootView;

    public int headlineId;
    public int bodyId;
    public int callToActionId;
    public int iconId;
    public int logoId;
    public int mainImageId;
    public int imageId;
    public int adChoicesId;

    /** views that open the ad; the first is the one registered with the network */
    public List<View> clickViews = new ArrayList<>();
    /**
     * The builder never sets this, so it stays null unless a caller assigns it.
     */
    public View.OnClickListener adChoicesClickListener;

    public static class NativeAdBuilder {
        private final NativeAd3 nativeAd = new NativeAd3();

        public NativeAdBuilder(View adView) {
            nativeAd.adView = adView;
            nativeAd.container = adView;
            nativeAd.rootView = adView;
        }

        public NativeAdBuilder setActivity(Activity activity) {
            nativeAd.activity = activity;
            return this;
        }

        public NativeAdBuilder setTitleViewId(int id) {
            nativeAd.headlineId = id;
            return this;
        }

        public NativeAdBuilder setTitleId(int id) {
            return setTitleViewId(id);
        }

        /**
         * Stores the id under both iconId and logoId, so either field reads the same value.
         */
        public NativeAdBuilder setIconViewId(int id) {
            nativeAd.iconId = id;
            nativeAd.logoId = id;
            return this;
        }

        public NativeAdBuilder setIconId(int id) {
            return setIconViewId(id);
        }

        /**
         * Stores the id under both mainImageId and imageId.
         */
        public NativeAdBuilder setCoverImageViewId(int id) {
            nativeAd.mainImageId = id;
            nativeAd.imageId = id;
            return this;
        }

        public NativeAdBuilder setCoverImageId(int id) {
            return setCoverImageViewId(id);
        }

        public NativeAdBuilder setDescriptionViewId(int id) {
            nativeAd.bodyId = id;
            return this;
        }

        public NativeAdBuilder setDescriptionId(int id) {
            return setDescriptionViewId(id);
        }

        public NativeAdBuilder setActionViewId(int id) {
            nativeAd.callToActionId = id;
            return this;
        }

        public NativeAdBuilder setActionButtonId(int id) {
            return setActionViewId(id);
        }

        public NativeAdBuilder setAdChoicesViewId(int id) {
            nativeAd.adChoicesId = id;
            return this;
        }

        public NativeAdBuilder setAdChoicesId(int id) {
            return setAdChoicesViewId(id);
        }

        /**
         * The call to action, cover, icon, title and description views that exist become the
         * click views, in that order.
         */
        public NativeAd3 build() {
            int[] ids = {nativeAd.callToActionId, nativeAd.mainImageId, nativeAd.iconId,
                    nativeAd.headlineId, nativeAd.bodyId};
            for (int id : ids) {
                // Ids of 0 or below are skipped, as are ids that no view under adView carries; a
                // null adView skips them all. Example: an action id set, a cover id of 0 and an
                // icon id with no matching view give a list holding only the action view.
                View view = id > 0 && nativeAd.adView != null ? nativeAd.adView.findViewById(id) : null;
                if (view != null) {
                    nativeAd.clickViews.add(view);
                }
            }
            // The same instance is returned each time, so a second build appends the found views
            // to the list again.
            return nativeAd;
        }
    }
}
