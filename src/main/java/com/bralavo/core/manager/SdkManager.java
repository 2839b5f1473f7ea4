/*
 * Keeps a map from placement to type in one shared instance, and builds broadcast action names
 * from the package name of the SDK context.
 */
package com.bralavo.core.manager;

import android.content.Context;

import com.bralavo.common.core.SdkCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad type of each placement, and the prefix of the SDK's broadcast actions.
 */
public class SdkManager {
    private static final SdkManager instance = new SdkManager();

    private final Map<String, Integer> placementTypes = new HashMap<>();

    public static SdkManager getInstance() {
        return instance;
    }

    public synchronized void setPlacementType(String placementId, int type) {
        placementTypes.put(placementId, type);
    }

    public synchronized int getPlacementType(String placementId) {
        Integer type = placementTypes.get(placementId);
        // Placements that were never set read as type 0.
        return type == null ? 0 : type;
    }

    /**
     * The app's package name, so that the actions are the app's own.
     */
    public String getActionPrefix() {
        Context context = SdkCore.getInstance().getContext();
        // Before any context is attached the fixed prefix is used, so actions built that early
        // differ from later ones.
        return context == null ? "com.bralavo" : context.getPackageName();
    }
}
