/*
 * Only a holder for the callback interface that the adapter and the list view pass through to the
 * host.
 */
package com.cydelor.watermark;

/**
 * What the watermark list reports when the user picks a watermark.
 */
public class WatermarkSelectListener {

    public interface OnWaterSelectedListener {
        /** position is the watermark's place in the list; 0 means no watermark. */
        void onWaterSelected(Watermark watermark, int position);
    }
}
