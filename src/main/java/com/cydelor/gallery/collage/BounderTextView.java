/*
 * A TextView that keeps a border width counter and shows it after its original text. The counter
 * starts at 1, each tap advances it and reports it to the listener, and reset sets it back to 1
 * without reporting.
 */
package com.cydelor.gallery.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * The border button of the gallery collage: each tap steps the border width 0, 1, 2, 3 and
 * round again, and tells the listener.
 */
public class BounderTextView extends TextView implements View.OnClickListener {

    public interface OnBounderListener {
        void onBounderChanged(int bounder);
    }

    private static final int MAX_BOUNDER = 3;
    private OnBounderListener listener;
    private int bounder = 1;
    private CharSequence label;

    public BounderTextView(Context context) {
        this(context, null);
    }

    public BounderTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base text is captured once, before show appends the number. Each show then rebuilds
        // from the base, so numbers never pile up, e.g. "Border 2" rather than "Border 1 2".
        label = getText();
        setOnClickListener(this);
        show();
    }

    public void setListener(OnBounderListener listener) {
        this.listener = listener;
    }

    /** Back to the border of a new template. */
    public void reset() {
        // Unlike onClick, this does not call the listener.
        bounder = 1;
        show();
    }

    @Override
    public void onClick(View v) {
        // The counter wraps through MAX_BOUNDER + 1 = 4 values: 1 → 2 → 3 → (3 + 1) % 4 = 0 → 1.
        bounder = (bounder + 1) % (MAX_BOUNDER + 1);
        show();
        if (listener != null) listener.onBounderChanged(bounder);
    }

    private void show() {
        setText(label + " " + bounder);
    }
}
