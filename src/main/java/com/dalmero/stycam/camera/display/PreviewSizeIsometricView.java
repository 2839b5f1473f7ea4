/*
 * Shades the parts of a camera preview area that lie outside a centred rectangle of a chosen
 * width-to-height ratio, and can draw a cover bitmap and an emoji over that rectangle. Size
 * changes or applySourceRect set the area's width, height and top offset, then setTargetRatio fits
 * the largest rectangle of the ratio into the area and stores it in activeRectF. onDraw fills the
 * bands on either side of that rectangle, then draws the cover and the emoji. A ratio for which
 * CommonUtil.isAspect916 is true empties the rectangle and zeroes the fitted size, so for a
 * non-empty view no bands or cover are drawn.
 */
package com.dalmero.stycam.camera.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.melnetor.util.CommonUtil;

public class PreviewSizeIsometricView extends View {

    private Paint paint;

    private int optimalHeight;
    private int optimalWidth;

    private int viewHeight;
    private int viewWidth;

    /**
     * Vertical position of the preview area inside this view; it is added to every vertical
     * coordinate so the bands and the rectangle stay inside the area set by applySourceRect.
     */
    private int topOffset;

    /**
     * Edges of the fitted rectangle in view coordinates, kept from the last layout where
     * isAspect916 was false.
     */
    private int top = 0;
    private int bottom = 0;
    private int left = 0;
    private int right = 0;

    private RectF sourceRect = null;

    private float targetRatio = 0.75f;
    private RectF activeRectF = null;
    private Bitmap emoji = null;

    private Paint coverPaint = null;
    private Bitmap cover = null;
    private int previewRotation = 0;

    public PreviewSizeIsometricView(Context context) {
        super(context);
        initPaints();
    }



    public PreviewSizeIsometricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }



    public PreviewSizeIsometricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        paint = new Paint();
        paint.setColor(Color.parseColor("#e7e7e7"));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        coverPaint = new Paint();
        coverPaint.setAlpha(153);

        activeRectF = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Once applySourceRect has run, the height and top offset come from that rect, so a resize
        // only refreshes the width before the layout is recomputed with the current ratio.
        if (sourceRect == null) {
            topOffset = 0;
            viewHeight = getHeight();
        }
        viewWidth = getWidth();
        setTargetRatio(targetRatio);
    }

    public void setTargetRatio(float ratio) {
        targetRatio = ratio;
        if (CommonUtil.isAspect916(ratio)) {
            activeRectF.setEmpty();
            topOffset = 0;
            optimalHeight = 0;
            optimalWidth = 0;
        } else {

            getOptimalSize();

            // With a 1080 by 1440 fit in a 1080 by 1920 area, left is 0 and top is 240 plus
            // topOffset.
            left = (int)(viewWidth - optimalWidth)/2;
            top = (int)(viewHeight - optimalHeight)/2 + topOffset;
            right = left + optimalWidth;
            bottom = top + optimalHeight;

            activeRectF.set(left, top, right, bottom);
        }
    }

    private void getOptimalSize() {

        // A fit that starts from the width is used when the area is as narrow as the target or
        // narrower; otherwise it starts from the height. An area of 1080 by 1920 (0.5625) with
        // target 0.75 gives 1080 by 1440, and an area of 1080 by 1080 gives 810 by 1080.
        float curRatio = 1.0f * viewWidth / viewHeight;

        if (curRatio <= targetRatio) {
            optimalWidth = viewWidth;
            optimalHeight = (int)(optimalWidth / targetRatio);
        } else {
            optimalHeight = viewHeight;
            optimalWidth = (int)(optimalHeight * targetRatio);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.save();
        // Full-width fit: shade the bands above and below the rectangle. When the fit equals the
        // area, both branches run and draw zero-size bands.
        if(viewWidth == optimalWidth){
            canvas.drawRect(0, topOffset, viewWidth, top, paint);
            canvas.drawRect(0, bottom, viewWidth, viewHeight + topOffset, paint);
        }
        // Full-height fit: shade the bands to the left and right of the rectangle.
        if(viewHeight == optimalHeight){
            canvas.drawRect(0, topOffset, left, viewHeight + topOffset, paint);
            canvas.drawRect(right, topOffset, viewWidth, viewHeight + topOffset, paint);
        }
        canvas.restore();
        drawCover(canvas);
        drawEmoji(canvas);
    }

    private void drawEmoji(Canvas canvas) {
        if (emoji != null) {
            float left = viewWidth / 20.0f;
            float size = viewWidth / 5.0f;
            // The emoji square is a fifth of the width, inset a twentieth from the left, with its
            // bottom at the rectangle top plus the width minus the inset. A width of 1080 gives a
            // 216 square at x 54 with its bottom at top plus 1026. It is turned by
            // -previewRotation about its centre.
            float bottom = this.top + viewWidth - left;
            RectF rect = new RectF(left, bottom - size, left + size, bottom);
            canvas.save();
            canvas.rotate(-previewRotation, rect.centerX(), rect.centerY());
            canvas.drawBitmap(emoji, null, rect, null);
            canvas.restore();
        }
    }

    private void drawCover(Canvas canvas) {

        if (cover != null) {

            // The cover is stretched over the fitted rectangle and drawn with alpha 153 of 255.
            if(viewWidth == optimalWidth){
                RectF rectF = new RectF(0, top, viewWidth, bottom);
                canvas.drawBitmap(cover, null, rectF, coverPaint);
            }

            if(viewHeight == optimalHeight){
                RectF rectF2 = new RectF(left, topOffset, right, viewHeight + topOffset);
                canvas.drawBitmap(cover, null, rectF2, coverPaint);
            }
        }

    }

    public void setEmoji(Bitmap bitmap) {
        emoji = bitmap;
        postInvalidate();
    }

    public void setCover(Bitmap bitmap) {
        // This does not invalidate, so the cover shows on the next redraw started elsewhere.
        cover = bitmap;
    }

    /**
     * Turns the emoji with the device, so it stays upright for the user.
     */
    public void setPreviewRotation(int degrees) {
        previewRotation = degrees;
        postInvalidate();
    }

    /**
     * Set ratio
     */
    public void setRatio(float ratio) {
        setTargetRatio(ratio);
        invalidate();
    }

    public void applySourceRect(RectF rect) {
        sourceRect = rect;
        // Top and height are truncated to whole pixels; the rect's left and width are not used,
        // and the area keeps the full view width.
        topOffset = (int) sourceRect.top;
        viewHeight = (int) sourceRect.height();
        setRatio(targetRatio);
    }

    public int getTopOffset() {
        return topOffset;
    }

    public RectF getActiveRectF() {
        // This is the live object, which later setTargetRatio calls overwrite in place.
        return activeRectF;
    }


}
