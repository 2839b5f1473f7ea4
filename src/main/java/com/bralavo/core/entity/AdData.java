/*
 * Adds a read-only report URL to the server ad's fields.
 */
package com.bralavo.core.entity;

/**
 * An ad with the URL its first display is reported to.
 */
public class AdData extends AdInfo {
    protected String reportUrl;

    public String getReportUrl() {
        return reportUrl;
    }
}
