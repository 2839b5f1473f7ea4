/*
 * Builds the watermark chooser in code as a vertical bar: a 28dp close button above a 64dp
 * horizontal list. The list's adapter shows every watermark from WatermarkManager. The host
 * supplies both the close handler and the selection listener, and setCurrentIndex forwards to the
 * adapter to move the highlight.
 */
package com.cydelor.watermark;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The panel for choosing a watermark: a button that closes it and the row of watermarks.
 */
public class WatermarkListView extends LinearLayout {
    private final WatermarkAdapter adapter;
    private final TextView downButton;

    public WatermarkListView(Context context) {
        this(context, null);
    }

    public WatermarkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Translucent dark backdrop; the leading pair of hex digits is the alpha.
        setBackgroundColor(Color.parseColor("#E6212121"));
        downButton = new TextView(context);
        downButton.setText("\u25BC");
        downButton.setTextColor(Color.WHITE);
        downButton.setGravity(Gravity.CENTER);
        addView(downButton, new LayoutParams(LayoutParams.MATCH_PARENT, dp(28)));
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The item size equals the list height, so each thumbnail fills the row as a square.
        adapter = new WatermarkAdapter(WatermarkManager.getWatermarks(), dp(64));
        list.setAdapter(adapter);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, dp(64)));
    }

    private int dp(float dp) {
        // Converts density-independent pixels to pixels and truncates the result. For example,
        // 64dp at density 2.0 gives 128.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    public void setCurrentIndex(int index) {
        adapter.setCurrentIndex(index);
    }

    public void setDownClickListener(View.OnClickListener listener) {
        downButton.setOnClickListener(listener);
    }

    public void setOnWaterSelectedListener(WatermarkSelectListener.OnWaterSelectedListener listener) {
        adapter.setOnWaterSelectedListener(listener);
    }
}
