/*
 * Gson target for one slot of the server config; the slot's settings sit on AdItem, and each
 * candidate ad's settings on an AdInfo.
 */
package com.cydelor.ad.server;

import java.util.Arrays;

/**
 * One ad slot of the server config: its ads in priority order.
 */
public class AdItem {
    /** slot id */
    public int id;
    /** milliseconds the parallel sync ads wait for the first one */
    public int waitTime;
    /** requests allowed per day, 0 for no limit */
    public int requestLimit;
    /**
     * Kept in the order the server sends; may be null when the server omits it.
     */
    public AdInfo[] adInfos;

    /**
     * One ad of a slot: the channel type and its placement key.
     */
    public static class AdInfo {
        public int type;
        public String advertiseKey;
        /** seconds a created ad is kept for reuse */
        public int cache;
        /** 1 when the ad loads in parallel with the other sync ads */
        public int sync;
        /** shows allowed per day, 0 for no limit */
        public int showLimit;

        public boolean isSync() {
            return sync == 1;
        }

        /**
         * Value equality over all five fields, with advertiseKey compared null-safely; hashCode
         * covers the same fields, so equal infos always share a hash code.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof AdInfo)) return false;
            AdInfo other = (AdInfo) o;
            return type == other.type && cache == other.cache && sync == other.sync
                    && showLimit == other.showLimit
                    && (advertiseKey == null ? other.advertiseKey == null : advertiseKey.equals(other.advertiseKey));
        }

        @Override
        public int hashCode() {
            return Arrays.hashCode(new Object[]{type, advertiseKey, cache, sync, showLimit});
        }

        @Override
        public String toString() {
            return "AdInfo{type=" + type + ", advertiseKey=" + advertiseKey + ", cache=" + cache
                    + ", sync=" + sync + ", showLimit=" + showLimit + "}";
        }
    }
}
