/*
 * Renders a CollageConfig's cells filled with photos, plus an optional watermark, both on screen
 * and into a saved JPEG through one shared draw routine. area fits the collage's aspect ratio,
 * centered, in the target. cell maps each fractional cell into that area and insets it by the
 * border, and draw crops each photo to fill its cell. Touch handling reuses the same geometry to
 * find the tapped cell. setCollage, setImages and drawing take the view's lock, so drawing never
 * runs while the collage or images are being replaced.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.watermark.Watermark;
import com.melnetor.util.CommonUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photos taken for a camera collage in the collage's cells, with a border and the
 * chosen watermark; a tap on a cell asks to retake it.
 */
public class CollageView extends View {

    public interface OnCollageClickListener {
        void onCollageClick(CollageView v, int index);

        void onCollageTouch();
    }

    public interface OnLayoutParamsDoneListener {
        /** Where the watermark sits: position 0 is the lower right corner, at scale 1. */
        void onLayoutParamsDone(int position, float scale);
    }

    /** Width of the saved collage in pixels. */
    private static final int OUTPUT_WIDTH = 1080;

    private CollageConfig collage;
    private Bitmap[] images;
    private Watermark watermark;
    private Bitmap watermarkBitmap;
    /**
     * The default of 1 gives insets of 2 dp per side, so neighbouring cells sit 4 dp apart.
     */
    private int borderIndex = 1;
    private OnCollageClickListener clickListener;
    private OnLayoutParamsDoneListener layoutListener;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    /**
     * The cell under the last ACTION_DOWN, or -1. A tap counts only when ACTION_UP lands in the
     * same cell.
     */
    private int downCell = -1;

    public CollageView(Context context) {
        super(context);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCollageClickListener(OnCollageClickListener listener) {
        clickListener = listener;
    }

    public void setOnLayoutParamsDoneListener(OnLayoutParamsDoneListener listener) {
        layoutListener = listener;
        // Reports at once when the view is already laid out, because that onLayout has already
        // passed.
        if (listener != null && getWidth() > 0) listener.onLayoutParamsDone(0, 1f);
    }

    /** This and setImages may be called from the composer's worker and GL threads. */
    public synchronized void setCollage(CollageConfig collage) {
        this.collage = collage;
        // Uses postInvalidate rather than invalidate, because these methods can run off the UI
        // thread.
        postInvalidate();
    }

    public synchronized void setImages(Bitmap[] bitmaps) {
        images = bitmaps;
        postInvalidate();
    }

    /** Redraws; type 0 redraws everything. */
    public void refresh(int type) {
        invalidate();
    }

    /** Border width in steps of 4 dp; 0 for none. */
    public void setBorderIndex(int index) {
        borderIndex = index;
        invalidate();
    }

    public void setWaterMark(Watermark watermark) {
        this.watermark = watermark;
        // The bitmap is fetched once here and reused on every draw.
        watermarkBitmap = watermark == null ? null : watermark.getBitmap(getResources());
        invalidate();
    }

    public void updateWaterMark(Watermark watermark) {
        setWaterMark(watermark);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called on every layout pass, always with the lower-right position at scale 1.
        if (layoutListener != null) layoutListener.onLayoutParamsDone(0, 1f);
    }

    private RectF area(float width, float height) {
        double aspect = collage.getAspectRatio();
        // Example: a 1080 × 1920 view with aspect 0.75 gives 1080 × 1440, starting 240 down. A
        // 1080 × 1200 view gives 900 × 1200, starting 90 across.
        float w = width, h = (float) (width / aspect);
        if (h > height) {
            h = height;
            w = (float) (height * aspect);
        }
        float left = (width - w) / 2, top = (height - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    private RectF cell(RectF area, int index, float scale) {
        RectF f = collage.cellAt(index);
        RectF r = new RectF(area.left + f.left * area.width(), area.top + f.top * area.height(),
                area.left + f.right * area.width(), area.top + f.bottom * area.height());
        // scale is 1 on screen and grows with the output size when saving. Example: border 1 at
        // density 3 insets each side by 6 px on screen.
        float inset = borderIndex * 2 * getResources().getDisplayMetrics().density * scale;
        r.inset(inset, inset);
        return r;
    }

    private synchronized void draw(Canvas canvas, RectF area, float scale) {
        paint.setColor(Color.WHITE);
        canvas.drawRect(area, paint);
        for (int i = 0; i < collage.getCellCount(); i++) {
            // Cells without a usable photo stay white from the background rect.
            if (images == null || i >= images.length || images[i] == null || images[i].isRecycled()) continue;
            Bitmap b = images[i];
            RectF c = cell(area, i, scale);
            // Center-crop, where the larger factor fills the cell. Example: a 600 × 400 photo in a
            // 300 × 300 cell scales by 0.75 to 450 × 300, centered and clipped at the sides.
            float s = Math.max(c.width() / b.getWidth(), c.height() / b.getHeight());
            Matrix m = new Matrix();
            m.postScale(s, s);
            m.postTranslate(c.centerX() - b.getWidth() * s / 2, c.centerY() - b.getHeight() * s / 2);
            canvas.save();
            canvas.clipRect(c);
            canvas.drawBitmap(b, m, paint);
            canvas.restore();
        }
        if (watermarkBitmap != null) {
            // The watermark is a quarter of the shorter side wide, with a 1/40 margin from the
            // lower right corner. Example: on a 1080 px area it is 270 px wide and sits 27 px in,
            // and its height keeps the bitmap's ratio.
            float side = Math.min(area.width(), area.height());
            float w = side / 4f;
            float h = w * watermarkBitmap.getHeight() / watermarkBitmap.getWidth();
            float margin = side / 40f;
            canvas.drawBitmap(watermarkBitmap, null,
                    new RectF(area.right - margin - w, area.bottom - margin - h, area.right - margin, area.bottom - margin), paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (collage == null) return;
        draw(canvas, area(getWidth(), getHeight()), 1f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a collage no touches are consumed.
        if (collage == null) return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            if (clickListener != null) clickListener.onCollageTouch();
            downCell = cellAt(event.getX(), event.getY());
        } else if (action == MotionEvent.ACTION_UP) {
            int upCell = cellAt(event.getX(), event.getY());
            if (upCell >= 0 && upCell == downCell && clickListener != null) {
                clickListener.onCollageClick(this, upCell);
            }
            downCell = -1;
        }
        // Returning true for ACTION_DOWN keeps the gesture coming to this view, so ACTION_UP
        // arrives.
        return true;
    }

    private int cellAt(float x, float y) {
        RectF area = area(getWidth(), getHeight());
        for (int i = 0; i < collage.getCellCount(); i++) {
            // The first match wins, so where cells overlap the lower index is chosen; taps in the
            // borders give -1.
            if (cell(area, i, 1f).contains(x, y)) return i;
        }
        return -1;
    }

    /** Writes the collage, with its watermark, as a JPEG {@link #OUTPUT_WIDTH} pixels wide. */
    public void saveToFile(String path) {
        if (collage == null) return;
        int width = OUTPUT_WIDTH;
        // Example: aspect 0.75 gives 1080 × 1440.
        int height = (int) Math.round(width / collage.getAspectRatio());
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The scale is output width over view width, e.g. 2 for a 540 px wide view, so borders
        // keep their proportion to the collage.
        draw(new Canvas(out), new RectF(0, 0, width, height), width / (float) Math.max(1, getWidth()));
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(path);
            out.compress(Bitmap.CompressFormat.JPEG, 95, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            CommonUtil.closeQuietly(fos);
            // Recycled in every case, since the bitmap is only needed for the write.
            out.recycle();
        }
    }
}
