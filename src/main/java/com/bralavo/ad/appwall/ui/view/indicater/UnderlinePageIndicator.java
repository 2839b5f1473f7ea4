/*
 * Subscribes to a ViewPager, records the page index and scroll fraction from its callbacks, and
 * redraws a bar one page wide at that spot. All three callbacks are forwarded to one optional
 * listener, so another component such as the tab row can follow the same pager. release detaches
 * from the pager and drops both references.
 */
package com.bralavo.ad.appwall.ui.view.indicater;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A line under the selected tab that follows the pager's scrolling. Page changes are passed on to
 * the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int position = 0;
    private float offset = 0;

    public UnderlinePageIndicator(Context context) {
        this(context, null);
    }

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(0xFF2196F3);
    }

    public void setSelectedColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager first, so switching pagers does not leave this
        // receiving two pagers' events.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        position = pager.getCurrentItem();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int item) {
        if (viewPager != null) {
            viewPager.setCurrentItem(item);
        }
        position = item;
        invalidate();
    }

    public void release() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn without a pager, without an adapter or with no pages, which also keeps
        // the division below from dividing by zero.
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        // Example: a view 300 px wide with 3 pages gives 100 px per page; page 1 scrolled halfway
        // gives left 150, so the bar covers 150 to 250.
        float width = (float) getWidth() / count;
        float left = (position + offset) * width;
        canvas.drawRect(left, 0, left + width, getHeight(), paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        this.offset = positionOffset;
        invalidate();
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        // The offset is reset so the bar rests exactly on the chosen page.
        this.offset = 0;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
