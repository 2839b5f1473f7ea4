/*
 * Draws one entry of the collage list as a square icon with a lock mark in the top end corner. A
 * selection is routed to either the normal or the locked callback of its listener. setCollage must
 * come before performSelect; until then a selection does nothing.
 */
package com.melnetor.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnetor.util.AppUtil;

/**
 * One collage of the camera's collage list: its icon, and a lock mark while the collage is locked
 * (lock type 1 until the app has been shared). Selecting a locked collage asks for the unlock.
 */
public class CollageListItemView extends FrameLayout {

    public interface OnCollageClickListener {
        void onCollageClick(CollageConfig collage);

        void onLockedCollageClick(CollageConfig collage);
    }

    private final ImageView thumbView;
    private final TextView lockView;
    private CollageConfig collage;
    private OnCollageClickListener listener;

    public CollageListItemView(Context context) {
        this(context, null);
    }

    public CollageListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // 48 dp converted to pixels, e.g. 144 px at density 3.
        int size = getThumbImageWidth();
        addView(thumbView, new LayoutParams(size, size, Gravity.CENTER));
        lockView = new TextView(context);
        lockView.setText("\uD83D\uDD12");
        lockView.setTextColor(Color.WHITE);
        addView(lockView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    public void setCollage(CollageConfig collage, OnCollageClickListener listener) {
        this.collage = collage;
        this.listener = listener;
        Bitmap icon = collage.getIcon();
        if (icon != null) {
            thumbView.setImageBitmap(icon);
        } else {
            thumbView.setImageDrawable(null);
            // Without icon.png the square shows a light gray background instead.
            thumbView.setBackgroundColor(Color.LTGRAY);
        }
        // The mark is set only here, while performSelect checks the lock afresh on every
        // selection.
        lockView.setVisibility(isSelectionLocked() ? VISIBLE : GONE);
    }

    public int getThumbImageWidth() {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
    }

    public ImageView getThumbView() {
        return thumbView;
    }

    public boolean isSelectionLocked() {
        // Only lock type 1 can lock. It stays locked while AppUtil reports lock 1 as not unlocked.
        return collage != null && collage.getLockType() == 1 && !AppUtil.isCollageUnlocked(getContext(), 1);
    }

    /** Tells the listener that the collage was chosen, or that it is locked. */
    public void performSelect() {
        // Does nothing before setCollage or without a listener.
        if (collage == null || listener == null) return;
        if (isSelectionLocked()) {
            listener.onLockedCollageClick(collage);
        } else {
            listener.onCollageClick(collage);
        }
    }
}
