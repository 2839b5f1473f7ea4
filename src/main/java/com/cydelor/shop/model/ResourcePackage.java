/*
 * Holds one server package of the old list. The private fields get their values only from the
 * parsed JSON and are read through getters, and the two URL getters pass the raw text through
 * NetworkConfig.resolve before returning it. equals and hashCode let lists and sets match a
 * package across server and local copies.
 */
package com.cydelor.shop.model;

import com.cydelor.common.network.NetworkConfig;

/**
 * One package of the old shop list (Gson model). state and price are set on the client:
 * 0 priced, 1 free, 2 purchased, 3 on the device, 10 needs a purchase.
 */
public class ResourcePackage {
    /**
     * These public fields are written by client code after parsing, unlike the private server
     * fields, which have only getters.
     */
    public int category;
    public int state;
    public int shoptype;
    public String price;

    private int id;
    private int version;
    private String sku;
    private String eventname;
    private String title;
    private String originalThumburl;
    private String packageurl;

    public int getId() {
        return id;
    }

    public int getVersion() {
        return version;
    }

    public String getSku() {
        return sku;
    }

    public String getEventname() {
        return eventname;
    }

    public String getTitle() {
        return title;
    }

    public String getOriginalThumburl() {
        return NetworkConfig.resolve(originalThumburl);
    }

    public String getPackageurl() {
        return NetworkConfig.resolve(packageurl);
    }

    // Same package: same category and event name, whatever its client-side state.
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ResourcePackage)) {
            return false;
        }
        ResourcePackage rp = (ResourcePackage) o;
        return rp.category == category && (eventname == null ? rp.eventname == null : eventname.equals(rp.eventname));
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares, so equal packages hash alike; for
        // example, category 7 gives 217 plus the event name's hash.
        return category * 31 + (eventname == null ? 0 : eventname.hashCode());
    }
}
