/*
 * Shows a rating as text. update rebuilds starNum characters, filled ones first, whenever either
 * setter runs, and no text is set until one of them does.
 */
package com.bralavo.ad.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A row of stars, the first rating of them filled.
 */
public class AppRatingView extends TextView {
    private int starNum = 5;
    private int rating = 0;

    public AppRatingView(Context context) {
        super(context);
    }

    public AppRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStarNum(int starNum) {
        this.starNum = starNum;
        update();
    }

    public void setRating(int rating) {
        this.rating = rating;
        update();
    }

    private void update() {
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < starNum; i++) {
            // Example: starNum 5 and rating 3 give three filled stars then two empty; a rating
            // above starNum fills all of them.
            stars.append(i < rating ? '\u2605' : '\u2606');
        }
        setText(stars);
    }
}
