/*
 * Image view that draws its drawable rotated to an orientation and cross-fades between thumbnails.
 * setOrientation stores a target angle and, when animated, a start time and a duration. Each
 * onDraw then moves currentDegree toward the target at 270 degrees per second and redraws until
 * endTime. The animate flag from the last setOrientation call also decides whether setBitmap fades
 * the new thumbnail in over the previous one or simply swaps it.
 */
package com.dalmero.stycam.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

public class RotateImageView extends TwoStateImageView {
    private Bitmap thumbnail;
    /**
     * Angle used by the last draw, folded into the same range as the target.
     */
    private int currentDegree = 0;
    private int startDegree = 0;
    /**
     * Angle requested by setOrientation; getDegree reports this value rather than the angle
     * partway through an animation.
     */
    private int targetDegree = 0;
    private Drawable[] drawables;
    private TransitionDrawable transition;
    private boolean clockwise = false;
    private boolean animate = true;
    private long startTime = 0;
    private long endTime = 0;
    
    public RotateImageView(Context context) {
        super(context);
    }
    
    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs);
    }
    
    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    protected int getDegree() {
        return targetDegree;
    }
    
    public void setOrientation(int degree, boolean animation) {
        animate = animation;
        // Negative angles are folded upward: -90 becomes 270, and 450 becomes 90.
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != targetDegree) {
            targetDegree = degree;
            if (animate) {
                startDegree = currentDegree;
                startTime = AnimationUtils.currentAnimationTimeMillis();
                // Example: going from 0 to 270, the raw difference of 270 becomes -90. The turn is
                // therefore counter-clockwise and lasts 90 * 1000 / 270 = 333 ms.
                int diff = targetDegree - currentDegree;
                diff = diff >= 0 ? diff : 360 + diff; // make it in range [0, 360).
                diff = diff > 180 ? diff - 360 : diff; // make it in range [-179, 180], the shortest distance
                // between the two angles
                clockwise = diff >= 0;
                long diffTime = Math.abs(diff) * 1000 / 270; // we use 270
                // degree per second.
                endTime = startTime + diffTime;
            } else {
                // Without animation, the next draw shows the target directly.
                currentDegree = targetDegree;
            }
            invalidate();
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        
        Rect bounds = drawable.getBounds();
        int w = bounds.right - bounds.left;
        int h = bounds.bottom - bounds.top;
        
        if (w == 0 || h == 0) {
            return; // nothing to draw
        }
        
        // Example: starting at 0 and turning counter-clockwise, 100 ms in gives 0 - 100 * 270 /
        // 1000 = -27, which folds to 333.
        if (currentDegree != targetDegree) {
            long time = AnimationUtils.currentAnimationTimeMillis();
            if (time < endTime) {
                int deltaTime = (int) (time - startTime);
                int degree = startDegree + (clockwise ? deltaTime : -deltaTime) * 270 / 1000;
                degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
                currentDegree = degree;
                invalidate();
            } else {
                // Once endTime has passed, the angle snaps exactly to the target, so rounding in
                // the steps leaves no offset.
                currentDegree = targetDegree;
            }
        }
        int pWidth = getPaddingLeft() + getPaddingRight();
        int pHeight = getPaddingTop() + getPaddingBottom();
        int vwidth = getWidth() - pWidth;
        int vheight = getHeight() - pHeight;
        int saveCount = canvas.getSaveCount();
        
        // Only FIT_CENTER shrinks a drawable that is larger than the padded area, using the
        // smaller ratio. A 200 by 100 drawable in a 100 by 100 area is drawn at half size; this
        // branch never enlarges.
        if (getScaleType() == ImageView.ScaleType.FIT_CENTER) {
            if (vwidth < w || vheight < h) {
                float scalew = (float) vwidth / w;
                float scaleh = (float) vheight / h;
                float scale = Math.min(scalew, scaleh);
                canvas.scale(scale, scale, (float) vwidth / 2, (float) vheight / 2);
            }
        }
        // Move to the padded area's center, rotate there, then shift back by half the drawable, so
        // that it turns about its own center.
        canvas.translate(getPaddingLeft() + vwidth / 2, getPaddingTop() + vheight / 2);
        canvas.rotate(-currentDegree);
        canvas.translate(-w / 2, -h / 2);
        
        drawable.draw(canvas);
        
        canvas.restoreToCount(saveCount);
    }
    
    /**
     * A null bitmap clears the thumbnail and the drawables and hides the view.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            thumbnail = null;
            drawables = null;
            setImageDrawable(null);
            setVisibility(View.GONE);
            return;
        }
        
        ViewGroup.LayoutParams lp = getLayoutParams();
        // The layout params must carry the view's pixel size, since the thumbnail is cropped to
        // that size minus padding.
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, lp.width - getPaddingLeft() - getPaddingRight(), lp.height
                - getPaddingTop() - getPaddingBottom());
        
        // When animating after an earlier bitmap, the old drawable becomes the first layer and the
        // new one fades in over 500 ms. Otherwise a fresh pair holds only the new drawable in slot
        // 1, so a later call can fade from it.
        if ((drawables != null) && animate) {
            drawables[0] = drawables[1];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            transition = new TransitionDrawable(drawables);
            setImageDrawable(transition);
            transition.startTransition(500);
        } else {
            drawables = new Drawable[2];
            drawables[1] = new BitmapDrawable(getContext().getResources(), thumbnail);
            setImageDrawable(drawables[1]);
        }
        
        setVisibility(View.VISIBLE);
    }
}
