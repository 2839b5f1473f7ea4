/*
 * Draws a template's cells filled with photos, each centre-cropped and optionally rotated, inside
 * the largest rectangle of the template's aspect ratio that fits the view. It also renders the
 * same layout into a bitmap for saving. The template gives cell geometry as fractions of the
 * collage area, so screen drawing, hit tests and export all go through cellRect. Photos and
 * rotations are kept per cell index; touches, swaps and selection change them and report through
 * OnCellListener. setTemplate has to come before the photos, because it clears them.
 */
package com.cydelor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;

import com.cydelor.templates.CollageItem;

/**
 * Composes the photos into the cells of a template. A tap selects a cell (tap again to
 * unselect), dragging from one cell to another swaps their photos. The selected cell's photo can
 * be rotated; the border width applies to every cell.
 */
public class CollageView extends View {

    /**
     * The callbacks report the tapped cell's index, selection turning on or off (with the cell's
     * screen rect, or null when off), that an edit was made, and the two cells whose photos were
     * swapped.
     */
    public interface OnCellListener {
        void onCellIndexChanged(int index);

        void onCellSelected(boolean selected, RectF bound);

        void onEditStateChanged(boolean edited);

        void onCellSwapped(int from, int to);
    }

    /** Width of the saved collage in pixels. */
    private static final int OUTPUT_WIDTH = 1080;

    private CollageItem template;
    /**
     * Photos by cell index; a cell with no entry stays white.
     */
    private final SparseArray<Bitmap> images = new SparseArray<Bitmap>();
    /**
     * Degrees by cell index; a cell with no entry is drawn at 0.
     */
    private final SparseIntArray rotations = new SparseIntArray();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint selectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnCellListener listener;
    /**
     * Border width in steps: each step puts 4 dp between neighbouring cells, 2 dp inset on each
     * side.
     */
    private int bounder = 1;
    /**
     * Index of the selected cell, or -1 when none is selected.
     */
    private int selected = -1;
    /**
     * The cell under the finger at ACTION_DOWN, held until ACTION_UP to tell a tap from a drag.
     */
    private int downCell = -1;

    public CollageView(Context context) {
        this(context, null);
    }

    public CollageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setColor(Color.parseColor("#FF1E88E5"));
        // The selection outline is 3 dp wide at any screen density.
        selectPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnCellListener(OnCellListener listener) {
        this.listener = listener;
    }

    /** False when the template has no cells. */
    public boolean setTemplate(CollageItem item) {
        // Returns before touching any state, so a rejected template leaves the current collage as
        // it was.
        if (item == null || item.getCellCount() == 0) return false;
        template = item;
        // Photos and rotations of the previous template are dropped, because cell indexes no
        // longer match.
        images.clear();
        rotations.clear();
        // Also clears the selection and tells the listener.
        reset();
        invalidate();
        return true;
    }

    public void setImage(Bitmap bitmap, int index, boolean resetRotation) {
        images.put(index, bitmap);
        // Keeping the rotation suits replacing a photo with an edited version of itself; a new
        // photo starts upright.
        if (resetRotation) rotations.delete(index);
        invalidate();
    }

    public void setImage(Bitmap bitmap, int index) {
        setImage(bitmap, index, true);
    }

    /** The photos in turn over all cells. */
    public void setImage(Bitmap[] bitmaps) {
        if (template == null || bitmaps == null || bitmaps.length == 0) return;
        for (int i = 0; i < template.getCellCount(); i++) {
            // Photos repeat when there are fewer of them than cells, so 3 photos over 5 cells give
            // 0,1,2,0,1; photos beyond the cell count are ignored.
            images.put(i, bitmaps[i % bitmaps.length]);
        }
        invalidate();
    }

    /** A new version of the cell's photo (after a filter), keeping its rotation. */
    public void replaceImage(Bitmap bitmap, int index) {
        setImage(bitmap, index, false);
    }

    public void setBounder(int bounder) {
        this.bounder = bounder;
        invalidate();
    }

    /** Rotation of the selected cell's photo in degrees. */
    public int getRotate() {
        return selected < 0 ? 0 : rotations.get(selected, 0);
    }

    public void rotate(int angle) {
        if (selected < 0) return;
        // Stored modulo 360 with its sign kept: 450 becomes 90, and -90 stays -90.
        rotations.put(selected, angle % 360);
        if (listener != null) listener.onEditStateChanged(true);
        invalidate();
    }

    /** Unselects the cell. */
    public void reset() {
        // The listener hears only of a real change, not of a reset when nothing was selected.
        if (selected >= 0) {
            selected = -1;
            if (listener != null) listener.onCellSelected(false, null);
        }
        invalidate();
    }

    public void release() {
        // After this, onDraw and touches do nothing until setTemplate is called again.
        images.clear();
        template = null;
        listener = null;
    }

    /** The collage drawn at {@link #OUTPUT_WIDTH} pixels wide, without the selection. */
    public Bitmap getCollageBitmap() {
        if (template == null) return null;
        int width = OUTPUT_WIDTH;
        // getAspectRatio is width over height, as collageRect also uses it, so a ratio of 0.75
        // gives a height of 1440.
        int height = (int) Math.round(width / template.getAspectRatio());
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // The scale is the output width over the view width, so a 540 px wide view gives 2 and
        // doubles every border inset; before layout the width is 0 and max(1, …) makes the scale
        // 1080.
        drawCells(canvas, new RectF(0, 0, width, height), width / (float) Math.max(1, getWidth()), false);
        return out;
    }

