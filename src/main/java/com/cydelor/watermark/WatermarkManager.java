/*
 * Holds the fixed, unmodifiable watermark list, built once when the class loads, with the none
 * entry at index 0.
 */
package com.cydelor.watermark;

import com.dalmero.stycam.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The watermarks the user can choose from; index 0 stands for "no watermark".
 */
public class WatermarkManager {
    /**
     * The instance has no state of its own; get reads the shared static list.
     */
    private static final WatermarkManager instance = new WatermarkManager();
    private static final List<Watermark> watermarks;

    static {
        List<Watermark> list = new ArrayList<Watermark>();
        list.add(new Watermark(R.drawable.watermark_none));
        list.add(new Watermark(R.drawable.watermark_1));
        list.add(new Watermark(R.drawable.watermark_2));
        list.add(new Watermark(R.drawable.watermark_3));
        watermarks = Collections.unmodifiableList(list);
    }

    public static WatermarkManager getInstance() {
        return instance;
    }

    public static List<Watermark> getWatermarks() {
        return watermarks;
    }

    /** The watermark at index, null when there is none. */
    public Watermark get(int index) {
        // Index 0 and anything out of range give null. With four entries, only indices 1 to 3
        // return a watermark.
        return index > 0 && index < watermarks.size() ? watermarks.get(index) : null;
    }
}
