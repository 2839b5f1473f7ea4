/*
 * Draws a white 1.5 dp ring that marks a focus point. showFocus keeps the center of the rectangle
 * it is given and runs a radius animation; each update rewrites focusRect and redraws, and onDraw
 * strokes a circle inscribed in focusRect. When the animation ends, hideRunnable is posted to run
 * 500 ms later and collapses focusRect to zero size. cancelAnimation runs before each new ring, so
 * the previous animator and any queued hide are dropped first.
 */
package com.dalmero.stycam.camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.melnetor.util.DensityUtil;

public class FocusRenderView extends View {
    /**
     * Bounds of the ring as currently drawn; onDraw uses its center, and half its width as the
     * radius.
     */
    private RectF focusRect = null;
    private Paint paint = null;
    /**
     * Center of the last rectangle passed to showFocus, reused by every animation frame.
     */
    private PointF center = null;
    private ValueAnimator animator = null;
    
    public FocusRenderView(Context context) {
        super(context);
        initPaint();
    }
    
    public FocusRenderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }
    
    public FocusRenderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    private void initPaint() {
        focusRect = new RectF();
        center = new PointF();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#ffffff")); 
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtil.dip2px(getContext(), 1.5f));
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only focusRect's width sets the radius, which works because the update listener keeps
        // focusRect square.
        canvas.drawCircle(focusRect.centerX(), focusRect.centerY(), focusRect.width() / 2, paint);
    }
    
    /**
     * A null rect still cancels the running ring animation but starts nothing new.
     */
    public void showFocus(RectF rect) {
        cancelAnimation();
        
        if (rect != null) {
            center.set(rect.centerX(), rect.centerY());
            float radius = rect.width() / 2;
            // The radius shrinks from 1.5 to 0.8 times half the rect width. A 100 px wide rect
            // animates from 75 down to 40 px, and the overshoot interpolator dips briefly below 40
            // before settling.
            animator = ObjectAnimator.ofFloat(1.5f * radius, 0.8f * radius);
            animator.setDuration(700);
            animator.setInterpolator(new OvershootInterpolator());
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {
                    float r = (Float) animator.getAnimatedValue();
                    focusRect.set(center.x - r, center.y - r, center.x + r, center.y + r);
                    postInvalidate();
                }
            });
            animator.addListener(new Animator.AnimatorListener() {
                
                @Override
                public void onAnimationStart(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animator animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animator animation) {
                    // getHandler is null while the view is detached; then no hide is scheduled and
                    // the ring stays at its final size.
                    if (getHandler() != null) {
                        getHandler().postDelayed(hideRunnable, 500);
                    }
                }
                
                @Override
                public void onAnimationCancel(Animator animation) {
                    
                }
            });
            animator.start();
        }
    }
    
    /**
     * Removes any queued hide and stops the current animator, then drops the reference so a later
     * call finds nothing to cancel.
     */
    private void cancelAnimation() {
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunnable);
        }
        
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
    
    private Runnable hideRunnable = new Runnable() {
        
        @Override
        public void run() {
            // Emptying the rect gives the next onDraw a zero radius at the origin.
            focusRect.setEmpty();
            postInvalidate();
        }
    };
}