    private RectF collageRect() {
        // Fits the template's aspect ratio inside the padded area and centres it: in a 1000 by 800
        // view with ratio 1, the width-led height of 1000 is too tall, so the rect becomes 800 by
        // 800 starting at left 100.
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        double aspect = template.getAspectRatio();
        float cw = w, ch = (float) (w / aspect);
        if (ch > h) {
            ch = h;
            cw = (float) (h * aspect);
        }
        float left = getPaddingLeft() + (w - cw) / 2;
        float top = getPaddingTop() + (h - ch) / 2;
        return new RectF(left, top, left + cw, top + ch);
    }

    private RectF cellRect(RectF area, int index, float scale) {
        RectF f = template.cellAt(index);
        // Each side gets half the border, so two neighbours end up a full border apart: bounder 1
        // at density 3 gives 6 px per side on screen.
        float inset = bounder * 4 * getResources().getDisplayMetrics().density * scale / 2;
        // The template gives the cell in fractions of the collage, so left 0.5 in an area 800 wide
        // that starts at 100 lands at 500.
        RectF r = new RectF(area.left + f.left * area.width(), area.top + f.top * area.height(),
                area.left + f.right * area.width(), area.top + f.bottom * area.height());
        r.inset(inset, inset);
        return r;
    }

    private void drawCells(Canvas canvas, RectF area, float scale, boolean showSelection) {
        for (int i = 0; i < template.getCellCount(); i++) {
            RectF cell = cellRect(area, i, scale);
            Bitmap bitmap = images.get(i);
            if (bitmap != null && !bitmap.isRecycled()) {
                // The clip keeps the cropped photo's overflow out of neighbouring cells, and save
                // and restore limit the clip to this cell.
                canvas.save();
                canvas.clipRect(cell);
                canvas.drawBitmap(bitmap, cropMatrix(bitmap, cell, rotations.get(i, 0)), bitmapPaint);
                canvas.restore();
            }
            // Only the screen draw passes true, so the exported bitmap never has the outline.
            if (showSelection && i == selected) {
                canvas.drawRect(cell, selectPaint);
            }
        }
    }

    /** Centre-crops the bitmap, turned by degrees, into the cell. */
    private static Matrix cropMatrix(Bitmap bitmap, RectF cell, int degrees) {
        // At 90 or 270 degrees the photo's sides swap, so the cover scale is measured on the
        // turned size.
        boolean turned = degrees % 180 != 0;
        float bw = turned ? bitmap.getHeight() : bitmap.getWidth();
        float bh = turned ? bitmap.getWidth() : bitmap.getHeight();
        // The larger ratio makes the photo cover the whole cell: a 400 by 300 photo turned 90
        // degrees in a 200 by 200 cell is measured as 300 by 400 and scaled by 0.667, and its top
        // and bottom are clipped.
        float scale = Math.max(cell.width() / bw, cell.height() / bh);
        Matrix m = new Matrix();
        // The order matters: centre the photo on the origin, turn it around there, scale it, then
        // move it to the cell's centre.
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postRotate(degrees);
        m.postScale(scale, scale);
        m.postTranslate(cell.centerX(), cell.centerY());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn before layout or without a template.
        if (template == null || getWidth() == 0) return;
        RectF area = collageRect();
        // White behind the collage shows through the borders and through empty cells.
        Paint bg = new Paint();
        bg.setColor(Color.WHITE);
        canvas.drawRect(area, bg);
        drawCells(canvas, area, 1f, true);
    }

    private int cellAt(float x, float y) {
        if (template == null) return -1;
        RectF area = collageRect();
        for (int i = 0; i < template.getCellCount(); i++) {
            // The first containing cell wins; borders belong to no cell and give -1.
            if (cellRect(area, i, 1f).contains(x, y)) return i;
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (template == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downCell = cellAt(event.getX(), event.getY());
                // Claiming ACTION_DOWN is what makes the view receive the matching ACTION_UP.
                return true;
            case MotionEvent.ACTION_UP:
                int upCell = cellAt(event.getX(), event.getY());
                // Pressing in one cell and releasing in another swaps the two, whatever lies
                // between them.
                if (downCell >= 0 && upCell >= 0 && upCell != downCell) {
                    swap(downCell, upCell);
                } else if (upCell >= 0 && upCell == downCell) {
                    // Down and up in the same cell toggles that cell's selection.
                    select(upCell == selected ? -1 : upCell);
                }
                // Cleared so that the next gesture starts fresh.
                downCell = -1;
                return true;
            default:
                return true;
        }
    }

    private void swap(int from, int to) {
        Bitmap a = images.get(from);
        images.put(from, images.get(to));
        images.put(to, a);
        // Rotations travel with their photos, while the selection stays on the cell index.
        int ra = rotations.get(from, 0);
        rotations.put(from, rotations.get(to, 0));
        rotations.put(to, ra);
        if (listener != null) {
            listener.onCellSwapped(from, to);
            listener.onEditStateChanged(true);
        }
        invalidate();
    }

    private void select(int index) {
        selected = index;
        if (listener != null) {
            if (index >= 0) {
                listener.onCellIndexChanged(index);
                // The rect is the cell as drawn on screen, inside its border.
                listener.onCellSelected(true, cellRect(collageRect(), index, 1f));
            } else {
                listener.onCellSelected(false, null);
            }
        }
        invalidate();
    }
}
