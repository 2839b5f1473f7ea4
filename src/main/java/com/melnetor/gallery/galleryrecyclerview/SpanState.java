/*
 * Tracks, per span, how much length has been filled along the scroll axis; BaseLayoutManager
 * resets it on each layout pass and adds each item's size to its span.
 */
package com.melnetor.gallery.galleryrecyclerview;

/**
 * How far each span (lane across the scroll direction) is filled along the scroll axis.
 */
public class SpanState {
    private final int[] offsets;

    public static class SpanInfo {
        public int startSpan;
        public int endSpan;

        public void set(int startSpan, int endSpan) {
            this.startSpan = startSpan;
            this.endSpan = endSpan;
        }
    }

    public SpanState(int spanCount) {
        // At least one span is kept, so a zero or negative count still gives a usable state.
        offsets = new int[Math.max(1, spanCount)];
    }

    /** Empties every span; dir is the direction in which the spans are filled. */
    public void reset(int dir) {
        for (int i = 0; i < offsets.length; i++) offsets[i] = 0;
    }

    public void offset(int span, int amount) {
        offsets[span] += amount;
    }

    public int getOffset(int span) {
        return offsets[span];
    }

    public int getSpanCount() {
        return offsets.length;
    }
}
