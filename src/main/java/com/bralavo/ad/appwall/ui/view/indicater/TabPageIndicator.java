/*
 * Builds one equal-width TextView per pager page from the adapter's titles and colours them
 * through updateTabs, highlighting the selected index. setViewPager reads the current page but
 * does not subscribe to the pager. The highlight therefore moves only when onPageSelected is
 * called from outside, for instance by passing this indicator to
 * UnderlinePageIndicator.setOnPageChangeListener.
 */
package com.bralavo.ad.appwall.ui.view.indicater;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tab titles, one per page; a tap selects the page, and the selected title takes the
 * selected colour.
 */
public class TabPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private int selectedColor = 0xFF2196F3;
    private int unselectedColor = 0xFF757575;
    private int selected = 0;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * @param colorRes a colour resource
     */
    public void setTabTextSelectedColor(int colorRes) {
        // Converts the resource id to a colour at once and recolours the existing tabs; a colour
        // set before setViewPager also applies to tabs made later.
        selectedColor = getResources().getColor(colorRes);
        updateTabs();
    }

    /**
     * @param colorRes a colour resource
     */
    public void setTabTextUnSelectedColor(int colorRes) {
        unselectedColor = getResources().getColor(colorRes);
        updateTabs();
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        // Old tabs are removed so a second call does not append duplicates; the adapter must
        // already be set on the pager, or no tabs are made.
        removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            // Copied into a final variable so each click listener keeps its own page index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            // Width 0 with weight 1 splits the row equally among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        selected = pager.getCurrentItem();
        updateTabs();
    }

    private void updateTabs() {
        // Every child is a TextView made in setViewPager; any other child view would fail this
        // cast.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == selected ? selectedColor : unselectedColor);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        selected = position;
        updateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
