/*
 * Plain holder sent in handler message 3 from the JS bridge to the page's share UI.
 */
package com.melnetor.event;

import android.net.Uri;

/**
 * What a web page hands over for sharing: the link, the title and description, the remote image
 * and, once downloaded, the local image that is attached to the share.
 */
public class EventShareInfo {
    public String link;
    public String title;
    public String description;
    public String imageUrl;
    /**
     * Stays null when no image was given or when the download or save failed.
     */
    public Uri image;
}
