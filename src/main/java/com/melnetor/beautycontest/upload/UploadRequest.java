/*
 * Sends one contest photo through a two-step contract: init, then upload.
 */
package com.melnetor.beautycontest.upload;

/**
 * Sends one photo to the contest under an Instagram id (may be empty).
 */
public interface UploadRequest {
    /**
     * Must run before upload, which needs the service it prepares.
     */
    void init();

    void upload(String instagramId, String imagePath);
}
