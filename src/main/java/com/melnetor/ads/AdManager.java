/*
 * Keeps one Slot per slot id in a static map: load replaces any existing slot with a new
 * NativeAdLoader and starts it, the loader's callbacks set that slot's flags and forward to
 * whichever listener is bound, and bindAd renders the ad into a NativeAd3 holder and attaches the
 * listener. loadNativeAd ties these together and reloads when the slot is missing, not loaded or
 * older than EXPIRE_TIME. All state is static, so every screen shares the same slots.
 */
package com.melnetor.ads;

import android.app.Activity;
import android.content.Context;

import com.cydelor.ad.Ad2;
import com.cydelor.ad.AdError2;
import com.cydelor.ad.AdEventListener;
import com.cydelor.ad.AdSdk;
import com.cydelor.ad.nativead.NativeAd3;
import com.cydelor.ad.nativead.NativeAdLoader;
import com.cydelor.ad.util.AdLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's native ad slots: one NativeAdLoader per slot id, loaded ahead of time and bound to a
 * holder when the screen shows it.
 */
public class AdManager {

    /**
     * A loaded native ad is shown within an hour; after that it is loaded again.
     */
    private static final long EXPIRE_TIME = 60 * 60 * 1000L;

    /**
     * The fallback context when a holder has neither activity nor view; set by init or by the
     * first load.
     */
    private static Context appContext = null;

    private static final Map<Integer, Slot> slots = new HashMap<Integer, Slot>();

    /**
     * Callbacks of a slot. Each is optional.
     */
    public static abstract class AdListener2 {
        public void onAdLoaded() {
        }

        public void onAdFailed() {
        }

        public void onAdClicked() {
        }
    }

    /**
     * loaded and failed are set only by the loader's callbacks and never cleared on the same Slot;
     * a reload creates a fresh Slot instead.
     */
    private static class Slot {
        NativeAdLoader loader;
        AdListener2 listener;
        boolean loaded = false;
        boolean failed = false;
        long loadTime = 0;
    }

    /**
     * @param debug whether the ad SDK writes its debug log
     */
    public static void init(boolean debug) {
        AdSdk.setDebug(debug);
    }

    public static void init(Activity activity) {
        appContext = activity.getApplicationContext();
    }

    /**
     * Starts a fresh load of the slot, dropping the ad it held.
     */
    public static void loadAd(Activity activity, int slotId) {
        load(activity, slotId);
    }

    public static void reload(Activity activity, int slotId) {
        load(activity, slotId);
    }

    private static void load(Context context, final int slotId) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        // Tearing down the old slot first nulls its listener, so callbacks that still arrive from
        // the old loader update only the discarded Slot and reach no screen.
        destroyAd(slotId);
        final Slot slot = new Slot();
        slot.loader = new NativeAdLoader(context, slotId);
        slot.loader.setAdListener(new AdEventListener() {
            @Override
            public void onAdLoaded(Ad2 ad) {
                // isAdExpired measures the one-hour limit from the time recorded here.
                slot.loaded = true;
                slot.loadTime = System.currentTimeMillis();
                if (slot.listener != null) {
                    slot.listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad2 ad) {
                if (slot.listener != null) {
                    slot.listener.onAdClicked();
                }
            }

            @Override
            public void onAdShown(Ad2 ad) {
                AdLog.debug("%d AdManager ad shown", slotId);
            }

            @Override
            public void onAdError(AdError2 error) {
                slot.failed = true;
                if (slot.listener != null) {
                    slot.listener.onAdFailed();
                }
            }
        });
        // Stored before loadAd runs, so isAdLoaded and bindAd see the new slot even if the loader
        // reports back during loadAd.
        slots.put(slotId, slot);
        slot.loader.loadAd();
    }

    /**
     * Renders the slot's ad into the holder now if it has loaded, else as soon as it loads.
     */
    public static void bindAd(int slotId, NativeAd3 nativeAd, AdListener2 listener) {
        Slot slot = slots.get(slotId);
        // An unknown slot fails at once through the listener, since no load was ever started for
        // it.
        if (slot == null) {
            if (listener != null) {
                listener.onAdFailed();
            }
            return;
        }
        slot.listener = listener;
        slot.loader.renderAd(nativeAd);
        // If the ad loaded before binding, the loader's onAdLoaded already passed with no
        // listener, so it is replayed here; otherwise the loader's callback delivers it later.
        if (slot.loaded && listener != null) {
            listener.onAdLoaded();
        }
    }

    /**
     * Binds the slot's ad, loading it first unless a fresh one is ready.
     */
    public static void loadNativeAd(int slotId, NativeAd3 nativeAd, AdListener2 listener) {
        // isAdExpired is true only for loaded slots; a slot that is still loading or has failed
        // counts as not ready and is started again.
        if (!isAdReady(slotId) || isAdExpired(slotId)) {
            // Context for the new loader: the holder's activity, else its view's context, else the
            // saved application context.
            Context context = nativeAd.activity != null ? nativeAd.activity
                    : (nativeAd.adView != null ? nativeAd.adView.getContext() : appContext);
            load(context, slotId);
        }
        bindAd(slotId, nativeAd, listener);
    }

    public static boolean isAdLoaded(int slotId) {
        Slot slot = slots.get(slotId);
        return slot != null && slot.loaded;
    }

    public static boolean isAdReady(int slotId) {
        return isAdLoaded(slotId);
    }

    public static boolean isAdExpired(int slotId) {
        Slot slot = slots.get(slotId);
        return slot != null && slot.loaded && System.currentTimeMillis() - slot.loadTime > EXPIRE_TIME;
    }

    public static boolean isLoadFailed(int slotId) {
        Slot slot = slots.get(slotId);
        return slot != null && slot.failed;
    }

    public static void destroyAd(int slotId) {
        Slot slot = slots.remove(slotId);
        if (slot != null) {
            slot.listener = null;
            slot.loader.destroy();
        }
    }

    public static void releaseAd(int slotId) {
        destroyAd(slotId);
    }

    public static void destroyAll() {
        // The keys are copied first because destroyAd removes entries from the map being walked.
        for (Integer slotId : new ArrayList<Integer>(slots.keySet())) {
            destroyAd(slotId);
        }
    }
}
