/*
 * Draws the voting progress bar onto a canvas it is given: a grey track, a fill up to the progress
 * share, and a heart bitmap that rides the fill's end. setWidth must be called with a positive
 * width before draw draws anything. Heights come from DensityUtil, and the heart image is decoded
 * once in the constructor.
 */
package com.melnetor.beautycontest.voteview.floating;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.melnetor.util.DensityUtil;
import com.dalmero.stycam.R;

/**
 * Voting progress along the top of the card deck: a thin track filled up to the share of works
 * voted on, with a heart at the fill's end.
 */
public class HeartProgressBar {
    private Context context;
    private int width;
    private int barHeight;
    private int heartSize;
    private Bitmap heart;
    private Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    public HeartProgressBar(Context context) {
        this.context = context;
        // The bar is thinner than the heart. Both sizes are fixed here and are not affected by
        // setWidth.
        barHeight = DensityUtil.dip2px(context, 4);
        heartSize = DensityUtil.dip2px(context, 14);
        trackPaint.setColor(Color.parseColor("#e0e0e0"));
        fillPaint.setColor(Color.parseColor("#ff3c5e"));
        // decodeResource can return null, in which case draw leaves out the heart.
        heart = BitmapFactory.decodeResource(context.getResources(), R.drawable.heart_red);
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /** progress from 0 (nothing voted) to 1 (all voted); other values are clamped. */
    public void draw(Canvas canvas, float progress) {
        if (width <= 0) {
            return;
        }
        // NaN is tested first because every comparison with NaN is false, so NaN would otherwise
        // pass both clamps.
        if (Float.isNaN(progress) || progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        // The track is centered vertically on the heart's height. For example, with a heart of 42
        // and a bar of 12, the track runs from 15 to 27.
        float top = (heartSize - barHeight) / 2f;
        canvas.drawRect(new RectF(0, top, width, top + barHeight), trackPaint);
        float end = width * progress;
        canvas.drawRect(new RectF(0, top, end, top + barHeight), fillPaint);
        if (heart != null) {
            // The heart is centered on the fill's end but kept inside the bar. With a width of
            // 1000 and a heart of 42: progress 0.5 gives left 479, 0 gives 0 instead of -21, and 1
            // gives 958 instead of 979.
            int left = (int) Math.min(Math.max(end - heartSize / 2f, 0), width - heartSize);
            canvas.drawBitmap(heart, null, new Rect(left, 0, left + heartSize, heartSize), heartPaint);
        }
    }
}
