/*
 * Declares the bucket-list callback. Only onBucketClick must be implemented. isBucketSelected
 * defers to isCurrentBucket, which returns false unless overridden, so by default no bucket is
 * marked.
 */
package com.cydelor.gallery;

import com.cydelor.gallery.utils.GalleryUtil;

/**
 * What the collage gallery's bucket list reports to its host.
 */
public class GalleryListener {

    public interface Callback {
        void onBucketClick(GalleryUtil.BucketInfo bucket);

        /** The bucket shown now is marked in the list. */
        default boolean isBucketSelected(GalleryUtil.BucketInfo bucket) {
            return isCurrentBucket(bucket);
        }

        default boolean isCurrentBucket(GalleryUtil.BucketInfo bucket) {
            return false;
        }
    }
}
