/* Stand-in for the Altamob SDK (com.mobi.sdk): one native ad; texts come from the placement id, images are blank. */
package com.mobi.sdk;

public class AD {
    private final String placementId;

    AD(String placementId) {
        this.placementId = placementId;
    }

    public String getTitle() {
        return "Ad " + placementId;
    }

    public String getDesc() {
        return "Sponsored content for " + placementId;
    }

    public String getIcon_url() {
        return "";
    }

    public String getCover_url() {
        return "";
    }
}
