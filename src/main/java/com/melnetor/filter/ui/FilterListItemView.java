package com.melnetor.filter.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnetor.filter.Filter;

/**
 * One item of the filter strip: the thumbnail with the name under it, a frame while selected, a
 * heart mark for favourites, a "new" dot, a type badge and a divider at its right edge. Tapping
 * the selected item again counts as pressed (FilterAdapter then toggles the favourite).
 */
public class FilterListItemView extends RelativeLayout {
    /**
     * Shows through the 2dp padding around the thumbnail as a frame while the item is selected.
     */
    private static final int SELECTED_COLOR = 0xFFFF4081;
    private ImageView thumbView;
    private TextView nameView;
    private View favoriteMark;
    private View newMark;
    private View typeBadge;
    private View mDevider;
    private Filter filter;
    /**
     * Set only by showSelected and showUnselected; isPressed returns it.
     */
    private boolean selected = false;

    public FilterListItemView(Context context) {
        this(context, null);
    }

    public FilterListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int size = dp(48);
        thumbView = new ImageView(context);
        // A generated id is needed because the name and the three marks position themselves
        // relative to the thumbnail by id.
        thumbView.setId(View.generateViewId());
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setPadding(dp(2), dp(2), dp(2), dp(2));
        LayoutParams thumbParams = new LayoutParams(size, size);
        thumbParams.addRule(CENTER_HORIZONTAL);
        thumbParams.topMargin = dp(4);
        addView(thumbView, thumbParams);

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        nameView.setGravity(Gravity.CENTER);
        nameView.setSingleLine(true);
        LayoutParams nameParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        nameParams.addRule(BELOW, thumbView.getId());
        addView(nameView, nameParams);

        // favoriteMark sits on the thumbnail's top-left corner, newMark on its top-right and
        // typeBadge on its bottom-right; mark has already added each view with its size, so only
        // the alignment rules are added here.
        favoriteMark = mark(context, 0xFFE91E63, dp(8));
        ((LayoutParams) favoriteMark.getLayoutParams()).addRule(ALIGN_LEFT, thumbView.getId());
        ((LayoutParams) favoriteMark.getLayoutParams()).addRule(ALIGN_TOP, thumbView.getId());
        newMark = mark(context, 0xFFFF5722, dp(6));
        ((LayoutParams) newMark.getLayoutParams()).addRule(ALIGN_RIGHT, thumbView.getId());
        ((LayoutParams) newMark.getLayoutParams()).addRule(ALIGN_TOP, thumbView.getId());
        typeBadge = mark(context, 0xFF3F51B5, dp(8));
        ((LayoutParams) typeBadge.getLayoutParams()).addRule(ALIGN_RIGHT, thumbView.getId());
        ((LayoutParams) typeBadge.getLayoutParams()).addRule(ALIGN_BOTTOM, thumbView.getId());

        mDevider = new View(context);
        mDevider.setBackgroundColor(0xFFBDBDBD);
        LayoutParams dividerParams = new LayoutParams(dp(1), size);
        dividerParams.addRule(ALIGN_PARENT_RIGHT);
        dividerParams.topMargin = dp(4);
        addView(mDevider, dividerParams);
        mDevider.setVisibility(GONE);
    }

    /**
     * Adds a hidden square of the given colour and pixel size to this layout and returns it, so
     * the caller can add alignment rules to its LayoutParams.
     */
    private View mark(Context context, int color, int size) {
        View view = new View(context);
        view.setBackgroundColor(color);
        addView(view, new LayoutParams(size, size));
        view.setVisibility(GONE);
        return view;
    }

    /**
     * Converts density-independent pixels to pixels for this screen, truncating the result; on a
     * 3x screen dp(48) gives 144.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void showDivider() {
        mDevider.setVisibility(VISIBLE);
    }

    public void hideDivider() {
        mDevider.setVisibility(GONE);
    }

    public View getmDevider() {
        return mDevider;
    }

    /**
     * colorHex must be a string that Color.parseColor accepts, such as "#RRGGBB"; any other string
     * makes it throw IllegalArgumentException.
     */
    public void setFilterName(String name, String colorHex) {
        nameView.setText(name);
        nameView.setTextColor(Color.parseColor(colorHex));
    }

    public void setFilterThumb(Bitmap thumb) {
        thumbView.setImageBitmap(thumb);
    }

    public void setFilter(Filter f) {
        filter = f;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFavorite(boolean favorite) {
        setFavorite(favorite, false);
    }

    public void setFavorite(boolean favorite, boolean animate) {
        favoriteMark.setVisibility(favorite ? VISIBLE : GONE);
        if (favorite && animate) {
            // The pivot at dp(4), dp(4) is the centre of the 8dp mark, so the heart grows from its
            // middle over 250 ms; without animate, or when hiding, only the visibility changes.
            ScaleAnimation pop = new ScaleAnimation(0f, 1f, 0f, 1f, dp(4), dp(4));
            pop.setDuration(250);
            favoriteMark.startAnimation(pop);
        }
    }

    public void showSelected() {
        selected = true;
        thumbView.setBackgroundColor(SELECTED_COLOR);
    }

    public void showUnselected() {
        selected = false;
        thumbView.setBackgroundColor(Color.TRANSPARENT);
    }

    /** The item counts as pressed while it is the selected one. */
    @Override
    public boolean isPressed() {
        return selected;
    }

    public void showTypeBadge() {
        typeBadge.setVisibility(VISIBLE);
    }

    public void hideTypeBadge() {
        typeBadge.setVisibility(GONE);
    }

    public void setAsNew() {
        newMark.setVisibility(VISIBLE);
    }

    /** Hides the "new" dot; true when it was showing. */
    public boolean clearNewMark() {
        boolean shown = newMark.getVisibility() == VISIBLE;
        newMark.setVisibility(GONE);
        return shown;
    }

    /** The shop entry: a plain bag-coloured square in place of a thumbnail. */
    public void showShopIcon() {
        // Clearing the filter makes getFilter return null for the shop entry; the 8x8 solid bitmap
        // is scaled up by the thumbnail's CENTER_CROP to fill the 48dp square.
        filter = null;
        Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        icon.eraseColor(0xFF4CAF50);
        thumbView.setImageBitmap(icon);
    }
}
