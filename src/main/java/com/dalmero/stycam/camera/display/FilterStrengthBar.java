/*
 * Draws a pink bar rising from the bottom edge, as tall as the strength fraction of the view
 * height; setStrength stores a new fraction and redraws.
 */
package com.dalmero.stycam.camera.display;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Filter strength bar
 */
public class FilterStrengthBar extends View{

    private float strength = 0.7f;

    public FilterStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setARGB(0xff, 0xf6, 0x64, 0x80);
        // Height 200 and strength 0.7 give a bar from y 60 to 200.
        canvas.drawRect(0, (int)(getHeight() * (1 - strength)), getWidth(), getHeight(), paint);
        super.onDraw(canvas);
    }

    public void setStrength(float strength) {
        this.strength = strength;
        invalidate();
    }

}
