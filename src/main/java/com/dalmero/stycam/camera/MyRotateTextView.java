/*
 * TextView that draws its text turned about its own center by the angle passed to setOrientation,
 * without changing its measured size.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class MyRotateTextView extends TextView {
    private int orientation=0;

    public MyRotateTextView(Context context) {
        super(context);
    }
    
    public MyRotateTextView(Context context,AttributeSet attrs){
        super(context,attrs);
    }
    
    public MyRotateTextView(Context context,AttributeSet attrs,int defStyle) {
        super(context,attrs,defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        
        // The negated angle turns the drawing counter-clockwise, so an orientation of 90 shows the
        // text rotated 90 degrees counter-clockwise.
        canvas.rotate(-orientation, w / 2, h / 2);
        super.onDraw(canvas);
    }
    
    public void setOrientation(int orientation) {
        // invalidate makes the new angle show on the next draw.
        this.orientation = orientation;
        invalidate();
    }

}
