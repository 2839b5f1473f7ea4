/*
 * Immutable holder of the update description and the latest and installed version names;
 * UpdateChecker builds it, and its latest version is what onDismissed records.
 */
package com.cydelor.service.update;

/**
 * A newer version of the app offered by the update server.
 */
public class UpdateInfo {
    private final String description;
    private final String latestVersion;
    private final String localVersion;

    public UpdateInfo(String description, String latestVersion, String localVersion) {
        this.description = description;
        this.latestVersion = latestVersion;
        this.localVersion = localVersion;
    }

    public String getDescription() {
        return description;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public String getLocalVersion() {
        return localVersion;
    }
}
