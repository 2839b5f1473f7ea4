/*
 * Ties an ad's campaign id to the package that was found installed and to the time of that check.
 */
package com.bralavo.common.entity;

/**
 * An ad whose app was found installed, and when.
 */
public class InstalledRecord {
    public String campaignId;
    public String packageName;
    public long time;

    public InstalledRecord(String campaignId, String packageName, long time) {
        this.campaignId = campaignId;
        this.packageName = packageName;
        this.time = time;
    }

    /**
     * The key is the package alone, so two campaigns for one package share a key.
     */
    public String getKey() {
        return packageName;
    }
}
