/*
 * Declares the callback shared by the photo grid and the selection strip, where only onPhotoClick
 * is required. isPhotoSelected defers to isPhotoChecked, which is false by default, so overriding
 * either one drives the check mark. Delete and long-click default to doing nothing.
 */
package com.cydelor.gallery;

import com.cydelor.gallery.utils.GalleryUtil;

/**
 * What the collage gallery's photo grid and selection strip report to their host.
 */
public class GalleryPhotoListener {

    public interface Callback {
        void onPhotoClick(GalleryUtil.PhotoInfo photo);

        /** A selected photo shows a check mark in the grid. */
        default boolean isPhotoSelected(GalleryUtil.PhotoInfo photo) {
            return isPhotoChecked(photo);
        }

        default boolean isPhotoChecked(GalleryUtil.PhotoInfo photo) {
            return false;
        }

        /** The photo was removed from the selection strip. */
        default void onPhotoDelete(GalleryUtil.PhotoInfo photo) {
        }

        default void onPhotoLongClick(GalleryUtil.PhotoInfo photo) {
        }
    }
}
